/*
 * Adapts the ticker treemap to backtest positions, where each leaf is a position with start and
 * end dates, trade types and, on a portfolio page, a share count and an end type. As columns are
 * configured, setUpField captures the date and trade-type fields. createTreeMap then records the
 * portfolio column indexes and installs the shared label renderer. Tooltips, info tables and
 * popups read those fields for each node. A position is pending when either trade type contains
 * "pending", which adds an estimate note or prefix.
 */
package eye.swing.treemap;

import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.range.CategoryRange;
import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapSettings;

import eye.page.folio.PortfolioPage;
import eye.page.stock.BackMapVodel;
import eye.page.stock.FilterPage;
import eye.page.stock.NavService;
import eye.page.stock.StockPickPage;
import eye.page.stock.WatchPickPage;
import eye.swing.ColorService;
import eye.swing.Styles;
import eye.swing.common.table.RowFilterTable;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;
import eye.util.EyeMap;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.vodel.common.graph.TimeChartVodel;
import eye.vodel.page.Env;

import java.awt.Color;
import java.util.Date;

public class BackMapView extends TickerMapView<BackMapVodel> {
  //external
  public TreeMapField startDateCol, endDateCol, endTradeType, startTradeType;
  /**
   * Column indexes into raw table rows, looked up only on portfolio pages in createTreeMap;
   * emitTooltipTitle reads rows by a leaf's row id.
   */
  public int numSharesCol;
  public int endTypeCol;
  private boolean isPortfolio;

  @Override
  public void clear() {
    super.clear();
    // The label renderer is a shared singleton, so the view is detached from it here to stop it
    // reading a cleared map.
    PortfolioLabelRenderer.get().setView(null);
  }

  @Override
  public void createInfoTable(AbstractTreeMapNode node, boolean isFolder, StringBuilder sb) {
    sb.append(" ");
    double value;
    boolean isLeaf = true;
    // A folder shows the aggregate score of its subtree, and a leaf shows its date range and its
    // own score as a percentage.
    if (isFolder) {
      sb.append("<b>Average return is " + getColoredScore(getAggregateValue(node, super.score)));
    }
    else {
      value = ((Number) score.getValue(node)).doubleValue();
      Long start = (Long) startDateCol.getValue(node);
      Long end = (Long) endDateCol.getValue(node);
      sb.append(DateUtil.format(start, end));
      sb.append(": <b>" + ObjectUtil.format(value));
      sb.append("%</b>");
    }
    emitPlotTable(node, isFolder, sb, isLeaf);
  }

   @Override
  public void createInfoTable(Object nodeObject, StringBuilder sb) {
    // The unboxing casts need the score as a Double and the dates as Longs in the node object, or
    // they throw.
    double value = (Double) getValue(nodeObject, score);
    long startDate = (Long) getValue(nodeObject, startDateCol);
    long endDate = (Long) getValue(nodeObject, endDateCol);
    sb.append(DateUtil.format(startDate, endDate));
    sb.append("<b>: " + getColoredScore(value));
    // The benchmark return covers the same start-to-end interval as the position and comes from
    // the backtest chart on the current page, which must be a FilterPage.
    TimeChartVodel chart = ((FilterPage) Env.getPage()).backtest.chart;
    double benchmarkReturn = chart.getSource().getRangeFor(chart.getBenchmarkIndex(),
       new Date(startDate), new Date(endDate));
    emitPlotTable(nodeObject, sb, chart.getBenchmarkColumn(), getColoredScore(benchmarkReturn));
    if (isPending(nodeObject)) {
      sb.append("<br>*Results are estimates only, will be updated once the data is available");
    }
  }

  @Override
  public String getMarketCapText() {
    return "Market Cap when bought";
  }

  public Object[] getRowById(int i) {
    return getSource().getTable().getRowById(i);
  }

  public void gotoPick() {
    FilterPage tab = (FilterPage) Env.getPage();
    StockPickPage page;

    // On a portfolio the pick page opens on the position's own date window; otherwise a watch pick
    // page copies the current watchlist and trading model.
    if (tab instanceof PortfolioPage) {
      page = new StockPickPage();
      EyeMap node = (EyeMap) vodel.getValue();
      long startTime = (Long) getValue(node, startDateCol);
      long endTime = (Long) getValue(node, endDateCol);
      page.initEndDate = new Date(endTime);
      page.initStartDate = new Date(startTime);
    }
    else {
      page = new WatchPickPage();
      ((WatchPickPage) page).setTicker(vodel.getSelectedTickerId());
      ((WatchPickPage) page).watchlist.copyFrom(tab);
      ((WatchPickPage) page).tradingModel.copyFrom(tab.getTradingModel());
    }
    page.setTicker(vodel.getSelectedTickerId());
    NavService.get().goForward(page);
  }

  @Override
  protected ResultPopup createPopup() {
    return new BackMapPopup(this) {
      @Override
      public boolean run() {
        return false;
      }
    };
  }

  protected void createSlaves() {
    pieOverview = new BackPieChartSlave(this, getLabelPrefix() + " Breakdown");
    slaveTable = createTableSlave();
    barSlave = new BarChartSlave(this) {
      @Override
      public String getReturnLabel() {
        return "Position Returns";
      }

      // Left empty so this bar chart gets no benchmark bar.
      protected void addBenchmarkBar(DefaultChartModel model, CategoryRange<String> catRange) {
      }
    };
    slaveScatter = new ScatterChartSlave(this) {
      @Override
      public String getReturnLabel() {
        return "Position Returns";
      }
    };
  }

  protected void createTreeMap(EyeTableModel vodelModel) {
    assert(getSource().getTable() instanceof RowFilterTable);
    super.createTreeMap(vodelModel);
    // isPortfolio is fixed when the map is built and decides the tooltip titles; it assumes the
    // "Shares" and "End_Type" columns exist.
    isPortfolio = Env.getPage() instanceof PortfolioPage;
    if (isPortfolio) {
      numSharesCol = vodelModel.findColumn("Shares");
      endTypeCol = vodelModel.findColumn("End_Type");
      PortfolioLabelRenderer.get().setView(this);
      treeMap.getView().setLabelRenderer(PortfolioLabelRenderer.get());
    }
  }

  protected String emitTooltipTitle(AbstractTreeMapNode node) {
    if (!isPortfolio) {
      return super.emitTooltipTitle(node);
    }
    else {
      String type = null;
      Color color = null;
      if (node instanceof TickerLeaf) {
        TickerLeaf leaf = (TickerLeaf) node;
        Object[] row = getSource().getTable().getRowById(leaf.rowId);
        String endType = (String) row[endTypeCol];
        double shares = (Double) row[numSharesCol];
        // A negative share count is a short, and any end type other than "still holding" is
        // closed; for example, -100 shares with an end type of "sold" gives "Covered".
        boolean shorted = shares < 0;
        boolean closed = !"still holding".equals(endType);
        if (closed && shorted) {
          type = "Covered";
          color = PortfolioLabelRenderer.SHORTED_CLOSED;
        }
        else if (shorted) {
          type = "Shorting";
          color = PortfolioLabelRenderer.SHORTED;
        }
        else if (closed) {
          type = "Closed";
          color = PortfolioLabelRenderer.LONG_CLOSED;
        }
        else {
          type = "Holding ";
          color = PortfolioLabelRenderer.LONG;
        }
        if (isPending(node)) {
          type = "Estimated " + type;
        }
      }
      if (type != null) {
        return Styles.Fonts.s6(type, ColorService.getHTML(color)) + " " +
               super.emitTooltipTitle(node);
      }
      else {
        return super.emitTooltipTitle(node);
      }
    }
  }

  @Override
   protected String getLabelPrefix() {
    return "Positions ";
  }

  //not applicable
   protected void maybeShowResults() {}

  protected void setUpField(TreeMapSettings settings, String colName, TreeMapField tf) {
    // The name is interned so the later == checks against string literals match by identity; the
    // first two checks use equals.
    String intern = colName.intern();
    if (intern.equals("Start_Date")) {
      startDateCol = tf;
      allDataFields.add(startDateCol);
    }
    else if (intern.equals("End_Date")) {
      endDateCol = tf;
      allDataFields.add(endDateCol);
    }
    else if (intern == "Trading_Days") {
      plotFields.add(tf);
      allDataFields.add(tf);
    }
    else if (intern == "Start_Trade_Type") {
      startTradeType = tf;
    }
    else if (intern == "End_Trade_Type") {
      endTradeType = tf;
    }
    else {
      // Any other column passes its interned name on to the base class.
      super.setUpField(settings, intern, tf);
    }
  }

  protected void stealWidgets() {
    super.stealWidgets();
    // After the widgets are taken over, the data is reloaded only when the vodel reports that a
    // time adjustment is needed.
    if (vodel.checkForTimeAdjust()) {
      vodel.updateData();
    }
  }

  private boolean isPending(Object nodeObject) {
    String startTrade = (String) getValue(nodeObject, startTradeType);
    String endTrade = (String) getValue(nodeObject, endTradeType);
    return StringUtil.safeContains(startTrade, "pending") ||
        StringUtil.safeContains(endTrade, "pending");
  }
}
