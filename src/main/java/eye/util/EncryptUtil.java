package eye.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The encoding of passwords and keys in the addresses of server requests (the server sends a
 * password back the same way). It keeps them out of plain sight and safe in a URL; it is no
 * protection.
 */
public class EncryptUtil {

	public static String decrype(String encoded) {
		return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
	}

	public static String encrypt(String text) {
		// The URL-safe alphabet without '=' padding, so the text sits in a URL unescaped. The URL
		// decoder in decrype accepts unpadded input.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
