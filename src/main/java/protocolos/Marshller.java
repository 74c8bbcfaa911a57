package protocolos;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Wraps one value as a byte array plus a type code from Protocolos, and unmarshall picks the
 * decoder by that code. Multi-byte numbers are written big-endian, most significant byte first.
 */
public class Marshller {
	private byte[] dado;
	private int tipo;

	public Marshller(String dado) {
		this.tipo = Protocolos.STRING;
		// Each char is cast to a byte, so only its low 8 bits are kept. The 4-byte prefix counts
		// chars, which here equals the byte count: "abc" becomes 00 00 00 03 61 62 63.
		this.dado = new byte[dado.length() + 4]; //O tamanho da string mais os 4 bytes que indicam o tamanho da string
		Protocolos.intToByteArray(dado.length(), 0, this.dado);

		for (int i = 0 + 4; i < dado.length() + 4; i++) { //Acrescer em 4 para indicar onde comeca a string
			this.dado[i] = (byte) dado.charAt(i - 4); // Use i-4 para colocar a string sem contar os 4 bytes iniciais
		}
	}

	public Marshller(boolean dado) {
		this.tipo = Protocolos.BOOLEAN;
		if (dado == true) {
			this.dado = new byte[] { 1 };
		} else {
			this.dado = new byte[1];
		}
	}

	public Marshller(byte dado) {
		this.tipo = Protocolos.BYTE;
		this.dado = new byte[] { dado };
	}

	public Marshller(char dado) {
		this.tipo = Protocolos.CHAR;
		this.dado = new byte[] { (byte) dado };
	}

	public Marshller(short dado) {
		this.tipo = Protocolos.SHORT;
		// Big-endian: 0x1234 becomes 12 34.
		this.dado = new byte[] { (byte) (dado >>> 8), (byte) dado };
	}

	public Marshller(float dado) {
		this.tipo = Protocolos.FLOAT;
		int temp = Float.floatToRawIntBits(dado);
		// Raw bits are used, so NaN payloads are carried unchanged.
		this.dado = new byte[] { (byte) (temp >>> 24), (byte) (temp >>> 16), (byte) (temp >>> 8), (byte) temp };
	}

	public Marshller(int dado) {
		this.tipo = Protocolos.INT;
		this.dado = new byte[] { (byte) (dado >>> 24), (byte) (dado >>> 16), (byte) (dado >>> 8), (byte) (dado) };
	}

	public Marshller(double dado) {
		this.tipo = Protocolos.DOUBLE;
		long temp = Double.doubleToRawLongBits(dado);
		this.dado = new byte[] { (byte) (temp >>> 56), (byte) (temp >>> 48), (byte) (temp >>> 40), (byte) (temp >>> 32),
				(byte) (temp >>> 24), (byte) (temp >>> 16), (byte) (temp >>> 8), (byte) (temp) };
	}

	public Marshller(long dado) {
		this.tipo = Protocolos.LONG;
		this.dado = new byte[] { (byte) (dado >>> 56), (byte) (dado >>> 48), (byte) (dado >>> 40), (byte) (dado >>> 32),
				(byte) (dado >>> 24), (byte) (dado >>> 16), (byte) (dado >>> 8), (byte) (dado) };
	}

	public Marshller(BufferedImage dado) {
		this.tipo = Protocolos.BUFFERED_IMAGE;
		ByteArrayOutputStream t = new ByteArrayOutputStream(1000);

		try {
			// An image that cannot be written as JPEG (one with alpha, say) throws instead of
			// giving empty bytes. JPEG is lossy, so the decoded image is not pixel-identical.
			if (!ImageIO.write(dado, "jpg", t))
				throw new IllegalArgumentException("Nenhum escritor JPEG para a imagem");
		} catch (IOException e) {
			throw new IllegalArgumentException("Falha ao escrever a imagem", e);
		}

		this.dado = t.toByteArray();

	}

	public Marshller(byte tipo, String dado) {
		this.dado = new byte[1];
	}

	public Marshller(String[] array) {
		this.tipo = Protocolos.ARRAY_STRING;
		byte[] arraySize = Protocolos.intToByteArray(array.length); //converter o tamanho total do array em um array de bytes
		int totalStringLength = 0;

		for (int i = 0; i < array.length; i++) {
			totalStringLength += array[i].length();
		}

		// For {"ab", "c"} this is 4 + 8 + 3 = 15 bytes: the count, then a 4-byte length and the
		// bytes for each string.
		this.dado = new byte[4 + 4 * array.length + totalStringLength]; //4 bytes do tamanho total + 4 bytes para cada string + o tamanho de cada string

		Protocolos.transfer(arraySize, 0, arraySize.length, this.dado, 0);

		int offset = 4;

		for (int i = 0; i < array.length; i++) {
			String atual = array[i];
			byte[] tamanhoStringAtual = Protocolos.intToByteArray(atual.length());
			byte[] stringAtual = new byte[atual.length()];

			for (int u = 0; u < atual.length(); u++) {
				stringAtual[u] = (byte) atual.charAt(u);
			}

			Protocolos.transfer(tamanhoStringAtual, 0, 4, this.dado, offset); //Coloca o tamanho da string atual no dado acrescido do offset

			offset += 4;

			Protocolos.transfer(stringAtual, 0, stringAtual.length, this.dado, offset); // Coloca a string atual no dado

			offset += stringAtual.length;
		}

	}

	/**
	 * The array is stored as given, without a copy. tipo must match the layout of the bytes, or
	 * unmarshall misreads them.
	 */
	public Marshller(byte[] dados, byte tipo) {
		this.dado = dados;
		this.tipo = tipo;
	}

	/**
	 * Returns the internal array itself, so changes to it alter this object.
	 */
	public byte[] marshall() {
		return dado;
	}

	public int getNumOfBytes() {
		return this.dado.length;
	}

	public Object unmarshall() {
		Object retorno = null;

		if (tipo == Protocolos.BOOLEAN) {
			// Only a byte equal to 1 decodes as true. Any other value decodes as false.
			if (dado[0] == 1)
				retorno = new Boolean(true);

			else
				retorno = new Boolean(false);
		}

		else if (tipo == Protocolos.BYTE) {
			retorno = new Byte(dado[0]);
		}

		else if (tipo == Protocolos.CHAR) {
			retorno = new Character((char) (dado[0] & 0xFF));
		}

		else if (tipo == Protocolos.SHORT) {
			// The high byte is left signed so it carries the sign. The low byte is masked so it
			// adds 0..255.
			retorno = new Short((short) ((dado[0] << 8) + (dado[1] & 0xFF)));
		}

		else if (tipo == Protocolos.FLOAT) {
			retorno = Float.intBitsToFloat(Protocolos.byteArrayToInt(dado));
		}

		else if (tipo == Protocolos.INT) {
			retorno = new Integer(Protocolos.byteArrayToInt(dado));
		}

		else if (tipo == Protocolos.DOUBLE) {
			// Byte 4 is cast to long because (0xFF << 24) as an int would be negative and
			// sign-extend. Bytes 5 to 7 stay below 2^24 and are safe as ints.
			retorno = Double.longBitsToDouble(
					((long) dado[0] << 56) + ((long) (dado[1] & 255) << 48) + ((long) (dado[2] & 255) << 40)
							+ ((long) (dado[3] & 255) << 32) + ((long) (dado[4] & 255) << 24)
							+ ((dado[5] & 255) << 16) + ((dado[6] & 255) << 8) + ((dado[7] & 255) << 0));
		}

		else if (tipo == Protocolos.LONG) {
			retorno = new Long(
					((long) dado[0] << 56) + ((long) (dado[1] & 255) << 48) + ((long) (dado[2] & 255) << 40)
							+ ((long) (dado[3] & 255) << 32) + ((long) (dado[4] & 255) << 24)
							+ ((dado[5] & 255) << 16) + ((dado[6] & 255) << 8) + ((dado[7] & 255) << 0));
		}

		else if (tipo == Protocolos.STRING) {
			if (dado.length < 4) {
				throw new IllegalArgumentException("Dados insuficientes para String");
			}
			int tamanho = Protocolos.byteArrayToInt(dado);
			// Rejects negative lengths and lengths past the end before the String is built.
			if (tamanho < 0 || tamanho > dado.length - 4) {
				throw new IllegalArgumentException("Tamanho de String invalido: " + tamanho);
			}
			// Bytes are decoded as ISO-8859-1, the inverse of keeping each char's low 8 bits.
			retorno = new String(dado, 4, tamanho, StandardCharsets.ISO_8859_1);
		}

		else if (tipo == Protocolos.BUFFERED_IMAGE) {
			try {
				// Yields null when no reader recognises the bytes, and also after an IOException.
				retorno = ImageIO.read(new ByteArrayInputStream(dado));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		else if (tipo == Protocolos.ARRAY_STRING) {
			// Identificar qual e o tamanho da String atual.
			// Mover o ponteiro (offset) para depois dos bytes que marcam o tamanho da String atual.
			// Recuperar a String baseado no seu tamanho e adicionar no ArrayList, depois voltar para o primeiro passo

			if (dado.length < 4) {
				throw new IllegalArgumentException("Dados insuficientes para array de String");
			}
			int tamanhoRetorno = Protocolos.byteArrayToInt(dado);
			// Every string needs at least its 4-byte length, so the count cannot exceed (length -
			// 4) / 4. For 15 bytes the maximum is 2. This check runs before the ArrayList capacity
			// is allocated.
			if (tamanhoRetorno < 0 || tamanhoRetorno > (dado.length - 4) / 4) {
				throw new IllegalArgumentException("Tamanho de array invalido: " + tamanhoRetorno);
			}
			retorno = new ArrayList<String>(tamanhoRetorno);
			int offset = 4;

			for (int i = 0; i < tamanhoRetorno; i++) {
				// At least 4 bytes must remain to read the next length.
				if (offset > dado.length - 4) {
					throw new IllegalArgumentException("Dados insuficientes para array de String");
				}
				int tamanhoAtual = Protocolos.byteArrayToInt(dado, offset);
				offset += 4;
				if (tamanhoAtual < 0 || tamanhoAtual > dado.length - offset) {
					throw new IllegalArgumentException("Tamanho de String invalido: " + tamanhoAtual);
				}
				String atual = new String(dado, offset, tamanhoAtual, StandardCharsets.ISO_8859_1);
				offset += tamanhoAtual;
				((ArrayList<String>) retorno).add(atual);
			}

			// Result is an ArrayList<String>, not a String[].
			return retorno;
		}

		return retorno;
	}

	public static void main(String[] args) {
		System.out.println(new Marshller("casa~\u00e7!@3$;.,!@#$%\u00a8&*").unmarshall());
	}
}
