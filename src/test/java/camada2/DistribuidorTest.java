package camada2;

import static org.junit.Assert.*;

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

	@BeforeClass
	public static void iniciarCalculadora() throws Exception {
		porta = Middleware.getPortaLivre();
		new Calculadora(new Nome("localhost", porta, "Calculadora"), porta);
		Thread.sleep(Protocolos.WAIT_TIME);
	}

	@Test
	public void invokeDevolveORetornoDoMetodo() {
		Mensagem m = new Distribuidor(true).invoke("127.0.0.1", porta, "Calculadora", "somar", new Marshller(40), new Marshller(2));
		assertEquals(0, m.getIsError());
		assertEquals(42, new Marshller(m.getDados(), Protocolos.INT).unmarshall());
	}

	@Test
	public void metodoQueFalhaEObjetoDesconhecidoVoltamComErro() {
		Mensagem m = new Distribuidor(true).invoke("127.0.0.1", porta, "Calculadora", "dividir");
		assertEquals(1, m.getIsError());
		assertEquals("class java.lang.NoSuchMethodException: dividir", new Marshller(m.getDados(), Protocolos.STRING).unmarshall());
		assertEquals(1, new Distribuidor(true).invoke("127.0.0.1", porta, "Desconhecido", "somar").getIsError());
	}

	@Test
	public void destroyParaDeOuvirNaPorta() throws Exception {
		int portaServidor = Middleware.getPortaLivre();
		Distribuidor servidor = new Distribuidor(0, portaServidor);
		Thread.sleep(Protocolos.WAIT_TIME);
		assertTrue(Protocolos.pingar("127.0.0.1", portaServidor));
		servidor.destroy();
		// a thread que escuta solta a porta ao acordar do accept
		Thread.sleep(Protocolos.WAIT_TIME);
		assertFalse(Protocolos.pingar("127.0.0.1", portaServidor));
		// um cliente que nunca escutou tambem se encerra
		new Distribuidor(true).destroy();
	}
}
