/*
 * Command-line entry point for batch jobs. main reads -type first, creates the job for it, and
 * only then parses the full command line into the run and sets the server URL. With -help it
 * prints the option lists of the job, its collector and its extractor and stops; otherwise it
 * gives the job its arguments, sets up file logging under a folder named after the job, optionally
 * mirrors logs to standard output, and runs the job. Any throwable, including an unknown type, is
 * logged as fatal after logging is reset.
 */
package eye.client.batch;

import eye.client.batch.capture.CaptureClientJob;
import eye.client.batch.loadtest.LoadTestClientJob;
import eye.client.connection.ClientConnectionService;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.collection.ArrayUtil;
import eye.util.logging.ConsoleFormatter;
import eye.util.logging.Log;
import eye.util.logging.LogConfig;
import eye.util.logging.StandardFormatter;

import java.io.File;
import java.util.Arrays;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

public class BatchRun {
  private static CmdLineParser parser;
  @Option(name = "-playUrl", usage = "play url")
  private String playUrl = "http://localhost:9080/";
  @Option(name = "-type", usage = "specify batch type. If omitted is capture")
  private String type = "mock";
  @Option(name = "-help", usage = "specify batch type")
  private boolean help;
  @Option(name = "-logToConsole", usage = "logs to the console")
  protected boolean logToConsole = true;
  
  public static void main(String... args) throws CmdLineException {
    try {
      System.out.println("Batch Run with:"+ArrayUtil.toString(args, " + "));
      BatchRun run = new BatchRun();
      // the type decides the job: one command line then sets the options of the run, the job, its collector and extractor
      int type = Arrays.asList(args).indexOf("-type");
      // For "-type capture -help", indexOf gives 0 and args[1] is "capture"; if -type is the last
      // argument the default "mock" is kept.
      run.type = type >= 0 && type + 1 < args.length ? args[type + 1] : run.type;
      ClientJob job;
      switch (run.type){
        case "capture": job = new CaptureClientJob(); break;
        case "mock": job = new MockClientJob(); break;
        case "loadTest": job = new LoadTestClientJob(); break;
        default: 
          // The thrown exception is caught below and logged as fatal.
          throw ExceptionUtil.throwUnsupported(run.type);
      }
      BatchUtil.addArgs(run, args);
      ClientConnectionService.PLAY_URL = run.playUrl;
      
      if(run.help){
        System.out.println("----job options for "+job.getType()+"-----");
        parser = new CmdLineParser(job);
        parser.printUsage(System.out);
        
        System.out.println("----collector options -----");
        parser = new CmdLineParser(job.createCollector());
        parser.printUsage(System.out);
        
        System.out.println("----extractor options -----");
        parser = new CmdLineParser(job.createExtractor());
        parser.printUsage(System.out);
        return;
      }
      
      job.setBatchArgs(args);
      
      // A job still without a name after setBatchArgs takes its type as name, e.g. "loadTest".
      if(job.name == null){
        job.name = run.type;
      }
      // Console output from the standard setup is turned off; console lines then come only from
      // the handler added below.
      LogConfig.PRINT_LOG_TO_CONSOLE =false;
      String formatParam = " job=" + job.name         
            + " started=" + DateUtil.BATCH_FORMAT.format(job.started) ;
      // A job named capture logs to ./logs/batch/capture.
      String DIR ="./logs/batch/" + job.name;
      LogConfig.standardSetup(DIR, new StandardFormatter(formatParam));
      Log.info("Batch Run Starting job " + job.name+" logs are in "+new File(DIR).getCanonicalPath());
      if (run.logToConsole) {
        // StreamHandler buffers its output, so publish flushes after each record to make lines
        // appear at once.
        StreamHandler handler = new StreamHandler( System.out, new ConsoleFormatter(formatParam)){
          @Override
          public synchronized void publish(LogRecord record) {
             super.publish(record);
             this.flush();
          }
           
        };        
        LogConfig.addHandler(handler);
      }
      job.setBatchArgs(args);
      job.run();
    } catch (Throwable e) {
      // Logging is rebuilt with console output on, so the fatal error is still shown if the job's
      // own log setup failed.
      LogConfig.PRINT_LOG_TO_CONSOLE = true;
      LogConfig.standardSetup("./logs/batch");
      Log.fatal(e);
    }
  }

}
