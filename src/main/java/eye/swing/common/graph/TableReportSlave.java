/*
 * Renders a time chart's data as an HTML report in an FxWebView, under a toolbar for save,
 * compare, benchmark choice and export. update rebuilds the layout each time and checks the view
 * and its vodel. It then regenerates the report and passes it to the web view. updateReport keeps
 * its result in the report field, which the save, export and compare actions read.
 */
package eye.swing.common.graph;

import eye.page.folio.PortfolioPage;
import eye.page.stock.FilterPage;
import eye.page.stock.PickFilterPage;
import eye.page.stock.StrackPage;
import eye.service.ServiceEnv;
import eye.service.stock.report.TableReportService;
import eye.swing.EyeButton;
import eye.swing.Styles;
import eye.swing.treemap.TickerMapView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeTableModel;
import eye.util.ExceptionUtil;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class TableReportSlave extends TimeChartSlave

{

	public FxWebView reporter;
	private EyePanel header;
	/**
	 * Last generated HTML; stays null until updateReport has run.
	 */
	public String report;

	TableReportSlave(TimeChartView view) {
		super(view, view.vodel.getLabel() + " Report", "report-icon");
		// Keeps the reload button out of the header.
		DEBUG = false;
	}

	
	/**
	 * On pick-filter and portfolio pages, the backtest map adjusts its times before its data is
	 * read.
	 */
	public void maybeUpdatePositions() {
		if (Env.getPage() instanceof PickFilterPage || Env.getPage() instanceof PortfolioPage)
			((FilterPage) Env.getPage()).backtest.map.checkForTimeAdjust();		
	}

	public String updateReport() {
		return updateReport(null);

	}

	public String updateReport(String footnote) {

		maybeUpdatePositions();
		
		// A model with exactly one row gives the No Data page.
		if (model.getRowCount() == 1) {
			report = ("<html><body><h1>No Data</h1></body></html>");
		} else {

			EyeTableModel others = null;
			if (Env.getPage() instanceof FilterPage) {
				others = ((FilterPage) Env.getPage()).backtest.map.getSource();
				// An empty backtest source is passed on as null rather than as an empty table.
				if (others.getRowCount() == 0)
					others = null;
			}

			String foot = null;
			// StrackPage is tested before FilterPage; each gets a note on whether returns are
			// yield adjusted, and other pages get none.
			if (Env.getPage() instanceof StrackPage)
				foot = "<BR><br><p>"
						+ Styles.Fonts.emitHtml(
								14,
								"* In order to match stock charts on Yahoo finance, Google etc. returns are <B>NOT </B> yield adjusted </p>",
								"#4d0026");

			else if (Env.getPage() instanceof FilterPage)
				foot = "<BR><br><p>"
						+ Styles.Fonts.emitHtml(14,
								"*  Returns are yield adjusted </p>", "#264d00");

			else
				foot="";

			try {
				report = TableReportService.get().createTimeReport(model,
						others,
								view.vodel
								.getBenchmarkIndex(),
						footnote, foot);
			} catch (Throwable t) {
				// Errors become an HTML error page with a stack trace, so the web view still has
				// something to show.
				Log.severe(t);
				report = ("<H2>Error Generating Report </h2>" + ExceptionUtil
						.toHTMLWithStackTrace(t));

			}
		}
		return report;
	}

	@Override
	protected void init() {
		dock.removeScroller();
		setLayout(new MigLayout(MigPanel.layoutLC()));
		reporter = new FxWebView();
		
	}

	@Override
	protected void update() {
		// Clearing first stops repeated updates from stacking headers and views.
		removeAll();
		setLayout(new MigLayout(MigPanel.layoutLC().fill()));

		createHeader();

		add(reporter, new CC().grow());
		
		// The header and web view are already added, so these early returns leave the previous
		// report in place.
		if (view ==null){
			ServiceEnv.adminReport("Why do we not have a view?");
			return;
			
		}if (view.vodel ==null){
			ServiceEnv.adminReport("Why do we not have a vodel?");
			return;
		}

		if (!view.vodel.isLive()){
			ServiceEnv.adminReport("Why do we have a dead vodel?");
			return;
		}
		
		updateReport();
		reporter.action(report);
	}

	private void createHeader() {
		sharedWrapper = new EyePanel(view.shared);
		header = TickerMapView.createDefaultToolbar(sharedWrapper);

		add(header, new CC().dockNorth().growX());

		if (DEBUG)
			header.add(new EyeButton("reload") {

				@Override
				public void actionPerformed(ActionEvent e) {
					TableReportSlave.this.update();
				}
			}, new CC().dockEast());

		// Portfolio pages get no save or compare buttons.
		if (!(Env.getPage() instanceof PortfolioPage)) {
			header.add(new EyeButton("save") {

				@Override
				public void actionPerformed(ActionEvent e) {
					TableReportService
							.get()
							.saveTimeReport(report);

				}
			}, new CC().dockEast());

			header.add(new EyeButton("compare") {

				@Override
				public void actionPerformed(ActionEvent e) {
					new TableReportCompareDialog(TableReportSlave.this)
							.display();

				}
			}, new CC().dockEast());
		}
		

		header.add(new BenchmarkSelectButton(this), new CC().dockEast());

		header.add(new JLabel(" "), new CC().dockEast());

		header.add(new EyeButton("export") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Export saves the report to a file and opens that file's URL in the browser; a
				// malformed URL is only logged.
				File f = TableReportService.get().saveTimeReport(report);

				try {
					BrowserUtil.launch(f.toURI().toURL().toString());
				} catch (MalformedURLException e1) {
					Log.severe(e1);
				}
			}
		}, new CC().dockWest());

	}
}
