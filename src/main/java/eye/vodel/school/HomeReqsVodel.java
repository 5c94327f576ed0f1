/*
 * Section of five homework requirements: monthly average score, standard deviation, CVaR, monthly
 * beta and max drawdown. Each is a HomeReqVodel built in the constructor and registered through
 * init. The teacher edits their bounds; configureForStudent then hides requirements without bounds
 * and locks the rest. HomeworkReport is the shared accumulator that each HomeReqVodel.report
 * writes HTML lines and counts into.
 */
package eye.vodel.school;

import eye.transfer.EyeType;
import eye.util.NumberUtil;
import eye.vodel.Vodel;
import eye.vodel.common.screen.SectionVodel;

/**
 * Requirements for a homework.
 */
public class HomeReqsVodel extends SectionVodel {

  public 
    HomeReqVodel minScore;
  public 
    HomeReqVodel maxCvar;
  public 
    HomeReqVodel std;
  public 
    HomeReqVodel beta;
  public 
    HomeReqVodel drawdown;

  public HomeReqsVodel() {
    
    setName("home-reqs");
    setLocal(false);

    minScore = new HomeReqVodel();
        // Requirements are added in this order, which is the order configureForStudent walks them.
        init(minScore, "score", "Monthly Average", "<HTML>ex. 1% means the portfolio must gain an average of 1% per month.");
    this.std = new HomeReqVodel();

    init(std, "std", "Std. Deviation", "<HTML>ex. 2% means the portfolio must have a Standard Deviation of less than  "
            + "2%");

    this.maxCvar = new HomeReqVodel();
    init(this.maxCvar, "cvar", "CVaR (5%)", "Maximum Conditional Value At Risk, using the 5th percentile.");
    
    this.beta = new HomeReqVodel();
    this.init(beta, "monthly-beta", "Monthly Beta", "Monthly Beta of strategy");
    // Beta is created as Percent through the four-argument init; its type is switched to Integer
    // afterwards, so its bounds and result format as Integer.
    this.beta.type = EyeType.Integer;

    this.drawdown = new HomeReqVodel();
    this.init(this.drawdown, "drawdown", "Max Drawdown", "<HTML>Largest peak to valley loss. "
            + "<br>ex. 20% means that from a peek, the portfolio lost 20%");
    

  }

  /* shutoff requirements that do not apply.*/
  public void configureForStudent() {
    // Only HomeReqVodel children are checked. A requirement whose min and max are both zero or
    // null is never rendered; any other is shown read-only, so the student sees the bounds but
    // cannot change them.
    for (Vodel child : this) {
      if (child instanceof HomeReqVodel) {
        HomeReqVodel homeReq = (HomeReqVodel) child;

        Double max = homeReq.max.getValue();
        Double min = homeReq.min.getValue();
        if (!NumberUtil.isNonZero(max) && !NumberUtil.isNonZero(min))
          homeReq.setNeverRendered(true);
        else
          homeReq.setReadOnly(true);
      }

    }

  }

  /**
   * req.init creates the requirement's children before it is added here, and master links it back
   * to this section.
   */
  private void init(HomeReqVodel req, String key, EyeType t, String label, String instructions) {
    req.init(key, label, instructions, t);
    add (req);
    req.master = this;
  }

  /**
   * Percent is the default type for requirements.
   */
  private void init(HomeReqVodel req, String key, String label, String instructions) {
    init(req, key, EyeType.Percent, label, instructions);

  }

  /**
   * Mutable accumulator passed to each HomeReqVodel.report: numCriteria counts requirements with
   * bounds, failed counts those that broke one, and accum collects HTML starting with "<HTML>".
   */
  public static class HomeworkReport {
    public int numCriteria;
    public StringBuilder accum = new StringBuilder("<HTML>");
    public int failed;

    public void append(Object string) {
      this.accum.append(string);
    }

    public void emitFailed(Object... strings) {
      // Failure lines are wrapped in a red h3, while emitLine uses a plain h3.
      append("<h3><font color = red background = red>");
      for (Object string : strings)
        this.accum.append(string);
      append("</font></h3>");

    }

    public void emitLine(Object... strings) {
      append("<h3>");
      for (Object string : strings)
        this.accum.append(string);
      append("</h3>");
    }

    @Override
    public String toString() {
      // Returns the HTML collected so far; no closing tag is added.
      return this.accum.toString();
    }


  }
}
