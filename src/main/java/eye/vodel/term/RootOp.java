/*
 * Operator at the top of a formula tree. Filter roots expect a boolean first child and a numeric
 * second one, and buy and sell roots expect a single boolean child. onBecome coerces children to
 * those types only when the child count matches, and typeCheck checks that the first child is
 * boolean; other roots are neither coerced nor checked.
 */
package eye.vodel.term;

import eye.prop.OpType;

import java.util.Stack;

public class RootOp extends CompoundOp {


   public RootOp() {
      super();
   }

   public RootOp(String handle, OpType type, String label) {
      super(handle, type);
      setLabel(label);
   }

   @Override public void toPrettyString(final TermVodel root, String tabs, StringBuilder b,
         Stack<TermVodel> parenStack) {
      for (TermVodel c : root.iter()) {
         b.append(tabs);
         // Each child is printed on its own line after the same tab prefix.
         c.toPrettyString(tabs, b, parenStack);
      }
   }

   @Override public String toString(final TermVodel root) {
      return "root for " + TermVodel.getLabel(root.getName());
   }

   @Override public void typeCheck(final TermVodel vodel) {
      final RootTermVodel root = (RootTermVodel) vodel;
      if (this == Ops.FILTER_ROOT) {
         root.getChild(0).checkType(OpType.boolOp);
      }
      else {
         if (this == Ops.BUY_ROOT || this == Ops.SELL_ROOT) {
            root.getChild(0).checkType(OpType.boolOp);
         }
      }
   }

   @Override protected TermVodel onBecome(final TermVodel vodel) {
      if (this == Ops.FILTER_ROOT) {
         // Coercion happens only with exactly two children; any other count is left as it is.
         if (vodel.getChildCount() == 2) {
            vodel.getChild(0).becomeType(OpType.boolOp);
            vodel.getChild(1).becomeType(OpType.numOp);
         }
      }
      if (this == Ops.BUY_ROOT || this == Ops.SELL_ROOT) {
         if (vodel.getChildCount() == 1) {
            vodel.getChild(0).becomeType(OpType.boolOp);
         }
      }

      return vodel;
   }

}
