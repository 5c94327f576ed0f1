/*
 * Builds a scatter chart from two numeric columns of the vodel's source, with an optional colour
 * column and a regression style. init builds the header controls before the first update, and
 * setupHeader creates the outlier checkbox that getAxis reads. Because of that, no chart can be
 * built before init. Each control change leads to createScatterChart, which replaces the previous
 * chart in content. getAxis sizes each axis from a trimmed sorted copy of the column or from the
 * vodel's range, then pads it. The chart popup either moves the view to a clicked point's row or
 * shows rise/run along a regression line.
 */
package eye.swing.treemap;

import eye.swing.CCUtil;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.DefaultNumericTickCalculator;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.util.Pair;
import com.daltevex.treemap.TreeMapField;

import eye.EyeConstants;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.SwingRenderingService;
import eye.swing.common.graph.ScatterChart;
import eye.swing.common.graph.ScatterChartModel;
import eye.swing.common.graph.ScatterPoint;
import eye.swing.pick.PickMapView;
import eye.transfer.EyeType;
import eye.util.NumberUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.util.swing.EyeBalloonTip;
import eye.util.swing.ImageUtil;
import eye.vodel.common.TickerMapVodel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;

public class ScatterChartSlave extends PickMapSlave {


  public ScatterChart scatterChart;
  public JLabel details;
  EyeBalloonTip linePopup;
  JCheckBox ignoreOutliers;
  /**
   * Model from the most recent build, handed to the chart's popup logic.
   */
  private ScatterChartModel chartModel;
  // index into alphaChoices, -1 for the default transparency
  private int alphaIndex=-1;
  /**
   * Alphas the transparency button cycles through, from faintest to most opaque.
   */
  private final float[] alphaChoices = new float[] {.05f, .1f, .2f, .4f, .8f};

  // percent of points ignored at the top and at the bottom when ignoreOutliers is checked
  private int threshold = 1;


  int labelCol;

  public ScatterChartSlave(TickerMapView view) {
    super(view, view.getLabelPrefix() + "Scatter", "scatter-chart.png");
    DEBUG = false;
    // With no stored regression style, cubic is used.
    if (vodel.scatterRegression.getValue() == null) {
      this.vodel.scatterRegression.setValue("cubic", false);
    }
  }

  /**
   * builds the scatter chart for the chosen x and y columns
   */
  public void createScatterChart(boolean showErrors) {
    // The old chart is removed first, so at most one chart is in content; it stays removed if
    // validation below returns early.
    if (scatterChart != null) {
      content.remove(scatterChart);
      scatterChart = null;
    }

    String xLabel = vodel.scatterChartX.getValue();
    String yLabel = vodel.scatterChartY.getValue();
    String colorOption = vodel.scatterChartColor.getValue();

    // Columns the view would not list are dropped: x is chosen again below, the colour is reset to
    // UNUSED and y falls back to "score".
    if (!view.showInDropDown(xLabel)) {
      xLabel = null;
    }
    if (!view.showInDropDown(colorOption)) {
      vodel.scatterChartColor.setValue(EyeConstants.UNUSED, false);
    }

    if (!view.showInDropDown(yLabel)) {
      yLabel = "score";
      vodel.scatterChartY.setValue(yLabel, false);
    }

    // With no usable x, the first Float column among the fields filtered by the popup of a
    // PickMapView is used, otherwise MarketCap, and the choice is stored.
    if (xLabel == null) {
      if (view instanceof PickMapView) {
        for (TreeMapField treeMapField : ((PickMapView)view).filteredByPopup) {
          int col = treeMapField.getIndex();
          if (((EyeType)view.getTable().getColumnTypes().get(col)).equals(EyeType.Float)) {
            xLabel = treeMapField.getName();
            break;
          }
        }
      }
      if (xLabel == null) {
        xLabel = "MarketCap";
      }
      vodel.scatterChartX.setValue(xLabel, false);
    }


    // The same column on both axes builds no chart; the message appears only when showErrors is
    // set.
    if (xLabel.equals(yLabel)) {
      if (showErrors) {
        SwingRenderingService.get().report("Scatter Charts must have distinct values for x and y");
      }
      return;
    }

    chartModel = createChartModel(xLabel, yLabel);
    // The percent sign is added to y values in the line popup only when y is the score.
    final String units = yLabel.equals("score") ? "%" : "";

    scatterChart = new ScatterChart(vodel.scatterRegression.getValue()) {
      @Override
      public void createPopupContent() {
        assert ScatterChartSlave.this.scatterChart == this;

        // The nearest model picks the popup: the data model means a point was hit, any other model
        // means a regression line.
        ChartModel model = ScatterChartSlave.this.scatterChart.nearest;
        if (!isShowing()) {
          return;
        }
        if (model == null) {
          Log.warning("What happened to our model?");
          return;
        }

        if (model instanceof ScatterChartModel) {
          tip = view.popup;
          ScatterPoint point = (ScatterPoint) scatterChart.selection.getSelected();
          // Selecting the point's row in the view lets the view's popup show that row.
          view.setValue(vodel.getSource(), point.index);
          linePopup.setVisible(false);
        } else {
          view.popup.setVisible(false);
          double x1 = selection.getSelected().getX().position();
          double y1 = selection.getSelected().getY().position();
          // Rise/run runs from the line's first point to the selected point on it.
          double slope = NumberUtil.calcSlope(model.getPoint(0).getX().position(),
              x1, model.getPoint(0).getY().position(), y1);
          linePopup.setContent(new JLabel(String.format("<HTML>Point: (%s, %s), " +
              "Rise/Run %s;", NumberUtil.formatWithUnits(x1), NumberUtil.formatWithUnits(y1) + units,
              NumberUtil.formatWithUnits(slope))));
          tip = linePopup;
        }
      }


    };



    // The line popup must exist before any popup content is created, because createPopupContent
    // reads it.
    linePopup = new EyeBalloonTip();
    linePopup.setColor(Color.blue);
    linePopup.setContent(new JLabel("<HTML>Represents a  regression line"));
    if (yLabel.equals("score")) {
      chartModel.yAxis.setLabel(getReturnLabel());
    }

    scatterChart.chartModel = chartModel;

    // 0.6 is used until the transparency button is first pressed; after that the index wraps
    // within alphaChoices and never returns to -1.
    final float alpha = alphaIndex >= 0 ? alphaChoices[alphaIndex] : 0.6f;

    scatterChart.configureChart(chartModel.xAxis, chartModel.yAxis, vodel.getSource(),
        alpha);
    content.add(scatterChart, "Center");

    // A chart built while hidden is not refreshed yet.
    if (isShowing()) {
      refresh();
    }
  }

  public void init() {
    super.init();
    setupHeader();
    startUpdate();
  }

  public void setOutOfDate(boolean outOfDate) {
    // The chart is disabled while its data is out of date, so stale points cannot be picked.
    super.setOutOfDate(outOfDate);
    if (scatterChart != null) {
      scatterChart.setEnabled(!outOfDate);
    }
  }

  public void setTooltipOnOutliers() {
    ignoreOutliers.setToolTipText("<HTML> Throw out results in the top and bottom " + threshold + "% <br>" +
        " <i>Right click to cycle through 1%,5%,10%");
  }


  public void update() {
    if (DEBUG) {
      header.removeAll();
      setupHeader();
      if (isDebug()) {
        addDebug();
      }
    }
    createScatterChart(true);
  }

  /**
   * Both axes are built before populate, from column names that findColumn turns into source
   * indexes.
   */
  protected ScatterChartModel createChartModel(String x, String y) {
    final ScatterChartModel chartModel = new ScatterChartModel("scatter chart", vodel.getSource());
    chartModel.xAxis = getAxis(x);
    chartModel.yAxis = getAxis(y);
    String cname = vodel.scatterChartColor.getValue();
    int tickerCol = vodel.getSource().findColumn("Ticker");
    chartModel.populate(vodel.getSource().findColumn(x), vodel.getSource().findColumn(y), tickerCol, cname);

    return chartModel;
  }

  /**
   * provide some slop for the axes around the min/max points.
   */
  private Axis getAxis(String col) {
    double min, max;

    if (ignoreOutliers.isSelected()) {
      // Arrays.sort places NaN after every number, so scanning down from the end skips NaN cells;
      // an all-NaN column raises a UserException.
      double[] doubles = vodel.getSource().createDoubleColumn(col);
      Arrays.sort(doubles);
      int last = doubles.length - 1;
      double value = doubles[last];

      while (Double.isNaN(value)) {
        last--;
        if (last < 0) {
          throw new UserException("No usable points can be plotted.", true);
        }
        value = doubles[last];
      }

      // Integer percent cut, e.g. threshold 5 with 200 real values ignores 10 points at each end, so min
      // is doubles[10] and max doubles[last-10].
      int ignore = (threshold * (last + 1)) / 100;
      int a = ignore, b = last - ignore;
      min = doubles[a];
      max = doubles[b];
    } else {
      // Without trimming, the vodel's min/max range is used; a null range means too little data.
      Pair<Double, Double> pair = vodel.getRange(col);
      if (pair == null) {
        throw new UserException("Uh oh, we do not have enough data points to create a scatter chart.", true);
      }
      min = pair.getFirst();
      max = pair.getSecond();

      int a = 0, b = vodel.getTable().getRowCount() - 1;
    }
    // give some slop on the axes
    double delta = Math.abs(max - min);

    // 10% margin
    final double slop = (float) 0.10;
    double slopped = delta * slop;

    // check we are 0 or decidedly lower than the difference
    double minSlopped, maxSlopped;
    // A positive minimum smaller than the span pulls the axis just below zero. For example, min 2
    // and max 12 give delta 10 and slop 1, so the axis runs from -1 to 13.
    if (min > 0 && min < delta) {
      minSlopped = -slopped;
      maxSlopped = Math.ceil(max + slopped);
    } else {
      // Otherwise both ends are padded by 10%, and rounded outward when the span is over 1. For
      // example, min 50 and max 60 give 49 to 61.
      minSlopped = min - slopped;
      maxSlopped = max + slopped;
      if (delta > 1) {
        minSlopped = Math.floor(minSlopped);
        maxSlopped = Math.ceil(maxSlopped);
      }
    }

    // it's possible the min and max are the same. then widen by 1 on each side
    if (minSlopped == maxSlopped ) {
      minSlopped -= 1;
      maxSlopped += 1;
    }


    Axis axis = new Axis(minSlopped, maxSlopped);
    axis.setLabel("<HTML>" + view.emitHtmlLabel(col));
    // The cast assumes the axis keeps its default numeric tick calculator.
    DefaultNumericTickCalculator calc = (DefaultNumericTickCalculator) axis.getTickCalculator();
    calc.setNumberFormat(NumberUtil.UNIT_FORMAT);
    return axis;

  }


  private void setupHeader() {

    TickerMapVodel vodel = view.getVodel();

    // Outlier trimming starts checked only for sources with more than 10 rows.
    boolean big = vodel.getSource().getRowCount() > 10;
    ignoreOutliers = new JCheckBox("<HTML>Ignore <br>Outliers", big);
    setTooltipOnOutliers();
    ignoreOutliers.setBackground(ColorService.transparent);
    ignoreOutliers.setOpaque(false);
    ignoreOutliers.setForeground(Color.decode(ColorService.mapToolbarLabel));
    // Toggling the checkbox rebuilds quietly, with no error dialog.
    ignoreOutliers.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        createScatterChart(false);
      }
    });
    ignoreOutliers.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A right click cycles the threshold 1 → 5 → 10 → 1, then refreshes the tooltip and
        // rebuilds.
        if (SwingUtilities.isRightMouseButton(e)) {
          if (threshold == 1) {
            threshold = 5;
          } else if (threshold == 5) {
            threshold = 10;
          } else {
            threshold = 1;
          }
          setTooltipOnOutliers();
          createScatterChart(false);

        }
      }
    });

    // This constraint is copied for each cell so each button gets its own.
    CC cc = new CC().width("80px").growX().growY().growPrioX(0).gapAfter("5:10:20");

    header.add(new MapAxisButton(vodel.scatterChartX, this), CCUtil.copy(cc).cell(0, 0));
    header.add(new MapAxisButton(vodel.scatterChartY, this), CCUtil.copy(cc).cell(1, 0));
    header.add(new MapColorButton(vodel.scatterChartColor, this), CCUtil.copy(cc).cell(5, 0));
    header.add(sharedWrapper, new CC().growPrioX(1000).alignX("center").cell(2, 0).pushX());
    header.add(ignoreOutliers, new CC().spanY());
    header.add(new RegressionButton(vodel.scatterRegression, this), new CC().width("70px"));

    // If the icon cannot be loaded, the failure is only logged and the header has no transparency
    // button.
    try {
      ImageIcon transparentIcon = ImageUtil.getIcon("transparent.jpg", 20);
      final EyeButton transparencyButton = new EyeButton(transparentIcon,
          "<HTML>Adjust Transparency of dots <br> Will cycle between 0.1 to 1") {
        public void actionPerformed(ActionEvent e) {
          alphaIndex++;
          if (alphaIndex >= alphaChoices.length) {
            alphaIndex = 0;
          }
          ScatterChartSlave.this.update();
        }
      };
      header.add(transparencyButton, new CC().gapBefore("0:10:10").gapAfter("0:10:10"));
    } catch (Throwable e) {
      Log.warning(e);
    }

  }
}
