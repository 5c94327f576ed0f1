/*
 * Helpers for batch jobs. addArgs parses a command line into one target while accepting the
 * options of the current job's other objects. populateBacktest puts the extractor's record on the
 * current page, then on an EyeWorker optionally waits while the client is slow, fetches the
 * backtest as of thruDate, saves its source, stores the elapsed time on it and validates it. When
 * done, the record fills the page's backtest view and is passed to the after callback inside a
 * LazyAction. Errors from the worker go to the job's handleException with the extractor.
 */
package eye.client.batch;

import com.google.common.base.Stopwatch;

import eye.client.service.ClientStatusService;
import eye.page.stock.EditorDataService;
import eye.page.stock.EyeRef;
import eye.page.stock.FilterPage;
import eye.swing.EyeWorker;
import eye.swing.LazyAction;
import eye.swing.stock.BacktestView;
import eye.transfer.EyeRecord;
import eye.util.FileUtil;
import eye.util.UserException;
import eye.util.charactoristic.Lambda;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.spi.OptionHandler;

public class BatchUtil {

  /**
   * An empty argument list or a null target does nothing. The target takes its own options; those
   * of the running job's other objects (the run, the job, its collector and extractor) are read
   * past, so one command line sets each. A parse error, such as an option none of them has, becomes
   * a UserException naming the arguments and the target class.
   */
  public static void addArgs(Object job, String... args) {
    if(args == null || args.length == 0){
      return;
    }
    if(job == null ){
      return;
    }
    CmdLineParser parser = new CmdLineParser(job);
    ClientJob run = ClientJob.instance;
    // With no ClientJob.instance only the target's own options are known; a fresh BatchRun is
    // built just for its option declarations.
    for (Object other : run == null ? new Object[0] : new Object[] { new BatchRun(), run, run.createCollector(), run.createExtractor() }) {
      for (OptionHandler h : other == null ? new ArrayList<OptionHandler>() : new CmdLineParser(other).getOptions()) {
        // Options are compared by their toString, so a name the target already declares keeps the
        // target's handler; each added handler still writes into the object it came from.
        if (parser.getOptions().stream().noneMatch(o -> o.option.toString().equals(h.option.toString()))) {
          parser.getOptions().add(h);
        }
      }
    }
    try {
      parser.parseArgument(args);
    } catch (CmdLineException e) {
      throw new UserException("While adding "+Arrays.toString(args)+" to "+job.getClass(), e);
    }
  }

  public static void populateBacktest( final Extractor extractor, Date thruDate, final Date date1, final ClientJob job, final File savePath, final Lambda<EyeRecord> after) {
    // The current page must be a FilterPage, otherwise this cast throws ClassCastException.
    final FilterPage page = (FilterPage)Env.getPage();
    final EyeRef ref = extractor.ref;
    // The record is set on the calling thread before the worker starts.
    page.setRecord(ref);
    
    new EyeWorker() {
      
      private EyeRecord backtestRec;
      protected void doInBackground() {
        if(job.suspendIfSlow){
          Log.info("Checking to see if we need to suspend");
          // A failure while checking is logged and the backtest goes on.
          try {
             ClientStatusService.get().suspendThreadIfSlow(null);
          } catch (Throwable e) {
             Log.severe(e);
          }
        }
        EditorDataService dataService = (EditorDataService)Env.getDataService();
        Stopwatch watch = Stopwatch.createStarted();
        // A null or non-positive record id throws; the worker hands this to handleThrowable and so
        // to job.handleException.
        if (ref.recordId == null || ref.recordId <=0){
          throw new IllegalStateException("Cannot currently backtest node without record id");
        }
         Log.config("Start backtest for " + ref, "capture");
        backtestRec = dataService.getBacktestAsOf(ref.recordId, thruDate);
        Log.config("Finished backtest for " + ref, "capture");
        // A null savePath skips saving the backtest source.
        if (savePath != null) {
          FileUtil.save(savePath, backtestRec.source);
        }
        long elapsed = watch.elapsed(TimeUnit.MILLISECONDS);
        Log.info("Retrieved Batch Backtest backtest_millis="+elapsed+" " + ref.toHandle(), "capture");
        // The time covers the fetch and the save, e.g. 1500 when both took 1.5 seconds.
        backtestRec.set("backtest_millis", elapsed);
        page.backtest.validate(backtestRec);
      }

      // Runs after doInBackground; the after callback is not called directly but from the run
      // method of a LazyAction.
      protected void done() {
        ((BacktestView) page.backtest.getWidget())
            .populateBacktest(backtestRec);
        new LazyAction() {
          public void run() {
            after.apply(backtestRec);          
          }          
        };
        
      }
      // Passing the extractor lets the job tell which extraction failed.
      protected void handleThrowable(Throwable e) {
        job.handleException(extractor, e);
      }
    }.execute();
  }

}
