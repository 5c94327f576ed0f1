/*
 * GridOp is a sequence operator whose children are all terms of one template item operator, always
 * laid out vertically. The constructor links that item back to this grid by handle and gives it a
 * default description if it has none. createChild and onBecome both build children of the item
 * type, and validate rejects any direct child with another op. When a term becomes a grid,
 * onBecome keeps the children that already use the item, packs the rest two at a time into new
 * item rows, then pads until there are at least two children.
 */
package eye.vodel.term;

import eye.prop.OpType;
import eye.vodel.Vodel;

import java.util.ArrayList;
import java.util.List;

public class GridOp extends SeqOp {


   public GridOp(String handle, String pluralLabel, OpType opType, TemplateOp item,  String suffix,
         String signature) {
      // The item's opType is passed as the child type, so the grid accepts whatever its item
      // returns.
      super(handle, opType, item.opType, suffix, pluralLabel);
      this.item = item;
      this.item.replacedWith = "#used by " + handle;
      if (this.item.getDescription() == null)
         this.item.setDescription("Used as an item for " + pluralLabel);
      // A non-null FALSE makes Operator.become call setLocal(false) on every term that becomes a
      // grid.
      mustBeLocal = false;
      setLabel(handle.replace("-", " "));
      verticalLabel = pluralLabel;
      setSignature(signature);
   }

   @Override public void checkForVerticalLayout(TermVodel term) {
      term.verticalLayout = true;
   }

   @Override public TermVodel createChild() {
      TermVodel c = new TermVodel();
      c.becomeOp(item);
      return c;
   }

   @Override public void typeCheck(TermVodel term) {

   }

   public TemplateOp item;


   @Override protected TermVodel onBecome(final TermVodel vodel) {
      vodel.verticalLayout = true;
      // The copy is taken before removeAll so the old children can be re-added in a new order.
      List<TermVodel> children = vodel.getChildren().copyList();
      vodel.getChildren().removeAll(false);
      assert vodel.getChildren().size() == 0;
      // The loop walks a second copy because matching children are removed from children inside
      // it.
      for (TermVodel child : new ArrayList<TermVodel>(children)) {
         if (child.op == item) {
            vodel.add(child);
            children.remove(child);
         }
      }
      if (children.size() > 0) {
         // regroup the remaining terms into items of two children each
         TermVodel row = new TermVodel();
         for (TermVodel term : children) {
            // Example: with five leftover terms a to e, row [a,b] is added when c arrives and
            // [c,d] when e arrives, and e is left in a last row handled after the loop.
            if (row.getChildCount() == 2) {
               row.becomeOp(item);
               vodel.add(row);
               assert row.getChildCount() == 2;
               row = new TermVodel(item);
            }
            row.add(term);
         }
         // Only the last row can still lack a parent, and it holds one or two terms, because the
         // loop always puts at least one term into the current row.
         if (row.getParent() == null) {
            row.becomeOp(item);
            vodel.add(row);
            assert row.getChildCount() < 3 : row.getChildren() + " should only have two children";
         }
      }
      // Empty item rows are added so a grid never has fewer than two children; a grid with no
      // children gets two.
      while (vodel.getChildCount() < 2) {
         vodel.add(new TermVodel(item));
      }
      return vodel;
   }

   @Override protected String validate(TermVodel term) {
      for (TermVodel child : (Vodel.Children<TermVodel>) term.getChildren()) {
         if (child.op != item)
            return getLabel() + " cannot directly contain " + child.getHandle();
      }

      return null;
   }



}
