package eye.swing.pick;

import eye.page.stock.FilterSummaryVodel;
import eye.swing.strack.PageSummaryView;
import eye.swing.widget.MigPanel;

import net.miginfocom.layout.CC;

public abstract class FilterSummaryView<G extends FilterSummaryVodel> extends PageSummaryView<G> { // general version of summary page. Should share common base with FilterView as well?
	@Override
	public void display() {
		setLayout(MigPanel.createLayout());
		add(super.createNameAndDescription(), new CC().grow());
		
		doLayoutSummary();
	}
}
