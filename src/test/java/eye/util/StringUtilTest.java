/*
 * Sends text holding comparison signs, commas and spaces through compression and back, expecting
 * the same string.
 */
package eye.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void compressedTextReadsBackAsItWas() {
		String text = "Close > 10 and PE < 20, rebalanced quarterly";
		assertEquals(text, StringUtil.convertFromCompressedString(StringUtil.convertToCompressedString(text)));
	}
}
