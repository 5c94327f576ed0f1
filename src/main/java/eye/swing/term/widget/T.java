/*
 * Holds static state shared by the term widgets: lazily created editors, the highlighted view and
 * the currently bolded variable. resetConstants clears all of it and rebuilds the bold prefix,
 * which stays null until that call, so setBoldedVar depends on it. getView finds the view that
 * actions should target.
 */
package eye.swing.term.widget;

import eye.swing.ColorService;
import eye.swing.EyeDock;
import eye.swing.S;
import eye.swing.term.EditorInsertMenu;
import eye.vodel.term.TermVodel;

public class T {
   private static BoxEditor valueBox;

   private static BoxEditor varBox;
   private static OpEditor opCombo;
   public static Object varBolded;

   private static TermView highlighted;
   private static String varBoldPrefix;

   public static TermView getHighlight() {
      return highlighted;
   }

   public static OpEditor getOpCombo() {
      if (opCombo == null) {
         opCombo = new OpEditor();
      }
      return opCombo;
   }

   public static BoxEditor getValueBox() {
      if (valueBox == null) {
         valueBox = new ValueTermEditor();
      }
      return valueBox;
   }

   public static BoxEditor getVarBox() {
      if (varBox == null) {
         varBox = new VarEditor();
      }
      return varBox;
   }

   /**
    * Tries, in order, the last display if it is a term button, the highlighted view and the
    * hovered term button; the result is dropped if its container is missing or hidden, or if its
    * term is killed.
    */
   public static TermView getView() {
      TermView target = null;
      if (S.getLastDisplay() instanceof TermButton) {
         //the most likely
         target = (TermView) S.getLastVodel().getWidget();
      } else if (getHighlight() != null) {
         target = getHighlight();
      } else if (S.hovered instanceof TermButton) {
         target = ((TermButton) S.hovered).owner;
      }
      if (target != null && (target.getContainer() == null ||
            !target.getContainer().isShowing() || target.vodel.killed)) {
         return null;
      }
      return target;
   }

   public static void init() {
   }

   public static void resetConstants() {
      valueBox = null;
      opCombo = null;
      varBox = null;
      highlighted = null;
      varBolded = null;
      // This prefix is put in front of a dock tab title to bold a variable, and it is removed
      // later by a string replace.
      varBoldPrefix = "<HTML><u><b  color='" + ColorService.toString(ColorService.varHighlight) + "'>";

      EditorInsertMenu.clearCache();
   }

   public static void setBoldedVar(final TermVodel vodel) {
      // Undoes the previous bolding, either by stripping the prefix from the tab title or by
      // restoring the button's colour.
      if (varBolded != null) {
         if (varBolded instanceof EyeDock) {
            final EyeDock dockFrame = (EyeDock) varBolded;
            dockFrame.setTabTitle(dockFrame.getTabTitle().replace(varBoldPrefix, ""));
         } else if (varBolded instanceof VarButton) {
            final VarButton button = (VarButton) varBolded;
            if (button.isShowing()) {
               button.setForeground(ColorService.editorVar);
            }
         }
      }
      varBolded = null;
      if (vodel == null) {
         return;
      }
      if (vodel.getParent() instanceof TermVodel) {
         final TermVodel parent = (TermVodel) vodel.getParent();
         // For a variable under a variable root, the dock tab keyed by the variable's name is
         // bolded, and the prefix is added only once.
         if (parent != null && parent.isVarRoot()) {
            final EyeDock frame = (EyeDock) S.docker.mgr.getFrame(vodel.getName());
            if (frame != null) //sometimes the pages will get removed
            {
               final String title = frame.getTabTitle();
               if (!title.contains(varBoldPrefix)) {
                  frame.setTabTitle(varBoldPrefix + title);
               }
            }
            varBolded = frame;
         }
      }
      final TermView var = (TermView) vodel.getWidget();
      // A showing variable button is coloured and then becomes the remembered bolded item, in
      // place of the tab.
      if (var.var != null && var.var.isShowing()) {
         var.var.setForeground(ColorService.varHighlight);
         varBolded = var.var;
      }
   }

   public static void setHighlight(final TermView view) {
      // Setting the same view again does nothing; otherwise the old view is lightened and the new
      // one darkened.
      if (view == highlighted) {
         return;
      }
      if (highlighted != null) {
         highlighted.lighten();
      }
      if (view != null) {
         view.darken();
      }
      highlighted = view;
   }

}
