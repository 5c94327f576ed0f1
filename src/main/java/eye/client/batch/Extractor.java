package eye.client.batch;

import eye.page.stock.BacktestVodel;
import eye.page.stock.EyeRef;
import eye.page.stock.PickFilterPage;
import eye.swing.stock.BacktestView;
import eye.transfer.EyeRecord;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

/** Extracts data for one reference once its backtest has been loaded.
 * 
 *
 */
public abstract class Extractor {

	static {
		CmdLineParser.registerHandler(Date.class, DateOptionHandler.class);
	}



	
	@Option(name="-start", usage="date to begin back test")
	public Date start = DateUtil.addMonths(-24);

	@Option(name="-end", usage="date to end backtest")
	public Date end;
	protected EyeRef ref;
	public String path;
	
	protected ClientJob job;
	
	protected PickFilterPage page;
	protected BacktestView backtestView;
	protected EyeRecord backtestRecord;
	public MutableBoolean hadError = new MutableBoolean(false);
	protected EyeRecord summary;
	
	
	/** hook for subclasses; does nothing by default.
	 * 
	 */
	public synchronized void appendToSummary(EyeRecord r) {
	}
	
	
	public EyeRecord ensureSummary() {
		if (summary==null) {
			createSummary();
		}
		return summary;
	}
	
	/**
	 * The extraction directory is emptied before loading, so any earlier results for this
	 * reference are discarded. Errors are passed to the job, which decides whether to continue.
	 */
	public final void extract(EyeRef ref, ClientJob job) {
		try {
			setupConstants(ref, job);
			FileUtil.ensureEmptyDir(path);
			loadData();
			
		} catch (Throwable e) {
			hadError.setTrue();
			job.handleException(this, e);
		}
			
	}
	
	
	
	/** saves the summary as summary.yyml in the extraction directory
	 */
	public void writeSummary() {
		assert path!=null;

		FileUtil.save(new File(path+"summary.yyml"), this.summary.toYaml());
	}
	
	

	/**
	 * Requires page, ref and path to be set by setupConstants; calling it before extract fails.
	 */
	protected void createSummary() {
		summary = new EyeRecord();
		summary.setId(ref.getRecordId());
		summary.set("account",page.getOwnerAccount());
		summary.set("label",ref.getLabel());
		summary.set("entries", new ArrayList<ArrayList>());
		summary.set("as_of",new Date());
		
		summary.set("start",start);
		summary.set("end",end);
		summary.set("name",new File(path).getName()); // name of the extraction directory
		if (backtestRecord!=null) {
			summary.set("backtest_millis",backtestRecord.get("backtest_millis"));
		}
		if (hadError.isTrue()) {
			summary.set("error",true);
		}
	}
	
	/** called once the backtest has been loaded. You may now do more loadings;
	 * once all successive loads are done, please call finishExtract() at which time the
	 * summary will be written and the job moves on to the next reference
	 * 
	 */
	protected abstract void doExtract();

	/**
	 * Must be called exactly once per reference: it writes the summary and advances the job to the
	 * next one.
	 */
	protected void finishExtract() {
		writeSummary();
		Log.config("Finished"+path, "capture");
		job.extractNext();

	}
	protected void loadData() {
		// The callback replaces start and end with the data range actually loaded, then builds the
		// summary so it reflects those dates.
		BatchUtil.populateBacktest(this, start, end, job, new File(path+"backtest.yyml"), record-> {
		    backtestRecord = record;
    		end = new Date(((BacktestVodel) backtestView.vodel).chart.getSource().getLastDataDate().longValue());
   		  start = new Date(((BacktestVodel) backtestView.vodel).chart.getSource().getFirstDataDate().longValue());
    		createSummary(); // now that start and end are captured
   		  doExtract(); 
   		  return true;
		});
		
	}

	private void setupConstants(EyeRef ref, ClientJob job) {
		this.ref = ref;
		this.job = job;
		page = (PickFilterPage) Env.getPage();
		backtestView = (BacktestView) page.backtest.getWidget();
		try {
			// The canonical path always ends with a separator so file names can be appended
			// directly.
			path = new File(job.getPathForExtraction(ref)).getCanonicalPath()+File.separator;
		} catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}

	}


	

	
	

}
