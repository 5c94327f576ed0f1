/*
 * Filters props for auto-suggest by a time code parsed off the end of the typed text, and hides
 * institutional props from users who are not institutional. The constructor strips the code suffix
 * from text, and callers read text back for their prefix search.
 */
package eye.prop;

import eye.service.AuthService;
import eye.util.charactoristic.Filter;

final class PropLookupFilter implements Filter<Prop> {

	private String timeCode;
	private final boolean isInstitution = AuthService.get().isInstitutional();
	public String text;
	private boolean specifiesTimeCode;

	PropLookupFilter(String text) {
		this.text = text;
		// Text of two characters or fewer defaults to "1Q" without marking the code as specified,
		// so props without a time code still pass.
		if (text.length() > 2) {
			timeCode = createTimeCode();
			if (timeCode != null) {
				timeCode = timeCode.intern();
			}
		} else {
			timeCode = "1Q";
		}
	}

	@Override
	public boolean include(Prop prop) {

		// hide institution vars from non institutional users
		if (prop.isInstitutional && !isInstitution) {
			return false;
		}
		if (prop.timeCode == null) {
			return !specifiesTimeCode;
		} else {
			// Reference equality works because both codes are interned.
			return prop.timeCode == timeCode;
		}

	}

	public void takeLast() {
		specifiesTimeCode = true;
		text = text.substring(0, text.length() - 1);
	}

	@Override
	public String toString() {
		return "'" + text + "' of " + timeCode + " coded:" + specifiesTimeCode;
	}

	private String addNumToCode(String code) {
		char lastChar = text.charAt(text.length() - 1);
		if (Character.isDigit(lastChar)) {
			takeLast();
			return "" + lastChar + code;

		} else {
			return "1" + code;
		}
	}

	private String createTimeCode() {
		// "eps3q" drops "q" and then "3", leaving "eps" and code "3Q"; "epsy" gives "1Y". Plain
		// "eps" gives "1Q" and does not mark the code as specified.
		if (text.endsWith("y")) {
			takeLast();
			return addNumToCode("Y");

		} else if (text.endsWith("t12m")) {
			specifiesTimeCode = true;
			text = text.substring(0, text.length() - "t12m".length()).trim();
			return "T12M";
		} else if (text.endsWith("q")) {
			takeLast();
			return addNumToCode("Q");

		} else {
			return addNumToCode("Q");
		}
	}

}
