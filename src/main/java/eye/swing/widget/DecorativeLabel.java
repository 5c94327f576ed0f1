/*
 * Centered, non-focusable JLabel in the decorative color, whose toString yields its text.
 */
package eye.swing.widget;

import eye.swing.ColorService;
import eye.swing.Styles;
import eye.vodel.FieldVodel;
import eye.vodel.event.ValueChangeEvent;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DecorativeLabel extends JLabel {
        
    public DecorativeLabel() {
        this(Styles.Fonts.decorative);
    }
    
    public DecorativeLabel(final FieldVodel<String> vodel, Font font) {
        // Starts with the vodel's label, then shows the vodel's value after every change the vodel
        // reports.
        this(vodel.getLabel(), font);
        vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {

            @Override
            public void onVodelChange(ValueChangeEvent e) {
                setText(vodel.getValue());
            }
            
        });
    }
    
    /**
     * Every other constructor chains here, so all of them share the color, focus and alignment set
     * below.
     */
    public DecorativeLabel(Font font) {
        setForeground(ColorService.decorative);
        setFont(font);
        setFocusable(false);
        setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    public DecorativeLabel(String text) {
        this();
        setText(text);
    }
    
    public DecorativeLabel(String text, Font font) {
        this(font);
        setText(text);
    }

    @Override
    public String toString() {
        // Returns the displayed text, so lists or logs that print the label show its text.
        return getText();
    }
}
