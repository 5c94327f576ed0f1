/*
 * Turns arrow and Tab key presses on one component into calls to next, previous, up and down.
 * These methods are empty here, so subclasses override the ones they need. Constructing an
 * instance installs the listener, so no further call is required.
 */
package eye.swing.widget;

import eye.swing.term.widget.TermNavigator;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collections;

import javax.swing.JComponent;

public class NavigationHandler {
    
    public NavigationHandler(JComponent comp) {
        // The focus manager consumes focus traversal keys before key listeners see them, so
        // clearing those keys is what lets Tab reach the listener below.
        disableTabs(comp);

        comp.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
                boolean alt = e.isAltDown();
                boolean shift = e.isShiftDown();
                // Any press with Alt or Shift held is ignored.
                if(alt || shift) {
                    return;
                }
                switch(e.getKeyCode()) {
                case KeyEvent.VK_LEFT: previous(); break;
                case KeyEvent.VK_RIGHT: next(); break;
                case KeyEvent.VK_UP: up(); break;
                case KeyEvent.VK_DOWN: down(); break;
                
                case KeyEvent.VK_TAB:
                    if(e.isShiftDown()) {
                        previous(); 
                    } else {
                        next();
                    }
                    break;
                }
            }

            @Override
            public void keyReleased(KeyEvent e){}

            @Override
            public void keyTyped(KeyEvent e) {}
        });
    }
    
    public void down() {}

    public static void disableTabs(JComponent comp) {
        // Leaves the traversal keys untouched unless TermNavigator.DISABLE is set.
        if(TermNavigator.DISABLE) {
            comp.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, 
            		Collections.EMPTY_SET);
		
            comp.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, 
            		Collections.EMPTY_SET);
        }
    }

    public void next() {}

    public void previous() {}

    public void up() {}
}
