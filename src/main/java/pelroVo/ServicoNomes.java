package pelroVo;

import Proxy.IObjetoRemoto;

import zenlaTix.Middleware;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import protocolos.Marshller;
import protocolos.Nome;
import protocolos.Protocolos;

/* Implementacao do servicoNomes. O servico serve para registra e fazer lookup em objetos remotos
 * Tanto servidor quanto o cliente devem conhecer previamente o endereco de IP e porta do servicoNomes
 * para que comunicacao entre os dois possa ser estabelecida, o unico endereco publico no sistema.
 *
 * Esta classe herda de IObjetoRemoto pois o servico eh um modulo do middleware e deve se registrar
 * como objeto remoto no servicoNomes, para possibilitar que clientes se conectem a ele. */

public class ServicoNomes extends IObjetoRemoto{

	private LinkedList<Nome> objs = new LinkedList<Nome>();

	public ServicoNomes(int port) {
		// O servico de nomes nao tem o servicoNomes para se registrar.
		super(new Nome("localhost", port, Middleware.getComputerName()), port);
		// Adiciona um novo ServicoNomes.
		invoker.newServico(this);
	}

	// Quando alguem quiser fazer requisicoes para o objeto servicoNomes, deve chamar
	// serviconomes na sua porta e IP e chamar ServicoNomes/getname.
	@Override
	public String getName() {
		return objectName+"/"+"ServicoNomes";
	}
	
	//Adiciona um novo objeto remoto cujo nome eh "nome" e que esta localizado no ip "ip"
	//e porta "port"
	public void bind(String nome, String ip, int port){
		Nome n = new Nome(ip,port,nome);
		objs.add(n);
	}
	
	/* recebe nome e retorna infos completas do objeto que tem esse nome
	 * retorno null se nao acha o objeto*/
	public Nome lookUp(String nome){
		Nome retorno = null;
		
		Iterator<Nome> it = objs.iterator();
		
		while(it.hasNext() && retorno == null){
			Nome prox = it.next();
			if(prox.nome.equals(nome))
				retorno = prox;
		}
		
		return retorno;
	}
	
	//retorna uma lista com todos os objetos
	public List <Nome> lookAll(){
		return objs;
	}
	
	@Override
	protected byte[] invoke(String methodName, Marshller... params) {
		// n eh usada pois o servicoNome esta no Middleware
		return null;
	}

	@Override
	public Marshller invoke(String methodName, byte[] params) {

		Marshller retorno = new Marshller(Protocolos.NULL, "");

		if (methodName.equals("bind")) {
			int offset = 0;
			//desmarshalling
			// primeiro os 4 bytes q definem o tamanho do proximo objeto
			int temp = Protocolos.byteArrayToInt(params);
			offset = offset + 4;
			String objectName = new String(params, offset, temp, StandardCharsets.ISO_8859_1);

			offset += temp;
			// agora ip
			temp = Protocolos.byteArrayToInt(params, offset);
			offset += 4;
			String ip = new String(params, offset, temp, StandardCharsets.ISO_8859_1);
			offset += temp;
			// e finalmente porta
			int port = Protocolos.byteArrayToInt(params, offset);

			// agora faz o registro
			bind(objectName, ip, port);
		} else if (methodName.equals("lookUp")) {
			//desmarshalling
			// primeiro os 4 bytes q definem o tamanho do proximo objeto
			int len = Protocolos.byteArrayToInt(params);
			String nome = new String(params, 4, len, StandardCharsets.ISO_8859_1);

			//chama o registro de nomes
			Nome temp = lookUp(nome);
			
			//marshalling; se o nome nao foi encontrado, retorna o valor default
			if (temp != null)
				retorno = new Marshller(temp.ip+":"+temp.port+"/"+temp.nome);

		} else if (methodName.equals("lookAll")) {
			
			//pega a lista de objetos registrados no sistema
			Iterator<Nome> it = lookAll().iterator();
			LinkedList<String> ret = new LinkedList<String>();
			
			//salva a lista recebida em uma lista de strings
			while(it.hasNext()){
				//cada uma eh da forma: ip:porta/nome
				Nome atual = it.next();
				ret.add(atual.ip+":"+atual.port+"/"+atual.nome);
			}
			
			//marshalling
			String[] r = new String[ret.size()];
			retorno = new Marshller(ret.toArray(r));

			return retorno; // so retorna no lookAll. Nos outros metodos retorna
			// o valor default.
		}

		return retorno;
	}
}
