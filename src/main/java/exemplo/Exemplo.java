package exemplo;

import Proxy.IObjetoRemoto;

import camada2.Distribuidor;

import protocolos.Marshller;
import protocolos.Mensagem;
import protocolos.Nome;
import protocolos.Protocolos;

import zenlaTix.Middleware;

/* Exemplo de uso do middleware: registra uma Calculadora no servicoNomes, acha-a pelo nome
 * e soma os dois numeros passados na linha de comando. Uso: java exemplo.Exemplo 2 3 */
public class Exemplo {

	// Objeto remoto do exemplo, com um unico metodo: somar(int, int)
	public static class Calculadora extends IObjetoRemoto {

		public Calculadora(Nome name, int portIn) {
			super(name, portIn);
		}

		@Override
		protected byte[] invoke(String method, Marshller... params) {
			// n eh usada, as chamadas chegam pelo Distribuidor
			return null;
		}

		@Override
		public Marshller invoke(String method, byte[] dados) throws Exception {
			if (method.equals("somar"))
				return new Marshller(Protocolos.byteArrayToInt(dados) + Protocolos.byteArrayToInt(dados, 4));
			throw new NoSuchMethodException(method);
		}

		@Override
		public String getName() {
			return objectName;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		Middleware.inicializarServicoLog("exemplo.log");
		Middleware.inicializarServicoNomes(Protocolos.PORTA_SERVIDOR_NOMES);
		Middleware.setServicoNomes(new Nome(Protocolos.IP_SERVIDOR_NOMES, Protocolos.PORTA_SERVIDOR_NOMES, "ServicoNomes"));

		int porta = Middleware.getPortaLivre();
		Calculadora calculadora = new Calculadora(new Nome("localhost", porta, "Calculadora"), porta);
		Thread.sleep(Protocolos.WAIT_TIME);
		Middleware.bind(calculadora);

		Nome n = Middleware.lookUp("Calculadora");
		Mensagem m = new Distribuidor(true).invoke(n.ip, n.port, n.nome, "somar", new Marshller(Integer.parseInt(args[0])), new Marshller(Integer.parseInt(args[1])));
		System.out.println("somar: " + new Marshller(m.getDados(), Protocolos.INT).unmarshall());

		m = new Distribuidor(true).invoke(n.ip, n.port, n.nome, "dividir");
		System.out.println("erro " + m.getIsError() + ": " + new Marshller(m.getDados(), Protocolos.STRING).unmarshall());

		for (Nome atual : Middleware.lookAll())
			System.out.println(atual.ip + ":" + atual.port + "/" + atual.nome);
		System.exit(0);
	}
}
