package eye.vodel.common;

import eye.vodel.Vodel;

/**
 * The base class for all layout objects that are aggregations of vodels.
 * 
 * 
 */
public abstract class LayoutVodel extends Vodel {

	@Override
	public void endNormalize() {
		removeIfEmpty();
	}

	@Override
	public boolean remove(Vodel item) {
		// Removing the last child kills this layout; this method always reports true.
		super.remove(item);
		removeIfEmpty();
		return true;
	}

	/** Kill this panel if there are no children */
	public void removeIfEmpty() {
		if (getChildCount() == 0)
			kill(true);
	}

	@Override
	protected boolean beginNormalize() {
		return super.beginNormalize();
	}

	@Override
	protected boolean isAllowed(Vodel child) {
		return true;
	}


}
