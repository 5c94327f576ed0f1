/*
 * Client-side poller for server-run backtests. addTask posts a request and restarts a Swing timer
 * at zero delay. On each tick the timer builds a PageWorker whose background step fetches the
 * server's backtest table and compares it with the previous snapshot in currentTable. Ready
 * results prompt the user, errors are reported, and the timer either slows down while tasks wait
 * or stops. init must run before triggerTimer or doClose, because it creates the timer.
 * requestLaunch loads a stored result and opens it as a BackFilterPage or reloads the current page
 * with it.
 */
package eye.vodel.backtest;

import eye.EyeConstants;
import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.service.ServiceEnv;
import eye.service.stock.BacktestService;
import eye.swing.EyeWorker;
import eye.swing.PageWorker;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.HttpConnectionService;
import eye.util.NumberUtil;
import eye.util.StopWatch;
import eye.util.collection.MapUtil;
import eye.util.logging.Log;
import eye.vodel.page.Env;
import eye.vodel.service.RenderingService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.Timer;

/**
* back test service for the client side.
*/
public class ClientBacktestService extends BacktestService {
  /**
   * Upper bound in milliseconds for the polling interval once it has been grown; the starting
   * interval below is five times larger.
   */
  private static final int MAX_DELAY = 60000;
  private static final int INITIAL_DELAY = 300000;

  private Timer timer;
  /**
   * Last fetched snapshot of the backtest table, the baseline that the next check compares
   * against.
   */
  private EyeTable currentTable;
  /**
   * One-shot callback run on the event thread after the next check finishes, then cleared.
   */
  private Runnable afterCheckingForBacktest;
  public ClientBacktestService() {
    globalService = true;
  }
  public static ClientBacktestService get() {
    return ServiceEnv.get().requireService(ClientBacktestService.class);
  }

  /**
   * If there is no baseline yet, the table is fetched before the request is posted, so the new
   * task shows up as a change on the next check.
   */
  public void addTask(final EyeRecord backtestRequest) {
    runLazy("save", new Runnable() {
      public void run() {
        if (currentTable == null)
          currentTable = getTable();
        StopWatch watch = new StopWatch("add-task", false);
        watch.report("start");
        assert Env.getConnectionService().isReady();
        watch.report("connection ready");
        Env.getConnectionService().put("BackgroundControl/addTask", backtestRequest, null);
        if (currentTable == null)
          currentTable = getTable();
        watch.report("finished connection");
        triggerTimer(null);
      }
    });

  }



  /**
   * Replaces the baseline with a fresh table and compares the two; with no earlier baseline the
   * comparison reports a fatal assert and does nothing.
   */
  public void checkForChanges() {
    EyeTable previousTable = currentTable;
    currentTable = getTable();
    checkForChanges(previousTable, currentTable);
  }

  /**
   * Also resets the baseline, so rows already shown in the list count as seen.
   */
  public final EyeTable getTableForBacktestList() {
    currentTable = getTable();
    return currentTable;
  }

  public void removeTask(String task) {
    HashMap map = MapUtil.create("task", task);
    Env.getConnectionService().get("BackgroundControl/removeTask", map);

  }

  /**
   * The response is fetched in the background, and the page is chosen in done on the event thread.
   * If the current page has no record, the backtest page gets the label and is navigated to. If
   * the current page is the same record as the response, it is reloaded with the backtest page
   * after it agrees to be left. Otherwise the backtest page is navigated to without a label.
   */
  public void requestLaunch(final String label) {
    new EyeWorker() {
      private EyeRecord response;


      @Override
      protected void doInBackground() {
        HashMap map = MapUtil.create("label", label);
        response   = Env.getConnectionService().get("BackgroundControl/loadResponse" , map);
      }

      @Override
      protected void done() {
        final BackFilterPage  backtestPage = new BackFilterPage ();
        backtestPage.recordData = response;
        Long recordId = Env.getPage().getRecordId();
        if (recordId == null) {
          backtestPage.setLabel(label);
          NavService.get().goForward(backtestPage );
        } else if (recordId.equals(response.getId()) )
            {
          // trying to edit the same screen.
          final PickFilterPage page = (PickFilterPage) Env.getPage();
          page.canLeavePage(new Runnable() {
            public void run() {
              page.reload(backtestPage);
            }
          });
        }  else {
          NavService.get().goForward(backtestPage );
        }
      }
    }.execute();
  }


  /**
   * Only the last callback passed in is kept; setting the initial delay to zero makes the restart
   * fire at once.
   */
  public void triggerTimer(Runnable afterCheckingForBacktest) {
    this.afterCheckingForBacktest = afterCheckingForBacktest;
    timer.setInitialDelay(0);
    timer.restart();
  }

  /**
   * The timer is stopped even when the superclass close throws.
   */
  @Override
  protected void doClose() {
    try {
      super.doClose();
    } finally {
      timer.stop();
    }
  }

  @Override
  protected void init() {
    timer = new Timer(INITIAL_DELAY, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Log.info("Checking for backtest results");
        // A tick that arrives after the service is closed stops the timer and skips the check.
        if (closed) {
          Log.warning("Timer should already be off, stopping it now");
          timer.stop();
          return;
        }
        new PageWorker() {

          @Override
          protected void doInBackground() {
            checkForChanges();

          }

          @Override
          protected void done() {
            if (afterCheckingForBacktest != null)
              try {
              afterCheckingForBacktest.run();
            } finally {
              // Cleared in finally so a callback that throws is not run again on the next tick.
              afterCheckingForBacktest = null;
            }
          }
        };
      }
    });
    timer.start();
  }


  private void checkForChanges(EyeTable previousTable, EyeTable currentTable) {
    Log.info("Checking for backtest results. Time between checks is " +
        NumberUtil.formatNumber(timer.getDelay() / 1000) + " seconds");

    if (previousTable == null) {
      Log.fatalInAssert("In check for changes, previous table should not be null");
      return;
    }
    if (currentTable == null) {
      Log.fatalInAssert("In check for changes, current table should not be null");
      return;
    }

    // Used as a map from label to row, where element 0 of a row is the status name and element 1
    // the label.
    HashMap newColumns = currentTable.createRowMap(1);
    // drop rows whose previous status was already available
    for (int i = 0; i < previousTable.size(); i++) {
      String label = (String) previousTable.getValueAt(i, 1);
      Status value = Status.getValue(previousTable, i);
      // A row that was waiting last time and is ready now stays in the map, so each result is
      // offered once; labels new to the current table also stay.
      if (value.isAvailable())
        newColumns.remove(label);
    }
    boolean stillWaiting = false;

    // report the remaining rows that have changed state
    for (Object[] row : (Collection<Object[]>) newColumns.values()) {
      Status value = Status.valueOf((String) row[0]);
      if (value == Status.ready) {
        if (RenderingService.get().ask(row[1] + " backtest  is ready. Load it?"))
          requestLaunch( (String) row[1]);
      } else if (value == Status.error) {
        RenderingService.get().report("<HTML>Backtest <b>" + row[1] + " </b> had an error <br>" + getError(this.currentTable, (String) row[1]));
      } else if (value == Status.waiting)
        stillWaiting = true;

    }
    if (stillWaiting) {
      // adjust for new tasks
      int newDelay = (int) Math.min(timer.getDelay() * 1.5, MAX_DELAY);
      if (timer.getDelay() != newDelay)
        Log.info("Setting backtest timer delay to " + newDelay);
      timer.setDelay(newDelay);
    } else {
      // With nothing waiting, polling stops until addTask or triggerTimer restarts it.
      timer.stop();
    }
  }


  /**
   * Synchronized so fetches of the table never overlap. If the response holds no table, an admin
   * report is sent and the table from createBacktestTable is returned instead.
   */
  private synchronized EyeTable getTable() {
    Env.getConnectionService().ready();

    Log.config("Begin Fetching table", "server.backtest");
    long timeStamp = System.currentTimeMillis();
    EyeRecord response = Env.getConnectionService().get("BackgroundControl/loadBacktestTable",
        HttpConnectionService.createParams("timeStamp", timeStamp));
    EyeTable table = (EyeTable) response.get(EyeConstants.BACKTEST_TABLE_NAME);

    Log.config("Finish Fetching table", "server.backtest");
    if (table == null) {
      ServiceEnv.adminReport("I have no idea how the backtest table has disapeared. \n Record source is "
          + response.source + " time stamp is " + timeStamp);
      return createBacktestTable();

    }
    return table;
  }

}
