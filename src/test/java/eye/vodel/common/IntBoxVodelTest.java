/*
 * Checks that IntBoxVodel.populate accepts a whole number, and that a fraction throws
 * UserParseException with a readable message while the previous value of 25 stays in place.
 */
package eye.vodel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eye.vodel.term.UserParseException;

import org.junit.jupiter.api.Test;

class IntBoxVodelTest {

	@Test
	void aWholeNumberIsTakenAndAFractionRefusedWithAMessage() {
		IntBoxVodel shares = new IntBoxVodel();
		shares.populate("25", false);
		assertEquals(25, shares.getValue());

		UserParseException refused = assertThrows(UserParseException.class, () -> shares.populate("2.5", false));
		assertEquals("2.5 cannot be parsed as a whole number", refused.getMessage());
		assertEquals(25, shares.getValue());
	}
}
