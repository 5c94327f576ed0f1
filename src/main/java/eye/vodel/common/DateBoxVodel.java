/*
 * Date field that displays with a swappable DateFormat and edits in the short date style. Typed
 * text is parsed by a chain of attempts. A plain number is read as January 1 of that year.
 * Otherwise the display format is tried, then the short editing format, then Chronic's
 * natural-language parser, biased to the past and anchored at the current value. When every
 * attempt fails, the chain ends in a UserException.
 */
package eye.vodel.common;

import com.mdimension.jchronic.Chronic;
import com.mdimension.jchronic.Options;
import com.mdimension.jchronic.tags.Pointer;
import com.mdimension.jchronic.utils.Span;

import eye.util.DateUtil;
import eye.util.StringUtil;
import eye.util.UserException;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
* Field holding a date, parsed from typed text.
*/
public class DateBoxVodel extends eye.vodel.common.DateVodel {
  private String noValueText;

  /**
   * Defaults to the platform's default-style date format; setDateTimeFormat replaces it and
   * refreshes the field.
   */
  private DateFormat dateTimeFormat = java.text.DateFormat.getDateInstance();

  public DateBoxVodel() {
  }

  public DateBoxVodel(Date date) {
    setValue(date, false);
  }

  public DateBoxVodel(String name, Date value) {
    setName(name);
    setValue(value, false);
  }

  public DateBoxVodel(String name, String label, Date value) {
    this.setLabel(label);
    setName(name);
    setValue(value, true);
  }

  /**
   * Needs a non-null value; Calendar clamps the day, so Feb 29 2020 plus one year gives Feb 28
   * 2021.
   */
  public void addYears(int years) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(value);
    cal.add(Calendar.YEAR, years);
    setValue(cal.getTime(), true);

  }

  /**
   * Both fields must hold non-null dates.
   */
  public boolean after(DateBoxVodel other) {
    return getValue().after(other.getValue());
  }

  public boolean before(DateBoxVodel other) {
    return getValue().before(other.getValue());
  }

  @Override
  public String formatValue() {
    if (getValue() == null)
      return getDefaultContent();
    else
      return dateTimeFormat.format(getValue());
  }


  @Override
  public String formatValueForEdit() {
    if (value == null)
      return "";
    else
      return DateFormat.getDateInstance(DateFormat.SHORT).format(value);
  }

  public DateFormat getDateTimeFormat() {
    return dateTimeFormat;
  }

  public String getNoValueText() {
    return noValueText;
  }

  public Date parseValue(String text) {
    // For example, "1999" gives January 1 1999; the time of day stays the current clock time
    // because only year, month and day are set.
    if (StringUtil.isNumeric(text)) {
      int year = Integer.parseInt(text);
      Calendar cal = Calendar.getInstance();
      cal.set(year, Calendar.JANUARY, 1);
      return cal.getTime();
    }

    // Catching Throwable also covers the ParseException thrown by the display format.
    try {
      return dateTimeFormat.parse(text);
    } catch (Throwable t) {
      // the editor's short form, as formatValueForEdit writes it
      Date edited = DateFormat.getDateInstance(DateFormat.SHORT).parse(text, new ParsePosition(0));
      // This parse returns null on failure instead of throwing, which passes control on to
      // Chronic.
      if (edited != null) {
        return edited;
      }
      Options options = new Options();
      options.setContext(Pointer.PointerType.PAST);
      // Relative text such as "last friday" resolves against the field's current date.
      options.setNow(DateUtil.toCal(getValue()));
      options.setDebug(false);
      Span span = Chronic.parse(text, options);
      if (span == null)
        throw new UserException("Cannot parse ' " +
            text + "'", true);
      // The start of the parsed span becomes the value.
      Date result = span.getBeginCalendar().getTime();
      return result;
    }

  }

  @Override
  public void populate(String source) {
    if (StringUtil.isEmpty(source))
      setValue(null, false);
    else
      setValue(new Date(source), false);
  }

  public void setDateTimeFormat(DateFormat dateTimeFormat) {
    assert dateTimeFormat != null : "A new datetimeformat can not be null";
    this.dateTimeFormat = dateTimeFormat;
    refresh("dateTimeFormat", dateTimeFormat);
  }

  public void setNoValueText(String noValueText) {
    this.noValueText = noValueText;
  }

  @Override
  public String toString() {
    // A set value prints in DateUtil's display format, not in dateTimeFormat.
    if (getValue() == null)
      return super.toString();
    else
    return DateUtil.displayFormat.format(getValue());
  }

}
