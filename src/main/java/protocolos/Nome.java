package protocolos;

/**
 * Endereco de um objeto remoto: ip e porta onde ele escuta e o nome com que foi registrado.
 */
public class Nome {
	public String ip;
	public int port;
	public String nome;

	public Nome(String ip, int port, String nome) {
		this.ip = ip;
		this.port = port;
		this.nome = nome;
	}
}
