/*
 * Combo-only pick button bound to the map vodel's sizeCol, choosing the variable that sizes
 * companies. A new choice is stored and the vodel recomputes its data, while choosing the current
 * value again does nothing. The CUSTOM_SIZE_EQUALS option is labelled balanced.
 */
package eye.swing.treemap;

import eye.EyeConstants;
import eye.page.stock.FilterPage;
import eye.swing.common.OptionButton;
import eye.swing.pick.PickButton;
import eye.util.ObjectUtil;

class MapSizeButton extends PickButton {

	private final String NOTHING = "balanced";

	MapSizeButton(TickerMapView view) {
		super(view.getVodel().sizeCol, view, "Size by");
	}

	@Override
	public void createOptionLabels() {
		super.createOptionLabels();
		setDefaultLabel(EyeConstants.CUSTOM_SIZE_EQUALS, NOTHING);
	}

	@Override
	public boolean run(String selected) {

		// Skips the costly data update when the option has not changed.
		if (ObjectUtil.equals(vodel.getValue(), selected)) {
			return true;
		}
		vodel.setValue(selected, true);

		view.getVodel().updateData();

		return true;
	}

	@Override
	protected boolean isOnlyCombo() {
		return true;
	}

	@Override
	protected void onAction(FilterPage page) {

		new OptionButton.PickDialog().display(this);
	}

	@Override
	protected void updateLabel() {
		String option = vodel.getValue();
		String option2 = option;

		setToolTipText("<HTML>Companies are sized by <br><b>" + getOptionLabel(option2));
		setText("<HTML>" + view.emitHtmlLabel(getOptionLabel(option2)));
	}

}
