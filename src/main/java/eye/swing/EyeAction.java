/*
 * Adapts one act() body to ActionListener, MouseListener, Runnable and a JIDE DelegateAction, so
 * the same block can serve menu items, link clicks and key bindings. Action events, mouse clicks,
 * run() and the delegate all go through doRun; presses, releases, enters and exits do nothing.
 */
package eye.swing;

import com.jidesoft.swing.DelegateAction;

import eye.service.ServiceEnv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Enables assigning anonymous inner class code blocks to both menu items and link widgets.
 */
public abstract class EyeAction implements ActionListener, MouseListener, Runnable {
    /**
     * Not read anywhere in this class.
     */
    public boolean removeAfterUse;

    public final void actionPerformed(ActionEvent e) {
        doRun();
    }

    public DelegateAction asDelegate() {
        return new DelegateAction() {
            @Override
            public boolean delegateActionPerformed(ActionEvent ev) {
                // Goes through run(), so errors are reported too; returning true tells JIDE the
                // event was handled.
                EyeAction.this.run();
                return true;
            }
        };
    }

    public final void mouseClicked(MouseEvent e) {
        doRun();
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    public final void run() {
        doRun();
    }

    protected abstract void act();

    /**
     * Catching Throwable means even Errors from act are handed to ServiceEnv.report instead of
     * propagating to the caller.
     */
    private void doRun() {
        try {
            act();
        }
        catch (Throwable e) {
            ServiceEnv.report(e);
        }
    }
}
