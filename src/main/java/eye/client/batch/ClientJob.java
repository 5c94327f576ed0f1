/*
 * Drives a batch run over a queue of references. setup fills defaults and builds the collector,
 * and run opens the batch page, which leads to collectAndExtract. There the collector fills its
 * queue and extractNext hands each reference in turn to a fresh extractor. The work is chained
 * rather than looped: the extractor's finishExtract calls extractNext again, and so does
 * handleException after a failure, until errorLimit errors have been counted. When the queue is
 * empty, done writes summary.tsv from every summary.yyml under dir and, outside the UI, exits with
 * 1 if any error was handled, else 0.
 */
package eye.client.batch;

import eye.EyeConstants;
import eye.page.stock.EyeRef;
import eye.page.stock.LoginPage;
import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.service.ServiceEnv;
import eye.swing.LazyAction;
import eye.swing.common.graph.EyeChart;
import eye.swing.common.graph.TimeChartView;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.MemoryUtil;
import eye.util.ObjectUtil;
import eye.util.TypedObject;
import eye.util.UserException;
import eye.util.collection.ArrayUtil;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.OptionHandlerRegistry;

/** Base class for batch jobs: a collector gathers references and an extractor
 * processes each of them in turn.
 */
public abstract class ClientJob extends TypedObject {

	
	/**
	 * Each handled error is counted, and once the count reaches this limit the run stops; with 20,
	 * the twentieth error aborts, exiting with code 10 outside the UI.
	 */
	@Option(name="-errorLimit", usage="errors until exit.")
	public int errorLimit=20;
	
	@Option(name="-dir", usage="directory to use")
	public String dir;
	
	
	@Option(name="-onlyList", usage="use to simply list matching filters")
	public boolean onlyList;

	/**
	 * At -1, cacheFrom keeps its given value; at zero or more, setup replaces cacheFrom with that
	 * many days before now, so 3 means three days ago.
	 */
	@Option(name="-cacheDays", usage="Regenerate backtests older then this number of days")
	public int cacheDays=-1;
	
	/**
	 * isCached skips a reference whose backtest.yyml is newer than this date and that has no
	 * error.txt.
	 */
	@Option(name="-cacheFrom", usage="Regenerate backtests older the given date")
	public Date cacheFrom = DateUtil.addDays(new Date(), -5); // defaults to five days ago

	
	@Option(name="-account", usage="account to target")
	public String account=null;
	
	@Option(name="-onlySummarize", usage="Only construct summary table")
	public boolean onlySummarize;
	
	
	@Option(name="-clear", usage="Clear all data")
	public boolean clear;
	
	/**
	 * When left null, setup fills it from getType() and uses it as the last directory of the
	 * default dir.
	 */
	@Option(name="-name", usage="name used for this job. Defaults to the job name. Also changes root directory")
	protected String name;
	
	
	@Option(name="-started", usage="When this job was started. ")
	protected Date started = new Date();
	
	
	
	@Option(name="-reportMemory", usage="Report the memory between each run")
	protected boolean reportMemory;
	public boolean suspendIfSlow=true;
	
	
	/**
	 * Counts calls to handleException and is compared with errorLimit to decide whether to
	 * continue.
	 */
	private int errorCount;
 	
	/**
	 * Set by any handled error; done uses it to choose exit code 1 over 0.
	 */
	private boolean hadError;
	/**
	 * Reassigned by every constructor call, so it refers to the latest job created.
	 */
	public static ClientJob instance;
	/** set this argument if you are calling into Clientjob from the UI.
	 * 
	 */
	public static boolean CALLED_FROM_UI;
	static {
		// Lets args4j fill Date options such as -started and -cacheFrom through DateOptionHandler.
		OptionHandlerRegistry.getRegistry().registerHandler(Date.class, DateOptionHandler.class);
	}
	
	/**
	 * Kept so the same arguments can be applied to each collector and extractor, which are created
	 * fresh.
	 */
	private String[] batchArgs;
	protected Collector collector;
	private Extractor extractor;

	
	public abstract Collector createCollector();

	public abstract Extractor createExtractor();

	public ClientJob() {
		instance = this;
	}
	
	/**
	 * Runs one extraction for the page open in the UI. It queues a reference to that page and
	 * starts the backtest at the chart range's low date.
	 */
	public void debug() {
	  setup();
	  CALLED_FROM_UI = true;
	  EyeChart.lazyThreshold = -1;
	  PickFilterPage page = (PickFilterPage) Env.getPage();
	  EyeRef ref = new EyeRef(page); 
	  Date lastDate = page.backtest.chart.range.low.getValue();
	  // setBatchArgs also applies -start to this job, and extractNext later applies the same
	  // arguments to the new extractor.
	  setBatchArgs("-start "+DateUtil.serverFormat.format(lastDate));
    collector.add(ref);
    extractNext();   
	}
	
	

	public final void extractNext() {
 		if (collector.size()==0) {
 	 	  done();
 	 		Log.info("Done with batch run", "capture");
 			return;
 		}
 		// Takes the head of the queue, so references are processed in the order they were
 		// collected.
 		EyeRef ref = collector.remove(0);
 		

 		Log.config("Extract  " + ref, "capture");
 		if (reportMemory) {
 		  info("==========Start "+ref.toHandle()+MemoryUtil.memoryReport("\n"), "capture");
 		}

 		try {
 			// A new extractor per reference keeps state such as path, summary and hadError from
 			// carrying over.
 			extractor = createExtractor();
 			if (batchArgs!=null) {
 				BatchUtil.addArgs(extractor, getBatchArgs());
 			}
 			if (onlyList) {
 				Log.info("Collected "+ref);
 				// Nothing is extracted here; each listed reference adds one recursive call.
 				extractNext();
 			} else {
 				// The next reference is started by the extractor's finishExtract or, on failure,
 				// by handleException, not by this method.
 				extractor.extract(ref, this);
 			}
		} catch (Throwable e) {
			// The extractor may still be null if createExtractor threw, or have no reference (a
			// list only), in which case handleException saves no error file and goes on.
			handleException(extractor, e);
		} 
	}

	public String[] getBatchArgs() {
		return batchArgs;
	}
	
	@Override
	public String getDefaultType() {
	  return super.getDefaultType().toLowerCase();
	}
	
	/**
	 * Saves the stack trace as error.txt in the reference's extraction directory. Expected
	 * UserExceptions are logged at info level, all others at warning. The error message then goes
	 * into the extractor's summary. A failure in this reporting is passed to ServiceEnv.report and
	 * then swallowed, so the counting and continuing below still happen.
	 */
	public void handleException(Extractor extractor, Throwable e) {
		hadError = true;
		EyeRef ref = extractor == null ? null : extractor.ref;

		try {
			String prefix = getPathForExtraction(ref);
			File file = new File(prefix + "error.txt");
			FileUtil.save(file, ExceptionUtil.toStringWithStackTrace(e));
			if (CALLED_FROM_UI) {
				if (e instanceof UserException) {
					ServiceEnv.report("While processing " + ref + ": "
							+ e.getMessage());
				} else {
					ServiceEnv.report(e);
				}
			}
			String msg = "\n Saved in " + file.getCanonicalPath();
			if (e instanceof UserException && ((UserException) e).expected) {
				Log.info("While processing " + ref + ":" + e.getMessage() + msg);
			} else {
				Log.warning("Error while processing " + ref + msg, e);
			}
			extractor.hadError.setTrue();
			extractor.ensureSummary().set("error", ExceptionUtil.getMessage(e));
			extractor.writeSummary();
		} catch (Throwable e1) {
			try {
				ServiceEnv.report(e1);
			} catch (Throwable e2) {
			} // suppress next exception
	  } 
		errorCount++;
		if (errorCount < errorLimit) {
			extractNext();
		} else {
			Log.warning("Reached error maximum, aborting", e);
			if (!CALLED_FROM_UI) {
				// Exit code 10 marks an abort for too many errors; in the UI the run simply stops
				// without calling done.
				System.exit(10);
			}
		}
	}

	public boolean isHadError() {
		return hadError;
	}

	/**
	 * After setup it can wipe dir, then either only rebuilds summary.tsv from existing results or
	 * opens the batch page and, with a mock UI, continues with doAfterPageLoad.
	 */
	public void run() {
		setup();
		
		if (clear) {
			FileUtil.ensureEmptyDir(dir);
			Log.info("Cleared all data from " + dir);
		}
		String s;
		if (getBatchArgs()!=null) {
		  s = ArrayUtil.toString(batchArgs, " ");
		} else {
		  s= "none"; 
		}
		assert s!=null;

		if (onlySummarize) {

			writeSummaryTable();
		} else {
			BatchPickFilterPage page = createPage();
			page.run();
			// a refused login (unknown user, unpaid account) leaves the Login page, which no one fills in here
			if (Env.getPage() instanceof LoginPage) {
				Log.severe(((LoginPage) Env.getPage()).loginException.getMessage());
				// Exit code 2 marks a refused login.
				System.exit(2);
			}
			if (page.useMockUI) {
				doAfterPageLoad();
			}
		}
	}

	/** Splits a command line into arguments; double quotes group words into one argument.
	 * 
	 * @param command
	 */
	public final void setBatchArgs(String command) {
		command = command.trim();
		ArrayList<String> list = new ArrayList<String>();
		// A match is either a token not starting with a quote, running to the next whitespace, or
		// a quoted run up to the next quote, with the quotes then stripped. For example, -name "my
		// run" -dir x gives -name, my run, -dir, x.
		Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(command);
		while (m.find())
		    list.add(m.group(1).replace("\"", ""));
		String[] args = list.toArray(new String[0]);
		setBatchArgs(args);

	}

	public void setBatchArgs(String[] args) {
		this.batchArgs = args;
		// The arguments take effect on this job's own options at once, not only when the collector
		// or extractor is made.
		BatchUtil.addArgs(this, batchArgs);
	}

	/** writes out a separate summary of all results found in directory
	 * 
	 */
	public void writeSummaryTable() {
		// Rebuilds summary.tsv from scratch, one row per direct subdirectory of dir that holds a
		// summary.yyml. It relies on dir ending in a separator, which setup ensures.
		FileUtil.delete(dir+"summary.tsv", true);
		FileUtil.ensureDir(dir);

		EyeTable result = createSummaryTable();

		for (File f: FileUtil.getDirs(dir)) {
			File summary = new File(f.getAbsolutePath()+"/summary.yyml");
			if (summary.exists()) {
				EyeRecord r = EyeRecord.load(summary);
				ArrayList args = emitSummaryRow(r);
				result.addRow(args);
			}
		}
		File output = new File(dir+"summary.tsv");
		FileUtil.save(output, result.ensureRawData());
		Log.info("Wrote Summary to "+FileUtil.toString(output));
	}






	/**
	 * The collector may call back into this job, through isCached and account, while it gathers;
	 * extraction starts only after the whole queue is built and logged.
	 */
	protected void collectAndExtract() {
		NavService.get().ready();
		Log.info("Ready to start capturing");
		
		collector.gatherCandidates(this);
		Log.info("Processing size:"+collector.size()+"\n----------\n"+collector.toString()+"\n----------\n");
		

		extractNext();
	}






	/**
	 * The arguments are formatted only when config logging for capture is on.
	 */
	protected void config(Object... o) {
		if (Log.isConfig("capture")) {
		  Log.config(  ObjectUtil.format(o), "capture");
		}
	}



	protected BatchPickFilterPage createPage() {
		return new BatchPickFilterPage(account);
	}



	protected EyeTable createSummaryTable() {
		EyeTable result = new EyeTable();
		// Column order must match the order in which emitSummaryRow adds values.
		result.addColumns("label:String, account:String, name:String, millis:Float,"+
			   "as_of:Date, start:Date, end:Date, error:String");
		return result;
	}

	protected void doAfterPageLoad() {


		// Loads the Large Cap screener's backtest for the last month before collecting, and
		// collecting begins only in its callback; with onlyList this first backtest is skipped.
		EyeRef ref = NavService.get().getLoadNode("Large Cap", EyeType.pickFilter).createRef();
		Extractor extractor = createExtractor();
		extractor.ref = ref;
		if (onlyList) {
			collectAndExtract();
		} else {
			BatchUtil.populateBacktest(extractor, DateUtil.addMonths(-1), null, this, null, rec-> {
				collectAndExtract();
				return true;
			});
		}
	}






	/**
	 * In the UI the process keeps running, and a LazyAction with argument 30 turns off
	 * TimeChartView's capture setting. Otherwise the JVM exits with 1 if any error was handled,
	 * else 0.
	 */
	protected void done() {
  	Log.info("Finished extracting data, writing summary now");
		writeSummaryTable();
		Log.warning("Finished");
	  
		if (CALLED_FROM_UI) {
      new LazyAction(30) {
			  @Override
			  public void run() {
          TimeChartView.CONFIGURE_FOR_CAPTURE = false;
			  }
      };
		} else {
			if (isHadError()) {
				System.exit(1);
			} else {
				System.exit(0);
			}
		}
	}






	/**
	 * label and account must be present, while the other fields may be null.
	 */
	protected ArrayList emitSummaryRow(EyeRecord r) {
		ArrayList args = new ArrayList();
		
		
		args.add(r.require("label"));
		args.add(r.require("account"));
		args.add(r.get("name"));
		args.add(r.get("backtest_millis"));
		args.add(r.get("as_of"));
		args.add(r.get("start"));
		args.add(r.get("end"));

		String err = (String)r.get("error");
		if (err!=null) {
			// The error is cut at its first tab or newline so it stays in one TSV cell; for
			// example, "Timeout\n at x" becomes "Timeout...", and a missing error becomes an empty
			// string.
			int i = StringUtils.indexOfAny(err, new char[] {'\t','\n'});
			if (i!=-1) {
				err = err.substring(0,i)+"...";
			}
		} else {
			err="";
		}
		args.add(err);
		return args;
	}

	/** directory under {@link #dir} used for the given reference, named by its id or else its record name
	 * 
	 * @param ref
	 * @return
	 */
	protected String getPathForExtraction(EyeRef ref) {
			long id = ref.getRecordId();
			String result;
			// Only a positive id counts; for example, id 42 gives dir plus "42/". With no usable
			// id and no record name, an IllegalStateException is thrown.
			if (id>0) {
				result = dir+id+"/";
			} else {
				if (ref.recordName==null)
					throw new IllegalStateException("We do not know what file prefix to use with "+ref);
				result = dir+ref.recordName+"/";
			}
			return result;
	}

	@Override
	protected String getTypeSuffix() {
		return "ClientJob";
	}

	protected void info(Object... o) {
		if (Log.isInfo("capture")) {
		  Log.info(  ObjectUtil.format(o), "capture");
		}
	}
	
  /** true if this record's backtest was generated after cacheFrom and no error was saved for it.
   * 
   * @param ref
   * @return
   */
  protected boolean isCached(EyeRef ref) {
    File f = new File(getPathForExtraction(ref)+"backtest.yyml");
    File error = new File(getPathForExtraction(ref)+"error.txt");
     
    // A missing backtest.yyml has a lastModified of 0, the epoch, so the reference counts as not
    // cached unless cacheFrom lies before that.
    Date genDate = new Date(f.lastModified());
    if (genDate.after(cacheFrom) && !error.exists()) {
      String s = "Skipping " + ref.toHandle() + " because it was generated after " + DateUtil.format(cacheFrom);
      Log.config(s, "capture");
      return true;
    }
    return false;
  }



	
	/**
	 * Must run before collecting or extracting, because it fills name and dir and creates the
	 * collector that extractNext reads.
	 */
	protected void setup() {
    if (name==null) {
      name = getType();
    } 
    if (dir==null) {
      dir = EyeConstants.getEqDir()+"/batch/"+name+"/";
    }
    if (cacheDays>=0) {
      cacheFrom = DateUtil.addDays(-1*cacheDays);
    }

    // Each call makes a new collector, so calling setup again drops any references already queued.
    collector = createCollector();
    BatchUtil.addArgs(collector, getBatchArgs());
    // The collector's arguments set this job's options again, so a given dir gets its slash after them.
    if (!dir.endsWith("/") && !dir.endsWith(File.separator)) {
      dir = dir+"/";
    }
    Log.info("Starting "+getType()+" clear:"+clear+" cache from:"+ObjectUtil.format(cacheFrom));		
	}

	
	

}
