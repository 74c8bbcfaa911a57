/*
 * Contract of the distribution layer: outgoing remote calls, in-place handling of received invoke
 * packets, a registry of served objects, reply validation and shutdown.
 */
package camada2;

import Proxy.IObjetoRemoto;

import java.net.InetAddress;

import protocolos.Marshller;
import protocolos.Mensagem;

public interface IDistribuicao {
	
	public abstract Mensagem invoke(String ip, int portaDestino, String classe, String method, Marshller... params);
	
	public abstract int beInvoked(byte[] buffer, InetAddress ip);

	public abstract void newServico(IObjetoRemoto servico);
	
	public abstract void deleteServico(IObjetoRemoto objeto);

	public abstract boolean validarResposta(byte[] buffer);

	public abstract void destroy();

}
