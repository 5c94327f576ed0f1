package eye.swing;

import eye.swing.menu.EyePopupMenu;
import eye.swing.widget.EyePanel;
import eye.vodel.Vodel;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The Swing view of a vodel. The rendering service finds the view class by the vodel's type name
 * (a vodel of type "Login" gets LoginView), creates it and calls init, which builds the view in
 * display.
 *
 * @param <V> the vodel shown
 */
@SuppressWarnings("serial")
public abstract class AbstractView<V extends Vodel> extends EyePanel {

	public V vodel;

	/**
	 * The dock holding this view, set by the dock when the view becomes its content.
	 */
	public EyeDock dock;

	/**
	 * Builds the view from the vodel; called once by init.
	 */
	public abstract void display();

	/**
	 * Shows the context menu of the view's dock where the mouse was pressed.
	 */
	public void doRightContext(MouseEvent e) {
		EyePopupMenu menu = new EyePopupMenu();
		// Without a root or a dock the menu stays empty, and an empty menu is not shown.
		if (S.root != null && getDock() != null) {
			S.root.customizePopupMenu(menu, getDock());
		}
		if (menu.getComponentCount() > 0) {
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * The widget of the given vodel, rendering it when it has none yet.
	 */
	public JComponent ensureWidget(Vodel vodel) {
		return SwingRenderingService.get().ensureWidget(vodel);
	}

	public EyeDock getDock() {
		return dock;
	}

	public V getVodel() {
		return vodel;
	}

	public void init(V vodel) {
		this.vodel = vodel;
		// vodel is set before display, which builds the view from it.
		display();
	}

	/**
	 * Renders any vodel of the page, not only those below this view's vodel.
	 */
	public JComponent render(Vodel vodel) {
		return SwingRenderingService.get().renderVodel(vodel);
	}

	/**
	 * Renders a vodel below this view's vodel.
	 */
	public JComponent renderChild(Vodel child) {
		// Checked only when assertions are enabled; otherwise any vodel renders here.
		assert child.isDescendantOf(vodel) : child + " should be below " + vodel;
		return SwingRenderingService.get().renderVodel(child);
	}

	public void setDock(EyeDock dock) {
		this.dock = dock;
	}
}
