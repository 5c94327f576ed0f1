package eye.vodel.common.screen;

import eye.vodel.Vodel;
import eye.vodel.common.LayoutVodel;

/**
 * Just a way to make labeled sections of a page.
 */
public class SectionVodel extends LayoutVodel {
    public int grid; // take up space in this many grid columns.

	/**
	 * Sections stay even with no children.
	 */
	@Override
	public void removeIfEmpty() {
		// do nothing
	}
	@Override
	protected boolean isAllowed(Vodel vodel) {
		return true;
	}
}
