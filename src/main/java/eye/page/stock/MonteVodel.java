/*
 * Table vodel named monte-table with its popup disabled.
 */
package eye.page.stock;

import eye.vodel.common.TableVodel;

public class MonteVodel extends TableVodel {

	public MonteVodel() {
		super("monte-table");
		usePopup = false;
	}
}
