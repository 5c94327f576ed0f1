package eye.swing.common.graph;

import eye.client.yaml.TimeTableModel;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * A view of the chart's time range cut in periods (years, quarters, months ...): setupTime cuts
 * the range into slices, whose returns subclasses show. The period is picked in the header.
 */
@SuppressWarnings("serial")
public abstract class TimePeriodSlave extends TimeChartSlave {

	/**
	 * The chart's table, ranged to one slice at a time.
	 */
	public TimeTableModel slaveTime;
	/**
	 * The dates cutting the range, each slice from one to the next.
	 */
	public ArrayList<Date> slices;
	/**
	 * Labels a slice by its first date.
	 */
	public DateFormat sliceFormat;
	/**
	 * One of the time options, such as "monthly  ".
	 */
	public String period = "yearly  ";
	public EyePanel chartPanel;
	public MigPanel header;

	/**
	 * Period strings end in two spaces and must match the combo's items exactly. createSlices gets
	 * them trimmed, doCreateTimeSlices as they are.
	 */
	public TimePeriodSlave(TimeChartView view, String title, String icon) {
		super(view, title, icon);
	}

	/**
	 * The return of the column over the model's range.
	 */
	public double calculateReturn(TimeTableModel model, int col) {
		return model.getLastValue(col);
	}

	/**
	 * Cuts the chart's current range into the slices of the period.
	 */
	public void setupTime() {
		slaveTime = new TimeTableModel();
		// A fresh table each time, sharing the chart's filter and data, so ranging it to one slice
		// leaves the chart as it is.
		slaveTime.setFilter(model.getFilter());
		slaveTime.setTableData(model.getTable());
		slices = new ArrayList<Date>();
		if (!doCreateTimeSlices(period)) {
			createSlices(period.trim());
		}
	}

	protected void createHeader() {
		header = new MigPanel();
		DefaultComboBoxModel<String> options = new DefaultComboBoxModel<String>();
		fillInTimeOptions(options);
		final JComboBox<String> box = new JComboBox<String>(options);
		box.setSelectedItem(period);
		box.addActionListener(e -> {
			// Choosing another period cuts and fills the chart again.
			period = (String) box.getSelectedItem();
			triggerUpdate();
		});
		header.add(new JLabel("Returns "), new CC());
		header.add(box, new CC());
	}

	/**
	 * Cuts the slices for a period of the subclass' own; returns false for the usual periods.
	 */
	protected boolean doCreateTimeSlices(String period) {
		return false;
	}

	protected void fillInTimeOptions(DefaultComboBoxModel options) {
		options.addElement("yearly  ");
		options.addElement("quarterly  ");
		options.addElement("monthly  ");
	}

	@Override
	protected void init() {
		super.init();
		createHeader();
		chartPanel = new EyePanel(new BorderLayout());
		EyeBorderPanel wrapper = new EyeBorderPanel();
		wrapper.north(header);
		wrapper.center(chartPanel);
		content = wrapper;
		add(content);
	}

	/**
	 * Cuts the slices anew and empties the chart panel for the subclass to fill.
	 */
	@Override
	protected void update() {
		setupTime();
		chartPanel.removeAll();
	}

	/**
	 * Slices from the start of the range at each period boundary to its end.
	 */
	private void createSlices(String period) {
		Date start = new Date(model.getFirstDate()), end = new Date(model.getLastDate());
		int field, step = 1;
		switch (period) {
		// "daily" and "weekly" are not among the default options. Any unknown name falls back to
		// yearly.
		case "daily":
			field = Calendar.DAY_OF_MONTH;
			sliceFormat = DateFormat.getDateInstance(DateFormat.SHORT);
			break;
		case "weekly":
			field = Calendar.DAY_OF_MONTH;
			step = 7;
			sliceFormat = DateFormat.getDateInstance(DateFormat.SHORT);
			break;
		case "monthly":
			field = Calendar.MONTH;
			sliceFormat = new SimpleDateFormat("MMM yyyy");
			break;
		case "quarterly":
			field = Calendar.MONTH;
			step = 3;
			sliceFormat = new SimpleDateFormat("MMM yyyy");
			break;
		default:
			field = Calendar.YEAR;
			sliceFormat = new SimpleDateFormat("yyyy");
		}
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		// the first boundary after the start
		if (field == Calendar.YEAR) {
			c.set(Calendar.DAY_OF_YEAR, 1);
		} else if (field == Calendar.MONTH) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			// Moves back to the first month of the quarter. A start in May (MONTH 4) goes back 4 %
			// 3 = 1 month to April, so boundaries fall in Jan, Apr, Jul and Oct. With step 1 this
			// subtracts nothing.
			c.add(Calendar.MONTH, -(c.get(Calendar.MONTH) % step));
		}
		// The first and last slices may be partial. A yearly cut from 2010-03-15 to 2012-06-01
		// gives 2010-03-15, 2011-01-01, 2012-01-01 and 2012-06-01, which is three slices. Equal
		// start and end still give one slice.
		slices.add(start);
		while (true) {
			// The aligned date lies at or before the start, so the first step reaches the boundary
			// after it.
			c.add(field, step);
			if (!c.getTime().before(end)) {
				break;
			}
			slices.add(c.getTime());
		}
		slices.add(end);
	}
}
