/*
 * Checks that Marshller turns values into bytes and, given those bytes and a type code, decodes
 * the same value back. It covers the primitive types, char, String, String arrays and images. It
 * also checks that bad input raises IllegalArgumentException instead of yielding a value: an image
 * with transparency fails when built, and a length prefix larger than the bytes left fails when
 * decoded.
 */
package protocolos;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class MarshllerTest {

	// Le os bytes do valor de volta pelo seu tipo, como faz quem os recebe
	private static Object ida(Marshller m, int tipo) {
		// The encoded bytes are wrapped in a new Marshller with the type code, so only the bytes
		// and the code carry the value across.
		return new Marshller(m.marshall(), (byte) tipo).unmarshall();
	}

	@Test
	public void todosOsTiposVoltam() {
		assertEquals(true, ida(new Marshller(true), Protocolos.BOOLEAN));
		assertEquals((byte) -7, ida(new Marshller((byte) -7), Protocolos.BYTE));
		assertEquals((short) -1234, ida(new Marshller((short) -1234), Protocolos.SHORT));
		assertEquals(-123456789, ida(new Marshller(-123456789), Protocolos.INT));
		assertEquals(-1234567890123L, ida(new Marshller(-1234567890123L), Protocolos.LONG));
		assertEquals(3.5f, ida(new Marshller(3.5f), Protocolos.FLOAT));
		assertEquals(-2.25e100, ida(new Marshller(-2.25e100), Protocolos.DOUBLE));
		// Texto com acentos do Latin-1 volta igual
		assertEquals('\u00e7', ida(new Marshller('\u00e7'), Protocolos.CHAR));
		assertEquals("a\u00e7\u00e3o\u00a8", ida(new Marshller("a\u00e7\u00e3o\u00a8"), Protocolos.STRING));
		// A String array decodes to a List, so it is compared with Arrays.asList, and the empty
		// middle element checks a zero-length entry.
		assertEquals(Arrays.asList("p\u00e3o", "", "caf\u00e9"), ida(new Marshller(new String[] { "p\u00e3o", "", "caf\u00e9" }), Protocolos.ARRAY_STRING));
	}

	@Test
	public void imagemMantemTamanho() {
		// Only width and height are compared, not pixel values.
		BufferedImage imagem = (BufferedImage) ida(new Marshller(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB)), Protocolos.BUFFERED_IMAGE);
		assertEquals(30, imagem.getWidth());
		assertEquals(20, imagem.getHeight());
		// JPEG nao guarda transparencia: a falha aparece, em vez de bytes vazios
		assertThrows(IllegalArgumentException.class, () -> new Marshller(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB)));
	}

	@Test
	public void tamanhoAlemDosBytesEhRecusado() {
		// The four-byte prefix asks for more bytes than the two letters that follow.
		assertThrows(IllegalArgumentException.class, () -> new Marshller(new byte[] { 0, 0, 0, 5, 'a', 'b' }, Protocolos.STRING).unmarshall());
		assertThrows(IllegalArgumentException.class, () -> new Marshller(new byte[] { 0, 0, 0, 1, 0, 0, 0, 9, 'a' }, (byte) Protocolos.ARRAY_STRING).unmarshall());
	}
}
