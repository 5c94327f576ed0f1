/*
 * Runs an action on the single term view that is currently targeted. doAction resolves the view
 * and checks that it is active. If a dirty editor must be saved first, the action saves it and
 * reruns itself later; otherwise it cleans up the editor, calls the subclass's doAction(view) and
 * then restores focus. Subclasses supply doAction(view) and isActive(view).
 */
package eye.swing.term.widget;

import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.util.StringUtil;
import eye.vodel.page.Env;
import eye.vodel.term.TermVodel;

public abstract class SingleTermAction extends TermAction {
   /**
    * Only the three-argument constructor sets this; otherwise it stays false.
    */
   public boolean saveDirtyEditor;

   public SingleTermAction(final String name, final boolean saveDirtyEditor, final String keyStroke) {
      super(StringUtil.upperCaseFirstLetter(name), keyStroke);
      this.saveDirtyEditor = saveDirtyEditor;
   }

   public SingleTermAction(final String name, final String keyStroke) {
      super(StringUtil.upperCaseFirstLetter(name), keyStroke);
   }

   @Override
   public void doAction() {
      // Recorded before the editor is saved or cleaned up, so that doFocus can return focus to the
      // variable afterwards.
      final boolean wasVarEditor = S.lastFocused instanceof VarEditor;

      final TermView view = getView();
      if (view != null && isActive()) {
         final TermVodel vodel = view.vodel;
         if (S.lastFocused != null) {
            if (saveDirtyEditor && S.lastFocused.isDirty()) {
               //always setView(null) so we don't accidentally use it later!!!!
               if (!S.setEditor(null, true)) {
                  // If saving the editor fails, the action is dropped.
                  return;
               }
               setView(null);
               // The deferred rerun uses the old view if its term is still live and has a widget,
               // and otherwise runs the whole doAction again to find a view.
               new LazyAction() {
                  @Override
                  public void run() {
                     if (vodel.isLive() && vodel.getWidget() != null) {
                        SingleTermAction.this.doAction(view);
                     }
                     else {
                        SingleTermAction.this.doAction();
                     }
                  }
               };
               return;
            } else {
               // Without a save, the focused editor is cleaned up before the action runs.
               S.cleanupEditor();
            }
         }

         doAction(view);
         doFocus(vodel, wasVarEditor);
      }
   }

   public abstract void doAction(TermView view);

   @Override
   public final boolean isActive() {
      final TermView view = getView();
      // A term with no parent is never active, whatever the subclass says.
      return view != null && view.vodel.getParent() != null && isActive(view);
   }

   public boolean isEditable(final TermView view) {
      // A null or read-only term is not editable.
      return view.vodel != null && !view.vodel.isReadOnly();
   }

   public EyeMenuItem maybeAdd(final EyeMenu menu) {
      if (shouldShowInMenu()) {
         addToMenu(menu);
      }
      // Returns this whether or not the item was added.
      return this;
   }

   public boolean shouldShowInMenu() {
      return isActive();
   }

   protected void doFocus(final TermVodel vodel, final boolean wasVarEditor) {
      // Focus is skipped for killed terms and for terms outside the current page; a named term
      // that was being edited as a variable gets focus back on its variable button.
      if (!vodel.killed && vodel.isDescendantOf(Env.getPage())) {
         if (wasVarEditor && vodel.getName() != null) {
            ((TermView) vodel.getWidget()).var.requestFocus();
         } else {
            vodel.requestFocus();
         }
      }
   }

   protected abstract boolean isActive(final TermView view);
}
