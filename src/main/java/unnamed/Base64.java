/*
 * Decodes standard Base64 text given as bytes, using a lookup table that the static block fills
 * once: letters, digits, '+' and '/' map to 0..63, and every other entry holds -1. The encode
 * table holds the reverse mapping. decode strips trailing '=' padding and sizes the output from
 * what is left. It then turns each four-character group into one, two or three bytes.
 */
package unnamed;

public final class Base64 {

	private static byte[] DECODE_TABLE;
	private static byte[] ENCODE_TABLE;

	static {
		DECODE_TABLE = new byte[255];
		ENCODE_TABLE = new byte[64];
		for (int i = 0; i < 255; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (int i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for (int i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (byte) (i + 65);
		}
		for (int i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (byte) (j + 97);
		}
		for (int i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (byte) (j + 48);
		}
		ENCODE_TABLE[62] = (byte) ('+');
		ENCODE_TABLE[63] = (byte) ('/');
	}

	public static byte[] decode(byte[] enc) {
		if (enc.length == 0) {
			return new byte[0];
		} else {
			int nBytes = enc.length / 4;
			int size = enc.length;
			while (enc[size - 1] == '=') {
				size--;
				if (size == 0) {
					return new byte[0];
				}
			}

			// The output length is the unpadded length minus one per group: eight characters
			// ending in one '=' give 7 - 2 = 5 bytes.
			byte[] dec = new byte[size - nBytes];
			for (int i = 0, j = 0; i < nBytes; i++, j += 3) {
				int b1, b2, b3, b4;
				b3 = enc[i * 4 + 2];
				b4 = enc[i * 4 + 3];
				b1 = DECODE_TABLE[enc[i * 4]];
				b2 = DECODE_TABLE[enc[i * 4 + 1]];
				if ((b3 != '=') && (b4 != '=')) {
					b3 = DECODE_TABLE[b3];
					b4 = DECODE_TABLE[b4];
					dec[j] = (byte) (b1 << 2 | b2 >> 4);
					dec[j + 1] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
					dec[j + 2] = (byte) (b3 << 6 | b4);
				} else if (b3 == '=') {
					dec[j] = (byte) (b1 << 2 | b2 >> 4);
				} else if (b4 == '=') {
					b3 = DECODE_TABLE[b3];
					dec[j] = (byte) (b1 << 2 | b2 >> 4);
					dec[j + 1] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
				}
			}
			return dec;
		}
	}
}
