/*
 * Base panel: a transparent, non-focusable JPanel whose constructors combine a layout, initial
 * children and an optional EyeTitledBorder label. Both add overloads assert that they run on the
 * event dispatch thread. When CHILD_LAYOUT_DEBUG is on, each child added with constraints gets a
 * blue debug border. Static helpers re-layout a component or outline it with a line border for
 * layout debugging.
 */
package eye.swing.widget;

import com.jidesoft.swing.TitledSeparator;

import eye.swing.ColorService;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.PanelUI;

/** We want all of our custom nodes to have the same :
 * border, label scheme, margin layout, etc. */
@SuppressWarnings("serial")
public class EyePanel extends JPanel {

    /**
     * Checked after each constrained add; when true, the child is cast to JComponent and outlined
     * in blue.
     */
    public boolean CHILD_LAYOUT_DEBUG = false;

    /**
     * Runs layout at once, then marks the component invalid and schedules a repaint, whether or
     * not it is showing.
     */
    static public void refresh(Component c) {
        c.doLayout();
        c.invalidate();
        c.repaint();
    }

    static public void setDebugBorder(JComponent comp) {
        setDebugBorder(comp, Color.red);
    }

    static public void setDebugBorder(JComponent comp, Color color) {
        setDebugBorder(comp, color, 1);
    }

    static public void setDebugBorder(JComponent comp, Color color, int thickness) {
        Border otherBorder, border = new LineBorder(color, thickness);
        // A missing border or an earlier line border is replaced outright, so repeated calls do
        // not stack; any other border is kept inside the new line border.
        if( (otherBorder = comp.getBorder()) == null ||
            otherBorder instanceof LineBorder) {
            comp.setBorder(border);
        } else {
            comp.setBorder(new CompoundBorder(border, otherBorder));
        }
    }

    public EyePanel() {
        super(new FlowLayout(FlowLayout.CENTER, 0, 0));
        configure();
    }
    
    public EyePanel(JComponent comp) {
        // Under BorderLayout, an add without constraints puts the component in the center.
        this(new BorderLayout());
        add(comp);
    }
    
    /** sets the background color */
    public EyePanel(JComponent contents, Color bg) {
        setBackground(bg);
        add(contents);
    }

    public EyePanel(JComponent comp, LayoutManager layout) {
        this(layout);
        add(comp);
    }

    public EyePanel(JComponent parent, LayoutManager layout, String label) {
        this(parent, layout);
        setBorder(new EyeTitledBorder(label));
    }

    public EyePanel(JComponent comp, String label) {
        this(comp);
        setBorder(new EyeTitledBorder(label));
    }

    public EyePanel(LayoutManager layout) {
        super(layout);
        configure();
    }

    public EyePanel(LayoutManager layout, JComponent first, JComponent...more) {
        this(layout);
        add(first);
        for(JComponent comp : more) {
            add(comp);
        }
    }

    public EyePanel(LayoutManager layout, JComponent parent, String label) {
        this(layout, parent);
        setBorder(new EyeTitledBorder(label));
    }

    public EyePanel(LayoutManager layout, String label) {
        this(layout);
        setBorder(new EyeTitledBorder(label));
    }

    @Override
    public Component add(Component comp) {
        // Checked only when the JVM runs with assertions enabled.
        assert SwingUtilities.isEventDispatchThread();
        return super.add(comp);
    }
    
    @Override
    public void add(Component comp, Object constraints) {
        super.add(comp, constraints);
        if(CHILD_LAYOUT_DEBUG) {
            setDebugBorder((JComponent) comp, Color.blue);
        }
        // Here the check runs after the child is added, unlike in the single-argument overload.
        assert SwingUtilities.isEventDispatchThread();
    }

    /**
     * Adds a left-titled separator line labelled with a decorative label.
     */
    public void addSep(String label) {
        JLabel comp = new DecorativeLabel(label);
        add(new TitledSeparator(comp, SwingConstants.LEFT));
    }

    public void refresh() {
        // Does nothing for a panel that is not on screen; revalidate queues layout, while doLayout
        // applies it at once.
        if(isShowing()) {
            revalidate();
            doLayout();
            repaint();
        }
    }

    public void report(String message) {
        Env.getRenderingService().report(message);
    }

    public EyePanel setDebugBorder() {
        setDebugBorder(this);
        return this;
    }
    
    public void setDebugBorder(Color color) {
        setDebugBorder(this, color);
    }
    
    public void setDebugBorder(int borderWidth) {
        setDebugBorder(this, Color.red, borderWidth);
    }
    
    /** sets the panel UI and returns this panel */
    public EyePanel ui(PanelUI ui) {
        setUI(ui);
        return this;
    }

    private void configure() {
        ColorService.makeTransparent(this);
        setFocusable(false);
        // A null cursor makes the panel use its parent's cursor.
        setCursor(null);
    }
}
