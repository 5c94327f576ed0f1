package eye.swing;

import eye.swing.widget.DecorativeLabel;
import eye.util.StringUtil;
import eye.util.charactoristic.Focusable;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.FieldVodel;
import eye.vodel.common.TextAreaVodel;
import eye.vodel.event.ValueChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * a vodel + it's redisplay = a JPanel on the page, unless it's invisible View is to be GENERIC and presentation
 * (vs widgets(InputPages) which are always to be specific
 * 
 */
@SuppressWarnings("unchecked")
public abstract class FieldView<GVodel extends FieldVodel> extends AbstractView<GVodel> implements Focusable,
        ValueChangeEvent.ValueChangeHandler {

	private VodelDisplay display;
	protected final EditableWrapper card;

	private JLabel instructions, label;

	public FieldView() {
		super();
		setLayout(new BorderLayout());
		ColorService.makeTransparent(this);// for display mode
		card = new EditableWrapper();
		this.add(card, BorderLayout.CENTER);
		// Registration is needed for getToolTipText below to be asked at all.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public static JLabel createInstructions(final String label2) {
		JLabel instructions2 = new JLabel(label2);
		instructions2.setFont(Styles.Fonts.instructions);
		instructions2.setForeground(ColorService.decorative);
		instructions2.setHorizontalAlignment(SwingConstants.LEFT);
		return instructions2;
	}

	@Override
	public JToolTip createToolTip() {
			// Borrows the display's tooltip so view and display look alike.
			return getJDisplay().createToolTip();
	}

	@Override
	public final void display() {
		setDisplay(createDisplay());
		// With no visible label the text is shown as a tooltip instead, when non-empty.
		if (vodel.labelPos != FieldVodel.LabelPos.None) {
			createLabel();
		} else if (StringUtil.notEmpty(getField().getLabel())) {
			setToolTipText(getField().getLabel());
		}
		if (vodel.getInstructions() != null) {

			updateInstructions();
		}
		// Pushes the current value into the fresh display once.
		onVodelChange(new ValueChangeEvent(false));
	}

	/**
	 * note this always recs update values, which may be hazardous if you don't want that!
	 * 
	 */
	public void fullRefresh() {
		refresh();
		// MUST always do for TreeViews to adjust size correctly!
		Component root = SwingUtilities.getRoot(this);
		if (root != null) {
			root.repaint();
		}
	}

	public VodelDisplay getDisplay() {
		return display;
	}

	public FieldVodel getField() {
		return vodel;
	}

	/**
	 * return a JLabel / null if there is no instructions
	 * 
	 * @return
	 */
	public JLabel getInstructions() {
		return instructions;
	}

	public JComponent getJDisplay() {
		return (JComponent) getDisplay();
	}

	/**
	 * return a JLabel / null if there is no label
	 * 
	 * @return
	 */
	public JLabel getLabel() {
		return label;
	}

	/**
	 * derive tooltiptext from the vodel
	 */
	@Override
	public String getToolTipText() {
		return vodel.getToolTip();
	}

	public void gotoNext() {
		// Only JLabelDisplays carry a next target; other displays ignore it.
		if (getDisplay() instanceof JLabelDisplay) {
			JLabelDisplay display2 = (JLabelDisplay) getDisplay();
			if (display2.next != null) {
				display2.next.requestFocus();
			}
		}
	}

	/**
	 * set f.next. delegate to JLabelDisplay.setNext(next),. return next. NOTE ONLY FOR JUST using standard JLabelDisplays
	 * 
	 * @param next -- the vodel to go to next
	 */
	public FieldView next(FieldView<?> next) {
		((JLabelDisplay) getDisplay()).next = (JComponent) next.display;
		return next;
	}

	/**
	 * set f.next. delegate to JLabelDisplay.setNext(next),. NOTE ONLY FOR JUST using standard JLabelDisplays
	 * 
	 * @param next -- the vodel to got to next
	 */
	public void next(JComponent next) {
		((JLabelDisplay) getDisplay()).next = next;
	}

	/**
	 * this is the view way of keeping up with the html, by updating it's current stuff on page...
	 * 
	 * @param value
	 */
	@Override
	public void onVodelChange(ValueChangeEvent value) {
		assert vodel != null;
		String text = vodel.formatValue();
		// Text areas keep their text unchanged.
		if (!(vodel instanceof TextAreaVodel)) {// special case
			// The part before the first colon becomes a coloured paragraph, e.g. "Age: 42" gives a
			// styled "Age" heading then " 42"; text already starting with "<HTML>" is left alone.
			if (text.contains(":") && !text.startsWith("<HTML>")) {
				int firstColon = text.indexOf(":");
				String first = text.substring(0, firstColon);
				String rest = text.substring(firstColon + 1);
				text = "<HTML>" + Styles.Fonts.s3("<p>" + first + "</p>", "#5E0083") + rest;
			}
		}
		getDisplay().setText(text);
	}

	/**
	 * set the getDisplay. addChild to the getSingularCard the new guy. remove the old guy. return this
	 * 
	 * @param display
	 */
	public void setDisplay(final VodelDisplay display) {
		this.display = display;
		// The card swaps in the new component, replacing any previous display.
		card.setDisplay(getJDisplay());
	}

	/**
	 * set this in the cardWrapper
	 * 
	 */
	public void setEditor(final FieldEditor<?, ?> editor) {
		card.setEditor(editor);
	}

	@Override
	public void setFont(Font font) {
		if (getDisplay() != null) {
			getJDisplay().setFont(font);
		}
		super.setFont(font);
	}

	/**
	 * since this is the only facade, the FieldViews make this protected, and here offer them to widgets
	 */
	public void showEditor() {
		getDisplay().showEditor();
	}

	/**
	 * just update the text of the instructions, instantiating if need be
	 */
	public void updateInstructions() {
		if (instructions == null) {
			instructions = createInstructions(getField().getInstructions());
			this.add(instructions, BorderLayout.SOUTH);
		}
		instructions.setText(getField().getInstructions());
	}

	/**
	 * magically puts the first letter of the cannonical label into the mnemnonic, and puts the corresponding
	 * KeyStrokeFocus guy into the FocusManagerShortcutService
	 * 
	 */
	public final void useFirstLetterAsShortCut() {
		// Throws if the field label is empty or null, even though the mnemonic part below is
		// optional.
		char shortcut = getField().getLabel().charAt(0);
		// ONly if we have a label. The FocusManagerShortcuts work regardless and ensure kbd access is always possible
		if (getLabel() != null) {
			getLabel().setDisplayedMnemonic(shortcut);
		}
		// The focus shortcut is registered whether or not a visible label exists.
		S.addFocusShortcut(shortcut, getJDisplay());
	}

	/**
	 * only these should override or implement this!
	 */
	protected VodelDisplay createDisplay() {
		return new JLabelDisplay<GVodel>(vodel) {
			{
				setFont(Styles.Fonts.fieldLabel);
			}


			@Override
			public VodelDisplay getCurrent() {
				// Resolves through the vodel's current widget rather than this view, so it follows
				// whichever view now shows the vodel.
				return ((FieldView) vodel.getWidget()).getDisplay();
			}

			@Override
			public ViewEditor getEditor() {
				return FieldView.this.getEditor();
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}
		};
	}

	protected abstract ViewEditor getEditor();

	private void createLabel() {
		label = new DecorativeLabel(Styles.Fonts.fieldLabel) {

			@Override
			public JToolTip createToolTip() {
				return getJDisplay().createToolTip();
			}
		};
		
		getLabel().setFont(Styles.Fonts.input);
		getLabel().setLabelFor(getJDisplay());
		getLabel().setToolTipText(getField().getToolTip());
		// Read-only fields get no click-to-edit on the label.
		if (!getField().isReadOnly()) {
			getLabel().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only a left click opens the editor.
					if ((InputEvent.BUTTON1_MASK & e.getModifiers()) == InputEvent.BUTTON1_MASK) {
						S.setEditor(getDisplay());
					}
				}
			});
		}
		switch (vodel.labelPos) {
		case North:
			getLabel().setText(getField().getLabel());
			getLabel().setFont(Styles.Fonts.northLabel);
			getLabel().setForeground(Color.black);

			this.add(getLabel(), BorderLayout.NORTH);
			break;
		case West:
			getLabel().setText(getField().getLabel());
			this.add(getLabel(), BorderLayout.WEST);
			break;
		case East:
			getLabel().setText(getField().getLabel());
			this.add(getLabel(), BorderLayout.EAST);
			break;
		case Section:
			// Section uses a titled border and adds no label component.
			setBorder(new EyeTitledBorder(getField().getLabel()));
			break;
		default:
			// None never reaches here since display only calls createLabel for other positions.
			throw new UnsupportedOperationException();

		}
	}
}
