package eye.swing;

import eye.vodel.Vodel;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * A component that shows one vodel and hands editing over to its editor; S.setEditor moves the
 * keyboard input between displays.
 */
public interface VodelDisplay {

	JPopupMenu createContextMenu();

	/**
	 * The display now showing the same vodel, for when this one has left the screen.
	 */
	VodelDisplay getCurrent();

	/**
	 * The editor this display hands editing over to when showEditor is called.
	 */
	ViewEditor getEditor();

	<V extends Vodel> V getVodel();

	List<ViewAction> getVodelActions();

	/**
	 * Called with the key that ended editing here.
	 */
	void goToNext(KeyEvent e);

	void setForeground(Color color);

	void setText(String text);

	void showContextMenu();

	/**
	 * @return false when the vodel cannot be edited
	 */
	boolean showEditor();
}
