/*
 * Lays out toolbar components in one MigLayout row by giving each one an explicit column from a
 * running counter, so the order of add calls sets their order on screen. Group ends get a wider
 * gap after them, and split adds an empty label that takes up spare space.
 */
package eye.swing.strack;

import eye.swing.ColorService;
import eye.swing.widget.MigPanel;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public final class EyeToolBar extends MigPanel {

    /**
     * This is the next column index. An ordinary add uses it and then adds 5, and a group end adds
     * 100: add gives column 100, addGroupEnd gives 105, and the next add gives 205.
     */
    private int x = 100;
    public EyeToolBar(LC layout) {
        // Gives the toolbar a minimum layout height of 43.
        super(layout.height("43::"));
        setUI(ColorService.Page.toolbarUI);
    }

    @Override
    public Component add(Component field) {
        if (field != null) {
            super.add(field, createCC());
            x += 5;
        }
        return field;
    }

    /**
     * Adds a component that ends a group, leaving a wider gap after it.
     */
    public void addGroupEnd(JComponent comp) {
        if (comp != null) {
            super.add(comp, createCC().gapAfter(":30:50"));
            x += 100;
        }
    }

    public CC createCC() {
        return new CC().cell(x, 0).gapBefore(":15:20");
    }

    public void split() {
        add(new JLabel(), new CC().push());
    }
}
