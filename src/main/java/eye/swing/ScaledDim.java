/*
 * Dimension whose width and height are multiplied by Sizes' scale factor.
 */
package eye.swing;

import java.awt.Dimension;

public class ScaledDim extends Dimension {

	public ScaledDim(int w, int h) {
		super(Sizes.scale(w), Sizes.scale(h));
	}

}
