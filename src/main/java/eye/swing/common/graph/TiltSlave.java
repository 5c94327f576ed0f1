/*
 * Draws a scatter chart in which each point is one time slice, placed at the return of one column
 * on the x axis and of another column on the y axis. update reads both column choices from the
 * view's vodel. createChartModel then walks consecutive slice dates, narrows slaveTime to each
 * slice and adds a ScatterPoint for each slice that has rows. createChart wraps that model in a
 * ScatterChart with one axis built per column. When both columns are scaled, points are colored by
 * the gap between the two returns and a y = x line is drawn; otherwise point colors come from a
 * fixed set, and header buttons pick the two columns and trigger a redraw.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.ZeroAlignedAutoRanger;
import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.axis.AxisPlacement;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.fit.LineFitter;
import com.jidesoft.chart.fit.Polynomial;
import com.jidesoft.chart.model.AnnotatedChartModel;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.Positionable;
import com.daltevex.colormap.SimpleColorMap;
import com.daltevex.crossplatform.swing.SwingFactory;
import com.daltevex.igraphics.swing.SwingColor;
import com.daltevex.interval.OpenInterval;
import com.daltevex.palette.FixedPalette;
import com.daltevex.palette.InterpolatedPalette;

import eye.swing.ColorGen;
import eye.swing.ColorService;
import eye.swing.Sizes;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.common.graph.TimeChartVodel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * Scatter chart comparing the period returns of two columns.
 */
@SuppressWarnings("serial")
public class TiltSlave extends TimePeriodSlave {

    /**
     * Column indices used when the vodel holds no column name yet.
     */
    private static final int DEFAULT_Y = 2;
    private static final int DEFAULT_X = 1;

    private ScatterChart chart;

    /**
     * Indices are set in createHeader and read again by name on every update; the Scaled flags
     * choose percent or unit formatting, the point coloring, and whether the neutral line is
     * drawn.
     */
    private int xCol;
    private boolean xColScaled;
    private int yCol;
    private boolean yColScaled;
    EyeTableModel source;

    /**
     * Rebuilt on each update by createChartModel, before createChart attaches it to the new chart.
     */
    private ScatterChartModel scatterModel;

    /**
     * Maps x minus y returns to a color; it is built once in the constructor and only used when
     * both columns are scaled.
     */
    private SimpleColorMap colorMap;

    private ColorGen randomColors;

    TiltSlave(TimeChartView view, String term) {
        super(view, term + " Tilt", "scatter-chart.png");
        setLayout(new BorderLayout());
        DEBUG = false;
        createColors();
        // The initial period has the same two trailing spaces as the combo entries, and those
        // spaces also separate it from "returns" in the axis titles.
        period = "weekly  ";
    }

    @Override
    public void setOutOfDate(boolean isOutOfDate) {
        super.setOutOfDate(isOutOfDate);
        // chart stays null until the first update builds it.
        if (chart != null) {
            chart.setEnabled(!isOutOfDate);
        }
    }

    @SuppressWarnings("unchecked")
    protected void createChartModel() {
        scatterModel = new ScatterChartModel("scatter chart", model);
        // Each pair of neighbouring dates in slices bounds one slice, so n dates give at most n -
        // 1 points; slices with no rows are skipped, and an empty or single-date list yields an
        // empty model.
        for (int i = 1; i < slices.size(); i++) {
            Date begin = (Date) slices.get(i - 1);
            Date end = (Date) slices.get(i);
            slaveTime.setRange(begin, end, true);
            if (slaveTime.getRowCount() == 0) {
                continue;
            }
            // setRange has just narrowed slaveTime to this slice, and createPoint reads the
            // returns from it; the label starts one day after the slice boundary.
            createPoint(DateUtil.addDays(begin, 1), end);
        }
    }

    @Override
    protected void createHeader() {
        super.createHeader();
        // MigLayout docks components in the order they are added, each one inside the previous, so
        // the y button sits rightmost and the header reads x button, "vs.", y button from left to
        // right.
        yCol = setupButton(((TimeChartVodel) view.vodel).tiltY, DEFAULT_Y);
        header.add(new JLabel("vs."), new CC().dockEast());
        xCol = setupButton(((TimeChartVodel) view.vodel).tiltX, DEFAULT_X);
    }

    @Override
    protected void fillInTimeOptions(DefaultComboBoxModel options) {
        options.addElement("yearly  ");
        options.addElement("quarterly  ");
        options.addElement("monthly  ");
        options.addElement("weekly  ");
        options.addElement("daily  ");
    }

    @Override
    protected String getSlaveToolTip() {
        return "<HTML>Compare Tilts" + "<br/>";
    }

    @Override
    protected void update() {
        super.update();
        // Both columns are looked up again by name, so a choice made with a header button since
        // createHeader takes effect here.
        xCol = model.findColumn(((TimeChartVodel) view.vodel).tiltX
                .getValue());
        xColScaled = model.isScaled(xCol);

        String term2 = ((TimeChartVodel) view.vodel).tiltY.getValue();

        yCol = model.findColumn(term2);
        yColScaled = model.isScaled(yCol);

        // The order matters: createChart reads scatterModel, and createAverageLine needs the new
        // chart's x axis range.
        createChartModel();

        createChart();

        /* add a neutral line */
        if (xColScaled && yColScaled) {
            // The y = x line marks slices where both returns are equal; it is only drawn when both
            // columns are percent-scaled, so both axes share a unit.
            createAverageLine();
        }
    }

    private void createAverageLine() {
        LineFitter f = LineFitter.getInstance();
        // The coefficient array goes to the base class, but eval below ignores it and returns x,
        // so the fitted model traces y = x.
        Polynomial poly = new AverageLine(new double[] { 1.0 });

        // The line is sampled at 2 points across the current x axis output range, which is enough
        // for a straight line.
        AnnotatedChartModel fittedLine = f.createModel(poly, chart
                .getXAxis().getOutputRange(), 2);
        ChartStyle style = new ChartStyle(Color.gray, false, true);
        chart.addModel(fittedLine, style);
    }

    private final class AverageLine extends Polynomial {
        private AverageLine(double[] coefficients) {
            super(coefficients);
        }

        @Override
        public double eval(double x) {
            return x;
        }
    }

    private NumericAxis createAxis(int col, boolean isScaled) {
        String term = model.getColumnLabel(col);
        NumericAxis axis;
        // The axis title shows the column name in its legend color, followed by the period, for
        // example "weekly  returns".
        AutoPositionedLabel xAxisDesc = new AutoPositionedLabel(
                "<HTML><Font color="
                        + ColorService.get().getHTMLColor(model.getTable(), col)
                        + "><b>"
                        + term
                        + "</font></b> <br/>"
                        + period + "returns");
        axis = new NumericAxis(xAxisDesc);
        axis.setPlacement(AxisPlacement.FLOATING);

        // Scaled columns hold percentages and are shown with a literal % sign; other columns use
        // the shared unit format.
        if (isScaled) {
            axis.setNumberFormat("#.#'%'");
        }
        else {
            axis.setNumberFormat(NumberUtil.UNIT_FORMAT);
        }
        return axis;
    }

    private void createChart() {
        NumericAxis xAxis = createAxis(xCol, xColScaled);
        NumericAxis yAxis = createAxis(yCol, yColScaled);

        // The popup content depends on what lies nearest the mouse: a scatter point, the
        // regression line, or otherwise the neutral line.
        chart = new ScatterChart(null) {
            @Override
            protected void createPopupContent() {
                ChartModel nearest = chart.nearest;
                if (nearest instanceof ScatterChartModel) {
                    ScatterPoint point = (ScatterPoint) chart.selection
                            .getSelected();
                    EyePanel panel = new EyePanel();

                    String x = createTooltip(point);
                    panel.add(new JLabel(x));
                    chart.tip.setContent(panel);
                }
                else if (nearest == chart.fittedLine) {
                    ChartPoint p1 = (ChartPoint) chart.fittedLine.getPoint(0);
                    ChartPoint p2 = (ChartPoint) chart.fittedLine
                            .getPoint(chart.fittedLine.getPointCount() - 1);
                    // The slope comes from the first and last points of the fitted line; for
                    // example, (0, 1) and (10, 6) give (6 - 1) / (10 - 0) = 0.5.
                    double slope = (p2.getY().position() - p1.getY().position())
                            / (p2.getX().position() - p1.getX().position());
                    JLabel label = new JLabel(
                            "<HTML><b>Regression line</b><br/> Slope is " +
                                    ObjectUtil.format(slope));
                    chart.tip.setContent(label);
                }
                else {
                    chart.tip.setContent(new JLabel("Neutral Line"));
                }
            }

            private String createTooltip(ScatterPoint point) {
                // The tooltip is a heading with the point's date label, followed by one row for
                // each axis column.
                String x = Sizes.getScaledHTMLHeader() +
                        "<h2>" + point.label + "</h2>";

                x += createToolTipForColumn(
                        xCol,
                        formatPosition(point.getX(), xColScaled));
                x += createToolTipForColumn(yCol,
                        formatPosition(point.getY(), yColScaled));
                return x;
            }

            private String formatPosition(Positionable pos,
                    boolean isScaled) {
                if (isScaled) {
                    return NumberUtil.formatAsPercent(pos.position());
                }
                else {
                    return NumberUtil.formatWithUnits(pos.position());
                }
            }
        };
        chart.chartModel = scatterModel;
        chartPanel.add(chart);
        chart.setLabelThreshhold(12);
        // Both axes always include zero, so the origin, where both returns are zero, stays in
        // view.
        ZeroAlignedAutoRanger ranger = new ZeroAlignedAutoRanger();
        ranger.setAlwaysIncludeXZero(true);
        ranger.setAlwaysIncludeYZeros(true);
        chart.setAutoRanger(ranger);
        chart.setAutoRanging(true);
        chart.configureChart(xAxis, yAxis, model, .60f);
        chart.limitZoom();
        chart.update();
    }

    private void createColors() {
        // The palette interpolates between two step colors, and the color map spreads them over
        // the open interval from -10 to 20 of x minus y.
        String[] steps = "FF0000 00FF08 ".split(" ");
        SwingColor[] stepColors = new SwingColor[steps.length];
        int i = 0;
        for (String color : steps) {
            stepColors[i++] = new SwingColor(Color.decode("#"
                    + color));
        }

        FixedPalette fixedPalette = new FixedPalette<SwingColor>(
                stepColors);
        InterpolatedPalette linearPalette = new InterpolatedPalette<SwingColor>(
                SwingFactory.getInstance(), fixedPalette);
        colorMap = new SimpleColorMap<SwingColor>(SwingFactory
                .getInstance(), new OpenInterval(-10.0, 20.0),
                linearPalette);

        // Fallback colors for when either column is unscaled, handed out one at a time by
        // ColorGen.next.
        randomColors = new ColorGen(Color.blue, Color.GRAY, Color.GREEN,
                Color.YELLOW,
                Color.ORANGE, Color.PINK);
    }

    private void createPoint(Date start, Date end) {
        /* Compute the return along that slice */
        double x = calculateReturn(slaveTime, xCol);
        double y = calculateReturn(slaveTime, yCol);

        ScatterPoint point = new ScatterPoint(scatterModel, x, y);
        if (xColScaled && yColScaled) {
            // For example, x = 5 and y = 2 give err = 3, which falls inside the color map's -10 to
            // 20 span.
            double err = x - y;
            assert colorMap != null;
            point.color = (Color) colorMap.getColor(err).getNativeColor();
        }
        else {
            point.color = randomColors.next(this);
        }
        // Slices with fewer than 3 rows are labelled by their start date alone; longer slices show
        // both start and end.
        if (slaveTime.getRowCount() < 3) {
            point.label = ObjectUtil.format(start);
        }
        else {
            point.label = DateUtil.format(start, end);
        }

        scatterModel.addPoint(point);
    }

    private String createToolTipForColumn(int col, String mag) {
        String name = model.getColumnLabel(col);
        // Builds one HTML table row: the column name in its legend color, then the formatted
        // value.
        return "<tr><td><font color="
                + ColorService.get().getHTMLColor(model.getTable(), col) + "><b>" +
                name + "</font></b> </td><td>" +
                mag + "</td></tr></font>";
    }

    private int setupButton(TextBoxVodel vodel, int defaultCol) {
        int col;
        // With no stored name, the default column's name is written into the vodel and its index
        // is used directly.
        if (vodel.getValue() == null) {
            vodel.setValue(
                    view.vodel.getSource().getColumnName(defaultCol), false);
            vodel.setLabel("");
            col = defaultCol;
        }
        else {
            /* Compute the index from the name of the column */
            try {
                col = model.findColumn(vodel.getValue());
            }
            catch (EyeTable.ColumnNotFoundException e) {
                vodel.setValue(null, false);
                return setupButton(vodel, defaultCol);
            }
        }
        TiltAxisButton button = new TiltAxisButton(vodel);
        header.add(button, new CC().dockEast());
        return col;
    }

    private final class TiltAxisButton extends TableButton {
        private TiltAxisButton(TextBoxVodel vodel) {
            super(TiltSlave.this.view.vodel.getSource(), vodel, true, false);
        }

        /**
         * The chosen index is not used here; triggerUpdate leads to update, which rereads both
         * column names from the vodel.
         */
        @Override
        protected void select(int col) {
            TiltSlave.this.triggerUpdate();
        }
    }
}
