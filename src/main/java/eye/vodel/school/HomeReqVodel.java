/*
 * One numeric homework requirement: min and max bounds entered by the teacher, a result box for
 * the measured value, an export checkbox, and text boxes carrying the requirement's type name and
 * label. init must run first, because it creates these children and sets the type used to format
 * them. report checks a measured value against the bounds and writes coloured lines and counts
 * into a shared HomeworkReport.
 */
package eye.vodel.school;

import eye.transfer.EyeType;
import eye.util.NumberUtil;
import eye.vodel.FieldVodel;
import eye.vodel.Vodel;
import eye.vodel.common.CheckBoxVodel;
import eye.vodel.common.DoubleVodel;
import eye.vodel.common.TextBoxVodel;

/**
 * A numerical requirements for a homework.  ex Beta > 34.
 */
public class HomeReqVodel extends Vodel {

  public DoubleVodel max;
  public DoubleVodel min;
  public DoubleVodel result;
  public HomeReqsVodel master;
  public CheckBoxVodel export;
  public TextBoxVodel tableInfo;
  public EyeType type;
  public String instructions;


  /**
   * The key is built into every child's name, e.g. "meta-min-std" for key "std", so keys must
   * differ within one HomeReqsVodel.
   */
  public void init(String key, String label, String instructions, EyeType type) {
    this.setLabel(label);
    this.type = type;
    
    this.min = createPercentBox("meta-min-" + key, "Minimum:");
    this.max = createPercentBox("meta-max-" + key, "Maximum:");
    result = createPercentBox("meta-homework-" + key, label);
    this.instructions = instructions;

    export = add (new CheckBoxVodel("meta-export-" + key, "Export"));
    tableInfo = add (new TextBoxVodel("meta-type-" + key));
    // The type's name is stored as a value, so it travels with the requirement's data.
    tableInfo.setValue(type.name(), false);
    add (new TextBoxVodel("meta-label-" + key)).setValue(label, false);
  }

  /* check whether report succeeded, emiting error message if appropriate**/
  public void report(double actual, HomeReqsVodel.HomeworkReport report) {
    result.setValue(actual, false);

    Double min = this.min.getValue();
    Double max = this.max.getValue();

    // A null or zero bound counts as unset, matching the tooltip's "Use 0 to specify undefined";
    // with both bounds unset, only the value is printed.
    boolean maxavail = NumberUtil.isNonZero(max);
    boolean minavail = NumberUtil.isNonZero(min);
    boolean err = false;
    boolean avail = maxavail || minavail;
    if (avail) {
      // numCriteria counts requirements that have at least one bound, not the number of bounds.
      report.numCriteria++;

      if (maxavail) {
        // Example with max 2% and min 1%: an actual of 3% fails the max check and passes the min
        // check, so one red line and one green line are written.
        if (actual > max) {
          report.emitFailed(getLabel() + " of " + type.format(actual) + " greater then allowed "
              + type.format(max));
          err = true;
        } else {
          // test success, in green
          report.emitLine("<font color=green>" + getLabel() + " of " + type.format(actual)
              + " less than " + type.format(max) + "</font>");
        }

      }
      if (minavail) {
        if (actual < min) {
          report.emitFailed(getLabel() + " of " + type.format( actual) + " less then required "
              + type.format(min) + "</h3>");
          err = true;
        } else {
          // test success, in green
          report.emitLine("<font color=green>" + getLabel() + " of " + type.format(actual)
              + " greater than " + type.format(min) + "</font>");
        }
      }
    }
    // failed rises by one per requirement, even if both of its bounds were broken.
    if (err)
      report.failed++;
    else if (!avail) {
      report.emitLine( getLabel() + " of " + type.format( actual));

    }

  }

  protected DoubleVodel createPercentBox(String name, String label) {
    DoubleVodel db = new DoubleVodel() {
      @Override
      public String formatValue() {
        Double val = getValue();
        // Zero and null both format as NaN through the type, so an undefined bound does not show
        // as 0.
        if (val == null || val == 0)
          val = Double.NaN;
        // The type is read when formatting, so a type changed after init, as HomeReqsVodel does
        // for beta, still changes the display.
        return HomeReqVodel.this.type.format(val);

      }
    };
    add(db);
    db.setName(name);

    db.setLabel("<HTML><b>" + label + "</b></body>");

    db.setToolTip(label + " allowed value. Use 0 to specify undefined");
    db.labelPos = FieldVodel.LabelPos.West;

    // Starts at 0, which means undefined.
    db.setValue(0., false);

    return db;
  }


}
