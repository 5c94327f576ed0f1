/*
 * Shows one vodel as a centred label and turns keyboard and mouse input on it into focus moves,
 * editor requests and a context menu. Editable vodels get the input colour plus focus and key
 * listeners, while read-only ones get the decorative colour and only the mouse listener. Key
 * presses go first through goToNext, which moves focus to one of the neighbour fields. An Enter or
 * a plain letter that goToNext does not handle then opens the editor from getEditor. Mouse presses
 * and releases choose between the context menu, the doControlClick hook and the editor. The
 * context menu is built by createContextMenuWidget and filled by addActionsToMenu from
 * getVodelActions, which subclasses can override.
 */
package eye.swing;

import com.jidesoft.utils.ColorUtils;

import eye.swing.menu.EyePopupMenu;
import eye.swing.term.widget.BoxEditor;
import eye.swing.term.widget.JMultiLineToolTip;
import eye.swing.term.widget.SingleTermAction;
import eye.swing.term.widget.T;
import eye.swing.term.widget.TermAction;
import eye.swing.term.widget.TermButton;
import eye.swing.term.widget.TermView;
import eye.swing.term.widget.VarButton;
import eye.util.charactoristic.Focusable;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.vodel.FieldVodel;
import eye.vodel.Vodel;
import eye.vodel.term.RootTermVodel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Label based display of a single vodel, with keyboard navigation and a
 * context menu.
 * 
 * @param <GVodel>
 *            the type of vodel displayed
 */
@SuppressWarnings("serial")
public abstract class JLabelDisplay<GVodel extends Vodel> extends JLabel implements
        VodelDisplay, Focusable, FocusListener, KeyListener, MouseListener,
        PopupMenuListener {

    public static boolean DEBUG_NAVIGATION = true;

    public final GVodel vodel;

    /**
     * Requires a normalized vodel, though this is checked only when assertions are enabled. The
     * key and focus listeners are attached only when the vodel is editable, so keyPressed and the
     * focus handlers never fire for read-only labels. Registering with the shared ToolTipManager
     * makes Swing call getToolTipText and createToolTip for this label.
     */
    public JLabelDisplay(GVodel vodel) {
        assert vodel.isNormalized() : vodel
                + " should be normalized before being added to the ui";
        this.vodel = vodel;
        setBorder(Styles.notSelectedBorder);
        addMouseListener(this);
        if (vodel.isReadOnly()) {
            setForeground(ColorService.decorative);
        } else {
            setForeground(ColorService.input);
        }
        setHorizontalAlignment(JLabel.CENTER);
        setHorizontalTextPosition(JLabel.CENTER);
        setVerticalAlignment(JLabel.CENTER);
        setVerticalTextPosition(JLabel.CENTER);
        if (!vodel.isReadOnly()) {
            setFocusable(true);
            setRequestFocusEnabled(true);
            addFocusListener(this);
            addKeyListener(this);
        }
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    @Override
    public EyePopupMenu createContextMenu() {
        if (vodel.isReadOnly()) {
            return null;
        }
        EyePopupMenu context = createContextMenuWidget();
        addActionsToMenu(context);
        return context;
    }

    @Override
    public JToolTip createToolTip() {
        JMultiLineToolTip t = new JMultiLineToolTip();
        t.setBackground(ColorUtils.getDerivedColor(getForeground(), .95f));
        return t;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (Log.isFine("focus")) {
            Log.fine(this + " focus gained " + S.isAllowFocus(), "focus");
        }
        S.setHover(this);
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (Log.isFine("focus")) {
            Log.fine(this + " focus lost " + S.isAllowFocus() + " to "
                    + e.getOppositeComponent(), "focus");
        }
        if (S.isAllowFocus()) {
            if (S.hovered == this) {
                S.setHover(null);
            }
        }
    }

    @Override
    public Cursor getCursor() {
        if (vodel == null || vodel.killed || vodel.isReadOnly()) {
            return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        }
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    @Override
    public abstract ViewEditor getEditor();

    /**
     * look up the stack, starting from the component parent...
     */
    public EyeDock getEyeDock() {
        // Walks every ancestor container, including the top-level window. Returns null when no
        // EyeDock encloses the label.
        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof EyeDock) {
                return (EyeDock) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    public String getToolTipText() {
        if (vodel == null) {
            return "";
        }
        return vodel.getToolTip();
    }

    @Override
    public GVodel getVodel() {
        return vodel;
    }

    /**
     * doesnt apply to single field
     */
    @Override
    public List<ViewAction> getVodelActions() {
        return ListUtil.EMPTY_LIST;
    }

    /**
     * Focus neighbours read by goToNext: one for each arrow key, plus next and previous for Tab. A
     * null entry means there is no neighbour in that direction.
     */
    public JComponent up, down, left, right, next, previous;

    @Override
    public final void goToNext(final KeyEvent e) {
        // alt and shift combinations are left to the default handling
        if (e.isAltDown() || e.isShiftDown()) {
            return;
        }
        // This local shadows the field of the same name, which is why the Tab case reads
        // this.next.
        JComponent next = null;
        switch (e.getKeyCode()) {
        case KeyEvent.VK_UP:
            next = up;
            break;
        case KeyEvent.VK_DOWN:
            next = down;
            break;
        case KeyEvent.VK_LEFT:
            next = left;
            break;
        case KeyEvent.VK_RIGHT:
            next = right;
            break;
        case KeyEvent.VK_TAB:
            if (e.isShiftDown()) {
                next = previous;
            } else {
                next = this.next;
            }
            break;
        default:
            return;
        }
        e.consume();
        if (next != null) {
            // Before focus moves, null is passed to S.setHover and S.resetContextMenu is called.
            S.setHover(null);
            S.resetContextMenu();
            next.requestFocus();
        } else {
            // With no neighbour, a TermButton forwards the event to the active frame's goTo. For
            // example, Down on a TermButton whose down is null is consumed here and then handled
            // by the frame, while other labels just swallow the key.
            if (this instanceof TermButton) {
                S.docker.getActiveFrame().goTo(e);
            }
        }
    }

    @Override
    public final void keyPressed(final KeyEvent e) {
        // Keys are ignored entirely while S.isAllowFocus() is false.
        if (!S.isAllowFocus()) {
            return;
        }
        assert vodel.getParent() != null : vodel + " should have a parent";
        // Navigation is tried first. A consumed event means focus has already moved or the key was
        // forwarded, so editing is skipped.
        goToNext(e);
        if (e.isConsumed()) {
            return;
        }
        switch (e.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            showEditor();
            break;
        default:
            // Only an unmodified letter on an editable label whose parent is not a RootTermVodel
            // starts editing by typing. Pressing A shows "A" in the label at once and opens the
            // editor. The scheduled LazyAction then writes the lower-cased "a" into the
            // BoxEditor's text field, so the first keystroke lands in the input.
            if ((e.getModifiers() == 0) && (e.getModifiersEx() == 0) && !e.isActionKey() && !e.isConsumed() && Character.isAlphabetic(e.getKeyChar()) && !e.isMetaDown() && !e.isActionKey() && !vodel.isReadOnly() && !(vodel.getParent() instanceof RootTermVodel)) {
                setText(KeyEvent.getKeyText(e.getKeyCode()));
                showEditor();
                new LazyAction() {
                    public void run() {
                        if (getEditor() instanceof BoxEditor) {
                            JTextField field = (JTextField) ((BoxEditor) getEditor()).input;
                            field.setText(KeyEvent.getKeyText(e.getKeyCode()).toLowerCase());
                        }
                    }
                };
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {

        // The hover is granted only while focus is allowed and the vodel exists and is editable.
        // Otherwise null is passed to S.setHover instead.
        if (!S.isAllowFocus() || vodel == null || vodel.isReadOnly()) {
            S.setHover(null);
            return;
        }
        S.setHover(this);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        S.setHover(null);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // Platforms differ on whether the popup trigger arrives on press or on release, so both
        // mousePressed and mouseReleased check isPopupTrigger.
        if (e.isPopupTrigger() && !e.isConsumed()) {
            showContextMenu();
        }
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        // The order of the checks matters: a popup trigger wins over Control, and Control wins
        // over a plain left click. A left click on an editable label opens the editor. When
        // showEditor returns false because the vodel is read-only, the context menu is tried
        // instead; createContextMenu in this class returns null for read-only vodels, so nothing
        // appears unless a subclass overrides it.
        if (e.isPopupTrigger()) {
            showContextMenu();
        } else if (e.isControlDown()) {
            doControlClick();
        } else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
            S.setAllowFocus(true);
            getEditor().showContextMenu = true;
            if (!showEditor()) {
                showContextMenu();
            }
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        // Every popup state change, including becoming visible, clears S.context.
        S.context = null;
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        S.context = null;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        S.context = null;
    }

    @Override
    public final void requestFocus() {
        // A dead vodel is only logged. For a FieldVodel, a LazyAction is scheduled that focuses
        // the label itself when it is read-only and otherwise passes it to S.setEditor. The
        // immediate super.requestFocus below runs in every live case regardless.
        if (vodel.isLive()) {
            assert vodel.getParent() != null;
            if (Log.isConfig("focus")) {
                Log
                        .config("request focus: " + this + " is focusable "
                                + isFocusable(), "focus");
            }
            if (vodel instanceof FieldVodel) {
                new LazyAction() {
                    public void run() {
                        if (vodel.isReadOnly()) {
                            JLabelDisplay.super.requestFocus();
                        } else {
                            S.setEditor(JLabelDisplay.this);
                        }
                    }
                };
            }
            super.requestFocus();
        } else {
            Log.info(vodel + " is dead and yet being requested to focus");
        }
    }

    @Override
    public final void showContextMenu() {
        // from foreign cmp
        if (S.getLastDisplay() != null && S.getLastDisplay() != this) {
            // When another display was last active, the result of S.setEditor(null) decides
            // whether to continue. On true, this menu is retried if the label is still showing;
            // otherwise the owning TermView shows its own menu, unless this label is a VarButton.
            // The method returns here in both outcomes.
            if (S.setEditor(null)) {
                new LazyAction(this) {
                    public void run() {
                        if (isShowing()) {
                            showContextMenu();
                        } else if (vodel.getWidget() instanceof TermView && !(JLabelDisplay.this instanceof VarButton)) {
                            ((TermView) vodel.getWidget()).showContextMenu();
                        }
                    }
                }.run();
            }
            return;
        }
        // A TermView widget is highlighted and this label focused before the menu is built.
        if (vodel.getWidget() instanceof TermView) {
            T.setHighlight((TermView) vodel.getWidget());
            requestFocus();
        }
        S.resetContextMenu();
        // createContextMenu returns null for read-only vodels, in which case nothing is shown.
        EyePopupMenu context = createContextMenu();
        if (context != null) {
            // The menu is shown just below the label, in the label's own coordinates.
            context.show(this, 0, getHeight());
        }
    }

    @Override
    public boolean showEditor() {
        // The return value tells callers whether an editor was requested; mouseReleased uses false
        // to fall back to the context menu.
        if (!vodel.isReadOnly()) {
            S.setEditor(this);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The label text doubles as the string form, which the focus log messages embed.
        return getText();
    }

    protected void addActionsToMenu(EyePopupMenu context) {
        // An empty action list adds nothing, not even the leading separator. Otherwise each action
        // gets configureForPopup before it is filtered. SingleTermActions that decline to show,
        // and any action with a parentAction, are left out. A CutAction starts a new separator
        // group.
        List<ViewAction> actions = getVodelActions();
        if (actions.size() == 0) {
            return;
        }
        context.addSeparator();
        for (ViewAction s : actions) {
            if (s instanceof TermAction.CutAction) {
                context.addSeparator();
            }
            s.configureForPopup();
            if ((s instanceof SingleTermAction && (!((SingleTermAction) s).shouldShowInMenu()))) {
                continue;
            }
            if (s.parentAction != null) {
                continue;
            }
            context.add(s);
        }
    }

    protected EyePopupMenu createContextMenuWidget() {
        EyePopupMenu menu = new EyePopupMenu();
        // Registering this label as the popup listener ties the menu's show and hide events to the
        // S.context resets above.
        menu.addPopupMenuListener(this);
        menu.setBackground(Color.white);
        menu.setOpaque(true);
        return menu;
    }

    /**
     * Empty hook, run on a Control release that is not a popup trigger; subclasses override it to
     * react.
     */
    protected void doControlClick() {
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Antialiasing is applied to the Graphics before the superclass paints, so the label text
        // is drawn with it.
        SwingRenderingService.antiAlias(g);
        super.paintComponent(g);
    }
}
