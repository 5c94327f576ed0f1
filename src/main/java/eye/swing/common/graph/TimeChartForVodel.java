/*
 * Links one TimeChartView, its TimeChartVodel and that vodel's TimeTableModel to a TimeChart.
 * doSetRange splits the path. Gesture ranges (commit false) go to adjustFromZoomOrPan, which keeps
 * them inside the data bounds and sends them to the vodel's range. Committed ranges are set on the
 * table model, and the chart is then redrawn or hidden by updateChartFromRange. The class also
 * limits panning to the data span, fills selection popups and colors the tooltip.
 */
package eye.swing.common.graph;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.TimeRange;

import eye.client.yaml.TimeTableModel;
import eye.service.ServiceEnv;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.widget.EyePanel;
import eye.util.DateUtil;
import eye.util.logging.Log;
import eye.vodel.common.graph.TimeChartVodel;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Date;

import net.miginfocom.layout.CC;

/**
 * Connects TimeChartView, TimeChart, TimeChartVodel and TimeTableModel
 * 
 */
final class TimeChartForVodel extends TimeChart {

	private final TimeChartView	timeChartView;

	/**
	 * Only stores the view; the axes and models are configured elsewhere.
	 */
	public TimeChartForVodel(TimeChartView timeChartView) {
		this.timeChartView = timeChartView;
		setShadowVisible(false);
		setAnimateOnShow(false);
		setRecordingShapes(false);
	}

	/**
	 * Shifts the requested window inside firstDataDate..lastDataDate while keeping its width where
	 * possible. With data from Jan 1 to Dec 31, a 45-day request from Dec 1 to Jan 15 ends at Dec
	 * 31 and starts at Nov 16.
	 */
	public void adjustFromZoomOrPan(Date fromDate, Date toDate) {
		S.setEditor(null);
		long interiorPeriod = DateUtil.getRangeDiff(fromDate, toDate);
		TimeTableModel model = timeChartView.vodel.getSource();

		Date lastDataDate = new Date(model.getLastDataDate());
		Date firstDataDate = new Date(model.getFirstDataDate());
		if (fromDate.before(firstDataDate)) {
			fromDate = firstDataDate;
			toDate = new Date(fromDate.getTime() + interiorPeriod);
		}
		// If the window is wider than the data, fromDate is clamped as well, so the width shrinks
		// to the full data span.
		if (toDate.after(lastDataDate)) {
			toDate = lastDataDate;
			fromDate = new Date(toDate.getTime() - interiorPeriod);
			if (fromDate.before(firstDataDate)) {
				fromDate = firstDataDate;
			}
		}
		Date lastDate = new Date(model.getLastDate());
		// A toDate past the model's last date moves to the next date when there is one and toDate
		// is earlier, keeping the width. Without a next date, toDate is capped at the last date.
		if (toDate.after(lastDate)) {
			Date nextDate = model.getNextDate();
			if (nextDate == null) {
				toDate = lastDate;
			}
			else {
				if (toDate.before(nextDate)) {
					toDate = nextDate;
					fromDate = new Date(toDate.getTime() - interiorPeriod);
				}
			}
		}

		// 432000000 ms is 5 days and 604800000 ms is 7 days. The first choice extends 7 days left
		// from toDate, the next extends right from fromDate, and the last falls back to the whole
		// data span.
		if (interiorPeriod < 432000000L) {
			// if the range covers less then 5 days, widen it to a week

			Date lowerDate = new Date(toDate.getTime() - 604800000L);
			Date upperDate = new Date(fromDate.getTime() + 604800000L);

			if (!lowerDate.before(firstDataDate)) {
				fromDate = lowerDate;
			}
			else if (!upperDate.after(lastDataDate)) {
				toDate = upperDate;
			}
			else {
				// cheat
				fromDate = firstDataDate;
				toDate = lastDataDate;
			}
		}
		// If setValue returns false, the chart is redrawn from the model's current dates so the
		// axis does not stay at the gesture's range.
		boolean ok = ((TimeChartVodel) timeChartView.vodel).range.setValue(fromDate, toDate,
			true);
		if (!ok) {
			updateChartFromRange();
		}
	}

	@Override
	public void createPopupContent() {

		// Without a selection, the popup is skipped after a warning.
		if (selection == null) {
			Log.warning("Why is selection null?");
			return;
		}
		int index = selection.getIndex();
		TimeChartModel nearest = (TimeChartModel) timeChartView.chart.nearest;

		// Stores the selected row index on the view, then builds the tooltip with the mark-point
		// control and the view's buttons docked at its bottom.
		timeChartView.curIndex = index;

		timeChartView.markPoint.setModel(nearest, index);
		EyePanel tooltip = timeChartView.createTooltip(index, nearest);
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.setBackground(null);

		tooltip.add(buttonPanel, new CC().dockSouth());
		buttonPanel.add(timeChartView.markPoint);
		timeChartView.addButtons(buttonPanel, nearest);

	}

	@Override
	public void doSetRange(Date from, Date to, boolean commit) {
		if (commit == false) {
			adjustFromZoomOrPan(from, to);
			return;
		}
		TimeTableModel model = timeChartView.vodel.getSource();
		// The vodel reads the model's new range. If the range has no rows, the chart is hidden and
		// not redrawn.
		model.setRange(from, to, true);
		timeChartView.vodel.updateRange();

		if (model.getRowCount() == 0) {
			ServiceEnv.report("There are no points in this time range");
			timeChartView.chart.setVisible(false);
			return;
		}
		// Fires a data change on the table so that table listeners refresh before the chart is
		// redrawn.
		timeChartView.vodel.getSource().fireTableDataChanged();

		updateChartFromRange();
		timeChartView.chart.setVisible(true);
	}

	@Override
	protected void addPan() {
		super.addPan();
		// Panning is limited to the vodel's dataLow..dataHigh, and vertical panning is turned off.
		panner.setXLimits(new TimeRange(((TimeChartVodel) timeChartView.vodel).range.dataLow
			.getValue(), ((TimeChartVodel) timeChartView.vodel).range.dataHigh.getValue()));
		panner.setVerticalPan(false);
	}

	@Override
	protected void doRightContext(MouseEvent e) {
		timeChartView.doRightContext(e);
	}

	/**
	 * colors the tooltip with the nearest line's color
	 */
	@Override
	protected void showSelection() {
		Color lineColor = getStyle(nearest).getLineColor();
		tip.setColor(lineColor);
		super.showSelection();

	}

	/**
	 * Sets the x axis from the model's first and last dates and the y axis from the vodel's min
	 * and max. Only auxiliary axes with more than one entry are adjusted.
	 */
	private void updateChartFromRange() {
		TimeTableModel model = timeChartView.vodel.getSource();
		Date from = new Date(model.getFirstDate());
		Date to = new Date(model.getLastDate());
		xAxis.setRange(from.getTime(), to.getTime());

		timeChartView.yAxis.setRange(new NumericRange(timeChartView.vodel.getMinY(),
			timeChartView.vodel.getMaxY()), false);

		for (MyAxis axis : timeChartView.chart.auxAxises) {
			if (axis.size() > 1) {
				axis.adjustRange(timeChartView.vodel.getSource());
			}
		}

		timeChartView.chart.update();
		if (timeChartView.afterUpdate != null) {
			// afterUpdate is cleared before it is scheduled, so each callback runs once, after the
			// chart update.
			final Runnable runMe = timeChartView.afterUpdate;
			timeChartView.afterUpdate = null;
			new LazyAction() { // run later, after the chart has updated
				@Override
				public void run() {
					runMe.run();
				}
			};
		}
	}

}
