/*
 * Lays out the ticker summary in two columns. The left column holds the name, added only when the
 * label box is not marked never-rendered, and the description. The right column holds the ticker,
 * the alternative field and the benchmarks. The ticker and alternative get titled borders, and a
 * refresh handler keeps the alternative's border title in step with its label.
 */
package eye.swing.strack;

import eye.page.stock.StrackSummaryVodel;
import eye.swing.FieldView;
import eye.swing.widget.EyePanel;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.FieldVodel;
import eye.vodel.event.VodelRefreshEvent;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

import org.jdesktop.swingx.VerticalLayout;

public class StrackSummaryView extends AbstractStrackSummaryView<StrackSummaryVodel> {

	private FieldView alternative;
	
	@Override
	protected void doLayoutSummary() {
		// The ticker field shows no inline label, because its label becomes the border title
		// below.
		vodel.sec.tickerName.labelPos = FieldVodel.LabelPos.None;
		EyePanel leftComps = new EyePanel(new VerticalLayout());
		alternative = (FieldView) render(vodel.alternative);
		if (!vodel.labelBox.isNeverRendered()) {
		leftComps.add(name);
		}
		leftComps.add(description);
		JComponent ticker = render(vodel.sec);
		ticker.setBorder(new EyeTitledBorder(vodel.sec.tickerName.getLabel()));
		EyePanel rightComps = new EyePanel(new VerticalLayout());
		rightComps.add(ticker);
		rightComps.add(alternative);
		rightComps.add(createBenchmarks());
		// Caps the layout's maximum width at the view's current preferred width in pixels.
		children.lc.maxWidth(getPreferredSize().width + "px");
		// Left column: minimum 0, preferred 60%, maximum 900; right column: minimum 500, preferred
		// 40%, maximum 800.
		children.add(leftComps, new CC().dockWest().width("0:60%:900"));
		children.add(rightComps, new CC().dockEast().width("500:40%:800"));
		
		vodel.alternative.addVodelRefreshHandler(new VodelRefreshEvent.VodelRefreshHandler() {
			@Override
			public void onRefresh(VodelRefreshEvent refresh) {
				// Only label refreshes rebuild the border; other refreshes are ignored.
				if (refresh.isLabel()) {
					EyeTitledBorder border = new EyeTitledBorder(
							vodel.alternative.getLabel());
					alternative.setBorder(border);
				}
			}
		});
	}
	
}
