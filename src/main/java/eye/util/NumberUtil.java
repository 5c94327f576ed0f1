/*
 * Formats and parses numbers for display. Values are shortened with thousand-based suffixes (k, m,
 * b, t, q), magnitudes below 0.01 use an "N per M" form, and parseWithUnits reads both forms back.
 * Most display paths end in formatWithUnits, which picks one of a per-thread set of DecimalFormat
 * patterns by magnitude; the other formatters use a per-thread default-locale NumberFormat from
 * getFmt. Both caches live in ThreadLocals that the static block creates through reset(). The
 * class also holds percent and geometric-ratio conversions, trading-day text, rounding and
 * comparison helpers, and NiceScale, which derives rounded axis bounds and tick spacing from data.
 */
package eye.util;

import eye.EyeConstants;
import eye.util.charactoristic.GeoRange;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class NumberUtil {

  /**
   * Quoting % makes DecimalFormat print a literal percent sign instead of multiplying the value by
   * 100.
   */
  public static final String PERCENT_FORMAT = "#.#'%'";
  /**
   * Per-thread default-locale NumberFormat handed out by getFmt; it is kept per thread because
   * NumberFormat instances are not thread-safe.
   */
  private static ThreadLocal<NumberFormat> fmt;
  /**
   * Adapts formatWithUnits/parseWithUnits to the NumberFormat API. FieldPosition is ignored, and
   * parse consumes the whole source, moving the ParsePosition to its end.
   */
  public static NumberFormat UNIT_FORMAT = new NumberFormat() {

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
      toAppendTo.append(formatWithUnits(number));
      return toAppendTo;
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
      // The long is widened to double before formatting, so values beyond 2^53 may lose precision.
      toAppendTo.append(formatWithUnits(number));
      return toAppendTo;
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
      // Bad input surfaces as an exception from parseWithUnits, not through the ParsePosition
      // error index.
      double value = parseWithUnits(source);
      parsePosition.setIndex(source.length());
      return value;
    }

  };

  public static double calcSlope(double x1, double x2, double y1, double y2) {
    return (y2 - y1) / (x2 - x1);
  }

  public static void checkNear(double d1, double d2, double diff) {
    // Values differing by exactly diff still pass; only a larger gap throws.
    if (Math.abs(d1 - d2) > diff) {
      throw new IllegalStateException(formatDecimal(d1) + " and " + formatDecimal(d2) + " are not within " + diff + " of each other");
    }
  }

  public static boolean equal(double d1, double d2) {
    double diff = d1 > d2 ? d1 - d2 : d2 - d1;

    // Absolute tolerance: 1.000001 and 1.000009 count as equal, while 1.0 and 1.0001 do not.
    double threshold = .00001;
    return Math.abs(diff) < threshold;
  }

  public static String formatAsPercent(Object number) {
    Number n;
    // Strings go through the locale-independent parseDouble, so "1,234.5" becomes 1234.5.
    if (number instanceof String) {
      n = parseDouble((String) number);
    } else {
      n = (Number) number;
    }
    // Missing or NaN values render as " ? " instead of throwing.
    if (n == null || n instanceof Double && ((Double) n).isNaN()) {
      return " ? ";
    }
    // The value is already in percent units: 12.3456 rounds to 12.35 and prints "12.35%".
    return formatDecimal(n.doubleValue(), 2) + "%";
  }

  public static String formatCash(double val) {
    return NumberFormat.getCurrencyInstance().format(val);
  }

  public static String formatDecimal(Number number) {
    // Null prints "unknown"; anything else takes the unit form, so 2500000 prints "2.5m".
    if (number == null) {
      return "unknown";
    }

    return formatWithUnits(number);
  }

  public static String formatDecimal(Number number, int numDigits) {
    // Rounds half up first, then the default NumberFormat prints it: 3.14159 with 2 digits gives
    // 3.14.
    return getFmt().format(getRounded(number, numDigits));
  }

  public static String formatDecimalAsPercent(Object number) {
    // Expects a fraction: 0.256 gives round(25.6) = 26 and prints "26%".
    Long l = Math.round(((Number) number).doubleValue() * 100);
    return l + "%";
  }

  public static String formatFileSize(double size) {
    int unit = 0;
    // Each division by 1024 is rounded to a whole number before the next step, and the unit stops
    // at petabytes: 1536 becomes 1.5, which rounds to 2, so the result is size "2" with unit 1
    // (kilobytes).
    while (size > 1023 && unit < 5) {
      unit++;
      size = getRounded(size / 1024, 0);
    }
    String unitText;

    switch (unit) {
    case 0:
      unitText = UtilConstants.FORMAT_FILESIZE_UNIT_BYTE;
      break;
    case 1:
      unitText = UtilConstants.FORMAT_FILESIZE_UNIT_KILOBYTE;
      break;
    case 2:
      unitText = UtilConstants.FORMAT_FILESIZE_UNIT_MEGABYTE;
      break;
    case 3:
      unitText = UtilConstants.FORMAT_FILESIZE_UNIT_GIGABYTE;
      break;
    case 4:
      unitText = UtilConstants.FORMAT_FILESIZE_UNIT_TERABYTE;
      break;
    case 5:
      unitText = UtilConstants.FORMAT_FILESIZE_UNIT_PETABYTE;
      break;
    default:
      unitText = "";
      break;
    }
    // Size and unit text are passed as arguments to the localized FORMAT_FILESIZE message.
    return EyeConstants.getMsg(UtilConstants.FORMAT_FILESIZE, formatDecimal(size, 0), unitText);
  }

  @GeoRange
  public static String formatGeoAsPercent(double n) {
    // Geometric ratio to percent: 1.05 gives 5.0 and prints "5%".
    return formatAsPercent((n - 1) * 100);
  }

  public static String formatNumber(Object n) {
    if (n instanceof String) {
      // Non-String input goes straight to NumberFormat.format, which rejects non-Number objects
      // with IllegalArgumentException.
      n = parseDouble((String) n);
    }
    return getFmt().format(n);
  }

  public static String formatPer(double d) {
    try {
      // The assertion only runs when assertions are enabled; formatWithUnits calls this only for
      // nonzero magnitudes under 0.01.
      assert d < .01;
      double mult = 10;
      // Grows the multiplier by powers of ten until the scaled magnitude reaches 1: for 0.005 it
      // tries 10 (0.05), then 100 (0.5), then 1000 (5), giving "5 per 1,000" in an English locale.
      while (mult * Math.abs(d) < 1) {
        mult *= 10;
      }
      return formatDecimal(d * mult, 4) + " per " + formatWithUnits(mult);
    } catch (Throwable e) {
      throw new IllegalStateException("While formatting " + d, e);
    }
  }

  /**
   * format using (y)ear, (q)arter and (d)ays instead of just days
   */
  public static String formatWithTradingDays(double days) {

    // Years of 252 trading days are tried before quarters of 63, so 504 days prints "2y".
    String msg = formatWithTradingDaysHelper(days, 252, "y");
    if (msg != null) {
      return msg;
    }

    // 126 days is under a year but makes 2 quarters, giving "2q"; 100 days makes 1.587 quarters,
    // which has too many decimals, so it falls through to "100 days".
    msg = formatWithTradingDaysHelper(days, 63, "q");
    if (msg != null) {
      return msg;
    }

    // Anything at or below one day, zero and negatives included, prints as "1 day".
    if (days <= 1) {
      return "1 day";
    }
    return getFmt().format(days) + " days";
  }

  public static String formatWithUnits(double preRoundedNum) {
    return formatWithUnits(preRoundedNum, true);
  }

  public static String formatWithUnits(double preRoundedNum, boolean allowPer) {
    if (Double.isInfinite(preRoundedNum)) {
      throw new IllegalStateException("Infinity not an expected value");
    }
    double absNum = Math.abs(preRoundedNum);

    // Nonzero magnitudes below 0.01 switch to the "per" form unless allowPer is false; zero is
    // formatted normally.
    if (absNum < .01 && absNum > 0 && allowPer) {
      return formatPer(preRoundedNum);
    }

    int zeroes = 0;

    NumberFormat[] decs = ensureDecFormats();

    boolean negative = preRoundedNum < 0;

    double num = absNum;
    // Values from 1,000 to under a million keep zeroes at 0 and print in full (123456 prints
    // "123,456"); from a million up, each division by 1000 adds one suffix step, so 2500000
    // becomes 2500 and then 2.5 with zeroes 2.
    if (num >= 1000000) {
      while (true) {
        if (num >= 1000) {
          zeroes++;
          num /= 1000;
        } else {
          break;
        }
      }
    }

    // denominations only reaches "q" at index 5, so 1000^6 and above print as an explicit power
    // instead of a suffix.
    if (zeroes > 5) {
      if (num == 1) {
        return "1000^" + zeroes;
      }

      String msg = decs[0].format(num) + "* 1000^" + zeroes;
      Log.warning("This seems way to big:" + msg);
      return msg;

    }
    num = Math.abs(num);

    NumberFormat format;
    // Larger magnitudes get fewer fraction digits: decs[i] allows up to i decimals, from none at
    // 10,000 and above to six below 0.001.
    if (num >= 10000) {
      format = decs[0];
    } else if (num > 1000) {
      format = decs[1];
    } else if (num > 10) {
      format = decs[2];
    } else if (num > 1) {
      format = decs[3];
    } else if (num > .01) {
      format = decs[4];
    } else if (num > .001) {
      format = decs[5];
    } else {
      format = decs[6];
    }

    String sign = "";
    if (negative) {
      sign = "-";
    }
    // 2.5 with zeroes 2 picks decs[3] and yields "2.5m"; -1000000 scales to 1 and yields "-1m".
    return sign + format.format(num) + denominations[zeroes];
  }

  public static String formatWithUnits(Object n) {
    // NaN is caught here and prints "?".
    if (n instanceof Double && ((Double) n).isNaN()) {
      return "?";
    }

    double d;
    if (n instanceof String) {
      d = parseDouble((String) n);
    } else if (n instanceof Number) {
      d = ((Number) n).doubleValue();
    } else {
      // Types other than String and Number are rejected through ExceptionUtil.throwUnsupported.
      throw ExceptionUtil.throwUnsupported(n);
    }
    return formatWithUnits(d);
  }

  public static double getChange(Object old, Object curObj) {
    Number o = (Number) old;
    Number c = (Number) curObj;
    double oVal = o.doubleValue();
    double cVal = c.doubleValue();

    // Percent change from old to current: 50 to 60 gives 20; an old value of zero gives infinity
    // or NaN under IEEE arithmetic.
    return (cVal / oVal * 100) - 100;
  }

  public static int getNumberOfDigits(double value) {
    // Counts the integer digits of a positive value: 999 gives 3 and 1000 gives 4; values below 1
    // give zero or negative counts.
    return (int) Math.floor(Math.log10(value)) + 1;
  }

  public static char getPeriod() {
    // The default locale's decimal separator, used to find the fraction digits in formatted
    // strings.
    return DecimalFormatSymbols.getInstance().getDecimalSeparator();
  }

  public static boolean hasFiniteValue(double[] vals) {
    for (double d : vals) {
      if (isFinite(d)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isFinite(Object object) {
    // Only boxed Double values can count as finite here; Float, Integer or null give false.
    if (object instanceof Double) {
      return Double.isFinite((double) object);
    }
    return false;
  }

  public static boolean isNonZero(Double obj) {
    // Checking isFinite first means a null argument returns false instead of failing on unboxing.
    if (isFinite(obj)) {
      return !equal(obj, 0);
    }
    return false;
  }

  public static double max(double... vals) {
    // With no arguments this returns -Double.MAX_VALUE, and min returns Double.MAX_VALUE; NaN
    // entries never win a comparison.
    double max = -Double.MAX_VALUE;
    for (double val : vals) {
      if (val > max) {
        max = val;
      }
    }
    return max;
  }

  public static double min(double... vals) {
    double min = Double.MAX_VALUE;
    for (double val : vals) {
      if (min > val) {
        min = val;
      }
    }
    return min;
  }

  public static double parseCash(String arg) {
    try {
      // Tries the default-locale currency format first, then plain parseDouble; if both fail, the
      // currency ParseException is the one that gets wrapped.
      return NumberFormat.getCurrencyInstance().parse(arg).doubleValue();
    } catch (ParseException e) {
      try {
        return parseDouble(arg);
      } catch (Throwable t) {
        throw ExceptionUtil.wrap(e);
      }
    }
  }

  public static double parseDouble(Object input) {
    if (input instanceof Number) {
      return ((Number) input).doubleValue();
    }
    if (input instanceof String) {
      return parseDouble((String) input);
    }
    throw new IllegalStateException("Cannot parse  " + input + " as a double");
  }

  // runtime but not userexception
  public static double parseDouble(String arg) {
    assert arg != null;
    // preformat strips literal ',' and '$' whatever the locale, and Double.parseDouble then
    // expects '.' as the decimal point.
    return Double.parseDouble(preformat(arg));
  }

  public static int parseInt(String str) {
    return Integer.parseInt(preformat(str));
  }

  public static long parseLong(String str) {
    return Long.parseLong(preformat(str));
  }

  public static double parseUserDouble(String arg) {
    assert arg != null;

    // Strips the locale's grouping separator and currency symbol; the locale NumberFormat then
    // parses from the start of the text, and on ParseException the error is logged and
    // Double.parseDouble is tried.
    arg = preformatForUser(arg);
    try {
      return getFmt().parse(arg).doubleValue();
    } catch (ParseException e) {
      Log.severe(e);
      return Double.parseDouble(arg);
    }
  }

  public static double parseWithTradingDays(String arg) {
    if (StringUtil.isEmpty(arg)) {
      return 0;
    }

    try {

      // question the string ordering.
      // Assuming full first.
      String[] suffix = "days, day, d, q, y".split(" *, *");
      double[] mult = new double[] { 1, 1, 1, 63, 252 };
      for (int i = 0; i < suffix.length; i++) {
        String text = suffix[i];
        if (arg.endsWith(text)) {
          return parseUserDouble(arg.substring(0, arg.length() - text.length())) * mult[i];
        }
      }

      return parseUserDouble(arg);
    } catch (Throwable e) {
      // Every failure, including text left empty once a suffix is removed, becomes a
      // UserException.
      throw new UserException("Could not parse " + arg + " as a valid number of days", e, true);
    }
  }

  public static double parseWithUnits(String arg) {
    arg = preformatForUser(arg);

    // Reads the form produced by formatPer: once grouping separators are stripped, "5 per 1000"
    // becomes 5 / 1000 = 0.005, and each half is trimmed in the recursive call.
    if (arg.contains("per")) {
      String[] split = arg.split("per");
      assert split.length == 2;
      return parseWithUnits(split[0]) / parseWithUnits(split[1]);
    }

    char c = arg.charAt(arg.length() - 1);
    double mult = 0;

    if (Character.isAlphabetic(c)) {
      // Suffix letters match denominations, with 'q' as 1000^5: "1.5m" gives 1.5 × 1,000,000 =
      // 1,500,000, and 'y' is rejected.
      switch (c) {
      case 't':
        mult = 1000000000000.0;
        break;
      case 'b':
        mult = 1000000000;
        break;
      case 'm':
        mult = 1000000;
        break;
      case 'k':
        mult = 1000;
        break;
      case 'y':
        throw new IllegalStateException(arg + " is not an expected value");
      case 'q':
        mult = 1000000000000000.0;
        break;
      default:
        break;
      }
      String substring = arg.substring(0, arg.length() - 1);
      double num = parseUserDouble(substring) * mult;
      // Results at the million scale and above are rounded to whole numbers; 'k' results keep
      // fractions, so "1.2345k" stays 1234.5.
      if (mult >= 1000000) {
        num = Math.round(num);
      }
      return num;

    }
    return parseUserDouble(arg);
  }

  public static void reset() {
    // Replacing both ThreadLocals makes every thread rebuild its formats on next use, under the
    // default locale in effect at that time.
    fmt = new ThreadLocal<>();
    decFormatLocal = new ThreadLocal<>();
  }

  public static double roundToSignificantFigures(double number, int significantFigures) {
    if (number == 0) {
      return 0;
    }
    // digits is the integer digit count of |number|: 1234.5 to 2 figures gives digits 4 and power
    // -2, then round(12.345) = 12, and 12 / 0.01 = 1200.
    final int digits = (int) Math.ceil(Math.log10(number < 0 ? -number : number));
    final int power = significantFigures - digits;

    final double magnitude = Math.pow(10, power);
    final long shifted = Math.round(number * magnitude);
    return shifted / magnitude;
  }

  public static float scaleFont(float fontSize, float curWidth, float curHeight) {
    // fontSize is read as a percentage, and below 120% the scale stays at 1.
    float scale = fontSize / 100;
    if (scale < 1.2f) {
      scale = 1;
    } else {
        // Shrinks the scale when the window is smaller than 1280×900 times the scale: 150 on
        // 1920×1080 gives 1.5 × min(1, 0.8) = 1.2, which rounds to 1.25.
        float sLarge = Math.min(curWidth / (scale * 1280), curHeight / (scale * 900));
      if( sLarge < 1 ) {
        scale *= sLarge;        
      }
      // round to quarters, never below 1
      float scaled = Math.max(scale, 1);
      scale = Math.round(scaled*4)/4f;
    }
    return scale;
  }

  /**
   * next to output or stats, the worst thing is to have nan or inf making things crap.
   * 
   * @param arr
   * @return arr with removed NAN and INF
   */
  public static double[] selectNonFinite(double[] arr) {
    // Collects the indexes of NaN and infinite entries and returns a new array without them.
    ArrayList<Integer> todo = new ArrayList<>();
    for (int i = 0; i < arr.length; i++) {
      if (!isFinite(arr[i])) {
        todo.add(i);
      }
    }
    return ArrayUtils.removeAll(arr, ListUtil.toIntArray(todo));
  }

  public static double toDouble(Object arg) {
    // Strings are parsed with the preformat rules and Numbers are widened; null and other types
    // throw.
    if (arg == null) {
      throw new IllegalStateException("Cannot handle null values in to Double");
    }

    if (arg instanceof String) {
      return parseDouble((String) arg);
    }

    if (arg instanceof Number) {
      return ((Number) arg).doubleValue();
    }
    throw new IllegalStateException("Cannot parse " + arg + " as double");
  }

  @GeoRange
  public static double toGeoFromPercent(double val) {
    // Percent to geometric ratio: 5 gives 1.05, the inverse of toPercentFromGeo.
    double geo = val / 100.0 + 1;
    return geo;
  }

  public static int toInteger(Object object) {
    // A null argument passes the cast and fails on intValue with NullPointerException; a Double is
    // truncated toward zero.
    if (object instanceof String) {
      return parseInt((String) object);
    }
    Number n = (Number) object;
    return n.intValue();

  }

  public static long toLong(Object object) {
    if (object == null) {
      throw new IllegalStateException("Cannot convert null");
    }
    // Fractional numbers are truncated by longValue.
    if (object instanceof Number) {
      return ((Number) object).longValue();
    }
    throw ExceptionUtil.throwUnsupported(object);
  }

  public static double toPercentFromGeo(double geo) {
    // NaN maps to 0 percent instead of propagating.
    if (Double.isNaN(geo)) {
      return 0;
    }

    double per = (geo - 1) * 100;

    assert !Double.isNaN(per) : geo + " turns into NAN";
    return per;
  }

  // strips locale grouping separators and currency symbol
  protected static String preformatForUser(String arg) {
    // Unlike preformat, this removes the locale's grouping separator and currency symbol rather
    // than literal ',' and '$'.
    arg = StringUtils.remove(StringUtils.remove(arg, getComma()).trim(),
        DecimalFormatSymbols.getInstance().getCurrencySymbol());
    if (arg.length() == 0) {
      throw new NumberFormatException(arg + " is not a number");
    }
    return arg;
  }

  private static final String formatWithTradingDaysHelper(double days, double div, String postfix) {
    // Returning null tells the caller to try the next unit. period becomes the character count
    // from the decimal separator to the end, so a result is kept only with at most one fraction
    // digit: "1.5" gives 2, "1.587" gives 4, and text with no separator keeps -1.
    if (days >= div) {
      double num = days / div;
      NumberFormat f = getFmt();
      String sNum = f.format(num);
      int period = sNum.indexOf(getPeriod());
      if (period > 0) {
        period = sNum.length() - period;
      }
      if (period < 3) {
        return sNum + postfix;
      }
    }
    return null;
  }

  private static char getComma() {
    return DecimalFormatSymbols.getInstance().getGroupingSeparator();
  }

  private static NumberFormat[] ensureDecFormats() {
    // Builds this thread's DecimalFormat set on first use, because DecimalFormat instances must
    // not be shared across threads.
    DecimalFormat[] decs = decFormatLocal.get();
    if (decs == null) {
      decs = initFormats(8);
      decFormatLocal.set(decs);
    }
    return decs;
  }

  private static NumberFormat getFmt() {
    NumberFormat format = fmt.get();

    if (format == null) {
      format = NumberFormat.getInstance();
      fmt.set(format);
    }
    return format;
  }

  private static double getRounded(Number number, int numDigits) {
    // Half-up rounding through Math.round: numDigits 0 rounds to whole numbers, and
    // Math.round(-2.5) gives -2.
    double roundFactor = Math.pow(10, numDigits);
    double val = number.doubleValue();
    val = roundFactor * val;
    val = Math.round(val);
    val = val / roundFactor;
    return val;
  }

  private static DecimalFormat[] initFormats(int maxFormat) {
    DecimalFormat[] ret = new DecimalFormat[maxFormat];
    // Index 0 has no fraction digits and index i allows up to i optional ones, so ret[2] prints
    // 1234.5 as "1,234.5"; formatWithUnits reads only indices 0 to 6.
    ret[0] = new DecimalFormat("###,###,###,###,###");
    for (int i = 1; i < maxFormat; i++) {
      String pounds = "";
      for (int j = 0; j < i; j++) {
        pounds += "#";
      }
      ret[i] = new DecimalFormat("###,###,###,###,###." + pounds);
    }
    return ret;
  }

  // runtime but not userexception
  private static String preformat(String arg) {

    arg = arg.replace(",", "").trim();
    arg = arg.replace("$", "");
    // Text left empty once stripping is done, such as "$", throws NumberFormatException just as
    // Double.parseDouble would.
    if (arg.length() == 0) {
      throw new NumberFormatException(arg + " is not a number");
    }
    return arg;
  }

  /**
   * Axis scale with 'nice' tick spacing and bounds.
   */
  public static class NiceScale {

    private double minPoint;
    private double maxPoint;
    /**
     * Number of ticks the spacing is divided over; calculate divides the range by maxTicks - 1.
     */
    private int maxTicks = 10;
    private double tickSpacing;
    private double range;
    private double niceMin;
    private double niceMax;
    /**
     * When false, the bounds stay at the raw points and the spacing is not snapped to a nice
     * number.
     */
    private boolean niceNumbers = true;

    /**
     * useTimes is stored as niceNumbers, and calculate runs at once so the getters are valid right
     * after construction.
     */
    public NiceScale(double min, double max, int t, boolean useTimes) {
      minPoint = min;
      maxPoint = max;
      niceNumbers = useTimes;
      maxTicks = t;
      calculate();
    }

    public static NiceScale calcScale(int maxTicks, double[] arr, boolean roundUpMaxAndMin) {
      // Drops adjacent duplicates, and pv starts as NaN so the first element is always kept. The
      // first and last entries are taken as min and max, so arr must be sorted ascending, and an
      // empty arr throws ArrayIndexOutOfBoundsException.
      double[] safeArr = new double[arr.length];
      double pv = Double.NaN;
      int index = 0;
      for (double d : arr) {
        if (pv != d) {
          safeArr[index++] = d;
          pv = d;
        }
      }
      arr = Arrays.copyOf(safeArr, index);
      int len = arr.length;
      double max = arr[len - 1];
      double min = arr[0];
      // Short series get at most len + 2 ticks: 5 distinct values with maxTicks 10 give 7.
      if (len < maxTicks * 2) {
        return new NiceScale(min, max, Math.min(len + 2, maxTicks), roundUpMaxAndMin);
      }
      // max and min are likely errors
      int lower = len - len / maxTicks;
      int upper = len / maxTicks;
      int tryMax = upper;
      double start = arr[upper];
      double previous = start;
      // Since adjacent duplicates were removed, this loop steps once, to the next distinct value.
      while (previous == start) {
        previous = arr[++tryMax];
      }
      double range = (max - min) / maxTicks * 2;
      if (previous - min > range) {
        min = previous;
        maxTicks--;
      }

      tryMax = lower;
      previous = arr[tryMax];
      if (max - previous > range) {
        max = previous;
        maxTicks--;
      }
      return new NiceScale(min, max, maxTicks + 1, roundUpMaxAndMin);
    }

    /**
     * 
     * @param lower
     * @param upper
     * @return the first 'nice' value between lower and upper O(n) with n is log(upper)
     */
    public static double getNiceTick(double lower, double upper) {
      // Example: lower 120 and upper 456 give 400, while lower 420 gives 450. If no multiple of a
      // power of ten from 10^first down to 10 fits, upper itself is returned.
      int first = (int) Math.log10(upper);
      for (int i = first; i > 0; i--) {
        double rem = Math.pow(10, i);
        double d = Math.floor(upper / rem) * rem;
        if (d >= lower && d < upper) {
          return d;
        }
      }
      return upper;
    }

    public static double niceNum(double range, boolean round) {
      double exponent; /** exponent of range */
      double fraction; /** fractional part of range */
      double niceFraction; /** nice, rounded fraction */

      // Splits range into a fraction in [1,10) and a power of ten. With round, the fraction snaps
      // to the nearest of 1, 2, 5 or 10 (8.7 gives 10, 2.5 gives 2); otherwise it moves up to the
      // next of them (8.8 gives 10, 1.2 gives 2).
      exponent = Math.floor(Math.log10(range));
      fraction = range / Math.pow(10, exponent);

      if (round) {
        if (fraction < 1.5) {
          niceFraction = 1;
        } else if (fraction < 3) {
          niceFraction = 2;
        } else if (fraction < 7) {
          niceFraction = 5;
        } else {
          niceFraction = 10;
        }
      } else if (fraction <= 1) {
        niceFraction = 1;
      } else if (fraction <= 2) {
        niceFraction = 2;
      } else if (fraction <= 5) {
        niceFraction = 5;
      } else {
        niceFraction = 10;
      }

      return niceFraction * Math.pow(10, exponent);
    }

    /**
     * Calculate and update values for tick spacing and nice minimum and maximum data points on the axis.
     */
    public void calculate() {
      // Example: points 3 and 91 with 10 ticks give range niceNum(88) = 100 and spacing
      // niceNum(100/9 ≈ 11.1, true) = 10, so niceMin is 0 and niceMax is 100.
      range = niceNum(maxPoint - minPoint, false);
      if (niceNumbers) {
        tickSpacing = niceNum(range / (maxTicks - 1), true);
        niceMin = Math.floor(minPoint / tickSpacing) * tickSpacing;
        niceMax = Math.ceil(maxPoint / tickSpacing) * tickSpacing;
      } else {
        tickSpacing = range / (maxTicks - 1);
        niceMin = minPoint;
        niceMax = maxPoint;
      }
    }

    /**
     * 
     * @param val
     * @return which bucket the val falls in as a zero based index
     */
    public int getBucket(double val) {
      // Buckets are measured from the raw minPoint, not niceMin: with the scale above, 25 gives
      // (25 − 3) / 10 = 2.2, so bucket 2; values outside the points fall into the first or last
      // bucket.
      if (val < minPoint) {
        return 0;
      }
      if (val > maxPoint) {
        return maxTicks - 1;
      }
      return (int) ((val - minPoint) / tickSpacing );
    }
    
    /**
     * @return nice maximum value for the axis.
     */
    public double getNiceMax() {
      return niceMax;
    }

    /**
     * @return nice minimum value for the axis.
     */
    public double getNiceMin() {
      return niceMin;
    }

    /**
     * @return tick spacing for the axis.
     */
    public double getTickSpacing() {
      return tickSpacing;
    }

    /**
     * @param maxTicks the maximum number of tick marks for the axis.
     */
    public void setMaxTicks(int maxTicks) {
      // Each setter reruns calculate, so spacing and bounds stay in step with the inputs.
      this.maxTicks = maxTicks;
      calculate();
    }

    /**
     * Set the minimum and maximum values to use.
     * 
     * @param minPoint the minimum data point on the axis
     * @param maxPoint the maximum data point on the axis
     */
    public void setMinMaxPoints(double minPoint, double maxPoint) {
      this.minPoint = minPoint;
      this.maxPoint = maxPoint;
      calculate();
    }

    @Override
    public String toString() {
      return "scale " + niceMin + " to " + niceMax + ", step by " + tickSpacing + " max ticks:" + maxTicks;
    }
  }

  /**
   * Indexed by the number of 1000 divisions made in formatWithUnits; the static block fills it.
   */
  static String[] denominations;

  static {
    // reset() creates both ThreadLocals before any formatting call can reach getFmt or
    // ensureDecFormats.
    reset();
    denominations = new String[] { "", "k", "m", "b", "t", "q" };
  }

  /**
   * Message keys passed to EyeConstants.getMsg; FORMAT_FILESIZE takes the size and the unit text
   * as arguments.
   */
  static class UtilConstants extends EyeConstants {
    public static final String FORMAT_FILESIZE_UNIT_BYTE = "FORMAT_BYTE";
    public static final String FORMAT_FILESIZE_UNIT_KILOBYTE = "FORMAT_KILOBYTE";
    public static final String FORMAT_FILESIZE_UNIT_MEGABYTE = "FORMAT_MEGABYTE";
    public static final String FORMAT_FILESIZE_UNIT_GIGABYTE = "FORMAT_GIGABYTE";
    public static final String FORMAT_FILESIZE_UNIT_TERABYTE = "FORMAT_TERABYTE";
    public static final String FORMAT_FILESIZE_UNIT_PETABYTE = "FORMAT_PETABYTE";

    public static final String FORMAT_FILESIZE = "FORMAT_FILESIZE_SIZE_UNIT";
  }
  /**
   * Declared after the static block but without an initializer, so the ThreadLocal that reset()
   * sets during class initialization is kept; an initializer here would run after that block and
   * overwrite it.
   */
  private static ThreadLocal<DecimalFormat[]> decFormatLocal;
}
