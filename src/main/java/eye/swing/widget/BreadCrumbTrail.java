/*
 * Builds a horizontal trail of crumbs in a zero-gap MigLayout, where each appended label, link or
 * title is preceded by a ">" separator unless it is the first crumb. The first flag is the only
 * state: emitFiller clears it on the first crumb, and reset sets it again after removing every
 * child.
 */
package eye.swing.widget;

import eye.swing.ColorService;
import eye.swing.Styles;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class BreadCrumbTrail extends EyePanel {
        
    /**
     * True until the first crumb is added; while set, emitFiller adds no ">" separator.
     */
    boolean first = true;
    
    public BreadCrumbTrail() {
        setLayout(new MigLayout(new LC().noVisualPadding().gridGap("0", "0")));
    }

    public void addIcon(String iconName) {
    }

    public void append(ImageIcon icon, String text) {
        emitFiller();
        appendLabel(text).setIcon(icon);
    }

    public JLabel append(String text) {
        emitFiller();
        return appendLabel(text);
    }
    
    /** a link */
    public void append(String label, final Runnable runnable) {
        emitFiller();
        LinkButton button = new LinkButton(label, runnable);
        // Links use the "rest" crumb font, while plain labels use the "current" one.
        button.setFont(Styles.Fonts.BreadCrumb.rest);
        add(button);
    }

    public void emitBar() {
        // No ">" is emitted here; the gap after the bar is 1px minimum and 10px preferred.
        add(new JSeparator(SwingConstants.VERTICAL), new CC().growY().gapAfter("1px:10px:"));
    }

    public void replaceLast(String label) {
        // Needs at least one child; the new label takes the old one's place without a ">" before
        // it.
        remove(getComponentCount() - 1);
        appendLabel(label);
        refresh();
    }

    public void reset() {
        removeAll();
        first = true;
    }

    public void setTitle(ImageIcon icon, String label, final Runnable runnable) {
        emitFiller();

        final JLabel heading = appendLabel(label);
        heading.setIcon(icon);
        
        heading.addMouseListener(new MouseAdapter() {    

            @Override
            public void mousePressed(MouseEvent e) {
                runnable.run();
            }
        });
    }

    private JLabel appendLabel(String text) {
        JLabel heading = new JLabel(text);
        heading.setFont(Styles.Fonts.BreadCrumb.current);
        add(heading, new CC());
        return heading;
    }

    private void emitFiller() {
        if(first) {
            first = false;
        } else {
            JLabel fill = new JLabel(">");
            fill.setFont(Styles.Fonts.BreadCrumb.filler);
            fill.setForeground(ColorService.hyperlink);
            add(fill);
        }
    }
}
