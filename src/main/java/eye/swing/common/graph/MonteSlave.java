/*
 * Displays the Monte table either as a rendered table or as a bar chart. The table is the
 * TableVodel registered in Env under MONTE_TABLE and fetched in init, which must run before
 * update. update clears the panel and rebuilds whichever view showTable selects, and the switch
 * buttons flip that flag and call update again. In bar mode, rows are grouped by the value in the
 * x column, each group becomes one bar at the geometric average of its y values, and the raw y
 * extremes set the y axis range.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.ChartColor;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.RealPosition;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.NumericRange;

import eye.service.stock.report.FinanceUtil;
import eye.swing.EyeButton;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.common.table.TableView;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.vodel.common.TableVodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.CC;

public class MonteSlave extends TimeChartSlave {
  public static final String MONTE_TABLE = "monteTable";

  private BarChart barChart;
  private JLabel errorMessage;
  /**
   * Hold the raw y extremes from createPoints, then the rounded axis bounds once createBarChart
   * has adjusted them.
   */
  private double max;
  private double min;
  /**
   * Column indexes read by createPoints. They are set to 2 and 1 only the first time the header is
   * built, when the vodel has no axis text boxes yet, and after that only by the axis buttons.
   */
  private int xCol;
  private int yCol;

  private EyeTable monteTable;
  private TableVodel vodel;
  /**
   * Rebuilt by each createPoints call and shared with the x axis, so the axis categories match the
   * bars.
   */
  private CategoryRange<Double> cats;

  // shows the table instead of the bar chart
  private boolean showTable = true;

  public MonteSlave(TimeChartView view) {
    super(view, view.vodel.getLabel() + " Monte", "manager-icon");
    DEBUG = false;
    dock.removeScroller();
  }

  public ChartStyle createStyle(Color color) {
    ChartStyle style = new ChartStyle(color);
    style.setLinesVisible(false);
    style.setPointsVisible(false);
    style.setBarsVisible(true);
    style.setBarWidthProportion(.6);
    return style;
  }

  @Override
  public void init() {
    super.init();
    vodel = (TableVodel) Env.require(MONTE_TABLE);
  }

  @Override
  public void update() {
    removeAll();
    monteTable = vodel.getSource().getTable();
    if (showTable) {
      createTable();
    } else {
      createBarChartHeader();
      createBarChart();
    }
  }

  /**
   * Rounds to two decimals, e.g. 3.14159 becomes 314.159, rounds to 314, and gives 3.14.
   */
  protected double round(double d) {
    return (double) Math.round(d * 100) / 100;
  }

  private void addDebug(MigPanel intPan) {
    if (!DEBUG) {
      return;
    }
    intPan.add(new EyeButton("refresh") {
      @Override
      public void actionPerformed(ActionEvent e) {
        MonteSlave.this.update();
      }
    }, new CC().alignX("right"));

  }

  private void createBarChart() {

    barChart = new BarChart() {

      @Override
      protected void createPopupContent() {
        TablePoint p = (TablePoint) getCurrentChartPoint();
        tip.setContent(new JLabel(p.getLabel()));
      }

      @Override
      protected void doRightContext(MouseEvent e) {
      }
    };
    // createPoints must run before the bounds check because it sets max and min.
    DefaultChartModel model = createPoints();

    // No rows (bounds still inverted) or every value zero means there are no returns, so a message
    // is shown instead of a chart.
    if (max < min || (NumberUtil.equal(max, min) && NumberUtil.equal(max, 0))) {
      errorMessage = new JLabel("<HTML>"
          + Styles.Fonts.s5("Your values must have returns for this chart to be meaningful <br> "
              + "You can create a custom return by adding a <b>score</b> tab."));
      content.add(errorMessage);
      return;
    }
    // Only the top gets 10% headroom unless min is negative. For example, min -20 and max 50
    // become -22 and 55 before NiceScale picks round bounds with about 10 ticks.
    double realMax = max * 1.1;
    double realMin = min;
    if (min < 0) {
      realMin *= 1.1;
    }
    NumberUtil.NiceScale scale = new NumberUtil.NiceScale(realMin, realMax, 10, true);
    max = round(scale.getNiceMax());
    min = round(scale.getNiceMin());
    // The axis always includes zero so bars grow from a zero baseline, even when every value is
    // positive.
    min = Math.min(min, 0);
    // keep the axis range from being empty
    if (max == min) {
      max += 1;
      min -= 1;
    }

    CategoryAxis<Double> xAxis = new CategoryAxis<Double>(cats, "Results for " + monteTable.getLabel(xCol));
    xAxis.setLabelVisible(false);
    // Tick labels are tilted by 0.2π, which is 36 degrees.
    xAxis.setTickLabelRotation(.2 * Math.PI);
    NumericAxis yAxis = new NumericAxis(new NumericRange(min, max), monteTable.getLabel(yCol));
    yAxis.setNumberFormat("###,###,###.##");

    barChart.configureChart(xAxis, yAxis);
    barChart.setRolloverEnabled(true);

    ChartStyle style = createStyle(new Color(121, 163, 214));
    barChart.setHighlightStyle(ChartColor.red.getHighlight(), createStyle(Color.decode("#BD4242")));

    barChart.addModel(model, style);
    content.add(barChart);
    updateUI();
    barChart.setBorder(null);
    barChart.setAllowTickLabelOverlap(true);
    barChart.setAxisLabelPadding(0);
    barChart.setTitleVisible(false);

    barChart.setChartBorder(new LineBorder(Color.blue));

    // screenshots capture the bar chart itself
    dock.screenshot = new Callable<JComponent>() {
      @Override
      public JComponent call() throws Exception {
        return barChart;
      }
    };
  }

  @SuppressWarnings("unchecked")
  private void createBarChartHeader() {
    MigPanel intPan = new MigPanel();
    add(intPan, BorderLayout.NORTH);
    // The axis text boxes are created only once and then kept in the vodel, so column names
    // survive later updates.
    if (vodel.xAxisForBarChart == null) {
      xCol = 2;
      yCol = 1;
      vodel.xAxisForBarChart = vodel.add(new TextBoxVodel());
      vodel.xAxisForBarChart.setValue(monteTable.getName(xCol), false);
      vodel.yAxisForBarChart = vodel.add(new TextBoxVodel());
      vodel.yAxisForBarChart.setValue(monteTable.getName(yCol), false);
    }
    EyeTableModel tableModel = vodel.getSource();
    // Picking a column stores its index and rebuilds the whole panel through update.
    TableButton xAxis = new TableButton(tableModel, vodel.xAxisForBarChart, true, true) {
      @Override
      public void select(int c) {
        MonteSlave.this.xCol = c;
        MonteSlave.this.update();
      }
    };
    TableButton yAxis = new TableButton(tableModel, vodel.yAxisForBarChart, true, false) {
      @Override
      public void select(int c) {
        MonteSlave.this.yCol = c;
        MonteSlave.this.update();
      }
    };
    intPan.add(new EyeButton("Switch to table") {
      @Override
      public void actionPerformed(ActionEvent e) {
        showTable = true;
        MonteSlave.this.update();
      }
    });
    intPan.addSep();
    intPan.add(xAxis, new CC().alignX("right"));
    intPan.add(yAxis, new CC().alignX("right"));

    // A new content panel is made on each header build, and createBarChart adds to it, so update
    // must build the header first.
    content = new EyeBorderPanel();
    add(content);

    addDebug(intPan);
  }

  private DefaultChartModel createPoints() {
    // Starting at the opposite extremes lets the first row set both bounds. With no rows they stay
    // inverted (max < min), which createBarChart treats as no data.
    max = -Double.MAX_VALUE;
    min = Double.MAX_VALUE;
    DefaultChartModel model = new DefaultChartModel("Monte Breakdown");
    Map<Object, TablePoint> categories = new HashMap<>();
    List<TablePoint> toSort = new ArrayList<>();
    cats = new CategoryRange<>();

    // group the y values by their x category
    for (int i = 0; i < monteTable.getRowCount(); i++) {
      Object x = monteTable.get(i, xCol);
      // The y column must hold Double values, because the cast fails on anything else.
      double y = (Double) monteTable.get(i, yCol);
      // Equal x values share one bar. Rows (A, 0.1), (B, 0.2), (A, 0.3) give two points, with A
      // holding [0.1, 0.3].
      TablePoint point = categories.get(x);
      if (point == null) {
        @SuppressWarnings({ "rawtypes", "unchecked" })
        ChartCategory<Double> cat = new ChartCategory(x);
        cats.add(cat);
        point = new TablePoint(cat);
        categories.put(x, point);
        toSort.add(point);
      }
      point.yVals.add(y);
      max = Math.max(max, y);
      min = Math.min(min, y);
    }
    cats.setSorted(true);
    // Points are sorted by BarPoint's natural ordering and added to the model in that order.
    Collections.sort(toSort);

    // add it to the view...which has sorted categories
    for (TablePoint p : toSort) {
      p.init();
      model.addPoint(p);
    }
    return model;
  }

  private void createTable() {
    vodel.clearWidget();
    // The vodel's widget is cleared before it is rendered again, and the result is cast to
    // TableView to reach its header for the switch button.
    TableView table = (TableView) SwingRenderingService.get().renderVodel(vodel);
    table.tableWidget.header.add(new EyeButton("Switch to bar chart") {
      @Override
      public void actionPerformed(ActionEvent e) {
        showTable = false;
        MonteSlave.this.update();
      }

    }, new CC().dockWest());
    addDebug(table.tableWidget.header);
    add(table);
  }

  @SuppressWarnings("rawtypes")
  private class TablePoint extends BarChart.BarPoint {

    final List<Double> yVals = new ArrayList<Double>();

    public TablePoint(ChartCategory cat) {
      super(cat, 0.0);
    }

    public void init() {
      score = FinanceUtil.calcGeoAverage(yVals);
      setY(new RealPosition(score));

      // With more than six values the tooltip gets a fixed width of Sizes.scale(300) pixels so the
      // list of values wraps.
      if (yVals.size() > 6) {
        setLabel("<HTML> <body style='width:"+Sizes.scale(300)+"px'>");
      } else {
        setLabel("<HTML>");
      }
      setLabel(getLabel() + "Geo Average: " + ObjectUtil.format(Double.valueOf(score))
          + " <br>Values were " + yVals.toString());
    }

    @Override
    public String toString() {
      return ObjectUtil.format(getX(), ",", getY());
    }
  }
}
