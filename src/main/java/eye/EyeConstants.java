/*
 * Holds the program's shared constants (date formats, version, property keys, brokerage names,
 * membership status codes) and builds the per-user data directory and the paths under it. The
 * static block at the end runs init once the field initializers have run, filling the start dates
 * and VERSION_NUM from VERSION. The data directory is computed on the first getEqDir call and
 * cached in EQ_DIR, so later changes to the user.home property are not seen. Capture and report
 * paths are both built from that cached directory.
 */
package eye;

import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.util.StringUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EyeConstants {
  public static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
  /**
   * Lowercase m and s are minute and second in SimpleDateFormat, so month 03, day 05 at 10:07:09
   * formats as 03-05-7-9.
   */
  public static DateFormat fileDateExt = new SimpleDateFormat("MM-dd-m-s");
  public static String GLOBAL = "Global";
  public static String VERSION = "5.16";

  public static class Brokerage {
    public static final String SIMULATOR = "Simulator";
    public static final String ALLY = "Ally Invest";
  }

  private static String EQ_DIR;
  public static Date firstDate;
  public static Date FIRST_PUBLIC_DATE;
  public static double VERSION_NUM;

  public static String SORT_BY = "customGroup";
  public static String SORT_BY_MAX = "customGroupMax";
  public static String SORT_BY_LIST = "customGroupList";
  public static String CUSTOM_SIZE = "customSize";
  public static String CUSTOM_GROUP_SECTOR = "Sector";
  public static String UNUSED = "default";
  public static String CUSTOM_SIZE_EQUALS = "equal";

  public static final String REF_REBALANCE = "ref-rebalance";
  public static final String REF_GAIN = "ref-stop_gain";
  public static final String REF_STOP = "ref-stop_loss";

  public static final String TRADING_COST = "trading-cost";
  public static final String TRADING_MODEL = "tradingModel";
  public static final String MAX_HOLDINGS = "max-holdings";

  public static final String BACKTEST_DATE_KEY = "date-started";
  public static final String BACKTEST_EMAIL = "ui-backtest-email";
  public static final String TIMEOUT_MESSAGE = "Your query is now being run in the background. Try back in 10 minutes to see if it is finished.";
  public static final String WARNING_MESSAGE = "user-warning-message";

  public static final String DEFAULT_OUTLAWED = "defaultOutlawed";
  public static String BACKTEST_TABLE_NAME = "backtest-table";
 
  /**
   * Codes are plain ints, each distinct, with 3 left unused; they are not declared in numeric
   * order.
   */
  public static class Membership {
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_CANCELED = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_ERROR = 7;
    public static final int STATUS_PENDING_ACTIVATION = 6;
    public static final int STATUS_PENDING_CANCELLATION = 9;
    public static final int STATUS_EXPIRED = 8;
    public static final int STATUS_OVERDUE = 5;

  }

  public static Path getCapturePath() {
    // On a non-Mac system with home /home/a this gives /home/a/.stockbench/batch/capture.
    return Paths.get(getEqDir() + "/batch/capture");
  }

  public static String getEqDir() {
    // A null or empty user.home falls back to the working directory, giving ./.stockbench off a
    // Mac.
    if (EQ_DIR == null) {
      String home = System.getProperty("user.home");
      if (StringUtil.isEmpty(home)) {
        home = ".";
      }
      if (FileUtil.isMac()) {
        EQ_DIR = home + "/Library/Containers/stockbench.example.Stockbench/Data/Library/Application Support/Stockbench";
      } else {
        EQ_DIR = home + "/.stockbench";
      }
    }
    return EQ_DIR;
  }

  public static String getMsg(String message, Object... args) {
    // Follows String.format, so a specifier that does not match its argument throws an
    // IllegalFormatException.
    return String.format(message, args);
  }

  public static String getPublicEqDir() {
    String home = System.getProperty("user.home");
    // Unlike getEqDir this is not cached and, off a Mac, ends with a slash.
    if (FileUtil.isMac()) {
      return getEqDir();
    }
    return home + "/Stockbench/";
  }

  public static Path getReportPath() {
    return Paths.get(getEqDir() + "/report");
  }

  public static void init() {
    // Year, month and day are set on the calendar getPureCal returns; its other fields are kept.
    Calendar cal = DateUtil.getPureCal();
    cal.set(Calendar.YEAR, 1973);
    cal.set(Calendar.MONTH, Calendar.JANUARY);
    cal.set(Calendar.DATE, 2);
    firstDate = cal.getTime();
    FIRST_PUBLIC_DATE = DateUtil.parseUserDate("1-4-1995");
    // A VERSION that is not a number makes this throw NumberFormatException while the class loads.
    VERSION_NUM = Double.parseDouble(VERSION);
  }

  public static boolean isEmily() {
    // Matches "robin" anywhere in the data directory path, in any case.
    return StringUtil.containsIgnoreCase(getEqDir(), "robin");
  }

  static {
    // This block follows the field initializers, so VERSION is already set when init parses it.
    init();
  }
}
