package protocolos;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.Test;

import zenlaTix.Middleware;

public class ProtocolosTest {

	@Test
	public void pingResponde() throws Exception {
		int porta = Middleware.getPortaLivre();
		new Thread(new Ping(porta, "teste")).start();
		Thread.sleep(Protocolos.WAIT_TIME);
		assertTrue(Protocolos.pingar("127.0.0.1", porta));
		// getPortaLivre da uma porta onde ninguem escuta
		assertFalse(Protocolos.pingar("127.0.0.1", Middleware.getPortaLivre()));
		assertFalse(Middleware.getComputerName().isEmpty());
	}

	@Test
	public void demoDeSocketRecebeOsBytes() throws Exception {
		// so a linha com o numero de bytes lidos conta: a thread de um Ping tambem escreve na saida
		Pattern bytesLidos = Pattern.compile("(?m)^[1-9][0-9]*$");
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		PrintStream antes = System.out;
		System.setOut(new PrintStream(saida, true));
		try {
			for (int i = 0; i < 50 && !bytesLidos.matcher(saida.toString()).find(); i++) {
				// o cliente da demo pode conectar antes do seu servidor escutar: entao a demo roda de novo
				if (i % 10 == 0)
					Protocolos.main(new String[0]);
				Thread.sleep(100);
			}
		} finally {
			System.setOut(antes);
		}
		assertTrue(bytesLidos.matcher(saida.toString()).find());
	}
}
