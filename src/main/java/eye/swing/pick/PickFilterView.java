/*
 * A Swing view for pick-filter pages that extends the generic filter view with refresh, backtest,
 * save and publish toolbar buttons. It also adds a results menu with backtest and poll entries,
 * and north docks for trading rules and the editor around the parent's render. When the as-of date
 * changes, the map's date range is set first and the account data service is then asked to update
 * in a background worker. Publishing builds a watchlist page that refers to the saved screener and
 * navigates to it.
 */
package eye.swing.pick;

import eye.client.service.stock.ClientPositionService;
import eye.client.yaml.HasAccountDataService;
import eye.page.stock.EyeRef;
import eye.page.stock.FilterSummaryVodel;
import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.page.stock.PickFilterSummaryVodel;
import eye.page.stock.PickMapVodel;
import eye.page.stock.WatchlistPage;
import eye.service.ServiceEnv;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.ServerWorker;
import eye.swing.menu.EqMenuBar;
import eye.swing.menu.EyeMenuItem;
import eye.swing.stock.ResultsMenu;
import eye.swing.strack.EyeToolBar;
import eye.transfer.EyeType;
import eye.util.swing.ImageUtil;
import eye.vodel.backtest.ClientBacktestService;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Future;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class PickFilterView<P extends PickFilterPage> extends FilterView<P> {

  /**
   * Created in doRenderBeforeData and cleared in doNullifyFields.
   */
  public EyeDock editorDock;


  @Override
  public void customizeToolBar(EyeToolBar toolBar) {
    toolBar.split();
    toolBar.add(createRefreshButton());
    toolBar.add(createBacktestButton());
    toolBar.add(createSaveButton());
    toolBar.add(createPublishButton());
  }

  @Override
  public void updateAsOf(final Date asOfDate) {
    Calendar then = Calendar.getInstance();
    then.setTime(asOfDate);
    then.add(Calendar.MONTH, 3);
    Calendar now = Calendar.getInstance();
    if (then.after(now)) {
      then = now;
    }
    ((PickMapVodel) tickers.vodel).range.high.setValue(then.getTime(), false);
    ((PickMapVodel) tickers.vodel).range.low.setValue(asOfDate, false);
    // The update runs in the worker's background step; the cast requires the environment's data
    // service to implement HasAccountDataService.
    doWaitingForServer(new ServerWorker() {
      @Override
      protected void doInBackground() {

        ((HasAccountDataService) Env.getDataService()).update(realWorker, "past", null);
      }
    });
  }

  @Override
  protected void createBacktestMenuItem(EqMenuBar menubar) {

    // The results menu holds two entries: Backtest, bound to control B, which asks this view's
    // backtest to update, and a poll entry that triggers the backtest service's timer with a
    // callback that reports the check.
    resultMenu = new ResultsMenu(this, EyeType.pickFilter) {
      @Override
      protected void customize() {
        new EyeMenuItem("Backtest", "control B", this) {
          @Override
          public void actionPerformed(ActionEvent action) {
            PickFilterView.this.backtest.backtestUpdate();
          }

        };
        new EyeMenuItem("Poll for Backtest Results", this) {
          @Override
          public void actionPerformed(ActionEvent action) {
            ClientBacktestService.get().triggerTimer(() -> {
              ServiceEnv.report("Checked for new backtest results");
            });
          }

        };

      }
    };
    menubar.add(resultMenu);
  }

  protected Component createPublishButton() {
    EyeButton publishButton = new EyeButton() {
      @Override
      public void actionPerformed(ActionEvent e) {
        PickFilterPage page = (PickFilterPage) PickFilterView.this.vodel;
        // A new or unsaved-change screener is refused with a message, so a published watchlist
        // only ever refers to a stored, unchanged screener.
        if (page.isNewRecord() || page.isDirty()) {
          Env.report("You must save your screener before you can use it in a watchlist");
          return;
        }
        // The page's constructor does all the work, including navigation, so the instance is not
        // kept.
        new PublishedWatchlistPage((PickFilterPage) PickFilterView.this.vodel);
      }
    };

    ImageIcon saveIcon = ImageUtil.getScaledIcon("lib/images/watchlist.png",
        20, 20);
    publishButton.setToolTipText("<HTML>Publish as Watchlist"
        + "<br><i> Creates a new watchlist based on this screener");

    publishButton.setIcon(saveIcon);
    publishButton.setBorder(null);
    return publishButton;
  }

  @Override
  protected void doNullifyFields() {
    super.doNullifyFields();
    editorDock = null;
  }

  @Override
  protected void doRenderBeforeData() {
    tradingDock = eye.swing.S.docker.north("Trading Rules", "tradingModel.png");
    super.doRenderBeforeData();
    editorDock = eye.swing.S.docker.north("Editor", "pickFilter.png");
  }

  @Override
  protected void doRenderWithData() {
    super.doRenderWithData();
    // Trading rules are rendered after the parent has rendered its data.
    renderTradingRules("Trading Rules", "<HTML>Apply Trading Rules");
  }

  @Override
  protected void waitingFor() {
    super.waitingFor();

    ClientPositionService.get();
  }

  /**
   * A watchlist whose filter input is a reference to the published screener; its constructor names
   * it and navigates to it.
   */
  public static final class PublishedWatchlistPage extends WatchlistPage {

    PublishedWatchlistPage(final PickFilterPage vodel) {

      final EyeRef ref = new EyeRef(vodel);
      // The intended name is "Follow " plus the screener's trimmed label. If a watchlist of that
      // name already exists the user is asked; answering anything but Yes returns before
      // navigation, so no page is shown, while Yes switches to a blank label.
      String intendedLabel = "Follow " + vodel.getSimpleLabel().trim();
      if (NavService.get().getMyNode(intendedLabel,
          EyeType.watchlist) != null) {
        int cont = JOptionPane.showConfirmDialog(eye.swing.S.root,
            "<HTML>You already have a watchlist <b>" + intendedLabel
                + "</b>. Are you sure you want to create another?",
            "Already Exists", JOptionPane.YES_NO_OPTION);
        if (cont != JOptionPane.YES_OPTION) {
          return;
        }
        intendedLabel = getBlankLabel();
      }
      setLabel(intendedLabel);
      // Deferred to the page's onCreate hook. It adds the screener reference to the inputs and
      // builds a description headed with the screener's name.
      onCreate = new Runnable() {
        @Override
        public void run() {
          inFilters.addValue(ref);
          inFilters.updateLastFired();
          String description = "<h1> Watchlist based on "
              + vodel.getSimpleLabel() + "</h1>";
          // The screener's own description is appended unless it contains the quick-start overview
          // text.
          if (!((PickFilterSummaryVodel) vodel.summary).description.getValue().contains("StockScreenerQuickStartOverview")){
            description +=((PickFilterSummaryVodel) vodel.summary).description.getValue();
          }
          ((FilterSummaryVodel) summary).description.setValue(description, true);
        }
      };
      NavService.get().goForward(this);
    }

    @Override
    public void doFirstUpdate(Future future) {
      HasAccountDataService.get().save(future);
      NavService.get().needsUpdate = true;
      NavService.get().update();

    }

    @Override
    public PageVodel newInstance() {
      return new WatchlistPage();
    }

  }

}
