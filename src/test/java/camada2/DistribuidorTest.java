package camada2;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import exemplo.Exemplo.Calculadora;

import protocolos.Marshller;
import protocolos.Mensagem;
import protocolos.Nome;
import protocolos.Protocolos;

import zenlaTix.Middleware;

public class DistribuidorTest {

	private static int porta;
	// nome com acento, que tem de chegar igual ao objeto
	private static final String NOME = "Calculador\u00e1";

	@BeforeClass
	public static void iniciarCalculadora() throws Exception {
		porta = Middleware.getPortaLivre();
		new Calculadora(new Nome("localhost", porta, NOME), porta);
		Thread.sleep(Protocolos.WAIT_TIME);
	}

	private static Object somar(Distribuidor cliente, int a, int b) {
		Mensagem m = cliente.invoke("127.0.0.1", porta, NOME, "somar", new Marshller(a), new Marshller(b));
		assertEquals(0, m.getIsError());
		return new Marshller(m.getDados(), Protocolos.INT).unmarshall();
	}

	@Test
	public void invokeDevolveORetornoDoMetodo() {
		assertEquals(42, somar(new Distribuidor(true), 40, 2));
	}

	@Test(timeout = 20000)
	public void clientesComConexaoAbertaSaoAtendidos() {
		// o primeiro cliente mantem a sua conexao aberta
		Distribuidor permanente = new Distribuidor(false);
		assertEquals(42, somar(permanente, 40, 2));
		// o segundo e atendido enquanto isso, e reabre a conexao que fechou depois da sua primeira chamada
		Distribuidor temporario = new Distribuidor(true);
		assertEquals(3, somar(temporario, 1, 2));
		assertEquals(7, somar(temporario, 3, 4));
		permanente.destroy();
	}

	@Test
	public void metodoQueFalhaEObjetoDesconhecidoVoltamComErro() {
		Mensagem m = new Distribuidor(true).invoke("127.0.0.1", porta, NOME, "dividir");
		assertEquals(1, m.getIsError());
		assertEquals("class java.lang.NoSuchMethodException: dividir", new Marshller(m.getDados(), Protocolos.STRING).unmarshall());
		assertEquals(1, new Distribuidor(true).invoke("127.0.0.1", porta, "Desconhecido", "somar").getIsError());
		// sem resposta de um host que nao atende, o pacote vazio e recusado
		assertThrows(IllegalArgumentException.class, () -> new Distribuidor(true).invoke("127.0.0.1", Middleware.getPortaLivre(), NOME, "somar"));
	}

	@Test
	public void portaOcupadaEhAvisada() throws Exception {
		ByteArrayOutputStream erros = new ByteArrayOutputStream();
		PrintStream antes = System.err;
		System.setErr(new PrintStream(erros, true));
		try {
			new Distribuidor(0, porta);
			Thread.sleep(Protocolos.WAIT_TIME);
		} finally {
			System.setErr(antes);
		}
		assertTrue(erros.toString().contains("BindException"));
	}

	@Test(timeout = 20000)
	public void destroyParaDeOuvirNaPorta() throws Exception {
		int portaServidor = Middleware.getPortaLivre();
		Distribuidor servidor = new Distribuidor(0, portaServidor);
		Thread.sleep(Protocolos.WAIT_TIME);
		assertTrue(Protocolos.pingar("127.0.0.1", portaServidor));
		Distribuidor cliente = new Distribuidor(false);
		cliente.invoke("127.0.0.1", portaServidor, NOME, "somar");
		servidor.destroy();
		// a thread que escuta solta a porta ao acordar do accept
		Thread.sleep(Protocolos.WAIT_TIME);
		assertFalse(Protocolos.pingar("127.0.0.1", portaServidor));
		// a conexao aberta atende mais uma chamada e fecha; a chamada seguinte falha sem prender o cliente
		cliente.invoke("127.0.0.1", portaServidor, NOME, "somar");
		cliente.invoke("127.0.0.1", portaServidor, NOME, "somar");
		// um cliente que nunca escutou tambem se encerra
		new Distribuidor(true).destroy();
	}
}
