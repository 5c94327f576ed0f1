package eye.swing;

import eye.swing.widget.EyePanel;
import eye.util.charactoristic.Focusable;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.vodel.FieldVodel;
import eye.vodel.common.TextAreaVodel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * specific for HTML.
 * 
 * while only shown on the page, this is our view
 *
 * would need to be modified for plain text
 * 
 */

/**
 * 
 * 
 * display html. MUST have a JDialogEditor subclass in the inputview layer to work
 * 
 * HTML dialogs are generated on the fly when calling showEditor for this type
 */
public abstract class JEditorDisplay<GVodel extends FieldVodel<String>> extends JEditorPane implements
        VodelDisplay, Focusable, FocusListener, KeyListener, MouseListener, HyperlinkListener, PopupMenuListener {
	public final FieldVodel<String> vodel;
	private boolean linkClicked;
	public int align;

	public JEditorDisplay(TextAreaVodel vodel) {
		// Content is given as HTML from the start.
		super("text/html", vodel.getValue());
		assert (vodel.isNormalized()) : vodel + " should be normalized before being added to the ui";
		this.vodel = vodel;
		setEditable(false);
		// Unfocusable by default; only editable vodels become focusable below.
		setFocusable(false);
		ColorService.makeTransparent(this);
		setBorder(Styles.notSelectedBorder);
		// this causes the link be seen when hovering over it :). Must be local of course.
		addHyperlinkListener(this);
		// Read-only vodels get no mouse, focus or key listeners, so they can't be edited.
		if (!vodel.isReadOnly()) {
			addMouseListener(this);
			setFocusable(true);
			setRequestFocusEnabled(true);
			addFocusListener(this);

			addKeyListener(this);
		}
		if (vodel.delegateMouseScroll) {
			addMouseWheelListener((e) -> {
				Container parent = getParent();
				// Climbs to the nearest EyePanel; with none the wheel event is dropped.
				while (!(parent instanceof EyePanel)) {
					parent = parent.getParent();
					if (parent == null) {
						return;
					}
				}
				// The copy retargets the event at the panel so the enclosing pane scrolls, not
				// this editor.
				MouseWheelEvent copy = new MouseWheelEvent(parent, e.getID(), e.getWhen(), e.getModifiers(), 1, 1,
				        e.getClickCount(), false, e.getScrollType(), e.getScrollAmount(), e.getWheelRotation());
				parent.dispatchEvent(copy);
			});
		}
		setFont(Styles.Fonts.textBlock);
	}

	/**
	 * set the text align
	 * 
	 * @param alignment
	 */
	public static void setTextAlign(final JEditorPane ep, final int alignment) {
		// Only the four paragraph alignments are allowed.
		assert alignment == StyleConstants.ALIGN_CENTER || alignment == StyleConstants.ALIGN_JUSTIFIED
		        || alignment == StyleConstants.ALIGN_RIGHT || alignment == StyleConstants.ALIGN_LEFT;
		// Get the StyledDocument
		StyledDocument doc = (StyledDocument) ep.getDocument();
		// Create and modify the attribute set for paragraphs
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setAlignment(attributes, alignment);
		// Set the attributes of the text styler
		doc.setParagraphAttributes(0, doc.getLength(), attributes, false);
	}

	@Override
	public JPopupMenu createContextMenu() {
		// Read-only vodels get no menu, so showContextMenu would throw on them.
		if (vodel.isReadOnly()) {
			return null;
		}

		JPopupMenu result = new JPopupMenu();
		result.addPopupMenuListener(this);
		result.setBackground(Color.white);

		result.setOpaque(true);
		for (ViewAction action : getVodelActions()) {
			result.add(action);
		}

		return result;
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public final void focusLost(FocusEvent e) {

	}

	/**
	 * as it doesn't use the presentation mechanism that FieldViews do, this is a constant method!
	 * 
	 * @return
	 */
	@Override
	public VodelDisplay getCurrent() {
		// Called only while this component isn't on screen.
		assert !isShowing();
		return ((FieldView) vodel.getWidget()).getDisplay();
	};

	@Override
	public ViewEditor getEditor() {

		return S.getHtmlEditor();
	}

	/**
	 * derive tooltiptext from the vodel
	 */
	@Override
	public String getToolTipText() {
		return vodel.getToolTip();
	}

	@Override
	public FieldVodel<String> getVodel() {
		return vodel;
	}

	@Override
	public final List<ViewAction> getVodelActions() {
		// Always empty, so the context menu has no items.
		return ListUtil.EMPTY_LIST;
	}

	@Override
	public void goToNext(KeyEvent e) {
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// bit hacky here - if the user was clicking on the displayed hyperlink, then
			// bypass the edit mode which would obscure the mechanism for testing that a
			// hyperlink is present - ie pushDisplayedValue
			linkClicked = true;
			BrowserUtil.clickOnLink(e.getDescription());
		}
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		assert (S.isAllowFocus()) : vodel + "should be currently focussed with " + e;
		assert vodel.getParent() != null : vodel + " should have a parent";
		// Enter opens the editor unless something else consumed the key.
		if (!e.isConsumed()) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				showEditor();
				break;
			default:
				return;
			}
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {
	}

	@Override
	public final void keyTyped(KeyEvent e) {
	};

	@Override
	public void mouseClicked(MouseEvent e) {
		if (linkClicked) {
			linkClicked = false;
			return;
		}

		// Focus is allowed first so the editor taking focus does not trip focus-lost handling.
		if ((InputEvent.BUTTON1_MASK & e.getModifiers()) == InputEvent.BUTTON1_MASK) {
			S.setAllowFocus(true);
			showEditor();

		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showContextMenu();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showContextMenu();
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	@Override
	public void requestFocus() {
		Log.fine("Request focus: " + this + " is focusable " + isFocusable(), "focus");
		super.requestFocus();
	}

	@Override
	public void setText(String t) {
		super.setText(t);
		// Alignment 0 means none chosen; otherwise setting text would drop it, so it is reapplied.
		if (align != 0) {
			setTextAlign(align);
		}
	}

	public void setTextAlign(int align) {
		this.align = align;
		setTextAlign(this, align);
	}

	@Override
	public void showContextMenu() {

		// Drops the menu below the component's bottom edge.
		createContextMenu().show(this, 0, getHeight());

	}

	@Override
	public boolean showEditor() {
		if (!vodel.isReadOnly()) {
			return S.setEditor(this);
		}
		return false;
	}

	@Override
	public String toString() {
		return getText();
	}

	@Override
	protected void paintComponent(Graphics g) {
		SwingRenderingService.antiAlias(g);
		super.paintComponent(g);
	}
}
