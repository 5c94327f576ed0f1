/*
 * Text field where the user types comma-separated ticker symbols. update looks each symbol up in
 * TickerService and hands it to the subclass's addTicker. It runs on focus loss, on Enter or Tab,
 * on finish and on clicks outside the field. It reports the first unknown symbol instead of
 * clearing the text. Messages go to the owning dialog when there is one, and otherwise to the
 * rendering service.
 */
package eye.swing.common;

import com.jidesoft.swing.LabeledTextField;

import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.EyeDialog;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.util.StringUtil;
import eye.util.swing.KeyStrokeUtil;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public abstract class TickerField extends LabeledTextField implements S.EyeInput {
	public EyeDialog owner;
	/**
	 * Page hash captured at construction. update returns false without doing anything once Env no
	 * longer reports that page as running.
	 */
	private int pageHash;

	public TickerField(EyeDialog owner) {
		this.owner = owner;
		pageHash = Env.getPageHash();
		getTextField().addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent arg0) {
				S.setFocus(TickerField.this);
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				update();
			}
		});
		setBackground(Color.white);
		getTextField().setFont(Styles.Fonts.input);
		getLabel().setFont(Styles.Fonts.input);
		setFont(Styles.Fonts.input);
		this.setHintText("<HTML><table><tr><td>" + Styles.Fonts.s4("GE") +"</td></table>");
		setBorder(new LineBorder(ColorService.alertBorder));
		getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent arg0) {}

			public void keyReleased(KeyEvent arg0) {}

			public void keyPressed(KeyEvent e) {
				S.docker.hideAlert();
				// Any key pressed without a modifier clears the current report before the key is
				// handled.
				if(!KeyStrokeUtil.hasModifier(e)) {
					report(null);
					switch(e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
					case KeyEvent.VK_TAB: {
						// Enter and Tab trigger update and are consumed, so later listeners see
						// them as already handled.
						update();
						e.consume();
						break;
					}
					}
				}
			}
		});
		this.setColumns(20);
	}

	abstract public void addTicker(TickerService.Ticker t);

	public void cancel() {}

	public void checkLeftClick(MouseEvent event) {
		// Clicks inside this field are ignored. A click elsewhere commits the symbols and, only
		// when all are valid, moves focus to the frame and clears the active editor.
		if(SwingUtilities.isDescendingFrom(event.getComponent(), this)) {
			return;
		}
		else {
			if(update()) {
				S.frame.requestFocus();
				S.setEditor(null);
			}
		}
	}

	@Override
	public boolean finish(boolean force) {
		// With force set to true, this reports success even when a symbol was rejected, though the
		// rejected text stays in the field.
		return update() || force;
	}

	public boolean isDirty() {
		return true;
	}

	public boolean isFinishing() {
		return false;
	}

	@Override
	public void requestFocus() {
		getTextField().requestFocus();
	}

	public boolean update() {
		if(!Env.isRunning(pageHash)) {
			return false;
		}
		String s = getText();
		if(StringUtil.isEmpty(s)) {
			// Empty text counts as success, with nothing added.
			return true;
		}
		else {
			// Lowercases the text, then splits on commas with any spaces around them. For example,
			// "IBM , aapl" gives "ibm" and "aapl". Empty pieces, as from ",,", are skipped.
			for(String symbol : s.trim().toLowerCase().split(" *[,] *")) {
				if(!StringUtil.isEmpty(symbol)) {
					TickerService.Ticker t = TickerService.get().getTickerBySymbol(symbol);
					if(t == null) {
						// Tickers before the unknown one have already been added, and the field
						// keeps its text so it can be corrected.
						report(symbol + " is not a known ticker");
						return false;
					}
					addTicker(t);
				}
			}
		}
		setText("");
		return true;
	}

	protected void report(String message) {
		// Without an owner, a null message (clearing the report) is dropped. With an owner, null
		// is passed on.
		if(owner == null) {
			if(message != null) {
				SwingRenderingService.get().report(message);
			}
		}
		else {
			owner.report(message);
		}
	}
}
