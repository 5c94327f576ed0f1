package eye.swing;

import eye.util.ReflectUtil;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.DimConstraint;

/**
 * Copies of MigLayout constraints, so that settings added to a copy leave a shared constraint as it
 * is (the served MigLayout has no CC.copy()).
 */
public class CCUtil {

	public static CC copy(CC cc) {
		// The copy gets its own horizontal and vertical constraints, so changing them leaves those
		// of cc as they are.
		CC copy = ReflectUtil.copy(cc, "hor", "ver");
		copy.setHorizontal(copy(cc.getHorizontal()));
		copy.setVertical(copy(cc.getVertical()));
		return copy;
	}

	private static DimConstraint copy(DimConstraint dim) {
		// The grow and shrink settings are set through the setters, apart from the reflective
		// copy.
		DimConstraint copy = ReflectUtil.copy(dim, "resize");
		copy.setGrow(dim.getGrow());
		copy.setGrowPriority(dim.getGrowPriority());
		copy.setShrink(dim.getShrink());
		copy.setShrinkPriority(dim.getShrinkPriority());
		return copy;
	}
}
