/*
 * Answers pings: run loops forever, opening a server socket on the port, accepting one connection,
 * closing it at once and logging the receiving name.
 */
package protocolos;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.UnknownHostException;

public class Ping implements Runnable {

	private int porta;
	private String meuNome;

	public Ping(int portaPing, String nome) {
		this.meuNome = nome;
		this.porta = portaPing;
	}

	@Override
	public void run() {
		while (true) {
			try (ServerSocket pingSocket = new ServerSocket(this.porta)) {

				pingSocket.accept().close();
				System.out.println("Ping recebido em: " + meuNome);
				pingSocket.close(); //Encerra o ServerSocket para liberar a porta
			} catch (IOException e) {
				// Bind or accept failures are printed and the loop retries at once, with no delay.
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws UnknownHostException, IOException {
	}
}
