/*
 * Compound operator for empty slots: addArg returns the sibling unchanged, printing writes
 * nothing, type checking accepts anything, and its string form is "placeholder".
 */
package eye.vodel.term;

import java.util.Stack;

public class PlaceholderOp extends CompoundOp {

   @Override public TermVodel addArg(final TermVodel sibling, final TermVodel item) {
      return sibling;
   }

   @Override public void toPrettyString(final TermVodel t, String tabs, StringBuilder b,
         Stack<TermVodel> parenStack) {

   }

   @Override public String toString(final TermVodel t) {
      return "placeholder";
   }

   @Override public void typeCheck(final TermVodel tv) {

   }


}
