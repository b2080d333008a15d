// Stand-in for the BASE64Encoder of the "Decoder" jar, which no registry serves: hands on to java.util.Base64.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {
	public String encode(byte[] data) {
		// Unlike the jar's encoder, which breaks long output into 76-character lines, this never
		// inserts line breaks.
		return Base64.getEncoder().encodeToString(data);
	}
}
