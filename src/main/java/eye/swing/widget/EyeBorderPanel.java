/*
 * BorderLayout panel that remembers its center and north children, so setting either one again
 * replaces the previous one. Both add overloads route through the named placement methods, so
 * children must be JComponents.
 */
package eye.swing.widget;

import eye.util.ExceptionUtil;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;

public class EyeBorderPanel extends EyePanel {

    JComponent north, center;
    
    public EyeBorderPanel() {
        setLayout(new BorderLayout());
    }
    
    @Override
    public Component add(Component comp) {
        // A plain add always becomes the center, replacing any earlier center.
        center((JComponent) comp);
        return this;
    }
    
    @Override
    public void add(Component c, Object constraints) {
        JComponent comp = (JComponent) c;
        String s = (String) constraints;
        // Only the CENTER, NORTH, WEST and EAST strings are accepted; other constraints are passed
        // to ExceptionUtil.throwUnsupported, and south placement goes through south().
        switch(s) {
        case 
        BorderLayout.CENTER: 
            center(comp);
            break;

        case BorderLayout.NORTH: 
            north(comp);
            break;

        case BorderLayout.WEST: 
            west(comp);
            break;

        case BorderLayout.EAST: 
            east(comp);
            break;

        default:
            throw ExceptionUtil.throwUnsupported(s);
        }
    }

    public void center(JComponent comp) {
        // Setting the same component again returns early, so it is neither removed nor re-added.
        if(this.center == comp) {
            return;
        }
        if(this.center != null) {
            remove(this.center);
        }
        super.add(comp, BorderLayout.CENTER);
        this.center = comp;
    }

    public void east(JComponent comp) {
        super.add(comp, BorderLayout.EAST);
    }

    public void north(JComponent comp) {
        if(this.north != null) {
            remove(north);
        }
        super.add(comp, BorderLayout.NORTH);
        this.north = comp;
    }

    public void south(JComponent comp) {
        super.add(comp, BorderLayout.SOUTH);
    }

    public void west(JComponent comp) {
        super.add(comp, BorderLayout.WEST);
    }
}
