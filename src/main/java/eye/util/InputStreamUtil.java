/*
 * Reads streams into byte arrays or strings, and opens files or classpath resources as streams.
 * Checked failures are rethrown through ExceptionUtil.wrap.
 */
package eye.util;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtil {
	public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
		return ByteStreams.toByteArray(is);
	}

	/** absolute path */
	public static InputStream toStream(File f) {
		try {
			return new FileInputStream(f);
		} catch (FileNotFoundException e) {
			throw ExceptionUtil.wrap(e);
		}
	}
	
	public static InputStream toStream(Object o, String resourceName) {
		// The name resolves relative to the class of o, so a name without a leading slash is
		// looked up in that class's package. A missing resource yields null.
		return o.getClass().getResourceAsStream(resourceName);
	
	}
	
	public static String toString(InputStream is){
		return toString(is, false);
	}	
	public static String toString(InputStream is, boolean utf) {
		try {
			assert is != null;
			// Reads to the end of the stream without closing it. The bytes decode as ASCII unless
			// utf asks for UTF-8.
			byte[] b = getBytesFromInputStream(is);
			String encode = "ASCII";
			if (utf)
				encode = "UTF8";
			return new String(b, encode);

		} catch (Exception e) {
			throw ExceptionUtil.wrap(e);
		}
	}
}
