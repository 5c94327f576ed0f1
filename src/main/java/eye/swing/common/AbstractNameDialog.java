/*
 * Base dialog whose content is a name text field, optionally followed by a description label, in a
 * vertical panel that createContent returns. init builds that panel, so the no-argument
 * constructor leaves cur unset until init is called.
 */
package eye.swing.common;

import eye.swing.EyeDialog;
import eye.swing.ScaledDim;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.widget.EyePanel;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

/** base dialog that asks for a name, with an optional description */
public abstract class AbstractNameDialog extends EyeDialog  {
    public JTextField name;
    public String description;

    @Override
    protected JComponent createContent() {
        return cur;
    }

    public AbstractNameDialog() {}
    public AbstractNameDialog(String caption, String nameDefault) {
        init(caption, nameDefault);
    }

    public AbstractNameDialog(String caption, String nameDefault, String description) {
        // description must be set before init, because init reads it to decide whether to add the
        // label.
        this.description = description;
        init(caption, nameDefault);
    }

    public void init(String caption, String nameDflt) {
        setTitle(caption);
        cur = new EyePanel(new VerticalLayout());
        name = new JTextField();
        name.setText(nameDflt);
        name.setFont(Styles.Fonts.input);
        cur.add(name);
        if (description != null) {
            cur.add(new JLabel(description));
        }
        setInitFocusedComponent(name);
        // Selecting the default text lets typing replace it at once.
        name.selectAll();
        // Scaled dimensions are used only when the display scale is above 1.
        if (Sizes.getScale() > 1f) {
            setPreferredSize(new ScaledDim(300, 210));
                } else {
                setPreferredSize(new Dimension(300, 210));
                }
        clearWarning(name);
    }
}
