package eye.vodel.service.naming;

import eye.util.StringUtil;
import eye.util.TypedObject;
import eye.vodel.Vodel;
import eye.vodel.page.Env;

/**
 * Names Vodels of a type; this general one names an unnamed Vodel after its type, with the first
 * number that makes the name unique in the page (textBox1, textBox2...).
 */
public class VodelNamer<V extends Vodel> extends TypedObject {

	public void createName(V vodel) {
		if (vodel.getName() != null) {
			return;
		}
		String base = StringUtil.lowerCaseFirstLetter(vodel.getType());
		int count = 1;
		// The first free number wins, so gaps are reused: with textBox1 and textBox3 taken, the
		// new name is textBox2.
		while (Env.get().contains(base + count)) {
			count++;
		}
		vodel.setName(base + count);
	}

	@Override
	protected String getTypeSuffix() {
		return "Namer";
	}
}
