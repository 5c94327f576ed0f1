/*
 * Operator for leaf value terms: it refuses children, turns any term it is applied to into a
 * ValueTermVodel, and prints that term as its formatted value, colored by the value when HTML
 * pretty-printing is on.
 */
package eye.vodel.term;

import eye.prop.OpType;
import eye.swing.ColorService;

import java.awt.Color;
import java.util.Stack;

public class ValueOp extends Operator {
  @Override
  public TermVodel addArg(TermVodel from, TermVodel to) {
    throw new IllegalStateException("Value ops may not add  children, so how did I get here?");
  }

  @Override
  protected TermVodel onBecome(TermVodel tv) {
    if (!(tv instanceof ValueTermVodel)) {
      ValueTermVodel v = new ValueTermVodel();
      // The old term is swapped out of the tree, so callers must continue with the returned vodel,
      // not the one passed in.
      tv.replaceWith(v, true);
      return v;
    }
    return tv;
  }

  @Override
  public boolean matchesAnyChild(OpType type) {
    // Value terms never have children, so no child type can match.
    return false;
  }

  @Override
  public String toString(TermVodel vod) {
    // The cast holds because onBecome has already turned any term using this op into a
    // ValueTermVodel.
    ValueTermVodel vval = ((ValueTermVodel) vod);
    if (TermVodel.USE_HTML_PRETTY_PRINT) {
      Color color = ColorService.getValueColor(vval.getValue());
      return ColorService.wrap(vval.getFormattedValue(), color);
    } else {
      return ((ValueTermVodel) vod).getFormattedValue();
    }
  }

  @Override
  public void typeCheck(TermVodel vod) {
    // everyone accepts value vodels, even up in the interval calcs.
  }

  public ValueOp() {
    setSignature("x");
  }

  @Override
  public void toPrettyString(TermVodel term, String format, StringBuilder buf, Stack<TermVodel> refs) {
    buf.append(toString(term));
  }

  @Override
  public boolean verify(TermVodel term) {
    super.verify(term);
    // This check only runs when assertions are enabled.
    assert (term instanceof ValueTermVodel);
    return true;
  }
}
