/*
 * A non-modal dialog that lists previously saved reports in a control tree so they can be compared
 * with the current one. createContent keeps the slave's report from after its body tag and builds
 * a TableReportCompareVodel. It attaches that vodel to the page and renders it as a tree, and
 * cleanup kills the vodel afterwards. On a PickFilterPage, firing a compare node toggles its
 * description between the saved report and an HTML table of position differences against the
 * current backtest.
 */
package eye.swing.common.graph;

import eye.page.stock.PickFilterPage;
import eye.service.stock.report.TableReportService;
import eye.swing.EyeDialog;
import eye.swing.LazyAction;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.transfer.EyeTable;
import eye.transfer.HtmlRepresenter;
import eye.util.StopWatch;
import eye.util.logging.Log;
import eye.vodel.common.graph.TableReportCompareVodel;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.page.Env;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;

public class TableReportCompareDialog extends EyeDialog {

	TableReportSlave slave;

	public TableReportCompareDialog(TableReportSlave slave) {
		this.slave=slave;
	}

	TableReportCompareVodel vodel;

	@Override
	protected void cleanup() {
		super.cleanup();
		if (vodel != null)
			try {
				// Failures while killing are logged so the rest of cleanup is not interrupted.
				vodel.kill(true);
			} catch (Throwable t) {
				Log.severe(t);
			}
	}

	@Override
	protected JComponent createContent() {

		StopWatch sw = new StopWatch("time report", false);

		sw.report("start");
		vodel = new TableReportCompareVodel();

		// The 6 is the length of "<body>", so only the content after the tag is kept.
		vodel.currentReport = slave.report.substring(slave.report
				.indexOf("<body>") + 6);

		int count = vodel.addListings();

		// With no other saved reports, the user is told so and no content is built.
		if (count == 0) {
			new LazyAction() {

				@Override
				public void run() {
					SwingRenderingService
							.get()
							.report("Must save at least one other report to compare.");

				}
			};
			return null;

		}

		// The vodel joins the page before it is rendered, and cleanup later kills it.
		Env.getPage().add(vodel);
		setTitle("Compare against previous versions");

		setBannerText("Find a previous version of your "
				+ Env.getPage().getRecordType().label());

		setModal(false);

		sw.report("prepared");
		
		sw.report("listed");

		setPreferredSize(new Dimension(Sizes.PAGE_WIDTH, Sizes.PAGE_HEIGHT));

		final ControlTreeView tree = (ControlTreeView) SwingRenderingService
				.get().renderVodel(vodel);
		tree.actionListeners = new ArrayList<ControlTreeView.ActionNodeListener>();

		tree.actionListeners.add(new ControlTreeView.ActionNodeListener() {

			@Override
			public void onFired(ControlNode node) {
				if (Env.getPage() instanceof PickFilterPage) {
					compareBacktestResults(node);

				}

			}

			// Toggles the node between the saved report and a table of position differences
			protected void compareBacktestResults(ControlNode n) {
				TableReportService s = TableReportService.get();

				if (n instanceof TableReportCompareVodel.CompareNode) {
					TableReportCompareVodel.CompareNode c = (TableReportCompareVodel.CompareNode) n;

					if (c.showingDetails) {
						String text = c.fromFile;
						tree.toolTipBox.setText(text);
						c.setDescription(text);
						c.showingDetails = false;
						return;
					} else {
						// The flag flips before the file check, so even when no response file
						// exists the next click takes the revert branch.
						c.showingDetails = true;

						String to = c.file.getAbsolutePath();
						// E.g. ".../r1.html" becomes ".../r1/response.yyml.txt", the saved
						// backtest response beside the report.
						String from = to.replace(".html",
								"/response.yyml.txt");

						File f = new File(from);

						if (f.exists()) {

							EyeTable t = s.comparePositions(s.getCurrentBacktest(), f);
							HtmlRepresenter h = new HtmlRepresenter();
							// Ticker formatting applies only while the differences table is
							// appended; the default formatter is restored before toHtml.
							h.formatter =new HtmlRepresenter.TickerFormatter();
							h.h2("Position Differences.<br> Click again to revert to report view");
							h.append(t);
							
							h.formatter =new HtmlRepresenter.EyeTableFormatter();
							
							String m = h.toHtml();

							
							tree.toolTipBox.setText(m);
							c.setDescription(m);
				
						}
					}
				}

			}

		});

		// Only one button remains, and run always returns true, so Done closes the dialog.
		okButton.setText("Done");
		cancelButton.setVisible(false);
		sw.report("ready");

		return tree;
	}

	@Override
	protected boolean run() {
		return true;
	}
}
