/*
 * An integer box whose populate parses text and sets it without firing a change.
 */
package eye.vodel.common;

/** A box for showing integers */
public class IntBoxVodel extends IntVodel {

	public IntBoxVodel() {
	}

	public IntBoxVodel(String name, String label, int defaultValue) {
		setName(name);
		setLabel(label);
		setValue(defaultValue, false);
	}

	/**
	 * Empty text parses to null, which clears the box.
	 */
	@Override
	public void populate(String bytes){
		setValue(parse(bytes), false);
	}
	
}
