package protocolos;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class Protocolos {
	/**
	 * Type codes, message codes and Skeleton/Proxy codes below reuse the same numbers. A value
	 * only has meaning next to the field it came from.
	 */
	public final static byte SEPARADOR = 2; // STX

	// Tipo dos protocolos de transporte
	public final static byte TCP = 0;
	public final static byte UDP = 1;
	public final static byte HTTP = 2;

	// Tipos dos dados que podem ser transmitidos
	public final static byte BOOLEAN = 0;
	public final static byte SHORT = 1;
	public final static byte CHAR = 2;
	public final static byte INT = 3;
	public final static byte FLOAT = 4;
	public final static byte LONG = 5;
	public final static byte DOUBLE = 6;
	public final static byte STRING = 7;
	public final static byte BYTE = 8;
	public final static byte VOID = 9;
	public final static byte NULL = 10;
	public final static byte BUFFERED_IMAGE = 11;
	public final static int ARRAY_STRING = 12;

	// Tipos de mensagens possiveis
	public final static byte BIND = 0;
	public final static byte GET = 1;
	public final static byte SEND = 2;
	public final static byte UNBOUND = 3;
	public final static byte GET_IP = 4;
	public final static byte TAKE_IP = 5;

	//Utilizadas pelo Skeleton/Proxy
	public final static byte IP_VALIDO = 0;
	public final static byte IP_INVALIDO = 1;
	public final static byte INVOKE = 2;
	public final static byte RETURN = 3;
	public final static byte ACK = 5;
	public final static byte EVENT_OCCOUR = 7;
	public final static byte EVENT_RESPONSE = 11;

	// Geral
	public final static byte TRUE = 1;
	public final static byte FALSE = 0;

	public final static int PORTA_SERVIDOR_NOMES = 12345;
	public final static String IP_SERVIDOR_NOMES = "127.0.0.1";

	/**
	 * -128 is the smallest byte value.
	 */
	public final static byte BIND_CAIXA_POSTAL = -128; // Usado quando e feito um bind em uma caixa postal

	public static final long WAIT_TIME = 1000;

	public final static int TAMANHO_BUFFER = 200000;
	public final static int TAMANHO_CABECALHO_PACOTE = 13; // Cabecalho do pacote de processos
	public final static int TAMANHO_MAXIMO_LEITURA_SOCKET = 65536; //2^16
	public final static int TAMANHO_PARTE_FIXA_CABECALHO = 10;

	/**
	 * Big-endian: 258 becomes 00 00 01 02.
	 */
	public static final byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static final int byteArrayToInt(byte[] b) {
		// The first byte is not masked so its sign becomes the result's sign. The others are
		// masked to stop sign extension. FF FF FF FE gives -2. Needs at least 4 bytes.
		return (b[0] << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + ((b[3] & 0xFF) << 0);
	}

	/**
	 * Coloca o int value dentro do array b
	 * 
	 * @param value - int a ser gravado
	 * @param offset - posicao inicial onde os 4 bytes serao gravados
	 * @param b - array de destino
	 * @return o proprio array b
	 */
	public static final byte[] intToByteArray(int value, int offset, byte[] b) {
		// Requires offset + 3 < b.length, or ArrayIndexOutOfBoundsException is thrown after
		// partial writes.
		b[offset] = (byte) (value >>> 24);
		b[offset + 1] = (byte) (value >>> 16);
		b[offset + 2] = (byte) (value >>> 8);
		b[offset + 3] = (byte) value;
		return b;
	}

	/**
	 * Retorna um int baseado em um offset do array dos 4 bytes seguintes.
	 * 
	 * @param b - array de origem
	 * @param offset - posicao inicial dos bytes que serao convertidos
	 * @return o int lido
	 */
	public static final int byteArrayToInt(byte[] b, int offset) {
		return (b[0 + offset] << 24) + ((b[1 + offset] & 0xFF) << 16) + ((b[2 + offset] & 0xFF) << 8)
				+ ((b[3 + offset] & 0xFF) << 0);
	}

	/**
	 * Copia a informacao de um array para outro.
	 * 
	 * @param from - array para copiar os dados.
	 * @param startFrom - posicao inicial a comecar a copiar os dados.
	 * @param offset - numero de elementos a serem copiados.
	 * @param to - destino dos dados do array
	 * @param startTo - posicao inicial para receber os dados.
	 */
	public static void transfer(byte[] from, int startFrom, int offset, byte[] to, int startTo) {
		// There is no bounds check, and a failure leaves earlier bytes already copied. Copying
		// forward within one array with startTo > startFrom overwrites source bytes before they
		// are read.
		for (int i = 0; i < offset; i++) {
			to[i + startTo] = from[i + startFrom];
		}
	}

	public static byte[] stringToByte(String s) {
		byte[] retorno = new byte[s.length()];

		for (int i = 0; i < s.length(); i++) {
			// Keeps only the low 8 bits of each char, so the result has exactly s.length() bytes.
			retorno[i] = (byte) s.charAt(i);
		}

		return retorno;
	}

	public static void stringToByte(String s, byte[] dest, int offset) {
		for (int i = 0; i < s.length(); i++) {
			dest[i + offset] = (byte) s.charAt(i);
		}
	}
	
	@Deprecated
	public static boolean pingar(String ip, int porta) {
			boolean retorno = false;
	
			try {
				Socket socket = new Socket(ip, porta);
				retorno = true;
				socket.close();
	
			} catch (UnknownHostException e) {
	
			} catch (IOException e) {
	
			}
	
			return retorno;
	}
	
	public static void main(String[] args) {
		Thread servidor = new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buffer = new byte[TAMANHO_BUFFER];

				try {
					ServerSocket s = new ServerSocket(1000);
					Socket conexao = s.accept();

					// A single read may return fewer bytes than the 200000 sent, so the printed
					// count can be smaller.
					System.out.println(conexao.getInputStream().read(buffer, 0, TAMANHO_BUFFER));
					conexao.setSendBufferSize(220000);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		servidor.start();

		Thread cliente = new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buffer = new byte[TAMANHO_BUFFER];

				for (int i = 0; i < TAMANHO_BUFFER; i++) {
					buffer[i] = 2;
				}

				try {
					Socket socket = new Socket("localhost", 1000);

					socket.getOutputStream().write(buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		cliente.start();
	}
}
