/*
 * Shows a term's operator as a clickable label and sends edits to the owning term view. The label
 * gets a symbol or word font, depending on its length, and a colour that depends on whether the
 * operator is institutional. Its context menu is built only for writable terms and can offer to
 * wrap with text typed into a pending operator editor. Editing goes through the shared operator
 * editor from T, and the tooltip is chosen from the term's custom text, a note for vertical "and"
 * terms, or the operator's own text.
 */
package eye.swing.term.widget;

import eye.swing.ColorService;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.ViewEditor;
import eye.swing.VodelDisplay;
import eye.swing.menu.EyeMenuItem;
import eye.swing.menu.EyePopupMenu;
import eye.swing.term.EditorInsertMenu;
import eye.util.StringUtil;
import eye.vodel.term.Operator;
import eye.vodel.term.Ops;
import eye.vodel.term.PlaceholderOp;
import eye.vodel.term.TermVodel;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

public class OpButton extends TermButton {

   public OpButton(final TermVodel vodel) {
      super(vodel.op.getLabel(), vodel);
      StringUtil.notEmpty(vodel.op.getLabel());
      customizeFont(this, vodel.op);
      setTransferHandler(new TermTransferHandler(this, vodel));
   }

   /**
    * Labels shorter than two characters, such as a one-symbol operator, get the symbol font and
    * longer labels the word font; the method is static so other labels can share this styling.
    */
   public static void customizeFont(final JLabel button, final Operator op) {
      if (op.getLabel().length() < 2) {
         button.setFont(Styles.Fonts.symbolOp);
      } else {
         button.setFont(Styles.Fonts.op);
      }
      if (op.isInstitutional) {
         button.setForeground(ColorService.institutionalOp);

      } else {
         button.setForeground(ColorService.op);
      }
   }

   /**
    * Delegates to the owning view, which does the insertion.
    */
   public void callSetOp(final Operator op) {
      owner.callInsertOp(op);
   }

   @Override
   public EyePopupMenu createContextMenu() {
      // A read-only term gets no context menu at all.
      if (vodel.isReadOnly()) {
         return null;
      }
      final EyePopupMenu menu = createContextMenuWidget();

      final EditorInsertMenu insertMenu = new EditorInsertMenu((TermView) vodel.getWidget());
      // The wrap item appears only when the last focused editor is an OpEditor holding unsaved
      // text, and it runs the same callInsert as shift+Enter in that editor.
      if (S.lastFocused instanceof OpEditor) {
         final OpEditor editor = (OpEditor) S.lastFocused;
         if (editor.isDirty()) {
            menu.add(new EyeMenuItem("Wrap with '" + editor.getText() + "'", "shift ENTER", menu) {
               @Override public void actionPerformed(final ActionEvent e) {
                  editor.callInsert();
               }
            });
         }
      }
      menu.add(new TermAction.InsertOpAction("Replace Operator"));
      final TermAction.AddArgAction toArg = new TermAction.AddArgAction();
      menu.add(insertMenu.wrap);
      // The add-argument item is offered only when it applies to the owning view.
      if (toArg.isActive(owner)) {
         menu.add(toArg);
      }

      addActionsToMenu(menu);
      return menu;
   }

   @Override
   public VodelDisplay getCurrent() {
      assert !isShowing();
      return ((TermView) vodel.getWidget()).op;
   }

   @Override
   public ViewEditor getEditor() {
      // Every operator button shares the single editor created lazily by T.
      return T.getOpCombo();
   }

   public String getHandle() {
      // Non-local terms are named by their vodel name, and local ones by their operator label.
      if (!vodel.isLocal()) {
         return vodel.getName();
      }
      return ((TermVodel) vodel).op.getLabel();
   }

   @Override
   public String getToolTipText() {
      // In debug mode the plain component tooltip is shown instead.
      if (TermNavigator.DEBUG) {
         return super.getToolTipText();
      }

      // Precedence: a custom tooltip first, then the vertical "and" explanation, then the
      // operator's own tooltip.
      if (vodel.hasCustomTooltip()) {
         return vodel.getToolTip();

      } else if (((TermVodel) vodel).verticalLayout && ((TermVodel) vodel).op == Ops.AND) {
         //special to explain verticalness
         return (((TermVodel) vodel).op.getToolTip()
               + "<hr/>To improve readability, a  top-level <b>and</b> (like this one) is displayed vertically with the label \"Match all...</b>");
      }
      return ((TermVodel) vodel).op.getToolTip();
   }

   @Override
   public boolean isInput() {
      // A placeholder operator marks the button as an input still to be filled.
      return ((TermVodel) vodel).op instanceof PlaceholderOp;
   }
}
