/*
 * Shows a plain button labelled with the vodel's label that calls the vodel's click on each press;
 * the label is read once in display, so later label changes do not reach the button.
 */
package eye.swing.common;

import eye.swing.AbstractView;
import eye.vodel.common.screen.ButtonVodel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class ButtonView extends AbstractView <ButtonVodel> {
    
    @Override
    public void display() {
        JButton button = new JButton();
        button.setText(vodel.getLabel());
        button.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                vodel.click();
            }
        });
        add(button);
    }

}
