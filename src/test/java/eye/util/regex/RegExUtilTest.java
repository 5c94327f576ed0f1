/*
 * Checks that a wildcard list matches whole names: * takes any run, ? takes exactly one character,
 * a dot matches only a dot, and one matching card is enough.
 */
package eye.util.regex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RegExUtilTest {

	@Test
	void wildCardsMatchTheWholeNameWithADotTakenLiterally() {
		List<String> cards = List.of("*.tsv", "props?");
		assertTrue(RegExUtil.matchWildCards("star-sector.tsv", cards));
		assertTrue(RegExUtil.matchWildCards("props1", cards));
		assertFalse(RegExUtil.matchWildCards("startsv", cards));
		assertFalse(RegExUtil.matchWildCards("props12", cards));
	}
}
