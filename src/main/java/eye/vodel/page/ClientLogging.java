/*
 * Configures client-side java.util.logging on the shared eye logger: a rotating file handler under
 * the logs folder of EyeConstants.getEqDir, plus a handler that posts warnings and errors to the
 * server. On the first run, setupForClient creates the directory, a readme and the logger through
 * commonSetup. Later runs close and drop the existing file handlers so that a new FileHandler
 * rotates the files. clearClientLogs nulls Log.loggingDir, eye and clientFileHandler and reruns
 * setup. RemoteHandler filters records, then hands each send to a single-thread executor.
 */
package eye.vodel.page;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import eye.EyeConstants;
import eye.client.connection.ClientConnectionService;
import eye.page.stock.NavService;
import eye.service.ConnectionService;
import eye.transfer.EyeRecord;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.UserException;
import eye.util.UtilException;
import eye.util.logging.Log;
import eye.util.logging.LogConfig;
import eye.util.logging.StandardFormatter;
import eye.util.swing.SwingUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Feed the logger with the standard configuration.
 */
public class ClientLogging extends LogConfig {
	

	/**
	 * clear all the logs
	 */
	public static void clearClientLogs() {
		// The handler is closed before the directory is cleared so its open log file is released.
		// Nulling loggingDir and eye then forces setupForClient down its full first-time branch.
		if (clientFileHandler != null)
			clientFileHandler.close();
		FileUtil.clear(Log.loggingDir);
		Log.loggingDir = null;
		eye = null;
		clientFileHandler = null;
		setupForClient();
		Log.warning("#######Reset Logs#########");
	}

	/**
	 * A single worker thread, so remote posts go out one at a time in submission order and never
	 * block the thread that logged.
	 */
	private static Executor remoteLog = Executors.newFixedThreadPool(1);

	public static class ClientFormatter extends Formatter {
																
		/**
		 * One Date per formatter, reset with setTime for each record instead of allocating a new
		 * one.
		 */
		private final Date current = new Date();

		@Override
		public String format(final LogRecord record) {
			StringBuilder ret = new StringBuilder();
		
			ret.append("\n");
			record.getMillis();
			current.setTime(record.getMillis());
			ret.append(format.format(current));
			ret.append(" ");
			ret.append(record.getLevel());
			ret.append(" ");
			ret.append(record.getLoggerName());
			ret.append("\n");
			// A record with a null message gets only its header line, plus the stack trace when it
			// has a thrown exception.
			if (record.getMessage() != null) {
				ret.append(record.getMessage());
				ret.append("\n");
			}

			if (record.getThrown() != null) {
				ret.append(ExceptionUtil.toStringWithStackTrace(record
						.getThrown()));
			}

			return ret.toString();
		}

	}

	/** 
	 * setup client logging to rotate, store local logs, and remote logs
	 */
	public synchronized static void setupForClient() {
		// The cache is rebuilt on every setup, so earlier duplicate suppression is forgotten. It
		// holds at most 10 messages, and each expires 4 minutes after it is written.
		REMOTE_MESSAGES = CacheBuilder.newBuilder().maximumSize(10).expireAfterWrite(4,TimeUnit.MINUTES).build();
		
		// if running the app server, then make sure to print logs to console
		if (ClientConnectionService.PLAY_URL!=null && (ClientConnectionService.PLAY_URL.contains("localhost"))) {
			// The null check comes first, so a missing PLAY_URL counts as remote and console
			// printing is switched off.
			PRINT_LOG_TO_CONSOLE=true;
		} else {
			PRINT_LOG_TO_CONSOLE=false;
		}
		try {
			final String eyePrefix = "equities-lab";
			String logDir = EyeConstants.getEqDir() + "/logs/";
			
			// lets get the parent eye directory. Make certain is is NOT hidden
			File eyeDir =FileUtil.ensureDir(EyeConstants.getEqDir());
			// Unhiding the folder also resets the handler, loggingDir and eye, so everything below
			// is rebuilt from scratch.
			if (FileUtil.isWindows() && eyeDir.isHidden()) {
				SwingUtil.emergencyStartupReport("Your "+eyeDir.getCanonicalPath()+" directory is hidden. We will attempt to fix it now...");
				FileUtil.ensureNotHidden(eyeDir);
				if (clientFileHandler!=null) {
					clientFileHandler.close();	
					clientFileHandler=null;
				}
				Log.loggingDir=null;
				eye = null;
			}
			
			if (eye == null) {
				if (Log.loggingDir == null) {
					Log.loggingDir = new File(logDir);
					FileUtil.ensureDir(Log.loggingDir);
				}
				eye = commonSetup(new StandardFormatter());

				try {
					FileUtil.saveFile(Log.loggingDir.getAbsoluteFile()+"/readme.txt", 
							"Logs rotate from 0 to 19, most recent logs are always 0. We rotate the log everytime the page is reloaded or restored");
				} catch (Throwable t) {
					System.out.print(ExceptionUtil
							.toStringWithStackTrace(t));
					SwingUtil
							.emergencyStartupReport("Your "+Log.loggingDir.getParentFile().getCanonicalPath()
									+ " directory cannot be written to. Try renaming it and running Equities Lab again.");
					System.exit(-1);
				}
			} else { // we have set eye already. Simply remove and recoonfigure
						// the current file handlers to rotate after a page
						// change or crash
				for (Handler hand : eye.getHandlers()) {
					// Each FileHandler on eye is flushed, closed and removed, and
					// clientFileHandler is nulled, so a fresh handler is created below and the old
					// files shift one generation.
					if (hand instanceof FileHandler) {
						((FileHandler) hand).flush();
						((FileHandler) hand).close();
						eye.removeHandler(hand);
						clientFileHandler = null;
					}
				}
			}
			// Generation 0 with unique number 0 is the file this run writes when no other process
			// holds it.
			loggingFileName = logDir + eyePrefix + ".0.0.log";
			if (clientFileHandler == null) {
				// clean out logs older than 3 days. FileHandler only rotates by count.
				File[] files = new File(logDir).listFiles();
				// listFiles returns null when the path is not a directory or cannot be read.
				if (files==null)
					throw new UtilException(logDir+" is not a directory and/or we could not access it. We need to access this directory.");
				for (File f : files) {
					// Only files with the log prefix are checked, so readme.txt and other files
					// are never deleted here.
					if (f.getName().startsWith(eyePrefix)) { 
						Date lastModified = new Date(f.lastModified());
						boolean olderThank3Days=DateUtil.isDaysOlder(lastModified, 3);
						if (olderThank3Days) {
							f.delete();
						}
					}
				}

				// The %g and %u in the pattern are the generation and unique number. Each file is
				// capped at 1,000,000 bytes, and generations run 0 to 19. Opening without append
				// rotates existing files, so .0.0 becomes .1.0 and so on.
				clientFileHandler = new FileHandler(logDir
					+ eyePrefix + ".%g.%u.log", 1000000,
					20);
			}
			clientFileHandler.setFormatter(new StandardFormatter());
			eye.addHandler(clientFileHandler);
			createRemoteLogger();

			
			LogConfig.configure();
			
		} catch (SecurityException e) {
			throw ExceptionUtil.wrap(e);
		} catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	/**
	 * Each call attaches another RemoteHandler to eye.
	 */
	protected static void createRemoteLogger() {
		RemoteHandler remoteHandler = new RemoteHandler();
		eye.addHandler(remoteHandler);
	}
	
	/** prevent sending the exact same message too many times */
	private static Cache<Object, Object> REMOTE_MESSAGES;


	/**
	 * close and flush do nothing because nothing is buffered here; each send runs on the remoteLog
	 * executor.
	 */
	private final static class RemoteHandler extends Handler {

		@Override
		public void close() throws SecurityException {
		}

		@Override
		public void flush() {
		}

		@Override
		public void publish(final LogRecord record) {
			if (NavService.IGNORE_BACKTEST_DATA)
				return;
			
			// INFO (800) is below WARNING (900) and is dropped; WARNING and SEVERE (1000) pass on.
			if (record.getLevel().intValue() <Level.WARNING.intValue()) {
				return; 
			}
			if (record.getMessage()!=null) {
				// Duplicates are keyed by message text. A record with a null message skips this
				// check and is never cached.
				if (REMOTE_MESSAGES.getIfPresent(record.getMessage())!=null) {
					Log.info("Supressing remote message:"+ record.getMessage()+ " due to duplication");
					return;
				}
				REMOTE_MESSAGES.put(record.getMessage(), record.getMessage());
			}
			if (record.getThrown()!=null) {
				StackTraceElement[] stackTrace = record.getThrown().getStackTrace();
				for (StackTraceElement s: stackTrace) {
					String className = s.getClassName();
					// This is a substring match on each frame's class name. A failure raised
					// inside the send below has the ClientLogging handler in its trace, which
					// stops it from being posted again.
					if (className.contains("ConnectionService") || className.contains("DataService") || className.contains("ClientLogging")) {
						Log.info("Supressing remote message of "+ record.getMessage()+ " due to stacktrace");
						return;
					}
				}
			}
			// The record is captured and the message is built on the executor thread, after
			// publish has returned.
			remoteLog.execute(() -> {
				try {

					EyeRecord er = new EyeRecord();
					StringBuilder msg=new StringBuilder();
					if (record.getMessage()!=null) {
						// When the message equals the exception's own message it is left out. For
						// example, "timeout" thrown with message "timeout" yields only the
						// stack-trace text.
						if (record.getThrown()==null || !(record.getMessage().equals(record.getThrown().getMessage()))) {
							msg.append(record.getMessage());
							msg.append("\n");
						}
					}
					if (record.getThrown()!=null) {
						// A UserException contributes the record message instead of a stack trace.
						if (record.getThrown() instanceof UserException) {
							msg.append(record.getMessage());
						} else {
							msg.append(ExceptionUtil.toStringWithStackTrace(record.getThrown()));
						}
					}

					// The server receives two fields, the built text under clientError and the
					// level name, such as SEVERE, under errorLevel.
					er.set("clientError", msg.toString());
					er.set("errorLevel", record.getLevel().getName());
					ConnectionService.get().put("AccountControl/remoteLog", er,
							null);
				} catch (Throwable t) {
					Log.severe("While trying to add a remote log", t); // this
																		// will
																		// not
																		// count
																		// to the
																		// remote
																		// logging
				}
			});
		}
	}

	/**
	 * Shared by setupForClient and clearClientLogs. A null value means the next setup creates a
	 * new FileHandler, which rotates the files.
	 */
	private static FileHandler clientFileHandler;
}
