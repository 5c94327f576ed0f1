package eye.swing.pick;

import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapSettings;

import eye.page.stock.FilterPage;
import eye.page.stock.PickMapVodel;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.common.DateRangeView;
import eye.swing.treemap.ResultPopup;
import eye.swing.treemap.TickerMapView;
import eye.util.DateUtil;
import eye.util.ObjectUtil;
import eye.vodel.page.Env;
import eye.vodel.term.TermVodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;

/**
 * The tree map of a stock screener's picks: stocks bought on one date and returned on another.
 * Plotted variables come as of the buy date (filtered by) and of the return date (scored by).
 */
@SuppressWarnings("serial")
public class PickMapView extends TickerMapView<PickMapVodel> {

	/**
	 * Variables as of the buy date.
	 */
	public List<TreeMapField> filteredBy = new ArrayList<TreeMapField>();
	/**
	 * The numeric ones of filteredBy, shown in popups.
	 */
	public List<TreeMapField> filteredByPopup = new ArrayList<TreeMapField>();
	/**
	 * Variables as of the return date.
	 */
	public List<TreeMapField> scoredBy = new ArrayList<TreeMapField>();
	/**
	 * Plotted variables of a single date.
	 */
	public List<TreeMapField> singles = new ArrayList<TreeMapField>();
	public DateRangeView dateRange;
	/**
	 * Tells what the results were narrowed to, when they were.
	 */
	public JLabel limitTo;

	/**
	 * The cast picks the Object overload. Without it this method would call itself.
	 */
	public void createInfoTable(HashMap row, StringBuilder html) {
		createInfoTable((Object) row, html);
	}

	/**
	 * The return from buy to return date, then the variables of each date.
	 */
	@Override
	public void createInfoTable(Object row, StringBuilder html) {
		// A missing or non-numeric score goes through as NaN.
		html.append(Styles.Fonts.s4("Return is " + getColoredScore(toNumber(getValue(row, score))))
				+ " from " + formatFilteredBy() + " to " + formatScoredBy());
		emitFields(PickMapVodel.FILTERED_ON + formatFilteredBy(), filteredBy, row, html);
		emitFields(PickMapVodel.RETURNED_ON + formatScoredBy(), scoredBy, row, html);
		emitFields("", singles, row, html);
		emitStops(row, html);
		Object text = getValue(row, description);
		if (text != null) {
			html.append("<p>" + text + "</p>");
		}
	}

	public String formatFilteredBy() {
		return format(vodel.range.low.getValue());
	}

	public String formatScoredBy() {
		return format(vodel.range.high.getValue());
	}

	/**
	 * The popup works on the page's screen; a map shown elsewhere (the visuals page) shows the
	 * selected row's figures.
	 */
	@Override
	protected ResultPopup createPopup() {
		return Env.getPage() instanceof FilterPage ? new PickMapPopup(this) : new ResultPopup() {
			@Override
			protected void doBegin() {
				super.doBegin();
				panel.removeAll();
				StringBuilder html = new StringBuilder(Sizes.getScaledHTMLHeader(400));
				createInfoTable(vodel.getValue(), html);
				panel.add(new JLabel(html.toString()));
			}

			@Override
			public boolean run() {
				// There is nothing to submit, since this popup only shows figures.
				return true;
			}
		};
	}

	/**
	 * The dates and what the results were narrowed to.
	 */
	@Override
	protected void ensureSharedContents() {
		// The widgets are built on the first call only, and later calls add nothing.
		if (dateRange == null) {
			dateRange = (DateRangeView) ensureWidget(vodel.range);
			limitTo = new JLabel();
			limitTo.setFont(Styles.Fonts.input);
			// The label starts hidden.
			limitTo.setVisible(false);
			sharedContent.add(limitTo);
			sharedContent.add(dateRange);
		}
	}

	@Override
	protected void setUpField(TreeMapSettings settings, String name, TreeMapField field) {
		// "-filter" is tested before "-score", so each field lands in at most one list. Fields
		// with neither suffix that are not plotted only reach the superclass.
		if (name.endsWith("-filter")) {
			filteredBy.add(field);
			if (Number.class.isAssignableFrom(field.getType())) {
				// Only numeric buy-date variables go to the popup list.
				filteredByPopup.add(field);
			}
		} else if (name.endsWith("-score")) {
			scoredBy.add(field);
		} else if (TermVodel.isPlotted(name)) {
			singles.add(field);
		}
		super.setUpField(settings, name, field);
	}

	@Override
	protected void setupFields() {
		// The lists are emptied before the fields are set up again, so fields from an earlier
		// setup neither linger nor repeat.
		filteredBy.clear();
		filteredByPopup.clear();
		scoredBy.clear();
		singles.clear();
		super.setupFields();
	}

	private void emitFields(String heading, List<TreeMapField> fields, Object row,
			StringBuilder html) {
		// An empty list emits nothing, not even its heading.
		if (fields.isEmpty()) {
			return;
		}
		html.append("<p><i>" + heading + "</i></p><table>");
		for (TreeMapField f : fields) {
			html.append("<tr><td>" + TermVodel.getLabel(f.getName()) + "</td><td>"
					+ ObjectUtil.format(getValue(row, f)) + "</td></tr>");
		}
		html.append("</table>");
	}

	private String format(Date date) {
		// A missing date shows as "?".
		return date == null ? "?" : DateUtil.displayFormat.format(date);
	}

	private double toNumber(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
	}
}
