/*
 * A ticker popup for pick maps. It shows an info table for the ticker, or a delisted notice when
 * its score is NaN, plus tear-sheet tabs as of the scored and filtered dates when the map has
 * filter fields. Buttons offer brokerage entry and a graph. For a debugging account on a connected
 * simulated brokerage with a map date other than today, admin trade buttons preset the simulator's
 * next price and date to that date's close around the entry or exit dialog. addButtons reads
 * isNan, which only createPopupTable sets.
 */
package eye.swing.pick;

import eye.client.service.stock.EqClientAuthService;
import eye.page.stock.EyeRef;
import eye.page.stock.PickMapVodel;
import eye.service.integration.BrokerageService;
import eye.service.integration.SimBrokerageService;
import eye.service.stock.EyePosition;
import eye.service.stock.PositionService;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.treemap.TickerMapView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.DateUtil;
import eye.util.ObjectUtil;
import eye.util.swing.ImageUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class PickMapPopup extends TickerMapPopup {
  /**
   * True when the ticker's score is NaN; it stays false until createPopupTable runs.
   */
  boolean isNan;

  PickMapPopup(TickerMapView view) {
    super(view);
  }

  /**
   * The label reads "Buy/Short  More " for a held position and "Buy/Short " plus the symbol
   * otherwise.
   */
  public EyeButton createAdminBuyButton(boolean held, final Date date,
      final double close) {
    String adminBuy = "Buy/Short ";
    if (held) {
      adminBuy += " More ";
    } else {
      adminBuy += ticker.getSymbol();
    }
    EyeButton adminBuyButton = new EyeButton(adminBuy) {

      @Override
      public void actionPerformed(ActionEvent e) {
        // The overrides apply only around showing the entry dialog and are reset in finally,
        // whether display returns or throws.
        try {

          SimBrokerageService.get().overrideNextPrice = close;
          SimBrokerageService.get().overrideNextDate = date;
          new BrokerageEnter(PickMapPopup.this, ticker).display();

        } finally {
          SimBrokerageService.get().overrideNextPrice = Double.NaN;
          SimBrokerageService.get().overrideNextDate = null;
        }
      }
    };
    return adminBuyButton;
  }

  @Override
  public boolean run() {
    return true;
  }
  @Override
  protected void addButtons(MigPanel buttons) {
    // The admin section gets held as the opposite of offerBrokerageEnter, so when entry is not
    // offered the position counts as held and a sell button is added.
    if (offerBrokerageEnter()) {
      enterBrokerage(buttons, false);
    }
    if (!isNan) {
      createViewGraphButton(buttons);
    }
    adminBrokerage(buttons, !offerBrokerageEnter());
  }

  /**
   * Builds the heading and the tear sheet output for the "-score" or "-filter" suffix. If that
   * HTML contains "missing" anywhere, the tab shows a load warning above the same content.
   */
  protected void addTearSheetTab(JTabbedPane tabs, EyeRef tearSheet,
      String label, String filterOrScore, String heading, String color) {
    StringBuilder builder = new StringBuilder();
    builder.append("<HTML><body color=" + color + ">" + heading);
    emitTearSheet(builder, tearSheet, "-" + label);
    JLabel tearSheetResults = new JLabel(builder.toString());
    final String title = "<HTML><font color=" + color + "> when "
        + filterOrScore;
    if (builder.indexOf("missing") == -1) {
      addTab(title, tearSheetResults);
    } else {
      addTab(
          title,
          new JLabel(
              "<HTML><h4>This tear sheet did not not load correctly<br> Look below to see what is missing...<h4/>"
                  + builder

          ));
    }
  }

  /**
   * Three checks each return without adding anything: the account must be a debugging one, the
   * brokerage a connected SimBrokerageService, and the map's low date not today.
   */
  protected void adminBrokerage(MigPanel buttons, boolean held) {
    if (!EqClientAuthService.get().isDebuggingAccount()) {
      return;
    }
    BrokerageService brokerageService = BrokerageService.get();
    if (!(brokerageService instanceof SimBrokerageService)
        || !brokerageService.isConnected()) {
      return;
    }
    Date mapDate = ((PickMapVodel) view.getVodel()).range.low.getValue();
    if (DateUtil.isToday(mapDate)) {
      return;
    }
    // The trade price is the ticker's Close value from the page data as a double.
    final double close = (Double) getPage().tickers.getValue().require(
        "Close");
    String when = "on "
        + ObjectUtil.format(mapDate, " for ", "$" + close);
    EyePanel adminPanel = new EyePanel(new MigLayout(), "Admin Trade " + when);
    EyeButton adminBuyButton = createAdminBuyButton(held, mapDate, close);

    adminBuyButton.asRaised();
    adminBuyButton.setIcon(ImageUtil.getScaledIcon(
        brokerageService.getIcon(), 20, 20));
    adminPanel.add(adminBuyButton);
    buttons.add(adminPanel, new CC().dockSouth());
    // The sell button is added only for a held position.
    if (held) {
      final Date date = mapDate;
      EyeButton sell = new EyeButton("Sell/Cover") {

        @Override
        public void actionPerformed(ActionEvent e) {
          try  {

            SimBrokerageService.get().overrideNextPrice = close;
            SimBrokerageService.get().overrideNextDate = date;
            // The position is looked up at click time, inside the override window.
            EyePosition p = PositionService.get().getPosition(tickerId);
            new BrokerageExit(PickMapPopup.this, p).display();
          } finally {
            SimBrokerageService.get().overrideNextPrice = Double.NaN;
            SimBrokerageService.get().overrideNextDate = null;
          }
        }
      };
      sell.asRaised();
      adminPanel.add(sell);
    }
  }

  @Override
  protected JLabel createPopupTable() {
    PickMapView pickView = (PickMapView) view;

    final HashMap tickers = (HashMap) getPage().tickers.getValue();
    final double score = (Double) tickers.get("score");
    // A NaN score marks the ticker as delisted, which replaces the info table and makes addButtons
    // skip the graph button.
    isNan = Double.isNaN(score);
    JLabel table;
    if (isNan) {
      table = new JLabel("<HTML><hr/><h1> Delisted Stock");

    } else {
      // The table width is fixed at 450 px scaled by Sizes, so the HTML wraps within it.
      StringBuilder builder = new StringBuilder("<HTML> <body width="
          + Sizes.scale(450) + "px>");
      pickView.createInfoTable(tickers, builder);
      table = new JLabel(builder.toString());
      table.setHorizontalTextPosition(JLabel.CENTER);
      table.setHorizontalAlignment(JLabel.CENTER);
      table.setVerticalAlignment(JLabel.TOP);
    }
    BevelBorder bevel = new BevelBorder(BevelBorder.LOWERED, Color.white,
        Color.decode("#dddddd"));
    // A lowered bevel with extra top padding of 15 px and 5 px on the other sides.
    CompoundBorder cb = new CompoundBorder(bevel, new EmptyBorder(15, 5, 5, 5));

    table.setBorder(cb);
    return table;
  }

  @Override
  protected void doCreateTabs(JTabbedPane tabs) {
    PickMapView pickView = (PickMapView) view;
    // With no filter fields, the parent's tabs are used unchanged.
    if (pickView.filteredBy.size() == 0) {
      super.doCreateTabs(tabs);
      return;
    }
    EyeRef tearSheet = getPage().tearSheet.getValue();
    // An empty tear sheet gives only a details tab holding the info table.
    if (tearSheet.isEmpty()) {
      addTab("details", createPopupTable());

      return;
    } else {
      // Otherwise the info table moves to "more..." and is followed by the scored and filtered
      // tear-sheet tabs.
      addTab("more...", createPopupTable());
      String searchedOnHeader = Styles.Fonts.s5("As of the date returned ("
          + pickView.formatScoredBy() + ")");
      addTearSheetTab(tabs, tearSheet, "score", "scored", searchedOnHeader,
          ColorService.scoredOnColor);
      searchedOnHeader = Styles.Fonts.s5("As of the date filtered ("
          + pickView.formatFilteredBy() + ")");
      addTearSheetTab(tabs, tearSheet, "filter", "filtered", searchedOnHeader,
          ColorService.filteredOnColor);
      // The page's stored tab index must be -1 or less than the tab count, or JTabbedPane throws.
      tabs.setSelectedIndex(getPage().popupTabIndex);

    }

  }

}
