/*
 * Shows a tear sheet for the selected stock-pick row inside the page's tear-sheet ref view.
 * display reads the chosen ref. If it equals the summary view's filter tear sheet and the parent
 * page is a HasWatchMapPage, the table row's own map is rendered at once. Otherwise an EyeWorker
 * loads a table by ticker and record id and renders its first row when done. populateTearSheet
 * turns a map into HTML through createTearSheet and writes it into the ref view's description
 * pane.
 */
package eye.swing.common.graph;

import eye.client.service.stock.TearSheetService;
import eye.page.stock.EditorDataService;
import eye.page.stock.EyeRef;
import eye.page.stock.HasWatchMapPage;
import eye.page.stock.NavService;
import eye.page.stock.RefVodel;
import eye.page.stock.StockPickPage;
import eye.service.ServiceEnv;
import eye.swing.EyeWorker;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.strack.RefView;
import eye.swing.strack.StockPickSummaryView;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeTable;
import eye.util.EyeMap;
import eye.util.logging.Log;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JEditorPane;
import javax.swing.SwingConstants;

public class StockPickTearSheet extends EyePanel {
	public String demo = "<HTML><h1>Hello</h1>";
	private final RefView tearSheet;
	/**
	 * Set back to true whenever the user, rather than code, changes the tear sheet choice.
	 */
	public boolean retrieveData = true;

	/**
	 * Ref of the last load that showed "Loading...", so repeated displays of the same ref keep the
	 * current text instead of flashing the loading message.
	 */
	private EyeRef last;
	StockPickSummaryView view;

	public StockPickTearSheet(final StockPickSummaryView view) {
		this.view=view;
		
		setLayout(new BorderLayout());
		// Assumes the current page is a StockPickPage; any other page makes this cast throw.
		final StockPickPage page = (StockPickPage) Env.getPage();
		tearSheet = (RefView) SwingRenderingService.get()
				.ensureWidget(page.tearSheet);

		page.tearSheet
				.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {

					@Override
					public void onVodelChange(ValueChangeEvent event) {
						if (event.userInput)
							retrieveData = true;
						// the ref view shows the new choice's description on a later event; the
						// row's figures are filled in after it
						Env.getRenderingService().runOnRenderingThread(() -> {
							// The task runs later, so the page may have been closed by then; a
							// dead page's row is not refreshed.
							if (page.isLive() && page instanceof StockPickPage) {
								view.refreshRow();
							}
						}, false);
					}
				});
		tearSheet.setFilter("Tear Sheet");
		tearSheet.button.setHorizontalTextPosition(SwingConstants.LEFT);
		add(tearSheet, BorderLayout.CENTER);

	}

	public static String createTearSheet(EyeMap m) {
		StringBuilder b = new StringBuilder();
		RefVodel v = (RefVodel) ((RefView) ((StockPickPage) Env.getPage()).tearSheet
				.getWidget()).getVodel();
		TearSheetService.emitTearSheet(m, b, v.getValue(), null);

		// Drops everything emitted before the first table, e.g. "<h2>X</h2><table>..." becomes
		// "<table>...". With no table, indexOf gives -1 and subSequence throws, which
		// populateTearSheet catches.
		int io = b.indexOf("<table");
		return b.subSequence(io, b.length()).toString();
	}

	public void display(final String ticker, EyeTable table, int rowNum) {
		EyeRef ref = tearSheet.vodel.getValue();

		final JEditorPane content = tearSheet.getDescription();

		if (ref == null || ref.isEmpty()) {
			content.setText("Select a Tear Sheet to see data");
			return;
		}

		if (ref.equals(view.filterTearSheet) && NavService.get().getParentPage() instanceof HasWatchMapPage) {
			populateTearSheet(table.getRowAsMap(rowNum));
		
		} else {
		
			if (!ref.equals(last)) {
				last=ref;
				content.setText("Loading...");
				content.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}

			new EyeWorker() {

				EyeTable myTable;

				@Override
				protected void doInBackground() {

					Log.config("Tear Data:start", "tearSheet");

					// Reads the ref from the vodel when the worker runs, not the ref captured at
					// the start of display.
					myTable = EditorDataService.get().loadTearSheet(ticker, ((RefVodel) tearSheet.getVodel()).getValue().getRecordId(), null);
					assert myTable.getRowCount()>0;
					Log.config("Tear Data:end", "tearSheet");

				}

				@Override
				protected void done() {
					myTable.init();
					assert myTable.getRowCount() > 0;
					EyeMap m = myTable.getRowAsMap(0);
					assert m != null;
		
					populateTearSheet(m);
					Log.config("Tear populated", "tearSheet");
					// The wait cursor is cleared here even after a failed render, because
					// populateTearSheet catches every Throwable itself.
					content.setCursor(null);
		
		
				}

			}.execute();
		
		}

	}

	protected void populateTearSheet(EyeMap m) {
		try {
			String tm = createTearSheet(m);

			JEditorPane ed = ((RefView) ((StockPickPage) Env.getPage()).tearSheet
					.getWidget()).getDescription();
			// The extracted fragment starts at the table, so the opening HTML tag is added back
			// here.
			ed.setText("<HTML>" + tm);
			ed.setFont(Styles.Fonts.instructions);

			refresh();
		} catch (Throwable t) {
			// Any failure, including a wrong page type or a missing table, is reported and
			// replaced by a message rather than thrown.
			ServiceEnv.adminReport(t);
			tearSheet.getDescription().setText("Could not load, see logs for details");
		}
	}

	
	
}
