/*
 * Turns a spec string into navigation. The first segment names an EyeType, the second must be new,
 * and an optional third picks a wizard for the new page.
 */
package eye.swing.stock;

import eye.page.stock.EqWizard;
import eye.page.stock.HasAccountPage;
import eye.page.stock.NavService;
import eye.transfer.EyeType;
import eye.util.ExceptionUtil;

public class AccountLauncher {

	/** spec is like EyeType/new or EyeType/new/EqWizard */
	public void launch(String spec) {
		String ret[] = spec.split("/");
		EyeType type = EyeType.valueOf(ret[0]);
		// Interning lets == match the literal; a spec without a slash fails on ret[1].
		if(ret[1].trim().intern()=="new") {
			if (ret.length > 2) {
				HasAccountPage page = NavService.get().createPage(type);
				page.wizard = EqWizard.valueOf(ret[2]);
				NavService.get().goForward(page);
			}else
				NavService.get().goForward(type);
		}else
			throw ExceptionUtil.throwUnsupported(type);
	}
}
