/*
 * Edits one term in a single-line text field with a JIDE hints popup. Each key release runs
 * updateAutoSuggest, which fetches suggestions from the term vodel through MyHints and shows them.
 * Tab, Enter or a chosen hint writes that item's text into the field. doBegin loads the subclass's
 * edit text and resets the width, and resize widens the field as the text grows. Arrow keys at the
 * field's edges finish the edit and move focus to the neighbouring button held by display.
 * originalText and current together decide isDirty and whether the quote key creates a named
 * variable.
 */
package eye.swing.term.widget;

import com.jidesoft.hints.AbstractListIntelliHints;
import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.swing.StyleRange;

import eye.page.stock.EyeRef;
import eye.prop.Prop;
import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.ViewAction;
import eye.util.DataEntryException;
import eye.util.Namable;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.util.swing.KeyStrokeUtil;
import eye.vodel.term.ClassifyCode;
import eye.vodel.term.Operator;
import eye.vodel.term.TermInfo;
import eye.vodel.term.TermSuggestor;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public abstract class BoxEditor<GTerm extends TermVodel> extends
		TermEditor<GTerm, JTextField, TermButton> implements S.EyeInput {

	public class MyHints extends AbstractListIntelliHints {
		public String lastHinted;

		public MyHints(JTextField input) {
			super(input);
		}

		@Override
		public void acceptHint(Object value) {
			doSelect(value);
			finish();
		}

		@Override
		public boolean isHintsPopupVisible() {
			return getDelegateComponent() != null
					&& getDelegateComponent().isVisible()
					&& getDelegateComponent().isShowing();
		}

		@Override
		public boolean updateHints(Object changedComponent) {

			String text = input.getText();
			// Non-empty text equal to lastHinted is not rebuilt; returning false reports that
			// there are no hints to show.
			if (StringUtil.notEmpty(text) && text.equals(lastHinted))
				return false;

			S.resetContextMenu();

			ArrayList all = createSuggestions(text);
			Object[] hints = all.toArray();
			// With no suggestions the selection is cleared; otherwise the first hint is
			// preselected so Tab or Enter accepts it at once.
			if (hints.length == 0) {
				getList().setSelectedIndex(-1);
				return false;
			} else {
				setListData(hints);
				getList().setSelectedIndex(0);
				return true;
			}
		}

		@Override
		protected JList createList() {
			return new JList() {
				{
					setFont(Styles.Fonts.autoCorrect);

					// The three ranges are built once per list; for every cell the renderer clears
					// its ranges and adds one, chosen by the value's type.
					final StyleRange propRange = new StyleRange(
							ColorService.editorPropRef);
					final StyleRange opRange = new StyleRange(ColorService.op);
					final StyleRange varRange = new StyleRange(
							ColorService.varHighlight);

					setCellRenderer(new StyledListCellRenderer() {
						{
							setBorder(BorderFactory.createEmptyBorder(0, 2, 0,
									2));
						}

						@Override
						protected void customizeStyledLabel(JList list,
								Object value, int index, boolean isSelected,
								boolean cellHasFocus) {

							clearStyleRanges();

							if (value instanceof Operator) {
								addStyleRange(opRange);
								setText(((Operator) value).getSignature());
							} else if (value instanceof Prop) {
								addStyleRange(propRange);
								setText(((Prop) value).getLabel());
							} else if (value instanceof TermVodel) {
								addStyleRange(varRange);
								setText(((TermVodel) value).getSimpleName());
							} else if (value instanceof EyeRef) {
								addStyleRange(propRange);
								setText(((EyeRef) value).getLabel());
							} else if (value instanceof TickerService.Ticker) {
								TickerService.Ticker ticker = (TickerService.Ticker) value;
								setText(ticker.getAutoSuggestText());
							} else if (value != null)
								setText(value.toString());
						}
					});
				}

				@Override
				public Dimension getPreferredScrollableViewportSize() {
					// An empty model asks for no viewport space, so an empty popup collapses.
					if (getModel().getSize() == 0)
						return new Dimension(0, 0);
					else
						return super.getPreferredScrollableViewportSize();
				}

				@Override
				public String getToolTipText(MouseEvent evt) {
					// Get item index
					int index = locationToIndex(evt.getPoint());
					Object item = getModel().getElementAt(index);

					return TermSuggestor.getToolTip(item);
				}

				@Override
				public int getVisibleRowCount() {
					// Caps rows at the item count: 3 hints with a default of 8 rows give 3 rows,
					// leaving no blank space.
					int len = getModel().getSize();
					return len < super.getVisibleRowCount() ? len : super
							.getVisibleRowCount();
				}

			};
		}

	}

	private AbstractListIntelliHints intellihints;
	JMenuItem selectedItem;
	private JPopupMenu all;
	private int size;

	protected String originalText;
	protected String current;

	public BoxEditor() {
		this(new JTextField());
	}

	public BoxEditor(JTextField input) {
		setInput(input);

		// disable default key bindings; PAGE_UP and PAGE_DOWN stay
		input.getInputMap().put(ViewAction.getKeyStroke("control shift O"), "Nothing");
		input.getInputMap().put(ViewAction.getKeyStroke("control X"), "Nothing");
		input.getInputMap().put(ViewAction.getKeyStroke("control C"), "Nothing");
		input.getInputMap().put(ViewAction.getKeyStroke("control V"), "Nothing");
		input.getInputMap().put(ViewAction.getKeyStroke("DELETE"), "Nothing");
		input.getInputMap().put(ViewAction.getKeyStroke("INSERT"), "Nothing");

		// Hints appear with no delay but never on their own; updateAutoSuggest opens them whenever
		// the text changes.
		intellihints = new MyHints(input);
		intellihints.setShowHintsDelay(0);
		intellihints.setAutoPopup(false);
		intellihints.setFollowCaret(true);

		input.setFont(Styles.Fonts.input);
	}

	@Override
	public void doKeyPressed(KeyEvent e) {
		try {
			// Navigation keys are handled only without Control or Alt; those combinations and all
			// other keys go to TermEditor.
			if (!KeyStrokeUtil.isControlDown(e) && !KeyStrokeUtil.isAltDown(e)) {

				switch (e.getKeyCode()) {
				case KeyEvent.VK_TAB:
				case KeyEvent.VK_ENTER:

					// A visible hint is accepted first, so Tab or Enter commits the highlighted
					// suggestion rather than the raw text, and then the edit moves on to the next
					// term.
					if (intellihints.isHintsPopupVisible()) {
						Object selected = intellihints.getSelectedHint();
						if (selected != null)
							doSelect(selected);
					}
					maybeNavigateTo(display.next, e, true);
					break;

				case KeyEvent.VK_RIGHT:
					// Right and Left leave the field only from the last or first caret position
					// with nothing selected; within the text they still move the caret.
					if (StringUtil.isEmpty(input.getSelectedText())
							&& input.getCaretPosition() == input.getText()
									.length())
						maybeNavigateTo(display.right, e, true);
					break;

				case KeyEvent.VK_LEFT:
					if (StringUtil.isEmpty(input.getSelectedText())
							&& input.getCaretPosition() == 0)
						maybeNavigateTo(display.left, e, true);
					break;

				case KeyEvent.VK_DOWN:
					// Down and Up navigate only while the hints popup is hidden.
					if (!intellihints.isHintsPopupVisible())
						maybeNavigateTo(display.down, e, true);

					break;

				case KeyEvent.VK_UP:
					if (!intellihints.isHintsPopupVisible())
						maybeNavigateTo(display.up, e, true);
					break;

				case KeyEvent.VK_ESCAPE:
					// display is saved before doCleanup so focus returns to that same button
					// afterwards.
					TermButton t = display;
					doCleanup();
					t.requestFocus();
					break;

				case KeyEvent.VK_QUOTE:
					// The quote is consumed so it never lands in the text; Shift is passed on to
					// callAddVar.
					createNewVar(e.isShiftDown());
					e.consume();
					break;

				default:
					super.doKeyPressed(e);
				}

			} else
				super.doKeyPressed(e);
		} catch (DataEntryException ex) {
			reportKey(ex.getMessage());
		}

	}

	@Override
	public void doKeyReleased(KeyEvent e) {
		super.doKeyReleased(e);
		// Runs after super so the field already holds the typed character when suggestions are
		// compared.
		updateAutoSuggest();
	}

	public void finishAndGoToNext() {
		maybeNavigateTo(display.next, null, true);
	}

	public JPopupMenu getAll() {
		if (all == null) {
			all = new JPopupMenu();
			all.setFocusable(true);

			addToAll("All properties start with upcase, so try 'D' for instance");
			addToAll("All variables start with lowercase");
			addToAll("Operators are all over the place, try 'e' for instance");
		}
		return all;
	}

	public String getText() {
		return input.getText();
	}

	@Override
	public boolean isDirty() {
		// current holds the trimmed text from updateAutoSuggest, so padding whitespace alone does
		// not make the editor dirty.
		return !ObjectUtil.equals(current, originalText);
	}

	public void setText(String text) {
		input.setText(text);
		resize();
	}

	protected ArrayList createSuggestions(String text) {
		return ((TermVodel) vodel).getSuggestions(text);
	}

	@Override
	protected void doBegin() {
		super.doBegin();

		originalText = getEditText();
		// current starts equal to originalText, so hints open only once the trimmed text differs.
		current = originalText;

		// Resetting size lets the next resize compute the width from scratch.
		size = 0;

		setText(originalText);
		// Selecting all lets the first keystroke replace the whole text.
		input.selectAll();
	}

	@Override
	protected abstract void doFinish();

	protected void doSelect(Object o) {
		if (o instanceof EyeRef) {
			// EyeRef values are written as Import_ plus their record id; any type not handled here
			// throws IllegalStateException.
			input.setText("Import_" + ((EyeRef) o).getRecordId());

		} else if (o instanceof ClassifyCode) {
			ClassifyCode c = (ClassifyCode) o;
			input.setText(c.getName());

		} else if (o instanceof Namable) {
			String s = ((Namable) o).getName();
			input.setText(s);

		} else if (o instanceof String) {
			input.setText(o.toString());

		} else
			throw new IllegalStateException(o.getClass()
					+ " was not expected");
	}

	protected abstract String getEditText();

	protected void resize() {

		// emulate a preferred width from the text length
		int w = input.getText().length();
		// Width is counted in characters; empty text takes 5 columns, or 10 for a value term whose
		// parent puts its body on its own line.
		if (w == 0) {
			w = 5;

			// wider default for a value whose parent puts its body on its own line
			if (vodel instanceof ValueTermVodel
					&& vodel.getParent() instanceof TermVodel
					&& ((TermVodel) vodel.getParent()).isBodyOnOwnLine())
				w = 10;

		}

		// The field only grows: from size 0, length 3 sets 6 columns, lengths 4 and 5 leave it,
		// and length 6 raises it to 9.
		if (w >= size) {
			size = w + 3;
			input.setColumns(size);

			// keep the minimum in step with the preferred size
			input.setMinimumSize(input.getPreferredSize());

			// trigger layout
			S.docker.revalidate();
		}
	}

	protected void updateAutoSuggest() {

		// Hints reopen only when the trimmed text differs from current, not on every key release.
		String text = input.getText().trim();
		if (!text.equals(current)) {

			current = text;
			S.resetContextMenu();
			intellihints.showHints(true);
		}
	}

	private void addToAll(String name) {
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		};
		action.putValue("Name", name);

		JMenuItem item = all.add(action);

		if (selectedItem == null)
			selectedItem = item;

	}

	private final void createNewVar(boolean isShift) {

		TermView owner = ((TermButton) getDisplay()).owner;
		String s = null;

		// A variable is named from the typed text only if the text changed and its formatted form
		// matches TermInfo.var; otherwise callAddVar gets null.
		boolean hasChanged = owner != null
				&& ObjectUtil.notEquals(originalText, current);

		if (hasChanged) {
			s = TermVodel.formatName(current);
			hasChanged = TermInfo.var.matches(s);
		}

		if (hasChanged) {
			// current is copied before cleanup and passed on unformatted.
			String fin = current;
			cleanup();
			owner.callAddVar(fin, isShift);
		} else {
			cleanup();
			if (owner != null)
				owner.callAddVar(null, isShift);
		}
	}

	private void maybeNavigateTo(JComponent comp, KeyEvent e, boolean allowNull) {
		if (!allowNull && comp == null)
			return;

		if (e != null)
			e.consume();

		// tv and its parent are read before finish; the saved parent becomes the focus target if
		// tv has no parent afterwards.
		final TermVodel tv = display.getVodel();

		final TermVodel parent = (TermVodel) tv
				.getParent();

		// Focus requests are blocked while finish runs and allowed again right after.
		S.setAllowFocus(false);
		boolean finished = finish();
		S.setAllowFocus(true);
		if (finished) {
			// If tv has no widget after finishing, there is nothing to focus from, so navigation
			// stops.
			if (tv.getWidget() == null) {
				return;
			}

			S.setAllowFocus(true);

			// find the next
			if (comp != null && !(comp.isShowing())
					&& comp instanceof TermButton) {
				TermView twidget = (TermView) ((TermButton) comp).vodel
						.getWidget();
				if (twidget != null)
					comp = twidget.getPrimaryButton();
			}

			// focus the target, falling back to this term or its parent
			if (tv.getParent() != null) {
				if (comp != null && comp.isShowing())
					comp.requestFocus();
				else
					((TermView) tv.getWidget()).requestFocus();
			} else if (parent != null && parent.getWidget() != null)
				((TermView) parent.getWidget()).requestFocus();

		}
	}
}
