/*
 * Shows the value slot of a term as a clickable label and keeps it in step with its
 * ValueTermVodel. The constructor registers the button as a value-change handler, so each change
 * in the vodel comes back through onVodelChange into setValue. setValue shows the vodel's
 * formatted text but styles the label from the raw value using customizeLooks. Property values may
 * start a background metadata fetch or a delayed restyle. Editing goes through the shared value
 * box, and drag and drop goes through a ValueTermTransferHandler bound to the same vodel.
 */
package eye.swing.term.widget;

import eye.client.connection.ClientConnectionService;
import eye.page.stock.EyeRef;
import eye.prop.FredProp;
import eye.prop.Prop;
import eye.swing.ColorService;
import eye.swing.LazyAction;
import eye.swing.PageWorker;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.ViewEditor;
import eye.swing.VodelDisplay;
import eye.swing.menu.EyeMenuItem;
import eye.swing.menu.EyePopupMenu;
import eye.swing.term.EditorInsertMenu;
import eye.transfer.EyeRecord;
import eye.util.swing.BrowserUtil;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueFormatter;
import eye.vodel.term.ValueTermVodel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;

public class ValueTermButton extends TermButton implements
		ValueChangeEvent.ValueChangeHandler {

	/**
	 * Narrows the inherited vodel field; the constructor passes a ValueTermVodel, so the cast
	 * holds for buttons built here.
	 */
	ValueTermVodel vodel() {
		return (ValueTermVodel) vodel;
	}

	public ValueTermButton(final ValueTermVodel vodel) {
		// The raw value is passed up first; the handler registered below replaces it with
		// formatted text on later changes.
		super(vodel.getValue(), vodel);
		assert vodel instanceof ValueTermVodel;
		vodel.addValueChangeHandler(this);
		assert vodel() != null;

		setTransferHandler(new ValueTermTransferHandler(this, vodel));
	}

	/**
	 * Picks colour and font by the runtime type of the value. Null leaves the label as it is, and
	 * any type not listed throws IllegalStateException, so a new value type needs a branch here.
	 * TermVodel is tested first, so a value that is both a TermVodel and one of the later types is
	 * styled as a variable reference.
	 */
	public static void customizeLooks(JLabel view, Object value) {
		if (value == null) {
			return;
		}

		if (value instanceof TermVodel) {
			view.setForeground(ColorService.editorVarRef);
			view.setFont(Styles.Fonts.varRef);
			view.validate();
			view.repaint();
		} else if (value instanceof Prop) {
			Prop prop = (Prop) value;
			customizeProp(view, prop);
		} else if (value instanceof EyeRef) {
			view.setForeground(ColorService.varHighlight);
		} else if (value instanceof Number || value instanceof Date
				|| value instanceof Boolean) {
			view.setForeground(ColorService.editorNum);
			view.setFont(Styles.Fonts.editorNumOrProp);
		} else if (value instanceof String) {
			view.setForeground(ColorService.editorNum);
			view.setFont(Styles.Fonts.input);
		} else if (value instanceof ValueFormatter.CodedValue) {
			view.setForeground(ColorService.editorNum);
			view.setFont(Styles.Fonts.input);
		} else {
			throw new IllegalStateException(value + " of type "
					+ value.getClass() + " was not expected");
		}

	}

	/**
	 * Retired or AAII props show red, and that test comes before the import and institutional
	 * tests. For example, a retired import prop is red, not the import colour.
	 */
	private static void customizeProp(JLabel view, Prop prop) {
		view.setFont(Styles.Fonts.editorNumOrProp);
		if (prop.isRetired() || prop.isAAII()) {
			view.setForeground(Color.RED);
		} else if (prop.isImport()) {
			view.setForeground(ColorService.importFormulaRef);
		} else if (prop.isInstitutional) {
			view.setForeground(ColorService.institutionalPropRef);
		} else {
			view.setForeground(ColorService.editorPropRef);
		}

		// A FredProp that is still loading gets a PageWorker. Its background step fetches the
		// label and description by name and stores them on the prop, and done() puts them in the
		// tooltip. On failure the prop gets an error description, a replacedWith marker and a red
		// label.
		if (prop instanceof FredProp && ((FredProp) prop).isLoading()) {
			new PageWorker() {
				String description;

				@Override
				public String toString() {
					return "UpdateMeta worker";
				}

				@Override
				protected void doInBackground() {
					EyeRecord record = ClientConnectionService.get().get("CustomPropControl/getMeta",
							"name", prop.getName());
					description = "<HTML><h3>" + record.getLabel() + "</h3>"
							+ record.getDescription();
					prop.setDescription(description);
				}

				@Override
				protected void done() {
					view.setToolTipText(description);
				}

				@Override
				protected void handleThrowable(Throwable e) {
					prop.setDescription("<HTML> <h3>Uh oh...</h3>"
							+ e.getMessage());
					prop.replacedWith = "#not found";
					view.setForeground(Color.RED);
				}
			};
		}

	}

	@Override
	public EyePopupMenu createContextMenu() {
		// Read-only terms get no context menu at all.
		if (vodel.isReadOnly()) {
			return null;
		}
		EyePopupMenu menu = createContextMenuWidget();

		menu.add(new EditorInsertMenu((TermView) vodel.getWidget()));

		// Go To Definition explores a variable value in the editor. For a FredProp it opens an
		// external series page built from the prop's code.
		if (getValue() instanceof TermVodel) {
			new EyeMenuItem("Go To Definition", menu) {
				@Override
				public void actionPerformed(ActionEvent e) {
					ValueTermButton.this.owner.callExplore();
				}
			}.setAccelerator(KeyStroke.getKeyStroke('\n'));
		} else if (getValue() instanceof FredProp) {
			new EyeMenuItem("Go To Definition", menu) {

				@Override
				public void actionPerformed(ActionEvent e) {
					FredProp prop = (FredProp) ValueTermButton.this.getValue();
					BrowserUtil.launch("https://alfred.stlouisfed.org/series?seid="
							+ prop.getCode());
				}
			};
		}

		addActionsToMenu(menu);

		return menu;
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip toolTip = super.createToolTip();
		Object value = getValue();
		// Gives the tooltip a background derived from the colour of property references or
		// variables, so it matches the label's look.
		if (value instanceof Prop) {
			toolTip.setBackground(ColorService
					.getBackgroundFor(ColorService.editorPropRef));
		} else if (value instanceof TermVodel) {
			toolTip.setBackground(ColorService
					.getBackgroundFor(ColorService.editorVar));

		}

		return toolTip;
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (S.isAllowFocus()) {
			super.focusGained(e);
			// An empty value opens the editor as soon as the slot takes focus, but only when S
			// allows focus.
			if (vodel().getValue() == null) {
				showEditor();
			}
		}
	}

	@Override
	public VodelDisplay getCurrent() {
		assert !isShowing();
		// A killed term has no current display, so callers must handle null.
		if (((TermVodel) vodel).killed) {
			return null;
		}
		return ((TermView) vodel.getWidget()).value;
	}

	@Override
	public ViewEditor getEditor() {
		return eye.swing.term.widget.T.getValueBox();
	}

	public String getHandle() {
		return vodel.getHandle();
	}

	@Override
	public boolean isInput() {
		return true;
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		eye.swing.term.widget.T.setBoldedVar(null);
	}

	private Object getValue() {
		return vodel().getValue();
	}

	@Override
	public void onVodelChange(final ValueChangeEvent changeEvent) {
		setValue(vodel().getValue());
	}

	/**
	 * The label text comes from the vodel's formatted value, while styling uses the value passed
	 * in. Clearing the bolded variable first drops any highlight left from hovering.
	 */
	@Override
	public void setValue(final Object value) {
		mouseExited(null);
		super.setValue(vodel().getFormattedValue());
		ValueTermButton view = this;
		customizeLooks(view, value);
		if (value instanceof FredProp) {
			final FredProp fred = (FredProp) value;
			if (fred.isLoading()) {
				// re-check the looks once the series has had time to load
				new LazyAction(4 * 1000) {
					@Override
					public void run() {
						// Restyles only if the vodel is still live and the series has by then been
						// marked retired. Otherwise the earlier look stays.
						if (ValueTermButton.this.vodel.isLive() && fred.isRetired()) {
							customizeLooks(view, value);

						}
					}
				};
			}
		}
	}

	@Override
	public String toString() {
		return getHandle();
	}

	@Override
	protected void doControlClick() {
		owner.callExplore();
	}

}
