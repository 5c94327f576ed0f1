/*
 * The top-level term view, tied to a dock frame whose setter links the frame back to the view.
 * When the view is killed, a transient frame is destroyed, the next frame is shown and focus is
 * restored later; a kept frame is instead unlinked and shows a loading label until new content
 * arrives. Focus goes to the container, and the view has no context menu.
 */
package eye.swing.term.widget;

import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.stock.EditorView;
import eye.swing.term.OpRenderer;
import eye.vodel.term.RootTermVodel;

import javax.swing.JLabel;

public class RootTermView extends TermView {

   private EyeDock dockFrame;

   public RootTermView(final RootTermVodel root) {
      super(root);

   }

   public EyeDock getDockFrame() {
      return dockFrame;
   }

   public void prepareToKill() {
      if (getDockFrame().isTransient()) {
         EyeDock next = null;
         // The next frame is looked up before destroy, and only if this frame is showing.
         if (dockFrame.isShowing()) {
            next = S.docker.getNextFrame(false);
         }
         S.docker.destroy(getDockFrame().getKey());

         final EditorView controller = (EditorView) S.root;
         // While updates are blocked, neither the next frame nor the deferred focus step is
         // applied.
         if (!controller.blockUpdate) {
            if (next != null) {
               S.docker.showFrame(next);
            }
            // on this page only: a tab removed as its page is killed leaves the next page's docker alone
            new LazyAction(controller) {
               @Override
               public void run() {
                  S.setAllowFocus(true);
                  S.docker.getActiveFrame().requestFocus();
                  S.root.setPreparingUpdate(false);

               }
            };

         }
      } else {
         //prepare pane to be added
         getDockFrame().vodel = null;
         // The frame stays but is unlinked from its term and view.
         getDockFrame().view = null;
         getDockFrame().setContentPane(new JLabel("Loading..."));
      }
   }

   @Override
   public void requestFocus() {
      container.requestFocus();
   }

   @Override
   public void rerender() {
      OpRenderer.rerenderChild(this);
   }

   public void setDockFrame(final EyeDock dockFrame) {
      this.dockFrame = dockFrame;
      // Links back so the frame knows which view it holds.
      this.dockFrame.view = this;
   }

   /**
    * Left empty so the root term shows no context menu.
    */
   @Override
   public void showContextMenu() {
   }
}
