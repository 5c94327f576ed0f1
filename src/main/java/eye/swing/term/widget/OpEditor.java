/*
 * Edits a term's operator in place as typed text. When editing finishes, the text is looked up in
 * the wildcard operator map: a different matching operator replaces the current one, and text with
 * no match is parsed as a value for the term instead. Shift+Enter inserts or wraps with the typed
 * operator rather than replacing. A plus button, visible only for var-arg operators, adds an
 * argument to the owning view.
 */
package eye.swing.term.widget;

import eye.prop.OpType;
import eye.swing.EyeButton;
import eye.util.swing.ImageUtil;
import eye.vodel.term.OpService;
import eye.vodel.term.Operator;
import eye.vodel.term.TermVodel;
import eye.vodel.term.userparser.ValueParserService;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class OpEditor extends BoxEditor<TermVodel> {

   EyeButton addArg;

   public OpEditor() {
      final ImageIcon icn = ImageUtil.getScaledIcon("plus210", 15, 15);
      addArg = new EyeButton(icn, "Add Argument") {
         @Override public void actionPerformed(final ActionEvent e) {
            // The owning view is read before cancel() so that it is still at hand after the edit
            // ends.
            final TermView view = ((TermButton) OpEditor.this.display).owner;
            OpEditor.this.cancel();
            view.callAddArg();
         }
      };
      add(addArg);
   }

   public void callInsert() {
      final Operator op = (Operator) OpService.get().subroutines
        .getMap(OpType.wildcardOp).getAnyMatch(input.getText());
      // No match, or the operator already on the term, falls back to the no-argument callInsertOp;
      // a different operator is inserted with the flag set to true and then the edit is cancelled.
      if (op == null || op == ((TermVodel) vodel).op) {
         ((TermView) vodel.getWidget()).callInsertOp();
      } else {
         ((TermView) vodel.getWidget()).callInsertOp(op, true);
         cancel();
      }
   }

   @Override
   public void doKeyPressed(final KeyEvent e) {
      // Keys that something else has already handled are ignored.
      if (e.isConsumed()) {
         return;
      }
      assert ((TermVodel) vodel).getParent() != null : vodel + " should have a parent";
      // Only shift+Enter is handled here; every other key goes to the base editor.
      if (e.isShiftDown()) {
         switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
               callInsert();
               return;
         }
      }
      super.doKeyPressed(e);
   }

   public OpButton view() {
      return (OpButton) display;
   }

   @Override
   protected void doBegin() {
      super.doBegin();
      addArg.setVisible(((TermVodel) vodel).op.isVarArg());
      addArg.setToolTipText("Add " + ((TermVodel) vodel).op.getLabel() + " Argument");
   }

   @Override
   protected void doFinish() {
      // This uses an exact lookup; the same operator as before changes nothing, and text that
      // matches no operator becomes a value through the parser.
      final Operator op = (Operator) OpService.get().subroutines.getMap(OpType.wildcardOp).get(input.getText());
      if (op != null) {
         if (op != ((TermVodel) vodel).op) {
            ((OpButton) display).callSetOp(op);
         }
      } else {
         ((TermButton) display).owner.callSetValue(ValueParserService.get().parseValue(vodel, input.getText()));
      }
   }

   @Override
   protected String getEditText() {
      // Editing starts from the operator's name, not its display label.
      return ((TermVodel) vodel).op.getName();
   }
}
