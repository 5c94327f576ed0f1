/*
 * MigLayout panel with zero gaps and insets that offers helpers to stack full-width rows: lines,
 * titled separators, text fields with instructions, pushing spacers and docked edges. The text
 * field helpers chain together: a label becomes a separator row, the field gets its own row, and
 * any instructions follow below.
 */
package eye.swing.widget;

import com.jidesoft.swing.TitledSeparator;

import eye.swing.Styles;
import eye.util.swing.EyeTitledBorder;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * MigLayout wrapping
 */
@SuppressWarnings("serial")
public class MigPanel extends EyePanel {
    public static MigLayout createLayout() {
        // fill lets the rows and columns grow to take the panel's spare space.
        return new MigLayout(layoutLC().fill());
    }

    public static LC layoutLC() {
        return new LC()
        .noVisualPadding()
        .gridGap("0", "0").insetsAll("0");
    }

    @SuppressWarnings("unused")
    final public LC lc;

    public MigPanel() {
        this(layoutLC().fill());
    }

    public MigPanel(LC lc) {
        super(new MigLayout(lc));
        this.lc = lc;
    }

    public MigPanel(String string) {
        this();
        setBorder(new EyeTitledBorder(string));
    }

    public void addInstructions(String instructions) {
        JLabel label = new JLabel(instructions);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setFont(Styles.Fonts.instructions);
        add(label);
    }

    public void addLine(JComponent d1) {
        // newline plus wrap and spanX give the component a whole row to itself, so whatever is
        // added next starts on a fresh row.
        add(d1, new CC().newline().wrap().alignX("center").spanX().growX());
    }

    public void addLine(JComponent d1, JComponent d2) {
        // Starts a new row with two top-aligned cells that both grow.
        add(d1, new CC().newline().alignY("top").flowY().growY().growX());
        add(d2, new CC().alignY("top").flowY().growY().growX());
    }

    /** horizontal push */
    public void addSep() {
        JLabel sep = new JLabel();
        // An empty label that pushes and grows with weight and priority 1000, so it takes the
        // horizontal slack and moves later components in the row to the right.
        add(sep, new CC().pushX().growX(1000f).growPrioX(1000));
    }

    @Override
    public void addSep(String label) {
        JLabel comp = new DecorativeLabel(label);
        addLine(new TitledSeparator(comp, SwingConstants.LEFT));
    }

    public JTextField addTextField() {
        JTextField field = new JTextField();
        
        // pad field out by 15 on each side
        EmptyBorder pad = new EmptyBorder(0, 15, 0, 15);
        // The existing border stays inside the padding, so the field keeps its look but is inset
        // 15 pixels on the left and right.
        field.setBorder(new CompoundBorder(pad, field.getBorder()));
        addLine(field);
        return field;
    }

    public JTextField addTextField(String string) {
        return addTextField();
    }
    
    public JTextField addTextField(String string, String fieldText) {
        addSep(string);
        JTextField field = addTextField(string);
        field.setText(fieldText);
        return field;
    }

    public JTextField addTextField(String label, String data, String instructions) {
        JTextField field = addTextField(label, data);
        // Added without constraints, but because the field's row wraps, the instructions land on
        // the next row.
        addInstructions(instructions);
        return field;
    }

    public void addVerticalSep() {
        add(new JLabel(""), new CC().wrap().newline().growY().pushY());
    }

    /** Docks the component at the north edge */
    public void north(JComponent component) {
        add(component, new CC().dockNorth());
    }

    /** Docks the component at the south edge */
    public void south(JComponent component) {
        add(component, new CC().dockSouth());
    }
}
