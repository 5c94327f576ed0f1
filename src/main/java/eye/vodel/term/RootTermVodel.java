/*
 * Top term of a formula tree, bound to a root operator. A var root takes its label and live name
 * from its first child, and a wildcard root takes its type from it. removeTerm decides for each
 * kind of root what deleting a child means: swap in an empty value term, simply drop the child, or
 * kill the whole var root.
 */
package eye.vodel.term;

import eye.page.stock.FormulaPage;
import eye.prop.OpType;
import eye.swing.term.widget.RootTermView;
import eye.vodel.Vodel;
import eye.vodel.page.Env;

public class RootTermVodel extends TermVodel {

   /** optional additional vodel this root wraps */
   public Vodel what;

   public RootTermVodel() {
      super();
      op = Ops.VAR_ROOT;
   }

   public RootTermVodel(final Operator rootOp) {
      super();
      op = rootOp;
   }

   public RootTermVodel(final String handle, final String label, final Vodel what, final RootOp op) {
      this.what = what;
      setName(handle);
      setLabel(label);
      setLocal(false); // root is never local; but kids might be
      if (what != null)
         what.normalize();
      this.op = op;
      assert getName() != null;
   }

   @Override public OpType getCurrentType() {
      // Example: a wildcard root whose first child is numeric reports numOp, while an empty
      // wildcard root falls back to getOpType.
      if (op.opType == OpType.wildcardOp && getChildCount() > 0)
         return getChild(0).getCurrentType();
      return getOpType();
   }

   @Override public String getLabel() {
      if (op == Ops.VAR_ROOT && getChildCount() > 0) {
         // in this mode, we are masquerading as the RHS
         return getChild(0).getName();
      }
      return super.getLabel();
   }

   @Override public String getName() {
      // Example: a live var root whose child is named "x" reports "var-x"; before it is live it
      // keeps its own name.
      if (isLive() && op == Ops.VAR_ROOT && getChildCount() > 0) {
         return "var-" + getChild(0).getName();
      }
      return super.getName();
   }

   @Override public RootTermVodel getRootTerm() {
      return this;
   }

   @Override public void kill(final boolean invokedByWidget) {
      if (getWidget() instanceof RootTermView) {
         // Errors while preparing the view are reported and swallowed so that super.kill still
         // runs.
         try {
            // remove the child body if its still around
            ((RootTermView) getWidget()).prepareToKill();
         } catch (Throwable e) {
            Env.adminReport("While killing root var", e);
         }
      }
      super.kill(invokedByWidget);
   }

   @Override public TermVodel removeTerm(TermVodel v, boolean invokedWithinPaletteWhileRemovingText) {
      if (isVarRoot()) {
         // On a formula page with a single root, the body is swapped for an empty value term of
         // the same type so the formula keeps a body; otherwise the child is removed, the var root
         // killed and null returned.
         if (Env.getPage() instanceof FormulaPage && strategy.getRootTerms().size() == 1) {
            ValueTermVodel replacement = new ValueTermVodel(v.op.opType);
            v.replaceWith(replacement, true);
            return replacement;
         }
         v.removeFromParent();
         kill(false);
         return null;
      }
      if (Ops.BUY_ROOT == op || Ops.SELL_ROOT == op) {
         ValueTermVodel replacement = new ValueTermVodel(v.op.opType);
         v.replaceWith(replacement, true);
         return replacement;
      }
      if (Ops.FILTER_ROOT == op || Ops.WATCHLIST_ROOT == op) {
         OpType t;
         // Slot 0 of a filter or watchlist root gets a boolean value term and every other slot a
         // numeric one, and the caller's flag is passed on instead of the fixed true used for buy
         // and sell roots.
         if (v.getIndex() == 0) {
            t = OpType.boolOp;
         }
         else
            t = OpType.numOp;
         ValueTermVodel replacement = new ValueTermVodel(t);
         v.replaceWith(replacement, invokedWithinPaletteWhileRemovingText);
         assert replacement.isNailedDown();
         assert !replacement.isLocal();
         checkDead();
         return replacement;
      }
      if (Ops.CUZ_ROOT == op) {
         // Cause roots just drop the child and return the root itself.
         v.removeFromParent();
         return this;
      }
      // Any other root op reaching this point is rejected.
      throw new UnsupportedOperationException("How did we get hwere with " + op);
   }

}
