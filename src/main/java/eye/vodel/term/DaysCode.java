/*
 * A coded value for a number of trading days, labelled through NumberUtil. Its formatter accepts
 * digit strings with an optional unit, numbers or existing codes, and offers preset quarter and
 * year suggestions when input is empty.
 */
package eye.vodel.term;

import eye.util.NumberUtil;
import eye.util.StringUtil;
import eye.util.collection.ListUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * a code for a variable to store a number of days.
 */
public class DaysCode implements ValueFormatter.CodedValue {

    private final double value;

    private final String label;

    /**
     * The label is formatted once here and never updated, since both fields are final.
     */
    public DaysCode(double daysFrom) {
        value = daysFrom;
        label = NumberUtil.formatWithTradingDays(daysFrom);
    }

    /**
     * A label such as "5 day" becomes "5 trading day". Otherwise, "2y" becomes "2 years(s)" and
     * "3q" becomes "3 quarter(s) ".
     */
    @Override
    public String getDescription() {
        if (label.contains("day")) {
            return label.replace("day", "trading day");
        }
        return label.replace("y", " years(s)").replace("q", " quarter(s) ");
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * The server gets the raw day count as a Double, not the label.
     */
    @Override
    public Object getServerValue() {
        return value;
    }

    /**
     * A count of 63 prints as "day[63.0]".
     */
    @Override
    public String toString() {
        return "day[" + value + "]";
    }

    public static class DayFormatter implements ValueFormatter<DaysCode> {

        /**
         * Digits, then optional spaces, then any run of the letters q, d, a, y or s, for example
         * "3q", "2 y" or "10days".
         */
        private static Pattern formatPattern = Pattern.compile("[0-9]+[ ]*[qdaysy]*");

        /**
         * Only empty input gets suggestions: five preset periods, with a return of true. Any other
         * input adds nothing and returns false.
         */
        @Override
        public boolean addSuggestions(List names, String arg) {
            if (StringUtil.isEmpty(arg)) {
                names.addAll(ListUtil.create("1q", "2q", "3q", "1y", "2y"));
                return true;
            }
            return false;
        }

        /**
         * This path uses plain parseDouble, while parse uses the trading-days parser.
         */
        @Override
        public DaysCode get(Object arg) {
            return new DaysCode(NumberUtil.parseDouble(arg));
        }

        @Override
        public boolean handles(Object arg) {
            // A string must match the pattern in full. Numbers and DaysCodes are always accepted,
            // and anything else is rejected.
            if (arg instanceof String) {
                formatPattern = Pattern.compile("[0-9]+[ ]*[qdaysy]*");
                return formatPattern.matcher((String) arg).matches();
            } else if (arg instanceof Number || arg instanceof DaysCode) {
                return true;
            }
            return false;
        }

        /**
         * Always returns a single code built from the trading-days reading of the text.
         */
        @Override
        public java.util.List<DaysCode> parse(String s) {
            double test = NumberUtil.parseWithTradingDays(s);
            return ListUtil.create(new DaysCode(test));
        }

        @Override
        public String toString() {
            return DayFormatter.class.getSimpleName();
        }
    }
}
