/*
 * Each enum constant is built with a client class and, for some, a second string; only the class
 * is stored. getType finds the constant whose name equals the given EyeType's name and returns
 * that class, so the two enums are linked by name alone.
 */
package eye.client;

import eye.page.museum.vis.VisualsPage;
import eye.page.stock.AccountPage;
import eye.page.stock.HoldingPage;
import eye.page.stock.PickFilterPage;
import eye.page.stock.StockPickPage;
import eye.page.stock.TradingModelPage;
import eye.page.stock.WatchlistPage;
import eye.prop.Prop;
import eye.transfer.EyeType;
import eye.vodel.school.CoursePage;
import eye.vodel.school.HomeworkFilterPage;
import eye.vodel.sim.SimOrderPage;
import eye.vodel.term.Operator;

/**
 * Maps each EyeType name to the Java class that represents it on the client.
 */
public enum  EyeTypeLinker {
  /**
   * Constant names must match EyeType names exactly, case included; macro stores a null class, and
   * Float, Price and Coded all map to Double.
   */
  Boolean(Boolean.class), Float(Double.class), Price(Double.class), String(
      String.class), Integer(Integer.class), Long(Long.class), Date(
      java.util.Date.class), Percent(Float.class), DateTime(
      java.util.Date.class), DateOnly(java.util.Date.class), Op(
      Operator.class), Prop(Prop.class), pickFilter(PickFilterPage.class,"Stock Screener" ), tradingModel(
      TradingModelPage.class, "Trading Model"), watchlist(WatchlistPage.class, "Watchlist"), stockPick(
      StockPickPage.class, "Trading Model"), macro(null, "Formula"), account(
      AccountPage.class), visuals(VisualsPage.class, "Visuals Test"), StringList(
          String[].class), DateList(java.util.Date[].class), watchPick(
      WatchlistPage.class, "Trading Model"), holding(
      HoldingPage.class, "home"), note(String.class), Coded(Double.class), course(
      CoursePage.class, "Course"), homework(
      HomeworkFilterPage.class), simOrder(SimOrderPage.class);

  /**
   * valueOf throws IllegalArgumentException when no constant has this name, and a null eyeType
   * throws NullPointerException.
   */
  public static Class<?> getType(EyeType eyeType) {
    return valueOf(eyeType.name()).clazz;
  }

  private  Class clazz;


  private EyeTypeLinker(Class clazz) {
    this.clazz = clazz;
  }

  private EyeTypeLinker(Class clazz, String navParam) {
    this.clazz = clazz;
  }
}
