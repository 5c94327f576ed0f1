/*
 * Control tree view for comparing table reports. The tree and search box sit in a west column with
 * a heading above, and the tooltip box fills the rest. Tooltips for monthly reports are rewritten
 * into a two-column HTML table that sets the selected node's report beside the vodel's current
 * report.
 */
package eye.swing.common.screen.controltree;

import eye.page.stock.PickFilterPage;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.widget.EyePanel;
import eye.util.StringUtil;
import eye.vodel.common.graph.TableReportCompareVodel;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class TableReportCompareView extends
		ControlTreeView<TableReportCompareVodel> {

	@Override
	public void displayToolTip(Color c, String id, String description,
			String text) {
		if (toolTipBox == null) {
			return;
		}
		// Takes the text between "body{font-size: " and "px!"; when it is numeric, that size is
		// replaced by Sizes.scale(10), and the "px!" after it stays.
		String size = StringUtil.substring(text, "body{font-size: ", "px!",
				true);
		if (StringUtil.isNumeric(size)) {
			String newSize = "body{font-size:" + Sizes.scale(10);
			text = text.replace("body{font-size: " + size, newSize);
		}

		if (text.contains("Monthly")) {
			// Adding 6 skips past the "<body>" tag, so the table opens just inside the body;
			// without a "<body>" tag, indexOf gives -1 and start becomes 5.
			int start = text.indexOf("<body>" )+ 6;
			String begin = text.substring(0, start);
			String end = text.substring(start);
			String s1 = Styles.Fonts.s4(id + "<br>" + description, "green");
			String s2 = Styles.Fonts.s4("Current Report", "green");
			String b2 = begin + "<table><tr><td>" + s1 + "</td><td>" + s2
					+ "</td></tr>";
			String out = b2 + "<tr><td>" + end + "</td><td>"
					+ vodel.currentReport + "</td></tr></table>";

			toolTipBox.setText(out);
		}  else {
			super.displayToolTip(c, id, description, text);
		}
		
	}

	@Override
	protected void fill() {

		EyePanel searchTree = new EyePanel(new BorderLayout());
		searchTree.add(searchPanel, BorderLayout.NORTH);
		searchTree.add(treeScroller, BorderLayout.CENTER);

		JLabel desc = null;
		// The explanatory heading appears only on pick filter pages; elsewhere an empty HTML label
		// takes its place in the layout.
		if (Env.getPage() instanceof PickFilterPage) {
			desc = new JLabel(
					"<HTML><H1><font color=white>Compare Backtests <br/>Click to analyse the differences between positions</font></h1> "
							+ "<font color='#dddddd'>Warning, this will take a few seconds and only work on newer saves...");
		} else {
			desc = new JLabel("<HTML>");
		}
		add(searchTree, new CC().growX().alignY("bottom").dockWest()
				.width("300:40%:400"));

		add(desc, new CC().gapLeft("3px").dockNorth());
		add(toolTipBox, new CC().cell(0, 0).grow().gapLeft("3px"));

	}

}
