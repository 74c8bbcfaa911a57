/*
 * Base for remotely reachable objects. Construction records the advertised address and name,
 * starts a TCP listener on portIn and registers the object with it, so incoming calls reach the
 * byte-level invoke.
 */
package Proxy;

import camada2.Distribuidor;
import camada2.IDistribuicao;

import protocolos.Marshller;
import protocolos.Nome;
import protocolos.Protocolos;

public abstract class IObjetoRemoto {

	public int port;
	public String ip;
	protected String objectName;

	protected IDistribuicao invoker;

	
	
	public IObjetoRemoto(Nome name, int portIn){
		this.ip = name.ip;
		this.port = name.port;
		this.objectName = name.nome;
		this.invoker = new Distribuidor(Protocolos.TCP, portIn);
		invoker.newServico(this);
	}
	
	protected abstract byte[] invoke(String method, Marshller... params);

	public abstract Marshller invoke(String method, byte[] dados) throws Exception;
	
	public abstract String getName();
}
