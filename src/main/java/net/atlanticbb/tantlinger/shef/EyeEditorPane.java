/*
 * An HTML editing pane built on the JDK's HTMLEditorKit that sends every document edit to one
 * UndoManager and builds its Edit, Format and Insert menus on first request. Each menu item goes
 * through the private add helper, which re-issues the event with this pane as its source, so the
 * kit's text actions edit this pane wherever the menu is placed. The undo manager is the state
 * shared by the constructor, setText and the Undo and Redo items.
 */
package net.atlanticbb.tantlinger.shef;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.UndoManager;

/**
 * An HTML editor pane (the JDK's HTMLEditorKit) with the Edit, Format and Insert menus that its
 * callers put in menu bars. The menu items act on this pane.
 */
public class EyeEditorPane extends JEditorPane {

	private final HTMLEditorKit kit = new HTMLEditorKit();
	private final UndoManager undo = new UndoManager();
	private JMenu editMenu, formatMenu, insertMenu;

	public EyeEditorPane() {
		setEditorKit(kit);
		// When a new Document is installed, the "document" property changes and this re-registers
		// the undo manager on it; without this, edits in a replacement document could not be
		// undone.
		addPropertyChangeListener("document", e -> getDocument().addUndoableEditListener(undo));
		// The property listener is added after setEditorKit has already created the first
		// document, so that document needs its own registration here.
		getDocument().addUndoableEditListener(undo);
	}

	/** New text starts a new undo history. */
	@Override
	public void setText(String text) {
		super.setText(text);
		// Loading text inserts content that reaches the undo manager as edits, so clearing must
		// come after super.setText, or Undo could erase the loaded text.
		undo.discardAllEdits();
	}

	/** The pane's HTML, or "" when it holds no text, which its callers take as an empty field. */
	@Override
	public String getText() {
		try {
			// Tests the document's plain text rather than the HTML, because an empty HTML pane
			// still serializes to a skeleton of html, head and body tags.
			return getDocument().getText(0, getDocument().getLength()).trim().isEmpty() ? "" : super.getText();
		} catch (BadLocationException e) {
			// The range 0 to getLength is taken from the document itself, so this exception means
			// the document is in a broken state; it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public JMenu getEditMenu() {
		// Built once and cached, so repeated calls return the same menu without adding its items
		// again.
		if (editMenu == null) {
			editMenu = new JMenu("Edit");
			add(editMenu, "Undo", KeyEvent.VK_Z, e -> {
				// UndoManager.undo and redo throw when nothing is left to undo or redo, so these
				// checks make the items do nothing in that case.
				if (undo.canUndo()) {
					undo.undo();
				}
			});
			add(editMenu, "Redo", KeyEvent.VK_Y, e -> {
				if (undo.canRedo()) {
					undo.redo();
				}
			});
			editMenu.addSeparator();
			add(editMenu, "Cut", KeyEvent.VK_X, new DefaultEditorKit.CutAction());
			add(editMenu, "Copy", KeyEvent.VK_C, new DefaultEditorKit.CopyAction());
			add(editMenu, "Paste", KeyEvent.VK_V, new DefaultEditorKit.PasteAction());
			add(editMenu, "Select All", KeyEvent.VK_A, e -> selectAll());
		}
		return editMenu;
	}

	public JMenu getFormatMenu() {
		if (formatMenu == null) {
			formatMenu = new JMenu("Format");
			add(formatMenu, "Bold", KeyEvent.VK_B, new StyledEditorKit.BoldAction());
			add(formatMenu, "Italic", KeyEvent.VK_I, new StyledEditorKit.ItalicAction());
			add(formatMenu, "Underline", KeyEvent.VK_U, new StyledEditorKit.UnderlineAction());
			JMenu size = new JMenu("Size");
			// Each size is its own item with no shortcut (key 0); FontSizeAction applies that
			// point size to the selection or the input attributes.
			for (int points : new int[] { 10, 12, 14, 18, 24 }) {
				add(size, String.valueOf(points), 0, new StyledEditorKit.FontSizeAction("size", points));
			}
			formatMenu.add(size);
			JMenu align = new JMenu("Align");
			add(align, "Left", 0, new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT));
			add(align, "Center", 0, new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER));
			add(align, "Right", 0, new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT));
			formatMenu.add(align);
		}
		return formatMenu;
	}

	public JMenu getInsertMenu() {
		if (insertMenu == null) {
			insertMenu = new JMenu("Insert");
			add(insertMenu, "Link...", KeyEvent.VK_K, e -> {
				String url = JOptionPane.showInputDialog(this, "Link address:");
				// A cancelled dialog returns null and a blank address is ignored, so neither
				// changes the text.
				if (url != null && !url.trim().isEmpty()) {
					// The selected text becomes the link text; with no selection, the trimmed
					// address is shown instead.
					String text = getSelectedText() == null ? url.trim() : getSelectedText();
					// The selection is removed first, so the link replaces it rather than sitting
					// beside it, and the caret moves to where the selection began.
					replaceSelection("");
					try {
						// A pop depth and push depth of 0 with the A tag insert the anchor inline
						// at the caret, without closing or opening any block.
						kit.insertHTML((HTMLDocument) getDocument(), getCaretPosition(),
								"<a href=\"" + url.trim() + "\">" + text + "</a>", 0, 0, HTML.Tag.A);
					} catch (BadLocationException | IOException ex) {
						throw new IllegalStateException(ex);
					}
				}
			});
			add(insertMenu, "Horizontal Rule", 0,
					new HTMLEditorKit.InsertHTMLTextAction("hr", "<hr>", HTML.Tag.BODY, HTML.Tag.HR));
			// Each list starts with one empty item, so the caret has a line to type into.
			add(insertMenu, "Bulleted List", 0,
					new HTMLEditorKit.InsertHTMLTextAction("ul", "<ul><li></li></ul>", HTML.Tag.BODY, HTML.Tag.UL));
			add(insertMenu, "Numbered List", 0,
					new HTMLEditorKit.InsertHTMLTextAction("ol", "<ol><li></li></ol>", HTML.Tag.BODY, HTML.Tag.OL));
		}
		return insertMenu;
	}

	/**
	 * Adds an item that runs the action with this pane as the event's source, which the kit's actions
	 * take as the pane to act on; key, when not 0, is its shortcut with the menu shortcut modifier.
	 */
	private void add(JMenu menu, String label, int key, ActionListener action) {
		AbstractAction item = new AbstractAction(label) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The new event keeps the original ID and action command and changes only the
				// source.
				action.actionPerformed(new ActionEvent(EyeEditorPane.this, e.getID(), e.getActionCommand()));
			}
		};
		if (key != 0) {
			// The menu shortcut mask is Ctrl on most platforms and Command on macOS.
			item.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		}
		menu.add(item);
	}
}
