/*
 * Combo-only pick button that chooses the variable used to colour the points of a scatter chart
 * slave. A choice is written to the vodel and the chart is rebuilt with createScatterChart(true).
 * The dialog offers EyeConstants.UNUSED first among the options, and the tooltip explains the
 * red-to-green scale relative to the variable's range.
 */
package eye.swing.treemap;

import eye.EyeConstants;
import eye.page.stock.FilterPage;
import eye.swing.common.OptionButton;
import eye.swing.pick.PickButton;
import eye.vodel.common.TextBoxVodel;

public class MapColorButton extends PickButton {

	ScatterChartSlave slave;

	MapColorButton(TextBoxVodel vodel, ScatterChartSlave slave) {
		super(vodel, slave.view, vodel.getLabel());
		this.slave = slave;
		setToolTipText("<HTML>Paints points from red to green based on the selected variable."
				+ "<br> If the variable's range is from .1 to .2, then .2 would create a green point. "
				+ "<br>" + " If the variable's range is from .2 to .9, then .2 would create a red point."
				+ " If no color axis is selected, then we use random colors");
	}

	@Override
	public boolean run(String selected) {
		vodel.setValue(selected, true);

		slave.createScatterChart(true);
		return true;
	}

	@Override
	protected boolean isOnlyCombo() {
		return true;
	}

	@Override
	protected void onAction(FilterPage page) {
		options.add(0, EyeConstants.UNUSED);
		new OptionButton.PickDialog().display(this);
	}

	@Override
	protected void updateLabel() {
		if (vodel.getValue() == null) {
			setText("Click to define " + vodel.getLabel());
		} else {
			setText("<HTML><nobr></nobr>" + view.emitHtmlLabel(vodel.getValue()));
		}
	}

}
