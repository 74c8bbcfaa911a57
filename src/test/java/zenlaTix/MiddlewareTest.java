/*
 * Runs the name service and the log service through Middleware against real sockets and a temp
 * file. Each test starts what it needs on a fresh free port, so no service carries state over from
 * another test.
 */
package zenlaTix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import exemplo.Exemplo.Calculadora;

import camada2.Distribuidor;

import protocolos.Nome;
import protocolos.Protocolos;

public class MiddlewareTest {

	@Test
	public void servicoNomesAchaOsObjetosRegistrados() throws Exception {
		int porta = Middleware.getPortaLivre();
		Middleware.inicializarServicoNomes(porta);
		Middleware.setServicoNomes(new Nome("127.0.0.1", porta, "ServicoNomes"));
		String[] nomes = { "Calculadora", "Ma\u00e7\u00e3" };
		int[] portas = { Middleware.getPortaLivre(), Middleware.getPortaLivre() };
		// Gives the name service time to start listening before the binds reach it.
		Thread.sleep(Protocolos.WAIT_TIME);
		for (int i = 0; i < 2; i++)
			Middleware.bind(new Calculadora(new Nome("localhost", portas[i], nomes[i]), portas[i]));

		List<Nome> todos = Middleware.lookAll();
		// Exactly two entries are expected because this name service was just started, on a new
		// port.
		assertEquals(2, todos.size());
		for (int i = 0; i < 2; i++) {
			// Each name is checked both through lookUp and at index i of lookAll, so lookAll must
			// list entries in bind order; the accented name checks that non-ASCII names survive
			// the trip.
			for (Nome n : new Nome[] { Middleware.lookUp(nomes[i]), todos.get(i) }) {
				assertEquals("localhost", n.ip);
				assertEquals(portas[i], n.port);
				assertEquals(nomes[i], n.nome);
			}
		}
		// um nome que ninguem registrou nao e achado
		assertNull(Middleware.lookUp("Inexistente"));
	}

	@Test
	public void logGravaAsMensagensGuardadas() throws Exception {
		File arquivo = File.createTempFile("zenlaTix", ".log");
		arquivo.deleteOnExit();
		Middleware.inicializarServicoLog(arquivo.getPath());
		int porta = Middleware.getPortaLivre();
		Calculadora calculadora = new Calculadora(new Nome("localhost", porta, "NuncaAdicionada"), porta);
		// The object was never bound, so removing it fails, and that failure is what must reach
		// the log file with the object's name.
		new Distribuidor(true).deleteServico(calculadora);
		assertTrue(Files.readString(arquivo.toPath()).contains("failure to remove service: NuncaAdicionada"));
	}
}
