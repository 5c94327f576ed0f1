/*
 * Combo-only pick button that chooses the variable a map slave plots on one axis, held in a
 * TextBoxVodel. A choice is stored in the vodel and then the owning slave is updated, so it
 * redraws with the new axis. The label shows a prompt while nothing is chosen, or else the chosen
 * option's HTML label.
 */
package eye.swing.treemap;

import eye.page.stock.FilterPage;
import eye.swing.SwingRenderingService;
import eye.swing.common.OptionButton;
import eye.swing.pick.PickButton;
import eye.vodel.common.TextBoxVodel;

class MapAxisButton extends PickButton {

	public PickMapSlave slave;

	MapAxisButton(TextBoxVodel vodel, PickMapSlave slave) {
		super(vodel, slave.view, vodel.getLabel());
		this.slave = slave;

	}

	@Override
	public boolean run(String selected) {

		vodel.setValue(selected, true);
		slave.update();
		return true;
	}

	protected String getDefaultLabel() {
		return "Click to define " + vodel.getLabel();
	}

	@Override
	protected boolean isOnlyCombo() {
		return true;
	}

	@Override
	protected void onAction(FilterPage page) {
		if (options.size() == 0) {
			SwingRenderingService.get().report("Must have at least one plotted variable");
		}
		new OptionButton.PickDialog().display();
	}

	@Override
	protected void updateLabel() {
		if (vodel.getValue() == null) {
			setText(getDefaultLabel());
		} else {
			String label = getOptionLabel(vodel.getValue());
			setText("<HTML><nobr>" + view.emitHtmlLabel(label) + "</nobr></HTML>");
		}
	}

}
