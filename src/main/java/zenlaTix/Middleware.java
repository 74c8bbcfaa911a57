/*
 * Static entry points for applications: start logging or a local name service, and reach a remote
 * name service. That service's address must be set with setServicoNomes before bind, lookUp or
 * lookAll. Each of those three calls opens a temporary Distribuidor that does not listen, calls
 * one ServicoNomes method, then closes the connection. Name service entries come back as text of
 * the form ip:port/name.
 */
package zenlaTix;

import Proxy.IObjetoRemoto;

import camada2.Distribuidor;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import protocolos.Marshller;
import protocolos.Mensagem;
import protocolos.Nome;
import protocolos.Protocolos;

import pelroVo.ServicoLog;
import pelroVo.ServicoNomes;

public class Middleware{
	
	private static ServicoNomes names;
	private static Nome servicoNomes;
	
	public static void inicializarServicoLog(String file){
		ServicoLog.startServicoLog(file);
		ServicoLog.newMessage(ServicoLog.CONFIG, "Log started");
	}
	
	public static void setServicoNomes(Nome s){
		Middleware.servicoNomes = s;
	}
	
	public static Nome getServicoNomes(){
		return Middleware.servicoNomes;
	}
	
	public static void inicializarServicoNomes(int porta){
		names = new ServicoNomes(porta);
	}
	
	public static void bind(IObjetoRemoto obj){
		Distribuidor invoker = new Distribuidor(true);
		// Registers the object's name together with its advertised ip and port.
		invoker.invoke(servicoNomes.ip, servicoNomes.port, "ServicoNomes", "bind", new Marshller(obj.getName()),new Marshller(obj.ip), new Marshller(obj.port));
	}
	
	public static int getPortaLivre(){
        int portaTemp=788;
		try{
        	while(true){
                // Keeps drawing random ports below 60000 until connecting to one on localhost
                // fails, then returns that port, on which nothing was accepting.
                portaTemp = new Random().nextInt(60000);
        		new Socket("localhost", portaTemp).close();
        	}
        }catch(Exception e){}
		
		return portaTemp;
	}
	
	public static Nome lookUp(String objeto){
		Distribuidor invoker = new Distribuidor(true);
		Mensagem m = invoker.invoke(servicoNomes.ip, servicoNomes.port, "ServicoNomes", "lookUp", new Marshller(objeto));
		//o servicoNomes devolve o valor default, de 1 byte, quando nao acha o nome
		if(m.getDados().length < 4) return null;
		String ret = new String(m.getDados(), 4, Protocolos.byteArrayToInt(m.getDados()), StandardCharsets.ISO_8859_1);
		
		return new Nome(ret.substring(0, ret.indexOf(':')),
				Integer.parseInt(ret.substring(ret.indexOf(':')+1, ret.indexOf('/'))),
				ret.substring(ret.indexOf('/')+1));
	}

	@SuppressWarnings("unchecked")
	public static List<Nome> lookAll(){
		Distribuidor invoker = new Distribuidor(true);
		Mensagem m = invoker.invoke(servicoNomes.ip, servicoNomes.port, "ServicoNomes", "lookAll");
		// The reply data is decoded as a string array, and each item is parsed like a lookUp
		// result.
		Marshller p = new Marshller(m.getDados(),  (byte) Protocolos.ARRAY_STRING);
		
		Iterator<String> it = ((List<String>) p.unmarshall()).iterator();

		LinkedList<Nome> retorno = new LinkedList<Nome>();
		
		while(it.hasNext()){
			String atual = it.next();
			retorno.add(new Nome(atual.substring(0, atual.indexOf(':')),
					Integer.parseInt(atual.substring(atual.indexOf(':')+1, atual.indexOf('/'))),
					atual.substring(atual.indexOf('/')+1)));
		}
		
		return retorno;
	}
	
	public static String getComputerName(){
		String retorno = "";
		try {
			// Returns an empty string when the local host name cannot be resolved.
			retorno = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {}
		return retorno;
	}
	
}
