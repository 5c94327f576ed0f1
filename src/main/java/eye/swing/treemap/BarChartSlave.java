/*
 * Draws one bar per top-level treemap category, measured by a selectable y-axis field, after an
 * optional benchmark bar and an "average" bar. Each call to update rebuilds the chart: it resolves
 * the y-axis field and resets the running max and min. addBenchmarkBar, addRootBar and addBar then
 * add points and widen that range. If every value is zero a message is shown instead; otherwise a
 * value axis is sized from a nice scale. Each category bar gets its own highlight colored by its
 * value. A point's popup shows the node's info table or a plain return.
 */
package eye.swing.treemap;

import com.jidesoft.chart.ChartColor;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.NumericRange;
import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapModel;

import eye.page.stock.PickFilterPage;
import eye.service.stock.TickerTable;
import eye.swing.ColorService;
import eye.swing.GradientPanelUI;
import eye.swing.LazyAction;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.common.graph.BarChart;
import eye.swing.pick.PickMapView;
import eye.swing.widget.EyePanel;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.CC;

import org.jdesktop.swingx.color.ColorUtil;

public class BarChartSlave extends PickMapSlave {

  private BarChart barChart;
  private JLabel errorMessage;
  /**
   * Running bounds of the bar values, reset in update and widened by each add method before the
   * axis is scaled.
   */
  private double max, min;
  /**
   * The field the bars measure; it falls back to the view's score when no column is chosen or the
   * chosen one is missing.
   */
  private TreeMapField yAxis;
  private MapAxisButton yAxisSelector;

  public BarChartSlave(final TickerMapView mapView) {
    super(mapView, mapView.getLabelPrefix() + "by Category", "barChart");
    DEBUG = false;
  }

  public ChartStyle createStyle(Color c) {
    ChartStyle style = new ChartStyle(c);
    style.setLinesVisible(false);
    style.setPointsVisible(false);
    style.setBarsVisible(true);
    // Bars fill 60% of each category's width, and lines and points are hidden so only bars draw.
    style.setBarWidthProportion(0.6);
    return style;
  }

  public void init() {
    super.init();
    yAxisSelector = new MapAxisButton(vodel.barChartYAxis, this) {
      public boolean run(String newChoice) {
        // Storing the choice and then calling update rebuilds the chart against the new field.
        vodel.setValue(newChoice, true);
        slave.update();
        return true;
      }
      protected String getDefaultLabel() {
        return "return";
      }
    };
    header.add(yAxisSelector,
               new CC().width("100:200:200").dockWest()); // has width
    header.add(new MapSortBy(view),
               new CC().width("80:150:150").dockEast()); // has width
  }

  public void update() {
    // The old chart and message are removed first so repeated updates don't stack components in
    // the content panel.
    if (barChart != null) {
      content.remove(barChart);
      barChart = null;
    }
    if (errorMessage != null) {
      content.remove(errorMessage);
      errorMessage = null;
    }
    if (getYAxisColumnName() != null) {
      yAxis = view.getField(getYAxisColumnName());
      // If the view no longer has the stored column, the selector label and the vodel's choice are
      // reset and the default score is used.
      if (yAxis == null) {
        yAxis = view.score;
        yAxisSelector.setText(yAxisSelector.getDefaultLabel());
        vodel.barChartYAxis.setValue(null, false);
      }
    }
    else {
      yAxis = view.score;
    }
    TreeMapModel model = view.treeMap.getModel();
    DefaultChartModel cm = new DefaultChartModel("Return by Category");
    CategoryRange<String> categoryRange = new CategoryRange<String>();
    // The bounds start inverted so the first value added sets both max and min.
    max = -Double.MAX_VALUE;
    min = Double.MAX_VALUE;

    // The benchmark and average bars are added before the chart exists, but addBar registers
    // highlight styles on barChart, so the category bars must come after it is created.
    addBenchmarkBar(cm, categoryRange);
    final AbstractTreeMapNode rootNode = (AbstractTreeMapNode) model.getRoot();
    addRootBar(cm, categoryRange, rootNode);
    barChart = new BarChart() {
      protected void createPopupContent() {

        Chartable chartPoint = getCurrentChartPoint();
        if (chartPoint instanceof MyChartPoint) {
          final MyChartPoint point = (MyChartPoint) chartPoint;
          final StringBuilder sb =
            new StringBuilder(Sizes.getScaledHTMLHeader() + "<h2>" + point.fullLabel + " </h2>");
          // Category and average points carry a node and show its full info table; the benchmark
          // point has none, so only its value is printed.
          if (point.child != null) {
            BarChartSlave.this.view.createInfoTable(point.child, true, sb);
          }
          else {
            sb.append("Return is " + ObjectUtil.format(point.score) + "%");
          }
          final JLabel label = new JLabel(sb.toString());
          label.setOpaque(false);
          label.setBackground(Color.black);
          EyePanel inner = new EyePanel();
          Color color = ColorService.resultsPopup;
          GradientPanelUI labelUI =
            new GradientPanelUI(Color.white, color);
          inner.setUI(labelUI);
          inner.add(label);

          tip.setContent(inner);
          tip.setBackground(ColorUtil.setAlpha(color, 150));
        }
        else {
          tip.setContent(new JLabel("No info"));
        }
      }

      protected void doRightContext(MouseEvent e) {

      }
    };
    for (Object o : rootNode.getChildren()) {
      addBar(cm, categoryRange, o);
    }
    // When every value is zero, for example all bars at 0.0, the chart is replaced by an
    // explanation and the method returns early. On a pick filter page a LazyAction also opens the
    // date range popup.
    if (NumberUtil.equal(max,min) && NumberUtil.equal(max, 0.0)) {
      if (Env.getPage() instanceof PickFilterPage) {
        errorMessage =
          new JLabel("<HTML>" +
                     Styles.Fonts.s5(
                         "When stocks are filtered and returned on the same day, there is no time to evaluate returns </font>" +
                         "<br>Use the <font color=blue><b><u>to</u></b></font> popup above to apply the filter 1 month ago instead"));
        final PickMapView map = (PickMapView) view;
        content.add(errorMessage);
        new LazyAction() {
          public void run() {
            map.dateRange.showPopup();
          }
        };
      }
      else {
        errorMessage =
          new JLabel("<HTML>" +
                     Styles.Fonts.s5(
                         "Your stocks must have returns for this chart to be meaningful <br>" +
                         " You can create a custom return by adding a <b>score</b> tab."));
        content.add(errorMessage);
      }
      return;
    }
    double temp;
    // Adds headroom above the bars: a positive max grows by 10% (8.0 becomes 8.8), a zero max
    // becomes 0.5, and a negative max becomes 0 so the axis reaches zero.
    if (max > 0) {
       temp = max *1.1;
    }else if (max == 0) {
      temp = 0.5;
    }
    else {
      temp = 0;
    }

    // A negative min gets the same 10% room, so -5.0 becomes -5.5 before nice scaling.
    if (min < 0) {
      min *= 1.1;
    }
    NumberUtil.NiceScale niceScale = new NumberUtil.NiceScale(min, temp, 10, true);
    max = round(niceScale.getNiceMax());
    min = round(niceScale.getNiceMin());
    min = Math.min(min, 0);//make sure never positive
    // When the nice scale collapses to a single value, for example 0 and 0, the range is widened
    // to -1..1 so the axis still has a span.
    if (max == min) {
      // widen an empty range
      max += 1;
      min -= 1;
    }
    final CategoryAxis<String> catAxis =
      new CategoryAxis<String>(categoryRange, "Category");
    catAxis.setLabelVisible(false);
    catAxis.setTickLabelRotation(.6283185307179586);
    String returnLabel = getReturnLabel();
    if (getYAxisColumnName() != null) {
      returnLabel = yAxisSelector.getText();
    }
    NumericAxis valueAxis =
      new NumericAxis(new NumericRange(min, max),
                      returnLabel);
    // The percent format is used only when the default return is plotted and no "score"
    // environment entry exists; otherwise values show as grouped integers.
    if (Env.get("score") == null && getYAxisColumnName() == null) {
      valueAxis.setNumberFormat("#####.##'%'");
    }
    else {
      valueAxis.setNumberFormat("###,###,###");
    }
    barChart.configureChart(catAxis, valueAxis);
    barChart.setRolloverEnabled(true);
    ChartStyle style =
      createStyle(new Color(121, 163, 214));
    barChart.setHighlightStyle(ChartColor.red.getHighlight(),
                               createStyle(Color.decode("#BD4242")));

    barChart.addModel(cm, style);

    content.add(barChart);
    updateUI();
    barChart.setBorder(null);

    barChart.setAllowTickLabelOverlap(true);
    barChart.setAxisLabelPadding(0);
    barChart.setTitleVisible(false);
    barChart.setChartBorder(new LineBorder(Color.blue));
    // The screenshot callable returns whichever chart the last update built.
    dock.screenshot = new Callable<JComponent>() {
      public JComponent call() throws Exception {
        return barChart;
      }
    };
  }

  protected MyChartPoint addBar(DefaultChartModel cm, CategoryRange<String> categoryRange,
                               Object o) {
    AbstractTreeMapNode node = (AbstractTreeMapNode) o;
    // The node's aggregate under the current y-axis field, rounded to two decimals before it
    // updates the bounds and picks the bar color.
    double val = view.getAggregateValue(node, yAxis);
    String label = node.getLabelName();
    // Nodes labelled null, "Undefined" or "unknown" get no category and leave the bounds
    // unchanged.
    if (label != null) {
      if (label.equals("Undefined") || label.equals("unknown")) {
        return null;
      }
    }
    else {
      return null;
    }

    // The axis label is cut to 15 characters; the full label stays on the point for its popup.
    String cut = StringUtil.cutOff(label, 15);
    ChartCategory category =
      new ChartCategory<String>(cut);

    categoryRange.add(category);
    double pex = round(val);
    max = Math.max(pex, max);
    min = Math.min(pex, min);
    Color color = view.getColor(pex);
    // The highlight is keyed by the node's label, so each bar draws in the color for its own
    // value.
    Highlight computedHighlight = new Highlight(node.getLabelName());
    barChart.setHighlightStyle(computedHighlight, createStyle(color));
    category.setHighlight(computedHighlight);
    MyChartPoint chartPoint = new MyChartPoint(category, node, pex,
                                               label);
    cm.addPoint(chartPoint);
    return chartPoint;
  }


  protected void addBenchmarkBar(DefaultChartModel cm, CategoryRange<String> categoryRange) {

    TickerTable tickerTable = view.getSource().getTickerTable();
    if (tickerTable.spyRow != null) {
      String col = getYAxisColumnName();
      if (col == null) {
        col = "score";
      }
      int index = tickerTable.findColumn(col);
      // Reads the selected column from the SPY row, or score by default; a missing column index or
      // a null value adds no bar.
      if (index < 0 || index >= tickerTable.spyRow.length || tickerTable.spyRow[index] == null) {
        return;
      }
      // The cast needs a Double; unlike the other bars, this value is not rounded before it widens
      // the bounds.
      Double spyReturn = (Double) tickerTable.spyRow[index];
      max = Math.max(spyReturn, max);
      min = Math.min(spyReturn, min);

      ChartCategory benchCat =
        new ChartCategory<String>("SPY", ChartColor.blue.getHighlight());
      categoryRange.add(benchCat);
      MyChartPoint chartPoint = new MyChartPoint(benchCat, null, spyReturn,
                                                 "S&P 500");
      cm.addPoint(chartPoint);
    }
  }


  protected void addRootBar(DefaultChartModel cm, CategoryRange<String> categoryRange,
                            Object  o) {
    AbstractTreeMapNode rootNode = (AbstractTreeMapNode) o;
    double val = view.getAggregateValue(rootNode, yAxis);
    // A NaN aggregate adds no average bar and leaves the bounds untouched.
    if (!Double.isNaN(val)) {
      ChartCategory category =
        new ChartCategory<String>("average",
                                  ChartColor.lightGray.getHighlight());
      categoryRange.add(category);
      double pex = round(val);
      max = Math.max(pex, max);
      min = Math.min(pex, min);
      MyChartPoint chartPoint = new MyChartPoint(category, rootNode, pex,
                                                 "average");
      cm.addPoint(chartPoint);
    }
  }

  protected String getYAxisColumnName() {
    return vodel.barChartYAxis.getValue();
  }

  // rounds to two decimal places
  protected double round(double d) {
    Double temp;
    // For example, 3.14159 becomes round(314.159) = 314, then 3.14.
    temp = Math.round(d * 100.0) / 100.0d;
    return temp;
  }

  public static class MyChartPoint extends BarChart.BarPoint {

    /**
     * child is null for the benchmark point; createPopupContent uses that to choose between the
     * info table and a plain return.
     */
    ChartCategory cat;
    AbstractTreeMapNode child;
    public String fullLabel;


    public MyChartPoint(ChartCategory category, AbstractTreeMapNode node, double y, String label) {
      super(category, y);
      cat = category;
      child = node;
      this.fullLabel = label;
    }

    public String toString() {
      return fullLabel + " point";
    }

  }
}
