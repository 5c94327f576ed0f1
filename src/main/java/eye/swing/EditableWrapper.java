/*
 * Holds one component in a CardLayout, showing a "display" card normally and an "editor" card
 * while editing. setDisplay installs the display (wrapping editor panes in a scroll pane that
 * keeps returning to its top-left corner) and records the VodelDisplay and its Vodel when the
 * component is one. setEditor with a non-null editor adds and shows that editor; with null it
 * switches back to the display card and detaches the previous editor from its parent. setEditor
 * asserts that a display was recorded and that the wrapper is visible, so setDisplay must run
 * first.
 */
package eye.swing;

import eye.swing.widget.EyePanel;
import eye.vodel.Vodel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Switches between a display component and an editor.
 * <p/>
 * - the display is shown in the "display" card (editor panes get wrapped in a scroll pane)
 * - the "editor" card holds the editor while editing
 */
public class EditableWrapper extends EyePanel {
    /**
     * Read only by the constructor: when true, new wrappers paint opaque light gray, otherwise
     * they are made transparent; changing it later affects only wrappers created afterwards.
     */
    public static boolean IGNORE_PAINT = false;
    public ViewEditor editor;
    public VodelDisplay display;
    public Vodel vodel;

    public EditableWrapper() {
        super(new CardLayout());
        if (IGNORE_PAINT) {
            setBackground(Color.LIGHT_GRAY);
            setOpaque(true);
        }
        else {
            ColorService.makeTransparent(this);
        }
    }

    /**
     * Every call adds another component under the "display" name, and every call with an editor
     * pane also registers another listener on this wrapper.
     */
    public void setDisplay(final JComponent component) {
        if (component instanceof VodelDisplay) {
            display = (VodelDisplay) component;
            vodel = display.getVodel();
        }
        if ((component instanceof JEditorPane)) {
            final JScrollPane pane = EyeSwingUtil.wrapWithScrollPane(component);
            pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            EditableWrapper.this.add(pane, "display");
            pane.setAutoscrolls(false);
            addComponentListener(new ComponentListener() {
                // Last wrapper height seen, so componentResized can tell shrinking from growing;
                // it starts at 0, so the first resize only records the height.
                int height;

                @Override
                public void componentHidden(ComponentEvent e) {
                }

                @Override
                public void componentMoved(ComponentEvent e) {
                    updateScrollBar(component);
                }

                @Override
                public void componentResized(ComponentEvent ev) {
                    // Only a shrink rescrolls: a drop from 300 to 200 resets the scroll position,
                    // while a growth from 200 to 300 just records 300.
                    int i = getHeight();
                    if (i < height) {
                        updateScrollBar(component);
                    }
                    height = i;
                }

                @Override
                public void componentShown(ComponentEvent e) {
                    // Asking to show an empty rectangle at 0,0 makes the enclosing viewport scroll
                    // back to its top-left corner.
                    component.scrollRectToVisible(new Rectangle());
                }

                protected void updateScrollBar(final JComponent component) {
                    component.scrollRectToVisible(new Rectangle());
                }
            });
        }
        else {
            add(component, "display");
        }
        ((CardLayout) getLayout()).show(this, "display");
    }

    public void setEditor(ViewEditor newEditor) {
        assert (isVisible());
        // Drops focus from whatever component holds it before the cards change.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        CardLayout layout = (CardLayout) getLayout();
        assert (display != null);
        if (newEditor != null) {
            editor = newEditor;
            EditableWrapper.this.add(editor, "editor");
            // Focus allowance is switched off here and is not switched back on in this branch;
            // only the removal path below turns it on again.
            S.setAllowFocus(false);
            layout.show(EditableWrapper.this, "editor");
            // Focus goes to the editor's input once its card is the visible one.
            editor.input.requestFocus();
            scrollRectToVisible(getBounds());
        }
        else {
            // A null editor means editing ended: the display card comes back first, then the old
            // editor is taken out.
            layout.show(EditableWrapper.this, "display");

            // remove whole editor from frame
            if (editor != null) {
                S.setAllowFocus(false);
                // The editor is removed from whichever parent currently holds it; the editor field
                // still refers to it afterwards.
                JComponent parent = (JComponent) editor.getParent();
                if (parent != null) {
                    parent.remove(editor);
                }
                S.setAllowFocus(true);
            }
        }
    }
}
