/*
 * Base Swing panel for editors that pair an input control with the display it edits. setDisplay
 * binds the editor to a display and that display's vodel, resets the warning border and calls
 * doBegin. setInput places the input control in the panel and attaches the shared Listener for
 * keys and mouse, and the editor itself for focus. The Listener forwards key events to the doKey
 * hooks and turns DataEntryException into reportKey messages. A mouse release opens the display's
 * context menu, whose menu keys are routed back through the same Listener.
 */
package eye.swing;

import eye.util.DataEntryException;
import eye.util.logging.Log;
import eye.vodel.Vodel;
import eye.vodel.page.Env;

import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

/**
 * The base class for Ui Widgets that handle user input. It wires key and mouse
 * listeners to the input control, reports data entry errors and shows the
 * display's context menu. Placing the control in the panel is up to
 * subclasses.
 *  
 * @param <GVodel>
 * @param <Input>
 *            The control used to make changes to the value
 * @param <GDisplay>
 *            The display being edited
 */
@SuppressWarnings("serial")
public abstract class ViewEditor<GVodel extends Vodel, Input extends JComponent, GDisplay extends JComponent & VodelDisplay>
		extends AbstractViewEditor<GVodel, GDisplay>
		implements S.EyeInput,
FocusListener {

	/**
	 * One Listener instance serves every input given to setInputEvents and the context menu's key
	 * listener, so all key paths reach the same doKey hooks.
	 */
	protected ViewEditor<GVodel, Input, GDisplay>.Listener listener = new Listener();

	/**
	 * The control used to make changes to the value
	 */
	public Input input;

	/**
	 * When set before setDisplay, the context menu opens once after binding, and the flag is then
	 * cleared.
	 */
	public boolean showContextMenu;

	public ViewEditor(LayoutManager mgr) {
		super(mgr);
		// The panel starts with the empty noWarningBorder, which Styles.init must already have
		// created.
		clearWarning();
		setBackground(null);
		setOpaque(false);

	}
	
	   @Override
	    public void focusGained(FocusEvent e) {
	        new LazyAction() {
                @Override public void run() {
                    S.setAllowFocus(true);    
                }  
	        }; 
	    }

	    @Override
	    public void focusLost(FocusEvent e) {
	    }
	    
	@Override
	public GDisplay getDisplay() {
		return display;
	}

	@Override
	public void requestFocus() {
		// Focus requests go to the input control, so an input must have been set by then.
		input.requestFocus();
	}
	
	
	@Override
	public void setDisplay(GDisplay display) {
		if (Log.isConfig("focus")) 
			Log.config("Edit Display" + display + " using " + this.getClass().getSimpleName(), "focus");
		assert display != null;
		assert display != null;
		// The vodel is taken from the display before doBegin, so doBegin sees the vodel, the
		// display and a cleared border together.
		this.vodel = display.getVodel();
		clearWarning();
		this.display = display;
		doBegin();
		if (showContextMenu) {
			showContextMenu = false;
			new LazyAction() {
				@Override public void run() {
					showContextMenu();
				}
			};
			
		}

	
}

	protected void clearWarning() {
		setBorder(Styles.noWarningBorder);
	}

	protected void doKeyPressed(KeyEvent e) {
	}

	protected void doKeyReleased(KeyEvent e) {
	}

	protected void doKeyTyped(KeyEvent e) {
	}
	

	/**
	 * The new input is added only if it has no parent, so a control that a subclass already placed
	 * elsewhere stays there. Clearing the forward traversal keys lets Tab reach the key listener
	 * instead of moving focus. Listeners are added on every call, and a replaced input keeps the
	 * ones it already had.
	 */
	public void setInput(Input input) {
		if (this.input != null)
			remove(this.input);
		if (input.getParent() == null)
			add(input);
		
		clearWarning();
		this.input = input;
		input.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
			    Collections.EMPTY_SET );
		
		setInputEvents(input);
	}

	public void setInputEvents(JComponent input) {
		input.addMouseListener(listener);
		input.addKeyListener(listener);
		input.addFocusListener(this);
	}

	
	public void showContextMenu() {
		// Nothing happens while the editor is unbound or not on screen. A null menu from the
		// display also means no menu.
		if (display == null || !this.isShowing())
			return;
		JPopupMenu context = ((VodelDisplay)display).createContextMenu();
		if (context == null) 
			return;
		
		// The menu appears at the editor's left edge, directly below it, using the parent's
		// coordinates.
		context.show(this.getParent(), this.getX(), this.getY()
				+ this.getHeight());
		
		context.addMenuKeyListener(new MenuKeyListener() {

			@Override
			public void menuKeyPressed(MenuKeyEvent e) {
				listener.keyPressed(e);
				
			}

			@Override
			public void menuKeyReleased(MenuKeyEvent e) {
				listener.keyReleased(e);
				
			}


            @Override
            public void menuKeyTyped(MenuKeyEvent e) {
                listener.keyTyped(e);
                
            }
		});
		// Focus goes back to the input after the menu opens.
		this.input.requestFocus();
	}

	@Override
	public String toString() {
		if (vodel == null || vodel.getName() == null)
			return this.getClass().getSimpleName();
		return vodel.getName() + " editor";

	}

	private class Listener implements KeyListener, MouseListener {
		public final void keyPressed(KeyEvent e) {
			if (e.isConsumed()) {
				return;
			}

			// After an error has been shown, the first key pressed restores the plain border.
			if (hideErrorOnNextKey) {
				clearWarning();
				hideErrorOnNextKey = false;
			}
			try {
				// Key presses reach doKeyPressed only while the editor is showing and bound to a
				// display.
				if (isShowing() && display != null) {
					doKeyPressed(e);
				}
			} catch (DataEntryException de) {
				reportKey(de.getMessage());
			} catch (Throwable e2) {
				Env.getRenderingService().report(e2);
			}
		}

		public void keyReleased(KeyEvent e) {
			try {
				doKeyReleased(e);
			} catch (DataEntryException de) {
				reportKey(de.getMessage());
			} catch (Throwable e2) {
			    SwingRenderingService.get().report(e2);
			}
		}
		 
		/**
		 * Unlike the other key handlers, this one catches only DataEntryException, so any other
		 * exception propagates to the caller.
		 */
		public final void keyTyped(KeyEvent e) {

			try {
				doKeyTyped(e);
			} catch (DataEntryException de) {
				reportKey(de.getMessage());
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			
		}

		@Override
		public void mouseExited(MouseEvent e) {
			
		}

		@Override
		public void mousePressed(MouseEvent e) {
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// A release from any mouse button on a bound editor is consumed and opens the context
			// menu.
			if (display == null)
				return;
			
			e.consume();
			ViewEditor.this.showContextMenu();
		}
	}

}
