package protocolos;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		PrintStream antes = System.out;
		System.setOut(new PrintStream(saida, true));
		try {
			Protocolos.main(new String[0]);
			for (int i = 0; i < 50 && saida.size() == 0; i++)
				Thread.sleep(100);
		} finally {
			System.setOut(antes);
		}
		assertTrue(Integer.parseInt(saida.toString().trim()) > 0);
	}
}
