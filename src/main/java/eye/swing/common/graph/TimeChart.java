/*
 * Gives an XYChart a time x-axis and turns mouse zoom and pan gestures into range changes.
 * configureChart must run first: it builds the TimeAxis from min and max epoch milliseconds, then
 * hands it to XYChart's own setup. The axis uses a tick calculator that picks a day format or a
 * month-and-year format, and moves month ticks to the first of their month. After addAdjustTimer,
 * an AdjustTimer restarts a Swing timer on each zoom or pan event. When the gesture goes quiet,
 * the timer reads the axis range and passes it to setRange with commit false, which subclasses
 * handle in doSetRange.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.DefaultTimeTickCalculator;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.chart.axis.TimeAxis;
import com.jidesoft.chart.event.ChartSelectionEvent;
import com.jidesoft.chart.event.MouseWheelZoomer;
import com.jidesoft.chart.event.PanEvent;
import com.jidesoft.chart.event.PanListener;
import com.jidesoft.chart.event.ZoomListener;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;

import eye.swing.S;
import eye.swing.Styles;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Timer;

/**
 * Charter with time axis
 * 
 */
public abstract class TimeChart extends XYChart {

    /**
     * Timer for automatically adjusting Range following zoom or pan
     * gestures, waiting until the user has completed the gesture.
     * 
     * IF ACTIVE, pans and zooms yield a user gesture
     * 
     */
    public AdjustTimer adjustRange;

    /**
     * Created by createXAxis during configureChart, so it is null until then.
     */
    public TimeAxis xAxis;

    public TimeChart() {
    }

    /**
     * Builds the AdjustTimer only once, but registers it with zoomer and panner on every call.
     * Vertical zoom is turned off so gestures only move the time range.
     */
    public void addAdjustTimer() {
        if (adjustRange == null) {
            adjustRange = new AdjustTimer();
        }
        zoomer.addZoomListener(adjustRange);
        panner.addPanListener(adjustRange);
        zoomer.setVerticalZoom(false);
    }

    /**
     * Detaches the table delegate of every TimeChartModel among the chart's models; models of
     * other types are left untouched.
     */
    public void kill() {
        for (ChartModel model : getModels()) {
            if (model instanceof TimeChartModel) {
                TimeChartModel tcm = (TimeChartModel) model;
                tcm.kill();
            }
        }
    }

    /**
     * Left empty, so this class applies no zoom limit when XYChart calls it.
     */
    @Override
    public void limitZoom() {

    }

    /**
     * Final, so every range request reaches doSetRange; AdjustTimer passes commit false for
     * gesture results.
     */
    public final void setRange(Date from, Date to, boolean commit) {
        doSetRange(from, to, commit);
    }

    /**
     * The axis must exist before super.configureChart receives it; addKeys runs only after the
     * chart is configured.
     */
    protected void configureChart(Axis yAxis, EyeTableModel model, Long min, Long max) {
        onlyHorizontalZoom = true;
        createXAxis(min, max);
        super.configureChart(xAxis, yAxis, model);
        addKeys();
    }

    @Override
    protected MouseWheelZoomer createZoomer() {
        return new MouseWheelZoomer(this, true, false);
    }

    /**
     * Subclasses decide what commit means; here false marks a range taken from a gesture.
     */
    protected abstract void doSetRange(Date from, Date to, boolean commit);

    /**
     * min and max are epoch milliseconds, and they become the axis's starting TimeRange.
     */
    private void createXAxis(Long min, Long max) {
        TimeRange range = new TimeRange(min, max);
        xAxis = new TimeAxis(range);
        xAxis.setTickFont(Styles.Fonts.systemFont);
        xAxis.setTicksVisible(true);
        onlyHorizontalZoom = true;
        xAxis.setTickCalculator(new DefaultTimeTickCalculator() {
            // SHORT is irritating, doesn't' show year
            DateFormat													yearAndMonth		= new SimpleDateFormat(
				"MMM yyyy");
            DateFormat													dayFormat			= DateFormat
				.getDateInstance(DateFormat.MEDIUM);

            @Override
            public Tick[] calculateTicks(Range<Date> range) {
                // The first two ticks decide the format: if both fall in the same month and year,
                // ticks are less than a month apart and a day format is used. Otherwise
                // month-and-year labels are used and the ticks are moved to month starts. With two
                // or fewer ticks the default result is kept.
                Tick[] ticks = super.calculateTicks(range);
                if (ticks.length > 2) {
                    Date date1 = new Date((long) ticks[0].getPosition());
                    Date date2 = new Date((long) ticks[1].getPosition());
                    if (date1.getMonth() == date2.getMonth() && date1.getYear() == date2.getYear()) {
                        // don't show month (DAY OF MONTH)
                        if (getDateFormat() != dayFormat) {
                            setDateFormat(dayFormat);
                            ticks = super.calculateTicks(range);
                        }
                    }
                    else {

                        if (getDateFormat() != yearAndMonth) {
                            setDateFormat(yearAndMonth);
                            ticks = super.calculateTicks(range);
                            // for some reason JidesSoft can't make a series nicely
                            // normalized on a reasonable boundary (month). This
                            // hack fixes it.
                        }
                        // One Date is reused to inspect each tick position in turn.
                        Date d = new Date();
                        long lowerLimit = (long) range.minimum();
                        long upperLimit = (long) range.maximum();
                        ArrayList<Tick> goodTicks = new ArrayList<Tick>();
                        for (int i = 0; i < ticks.length; i++) {
                            Tick nextTick = ticks[i];

                            d.setTime((long) ticks[i].getPosition());
                            // A tick not on day 1 is moved back to the first of its month, then
                            // passed to DateUtil.makePure.
                            if (d.getDate() > 1) {
                                // Because Jides won't give at time on first of month,
                                // which looks weird - fix it by scooting to the left
                                d.setDate(1);
                                DateUtil.makePure(d);
                                // The first tick is dropped when its month start lies before the
                                // visible range. For example, with a range starting Mar 10, a tick
                                // on Mar 15 moves to Mar 1, which is before Mar 10, so it is
                                // skipped.
                                if (i == 0 && d.getTime() < lowerLimit) {
                                    continue;
                                }
                                // On the last tick, when the first two ticks are under 32 days
                                // apart, a tick is added at the first of the upper limit's month
                                // if that month differs from the last tick's. For example, last
                                // tick Apr 1 and upper limit May 20 add a May tick ahead of the
                                // Apr tick in the list.
                                if (i == ticks.length - 1 && DateUtil.getDays(date1, date2) < 32) {
                                    // if the gap between the last two ticks is too small, Jides
                                    // does no represent last month very well
                                    Date minDate = new Date(upperLimit);
                                    if (minDate.getMonth() != d.getMonth()) {
                                        // if Jides added the last tick, don't
                                        // add, else add
                                        minDate.setDate(1);
                                        goodTicks.add(new Tick(minDate.getTime(),
							yearAndMonth.format(minDate)));
                                    }
                                }
                                // Later ticks are clamped so none falls left of the visible range.
                                // The month label computed earlier is kept.
                                nextTick.setPosition(Math.max(lowerLimit, d.getTime()));
                            }
                            // Ticks already on the first of a month reach this line unchanged.
                            goodTicks.add(nextTick);
                        }
                        ticks = goodTicks.toArray(new Tick[0]);
                    }
                }
                return ticks;
            }
        });
    }

    /**
     * Debounces gestures. Each pan or zoom event restarts the timer, and the range is applied only
     * once events stop for the set delay.
     */
    public class AdjustTimer implements PanListener, ZoomListener, ActionListener {

        /**
         * The 500 ms delay is replaced by each listener before it restarts the timer.
         */
        Timer	timer	= new Timer(500, this);

        AdjustTimer() {
        }

        @Override
        public void actionPerformed(ActionEvent paramActionEvent) {
            // A Swing Timer repeats by default, so it is stopped to fire only once per gesture.
            timer.stop();

            TimeAxis xaxis = (TimeAxis) getXAxis();
            Object lower = xaxis.getRange().lower();
            Object upper = xaxis.getRange().upper();
            Date start = DateUtil.toDate(lower);
            Date end = DateUtil.toDate(upper);
            // Passing commit false makes the subclass treat this as a gesture result rather than a
            // committed range.
            TimeChart.this.setRange(start, end, false);
            setCursor(Cursor.DEFAULT_CURSOR);
        }

        @Override
        public void panChanged(PanEvent evt) {
            // Pans settle after 50 ms of quiet, which is quicker than the 100 ms used for zooms.
            timer.setInitialDelay(50);
            timer.setDelay(50);
            setCursor(Cursor.MOVE_CURSOR);
            poke();
        }

        public void poke() {
            // Restarting resets the countdown, so a steady stream of events keeps postponing
            // actionPerformed.
            timer.restart();
        }

        @Override
        public void zoomChanged(ChartSelectionEvent evt) {
            int delay = 100;
            timer.setInitialDelay(delay);
            timer.setDelay(delay);
            setCursor(Cursor.N_RESIZE_CURSOR);
            poke();
        }

        private void setCursor(int cursorType) {
            // The cursor is set on both this chart and S.root, so it shows outside the chart area
            // too.
            TimeChart.this.setCursor(Cursor.getPredefinedCursor(cursorType));
            S.root.setCursor(Cursor.getPredefinedCursor(cursorType));
        }
    }
}
