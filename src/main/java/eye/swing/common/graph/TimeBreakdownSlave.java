/*
 * Shows a bar chart of period returns for each time slice, and adds a trailing option that
 * compares windows ending at the range's end date. update builds a TimeBarChart from slaveTime and
 * the current slices and places a legend above it. For the trailing period, doCreateTimeSlices
 * fills slices with begin/end pairs of growing length along with a matching label list. It also
 * installs a DateFormat that maps a slice's start date back to its label.
 */
package eye.swing.common.graph;

import eye.swing.Styles;
import eye.util.DateUtil;
import eye.vodel.common.graph.TimeChartVodel;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;

public class TimeBreakdownSlave extends TimePeriodSlave {

	protected static final String periodTrailing = "trailing";
	private List<String> labels;
	private TimeBarChart chart;

	TimeBreakdownSlave(TimeChartView view, String title) {
		super(view, title, "barChart");
		setLayout(new BorderLayout());

		DEBUG = false;
	}
	
	/**
	 * Needs update to have run first, because chart is set there.
	 */
	public JComponent configureForScreenshot(){
		header.setVisible(false);
		chart.xAxis.setTickFont(Styles.Fonts.h3);
		return this;
	}

	/** Builds a bar chart, optionally setting up the time slices first */
	public TimeBarChart createChart(boolean plusTrailing) {
		// update passes false and so uses the slices already built; true calls setupTime first.
		if (plusTrailing) {
			setupTime();
		}

		TimeBarChart chart = new TimeBarChart(view, slaveTime, slices,
				sliceFormat);
		return chart;
	}

	@Override
	protected boolean doCreateTimeSlices(String period) {
		// Other periods are left to the base class.
		if (!period.equals(periodTrailing)) {
			return false;
		}
		Date start = ((TimeChartVodel) view.vodel).range.getBeginDate();
		Date end = ((TimeChartVodel) view.vodel).range.getEndDate();

		sliceFormat = new DateFormat() {

			@Override
			public StringBuffer format(Date date, StringBuffer to,
					FieldPosition where) {
				// Slices are stored in pairs, so the even index of a start date divided by 2 gives
				// its label's index; indexOf finds the first matching date.
				int slice = slices.indexOf(date);
				to.append(labels.get(slice / 2));
				return to;
			}

			@Override
			public Date parse(String source, ParsePosition pos) {
				return null;
			}
		};

		labels = new ArrayList<String>();
		String s;
		while (true) {
			Date time;
			// slices.size() / 2 counts the pairs already added, so each pass tries the next longer
			// window.
			switch (slices.size() / 2) {
			case 0:
				// 1-week
				time = DateUtil.addWeeks(end, -1);
				s = "1 week";
				break;
			case 1:
				// 2-week
				time = DateUtil.addWeeks(end, -2);
				s = "2 weeks";
				break;
			case 2:
				// 1-month
				time = DateUtil.addMonths(end, -1);
				s = "1 month";
				break;
			case 3:
				// 3-month
				time = DateUtil.addMonths(end, -3);
				s = "3 months";
				break;
			case 4:
				// 6-month
				time = DateUtil.addMonths(end, -6);
				s = "6 months";
				break;
			case 5:
				// 1-year
				time = DateUtil.addYears(end, -1);
				s = "1 year";
				break;
			case 6:
				// 3-year
				time = DateUtil.addYears(end, -3);
				s = "3 years";
				break;
			case 7:
				// 5-year
				time = DateUtil.addYears(end, -5);
				s = "5 years";
				break;
			case 8:
				// 7-year
				time = DateUtil.addYears(end, -7);
				s = "7 years";
				break;
			case 9:
				// 10-year
				time = DateUtil.addYears(end, -10);
				s = "10 years";
				break;
			default:
				time = start;
				s = null;
				break;
			}

			// Windows are added while they begin after start; the first one that does not ends the
			// loop, as does the default case, whose time equals start. For example, an 18-month
			// range gets 1 week through 1 year and then stops at 3 years.
			if (time.after(start)) {
				labels.add(s);
				slices.add(time);
				slices.add(end);
			}
			else {
				break;
			}
		}
		// The full range is always added last, labelled "All".
		labels.add("All");
		slices.add(start);
		slices.add(end);
		return true;
	}

	@Override
	protected void fillInTimeOptions(DefaultComboBoxModel options) {
		super.fillInTimeOptions(options);
		// The trailing option is offered only for ranges longer than 365 days.
		if (((TimeChartVodel) view.vodel).range.getRangeInDays() > 365) {
			options.addElement(periodTrailing);
		}
	}

	@Override
	protected void update() {
		super.update();
		chart = createChart(false);
		chartPanel.add(chart);

		TimeChartLegend bar = new TimeChartLegend(view, true);
		chartPanel.add(bar.wrapper, BorderLayout.NORTH);
		refresh();
	}

}
