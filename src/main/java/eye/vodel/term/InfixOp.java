/*
 * An n-ary operator written between its operands, and registered with the operator service as soon
 * as it is constructed. addArg inserts a new child after a given item, and both addArg and
 * onBecome recheck layout afterwards. AND and OR terms sitting directly under a root term and not
 * local are stacked vertically; all other cases defer to the superclass rule.
 */
package eye.vodel.term;

import eye.prop.OpType;

import java.util.Stack;

public class InfixOp extends AbstractSeqOp {

   public InfixOp(String handle, OpType returnType, OpType child, String signature, String numLabel,
         String boolLabel) {
      super(handle, returnType, child, numLabel, boolLabel);
      setAlias(numLabel);
      setSignature(signature);
      OpService.register(this);
   }

   @Override public TermVodel addArg(final TermVodel sibling, final TermVodel item) {
      TermVodel param = createChild();
      // The new parameter goes right after the given item, and layout is recomputed on the parent
      // after each insertion.
      sibling.addAfter(item, param);
      checkForVerticalLayout(sibling);
      return param;
   }

   @Override public void checkForVerticalLayout(final TermVodel parent) {
      if ((this == Ops.OR || this == Ops.AND)
            && (parent.getParent() instanceof RootTermVodel)
            && !parent.isLocal()) {
         parent.verticalLayout = true;
      }
      else
         super.checkForVerticalLayout(parent);

   }

   @Override public void toPrettyHString(final TermVodel term, String prefix, final StringBuilder buf,
         final Stack<TermVodel> stack) {
      boolean first = true;
      // The label goes only between children, so three children print as "a AND b AND c" with no
      // leading or trailing label.
      for (TermVodel child : term.iter()) {
         if (first)
            first = false;
         else
            buf.append(" " + getLabel() + " ");
         child.toPrettyString(prefix, buf, stack);
      }
   }

   @Override protected final TermVodel onBecome(final TermVodel vodel) {
      final TermVodel result = super.onBecome(vodel);
      checkForVerticalLayout(result);
      return result;
   }


}
