/*
 * Borderless JIDE button drawn as a hyperlink that runs a callback or an action listener on click.
 */
package eye.swing.widget;

import com.jidesoft.swing.JideButton;

import eye.swing.ColorService;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.EmptyBorder;

public class LinkButton extends JideButton {

    /**
     * Only the color, callback and padding are set here; there is no hyperlink style, font or
     * text.
     */
    public LinkButton(Runnable runnable) {
        setForeground(ColorService.hyperlink);

        setRunnable(runnable);
        setBorder(new EmptyBorder(2, 3, 2, 3));
    }

    public LinkButton(String label) {
        setButtonStyle(JideButton.HYPERLINK_STYLE);
        setFont(Styles.Fonts.hyperlink);
        // Sets the action color; the two-argument constructors then switch to the hyperlink color.
        setForeground(ColorService.action);
        setText(label);
        setOpaque(false);
        setBorder(new EmptyBorder(2, 3, 2, 3));
    }

    public LinkButton(String string, ActionListener listener) {
        this(string);
        setForeground(ColorService.hyperlink);
        addActionListener(listener);
    }

    public LinkButton(String string, Runnable runnable) {
        this(string);
        setForeground(ColorService.hyperlink);

        setRunnable(runnable);
    }

    public void setRunnable(final Runnable click) {
        // Each call adds another listener, so calling it twice runs both callbacks on every click.
        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {click.run(); }
                catch(Throwable t) {
                    SwingRenderingService.get().report(t);
                }
            }
        });
    }
}
