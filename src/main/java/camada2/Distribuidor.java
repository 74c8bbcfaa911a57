/*
 * Middle layer between remote objects and the transport. invoke builds a request packet and sends
 * it synchronously. The transport calls beInvoked for each received invoke; it finds the
 * registered object and rewrites the packet into the reply. Both sides use one layout: version,
 * request counter, type, error flag, two port bytes, a four-byte body length, then object name and
 * method name each ended by a separator, then data. The listening constructor starts a transport
 * thread; the temporary one never listens and, when temporario is set, closes its connection after
 * each call.
 */
package camada2;

import Proxy.IObjetoRemoto;

import camada1.ITranporte;
import camada1.TransportadorTCP;

import java.net.InetAddress;
import java.util.LinkedList;

import protocolos.Marshller;
import protocolos.Mensagem;
import protocolos.Protocolos;

import pelroVo.ServicoLog;

public class Distribuidor implements IDistribuicao{

	// CONEXAO
	private ITranporte conexao;
	
	//variavel de controle das requisicoes
	private byte contadorRequisicoes = 0;
	
	private int portaToListen;
	
	//servicos oferecidos
	private LinkedList<IObjetoRemoto> servicos;
	
	private boolean temporario = false;
	
	public Distribuidor(int protocoloTransporte, int portIn){
		this.portaToListen = portIn;
		servicos = new LinkedList<IObjetoRemoto>();
		if(protocoloTransporte == Protocolos.TCP) conexao = new TransportadorTCP(portIn, this);
		Thread listner = new Thread(conexao);
		listner.setName("Ouvindo por conexoes na porta " + portaToListen);
		listner.start();
	}
	
	public Distribuidor(boolean temporario){
		servicos = new LinkedList<IObjetoRemoto>();
		conexao = new TransportadorTCP(1, this);
		this.temporario = temporario;
	}

	/* (non-Javadoc)
	 * @see camada2.IDistribuicao#invoke(java.lang.String, int, java.lang.String, java.lang.String, protocolos.Marshller)
	 */
	@Override
	public Mensagem invoke(String ip, int portaDestino, String classe, String method, Marshller... params){
		byte[] pacote = new byte[Protocolos.TAMANHO_BUFFER];
		
		pacote[0] = 2;
		pacote[1] = contadorRequisicoes++;
		pacote[2] = Protocolos.INVOKE;
		pacote[3] = 0;
		byte[] temp = Protocolos.intToByteArray(portaToListen);
		pacote[4] = temp[2];
		pacote[5] = temp[3];
		preencherNomeObjetoEMetodo(pacote, classe, method);
		// Data starts after both names and their two separators; for example, class ServicoNomes
		// and method bind put it 18 bytes past the fixed header.
		int offset = Protocolos.TAMANHO_PARTE_FIXA_CABECALHO+method.length()+classe.length()+2;
		
		for (int i = 0; i < params.length; i++){
			Protocolos.transfer(params[i].marshall(),0,params[i].getNumOfBytes(), pacote, offset);
			offset += params[i].getNumOfBytes();
		}
		
		// The length field counts everything after the fixed header: names, separators and
		// parameters.
		temp = Protocolos.intToByteArray(offset-Protocolos.TAMANHO_PARTE_FIXA_CABECALHO);
		pacote[6] = temp[0];
		pacote[7] = temp[1];
		pacote[8] = temp[2];
		pacote[9] = temp[3];
		
		byte[] resposta = conexao.enviar(ip, portaDestino, pacote, offset, true);
		
		// A mismatch is only printed; the reply is still decoded.
		if(!isConsistent(pacote, resposta)){
			System.out.println("ERRO DE CONSISTENCIA NA RESPOSTA");
		}
		Mensagem retorno = extrairMensagem(resposta);
		
		if(temporario) conexao.solveConection();
		
		return retorno;
	}
	
	public int beInvoked(byte[] buffer, InetAddress ip) {
		Mensagem men = extrairMensagem(buffer);
		String objeto = men.getObjectID();
		
		IObjetoRemoto obj = identificarObjeto(objeto);
		
		Marshller retornoMetodo  = null;
		byte isError = 0;
		try {
			// Any exception here becomes an error reply carrying the exception class and message.
			// That includes the one raised when no service matches and obj is null.
			retornoMetodo = obj.invoke(men.getMetodoID(), men.getDados());
		} catch (Exception e) {
			isError = 1;
			retornoMetodo = new Marshller(e.getClass()+": "+e.getMessage());
		}

		// Bytes 1, 4 and 5 are left as received, so the reply echoes the request counter that
		// isConsistent checks.
		buffer[0] = 2;
		buffer[2] = Protocolos.RETURN;
		buffer[3] = isError;
		// The object and method names are empty, so result data follows at byte 12, and the length
		// field counts the two separators plus the result.
		buffer[10] = Protocolos.SEPARADOR;
		buffer[11] = Protocolos.SEPARADOR;
		
		Protocolos.intToByteArray(retornoMetodo.getNumOfBytes()+2, 6 , buffer);
		
		Protocolos.transfer(retornoMetodo.marshall(), 0, retornoMetodo.getNumOfBytes(), buffer, 12);
		
		return 12 + retornoMetodo.getNumOfBytes();
	}

	private void preencherNomeObjetoEMetodo(byte[] pacote, String classe, String method) {
		int offset = Protocolos.TAMANHO_PARTE_FIXA_CABECALHO;
		for (int i = 0 ; i < classe.length(); i++){
			// Each char is cast to one byte, so names must fit in 8-bit characters;
			// extrairMensagem reads them back with & 0xFF.
			pacote[i+offset] = (byte) classe.charAt(i);
		}
		pacote[offset+classe.length()] = Protocolos.SEPARADOR;
		offset += classe.length()+1;
		for (int i = 0 ; i < method.length(); i++){
			pacote[i+offset] = (byte) method.charAt(i);
		}
		pacote[offset+method.length()] = Protocolos.SEPARADOR;
	}

	private IObjetoRemoto identificarObjeto(String objeto) {
		boolean parar = false;
		int i = 0;
		IObjetoRemoto retorno = null;
		while(parar == false && i < servicos.size()){
			// Matches by suffix: returns the first registered service whose name ends with the id,
			// or null if none does.
			if(servicos.get(i++).getName().endsWith(objeto)){
				parar = true;
				retorno = servicos.get(i-1);
			}
		}
		return retorno;
	}

	private boolean isConsistent(byte[] pacote, byte[] resposta) {
		boolean retorno = pacote[0] == resposta[0];
		retorno = retorno && pacote[1] == resposta[1];
		if(pacote[2] == Protocolos.INVOKE){
			retorno = retorno && resposta[2] == Protocolos.RETURN;
		}else if(pacote[2] == Protocolos.EVENT_OCCOUR){
			if(resposta[2] == Protocolos.EVENT_RESPONSE)
			retorno = retorno && resposta[2] == Protocolos.EVENT_RESPONSE;
		}
		return retorno;
	}
	
	private Mensagem extrairMensagem(byte[] pacote) {
		byte versao = pacote[0];
		byte contador = pacote[1];
		byte tipo = pacote[2];
		byte isError = pacote[3];
		int lengh = Protocolos.byteArrayToInt(pacote, 6);
		String obj = "";
		String met = "";
		int i = Protocolos.TAMANHO_PARTE_FIXA_CABECALHO;
		while(i < pacote.length && pacote[i] != Protocolos.SEPARADOR) obj += (char)(pacote[i++] & 0xFF);
		i++;
		while(i < pacote.length && pacote[i] != Protocolos.SEPARADOR) met += (char) (pacote[i++] & 0xFF);
		i++;
		// Past the end only when a name ran to the end of the packet without a separator.
		if(i > pacote.length){
			throw new IllegalArgumentException("Pacote malformado");
		}
		// Body length minus the bytes taken by names and separators gives the data size, which
		// must fit in what remains of the packet.
		int remain = lengh-(i-Protocolos.TAMANHO_PARTE_FIXA_CABECALHO);
		if(remain < 0 || remain > pacote.length - i){
			throw new IllegalArgumentException("Tamanho de mensagem invalido: " + lengh);
		}
		byte[] temp = new byte[remain];
		Protocolos.transfer(pacote, i, remain, temp, 0);
		
		Mensagem retorno = new Mensagem(versao, contador, tipo, isError, obj, met, lengh, temp);

		return retorno;
	}

	/* (non-Javadoc)
	 * @see camada2.IDistribuicao#newServico(Proxy.IObjetoRemoto)
	 */
	@Override
	public void newServico(IObjetoRemoto servico) {
		servicos.addLast(servico);
	}

	/* (non-Javadoc)
	 * @see camada2.IDistribuicao#validarResposta(byte[])
	 */
	@Override
	public boolean validarResposta(byte[] buffer) {
		// True only when byte 1 matches the most recently issued counter value.
		if(buffer[1] == (byte)(contadorRequisicoes-1)) return true;
		else return false;
	}

	/* (non-Javadoc)
	 * @see camada2.IDistribuicao#deleteServico(Proxy.IObjetoRemoto)
	 */
	@Override
	public void deleteServico(IObjetoRemoto objeto) {
		if(!servicos.remove(objeto) && ServicoLog.isLogging()) ServicoLog.newMessage(ServicoLog.WARNING, "failure to remove service: " + objeto.getName());
	}
	
	/* (non-Javadoc)
	 * @see camada2.IDistribuicao#destroy()
	 */
	@Override
	public void destroy(){
		conexao.solveConection();
		conexao.stopListenTo();
	}
	
	
}
