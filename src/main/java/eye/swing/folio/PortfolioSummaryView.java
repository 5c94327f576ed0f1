/*
 * Lays out the portfolio summary page with MigLayout. A professor's vodel first gets a grade
 * widget. The layout then holds the label box, an HTML highlight report in a web view spanning the
 * right column, the outlawed-stocks list and a bottom panel. That bottom panel has the
 * multi-portfolio report button and the use-cash checkbox. `setDock` makes that report button the
 * dock's default focus, and `createHighlightReport` builds its HTML from the current page's
 * backtest chart and ticker map.
 */
package eye.swing.folio;

import eye.client.service.stock.TickerTableModel;
import eye.page.folio.PortfolioPage;
import eye.page.folio.PortfolioSummaryForProfVodel;
import eye.page.folio.PortfolioSummaryVodel;
import eye.service.stock.report.TableReportService;
import eye.swing.CheckBoxView;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.common.graph.FxWebView;
import eye.swing.pick.FilterSummaryView;
import eye.swing.strack.RefView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class PortfolioSummaryView extends FilterSummaryView<PortfolioSummaryVodel> {
	
	@Override
	public void display() {
		setLayout(new MigLayout());
		setUI(ColorService.editorUI.copy());

		if (vodel instanceof PortfolioSummaryForProfVodel)
			display((PortfolioSummaryForProfVodel) vodel);
		
		add(render(vodel.labelBox), new CC().newline().minWidth("30").alignX("left"));

		FxWebView web = new FxWebView();
		web.setHtml(createHighlightReport());
		MigPanel graphAndReport = new MigPanel(MigPanel.layoutLC().fillX());
		graphAndReport.add(web, new CC().growX());

		graphAndReport.setBorder(new EyeTitledBorder("Summary"));

		// Cell (1,0) with spanY places the summary to the right of every row of the left column.
		add(graphAndReport,
				new CC().width("100%").growX().spanY().cell(1, 0));
		
		RefView outlaws = (RefView) render(vodel.outlawedStocks);
		outlaws.setFilter("Outlawed");
		EyePanel panel = new EyePanel(outlaws, "Outlawed Stocks");
		// The outlawed list fills row 2 and takes 70% of the height, leaving the button panel
		// below it in row 3.
		add(panel, new CC().newline().maxWidth("100%").cell(0, 2).growY().height("70%"));
		
		MigPanel north = new MigPanel();
		add(north, new CC().newline().alignY("bottom").cell(0, 3));
		
		report = new EyeButton("Create Multi-Portfolio Report") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click builds a new dialog, which loads the portfolio list itself before
				// showing.
				new FolioReportDialog(vodel.report).open();
			}
		
		};
		north.add(report, new CC().alignX("left"));

		
		north.add((CheckBoxView) render(vodel.useCash), new CC().newline());
	}

	@Override
	public void setDock(EyeDock dock) {
		super.setDock(dock);
  	// The callable reads `report` when focus is requested, so it returns null if `display` has not
  	// yet run.
  	dock.defaultFocus = new Callable<JComponent>() {

			@Override
			public JComponent call() throws Exception {
				return report;
			}
  		
  	};
	}

	EyeButton report;
	
	protected String createHighlightReport() {
		PortfolioPage page = (PortfolioPage) Env.getPage();
		TickerTableModel map =	page.backtest.map.getSource();
		
		String s = TableReportService.get().createPortfolioHighlightTimeReport(
				page.backtest.chart.getSource(),
				map, 
				Env.getPage().getSimpleLabel());
		
		return s;
	}

	private void display(PortfolioSummaryForProfVodel vodel) {
		add(render(vodel.grade), new CC().growX());
	}
	

}
