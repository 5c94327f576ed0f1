/*
 * Time chart for the security shown on the current StrackPage, adding a candlestick slave, note
 * annotations and extra buttons. After the base chart is built, createChart finds the ticker's
 * series, gets the security's note (in the background if it is not already loaded) and passes the
 * text to annotateLine. annotateLine parses dated notes and builds a tab per note, and updateNotes
 * highlights the first ticker point within three days after each note. Tooltips over the ticker
 * series show prices and select the note tab for the hovered date. The Edit Notes and Tear Sheet
 * buttons appear only for the ticker series.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.model.ChartModelListener;
import com.jidesoft.dialog.ButtonPanel;

import eye.client.yaml.HasAccountDataService;
import eye.client.yaml.TimeTableModel;
import eye.page.stock.DataEditorPage;
import eye.page.stock.EditorDataService;
import eye.page.stock.HasAccountPage;
import eye.page.stock.SecNoteVodel;
import eye.page.stock.SecVodel;
import eye.page.stock.StockPickPage;
import eye.page.stock.StrackPage;
import eye.page.stock.StrackSummaryVodel;
import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeWorker;
import eye.swing.ScaledDim;
import eye.swing.strack.SecNoteDialog;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;
import eye.util.EyeMap;
import eye.util.HtmlUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * A stock market chart. Shows: 
 * -dates, 
 * -information on the ticker 
 * -notes on the ticker
 * 
 */
public class StockChartView extends TimeChartView {
	/**
	 * Static switch that must be true for the Tear Sheet button to be added.
	 */
	public static boolean SHOW_TEARSHEET_FEATURE = true;
	CandlestickSlave candleSlave;
	/**
	 * The series named after the ticker, found in createChart.
	 */
	private TimeChartModel tickerModel;
	
	/**
	 * updateNotes walks these in list order and expects ascending dates.
	 */
	private ArrayList<SecNoteVodel.TimedNote> notes;
	
	/**
	 * Stays null when the note text has no dated entries.
	 */
	private JTabbedPane noteWidget;

	private EyeButton editNotes;

	public static void createStockTip(int rollover,
			EyeTableModel tableModel, StringBuilder sb) {
		// Appends rows for the high/low, open/close and volume values of the rollover row,
		// formatted by the table model.
		sb.append("<HTML><table><High>");
		HtmlUtil.emitRow("High", sb, true,
				new Object[] { "$"+getVal("High", rollover, tableModel),
						"Low", "$"+getVal("Low", rollover, tableModel) });
		HtmlUtil.emitRow("Open", sb, false,
				new Object[] { "$"+getVal("Open", rollover, tableModel),
						"Close", "$"+getVal("Close", rollover, tableModel) });
		HtmlUtil.emitRow("Volume", sb, true,
				new Object[] { getVal("Volume", rollover, tableModel) });
	}

	private static String getVal(String colName, int rollover,
			EyeTableModel tableModel) {
		return tableModel.formatValueAt(rollover,
				tableModel.findColumn(colName));
	}

	@Override
	public void createSlaves() {
		super.createSlaves();
		candleSlave = new CandlestickSlave(this);
	}
	
	public void editNotes() {
		StrackPage page = (StrackPage) Env.getPage();
		TimeTableModel m = vodel.getSource();
		// Column 0 must hold the date as epoch milliseconds.
		Date date = new Date((Long) m.getValueAt(curIndex, 0));
		new SecNoteDialog(((StrackSummaryVodel) page.summary).sec, date) {

			@Override
			protected void doUpdate(String newText) {
				// Saving the note re-parses it, so highlights and tabs follow the edit.
				annotateLine(newText);
			}
		}.display();
	}

	/**
	 * @return the security of the current page
	 */
	public SecVodel getSec() {
		return ((StrackSummaryVodel) ((StrackPage) Env.getPage()).summary).sec;
	}
	
	public final String getTickerId() {
		return getSec().tickerId.getValue();
	}

	@Override
	public void setOutOfDate(boolean isOutOfDate) {
		super.setOutOfDate(isOutOfDate);
		// An out-of-date chart is disabled, and the candlestick slave is kept in the same state.
		if (chart!=null)
			chart.setEnabled(!isOutOfDate);
		if (candleSlave != null)
			candleSlave.setOutOfDate(isOutOfDate);
	}

	@Override
	protected void addButtons(ButtonPanel bp, TimeChartModel tModel) {
		if (tickerModel.equals(tModel)) {
			// Created once and reused, so repeated calls add the same button.
			if (editNotes == null) {
				editNotes = new EyeButton("Edit Notes") {
					@Override
					public void actionPerformed(ActionEvent ae) {
					editNotes();
					}
				};
				editNotes.setForeground(ColorService.action);

			}
			bp.add(editNotes);

			if (SHOW_TEARSHEET_FEATURE && Env.getPage() instanceof StockPickPage ) {
					EyeButton tearButton = new EyeButton("Tear Sheet")  {
						@Override
						public void actionPerformed(ActionEvent ae) {
							// Shows Loading... until doCleanup restores the caption.
							this.setText("Loading...");
							new EyeWorker () {

								EyeMap historicTearSheet;
							
								@Override
								public void doCleanup() {
									setText("Tear Sheet");
								}

								@Override
								protected void doInBackground() {
									Log.config("Tear Data:start", "tearSheet");
									DataEditorPage page = (DataEditorPage) Env.getPage();
		
									// Loads the tear sheet for the ticker and record as of
									// tooltipDate, the date last hovered.
									EyeTable table = EditorDataService
											.get().loadTearSheet(
													getTicker(),
													page.tearSheet.getValue().getRecordId(), 
													new Date(tooltipDate));
									assert table.getRowCount() == 1 : "Table should only have one row:" + table.toPrettyString();
									historicTearSheet = table.getRowAsMap(0);

									Log.config("Tear Data:end", "tearSheet");
								}
								
								@Override
								protected void done() {
									// Runs after the background load and shows the tear sheet
									// dated tooltipDate.
									ServiceEnv.report("<HTML><h2>Tear Sheet as of "+
												DateUtil.format(tooltipDate)
													+"</h2>" +
												StockPickTearSheet.createTearSheet(
														historicTearSheet) );
									
								}
							}.execute();
						}
								
					};
					tearButton.setToolTipText("Tear sheet as of the given day");
					tearButton.setForeground(ColorService.action);
					bp.add(tearButton);
		}
		
		}
		// Base buttons are added for every series, after the ticker-only ones.
		super.addButtons(bp, tModel);
	}

	/**
	 * Parses the note text and highlights the noted dates on the ticker line.
	 */
	protected void annotateLine(String text) {
		// Cleared first so that text without dated entries leaves no stale widget.
		noteWidget = null;
		// Only text containing an h4 tag is parsed into dated notes.
		if (StringUtil.hasContent(text) && text.indexOf("<h4>")>=0) {
			notes = ((HasAccountPage)Env.getPage()).secNote.parseNote(text);
			if (notes.size() > 0) {
				// Re-runs the highlighting whenever the ticker series changes.
				tickerModel.addChartModelListener(new ChartModelListener() {

					@Override
					public void chartModelChanged() {
						updateNotes(notes);
					}
				});

				noteWidget = new JTabbedPane();
				noteWidget.setPreferredSize(new ScaledDim(300,150));
				for (SecNoteVodel.TimedNote note : notes) {
					JLabel label = new JLabel("<HTML>" + note.content);
					label.addMouseListener(new MouseAdapter() {

						@Override
						public void mouseClicked(MouseEvent e) {
							editNotes();
						}
					});
					JScrollPane scroll = new JScrollPane(label);
					// Each tab is titled with its note's date.
					String title = DateUtil.editFormat.format(note.date);
					noteWidget.add(title, scroll); 
				}
				
				updateNotes(notes);
			}
		}
		

	}

	@Override
	protected void createChart() {
		super.createChart();

		// The base chart must have a model keyed by the ticker name.
		tickerModel = (TimeChartModel) chart.getModel(getTicker());
		assert tickerModel != null : chart.getModels() + " should include "
				+ getTicker();
		
		String text = getSec().getNote();
				
		// A null note means it is not loaded yet; it is fetched off the UI thread, and on failure
		// text stays null, so annotateLine shows no notes.
		if (text == null) {
			new EyeWorker () {
				String text;

				@Override
				protected void doInBackground() {
					try {
						text = HasAccountDataService.get().getNote(getTickerId());
					}
					catch (Throwable t) {
						ServiceEnv.adminReport(t);
					}
				}
				@Override
				protected void done() {
					getSec().note.noteBox.setValue(text,false);
					annotateLine(text);
				}				
			}.execute();
		} else 
			annotateLine(text);
		
		// Refreshes right away, before any background note fetch has finished.
		refresh();
	}

	

	protected void ensureNoteWidget() {
	}

	@Override
	protected void extraTooltipContent(EyePanel head, int rollover) {
		// Extra content is added only when the series nearest the pointer is the ticker series.
		TimeChartModel nearest = (TimeChartModel) chart.nearest;

		if (tickerModel != null && tickerModel.equals(nearest)) {
			StringBuilder sb = new StringBuilder();

			createStockTip(rollover, vodel.getSource(), sb);

			head.add(new JLabel(sb.toString()));
			if (noteWidget != null) {
				int dateColumn = tickerModel.getXColumn();
				long date = (Long) chart.getTableModel().getValueAt(rollover,
						dateColumn);

				// select the last note dated before the rollover date
				noteWidget.setSelectedIndex(0);
				// With notes dated the 1st, 5th and 9th and a rollover on the 6th, the loop ends
				// on index 1.
				for (int ix=0; ix<notes.size(); ix++) {
					if (date > notes.get(ix).date.getTime() )
						noteWidget.setSelectedIndex(ix);
						
				}
				head.add(noteWidget);
			} 
		}
	}

	protected final String getTicker()  {
		return getSec().tickerName.getValue();

	}

	@Override
	protected boolean isWaiting() {
		// The view waits until the security has a ticker name.
		return super.isWaiting() || getTicker()==null;
	}

	protected void updateNotes(ArrayList<SecNoteVodel.TimedNote> notes) {
				
		// don't show annotations on short series
		if (tickerModel.getPointCount() > 10 ) {
			int ix=0;
			long noteTime = notes.get(0).date.getTime();
			// notice where the lines will show
			long range = 86400000L *3; // 3 days in ms;
			int dateColumn = tickerModel.getXColumn();
			for (int jx=0; jx<tickerModel.getPointCount(); jx++) {
				// Table row jx is read as the date of point jx, so rows and points must line up in
				// ascending date order.
				long date = (Long) chart.getTableModel().getValueAt(jx,
						dateColumn);
				// skip notes that no point at or after this one can match
				while (date-range > noteTime) {
					ix++;
					if (ix>=notes.size())
						noteTime = Long.MAX_VALUE;
					else
						noteTime = notes.get(ix).date.getTime();
				}
				if (date>=noteTime && date-range <= noteTime) {
					// Only the first point in a note's window is highlighted, then the next note
					// is taken.
					tickerModel.addHighlight(jx, noteHighlight);
					ix++;
					if (ix>=notes.size())
						noteTime = Long.MAX_VALUE;
					else
						noteTime = notes.get(ix).date.getTime();
				} else {
					// Points that match no note lose any earlier highlight.
					tickerModel.removeHighlight(jx);
				}
			}
		}

		// Repaints even when the series was too short to annotate.
		chart.update();
	}

	StrackPage getPage() {
		return (StrackPage) Env.getPage();
	}
		 
	 

}
