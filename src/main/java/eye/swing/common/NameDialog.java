/*
 * Asks for a name for a new page of the given type, with the title and a 20-pixel icon taken from
 * that type. On confirm, it writes the trimmed name into the current page's summary label box.
 */
package eye.swing.common;

import eye.page.stock.HasAccountPage;
import eye.transfer.EyeType;
import eye.util.StringUtil;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;

/**
 * Asks for the name of a new page; the name becomes the page's label.
 */
@SuppressWarnings("serial")
public class NameDialog extends AbstractNameDialog {

	public NameDialog(EyeType type, String name) {
		super("Name your " + type.label(), name);
		setIconImage(ImageUtil.getScaledIcon(type.name() + ".png", 20, 20).getImage());
	}

	@Override
	protected boolean run() {
		String text = name.getText().trim();
		// Trimming first means a name made only of spaces is also refused, and the label is left
		// unchanged.
		if (StringUtil.isEmpty(text)) {
			report("Please enter a name");
			return false;
		}
		((HasAccountPage<?>) Env.getPage()).summary.labelBox.setValue(text, true);
		return true;
	}
}
