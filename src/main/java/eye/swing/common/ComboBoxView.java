/*
 * Shows a vodel's choices in a strict auto-completing combo box and keeps the two in step: user
 * selections go to the vodel through the action listener, and the vodel's refresh and value-change
 * events push its source model and value back into the combo. display must run before either
 * handler, because it creates combo.
 */
package eye.swing.common;

import com.jidesoft.swing.AutoCompletionComboBox;

import eye.swing.AbstractView;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.FieldVodel;
import eye.vodel.common.ComboBoxVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.VodelRefreshEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ComboBoxView extends AbstractView<ComboBoxVodel>  implements 
ValueChangeEvent.ValueChangeHandler, VodelRefreshEvent.VodelRefreshHandler {

    public AutoCompletionComboBox combo;
    
    @Override
    public void display() {
        combo = new AutoCompletionComboBox();
        combo.setStrict(true);
        add(combo);
        combo.setModel(vodel.getSource());
        // The initial selection is set before the listener is added, so it is not written back to
        // the vodel.
        combo.setSelectedItem(vodel.getValue());
        combo.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                vodel.setValue(combo.getSelectedItem(),true);
            }
        });
        combo.setToolTipText(vodel.getInstructions());
        
        // A titled border is drawn only for section-positioned labels that are not null.
        if (vodel.labelPos == FieldVodel.LabelPos.Section) {
            if (vodel.getLabel() != null) {
                EyeTitledBorder n = new EyeTitledBorder(vodel.getLabel()); 
                this.setBorder(new CompoundBorder(n, new EmptyBorder(5,10,5,10)));
            }
        }

        if (vodel.isReadOnly()) {
            combo.setEditable(false); 
        }
    }
    
    @Override
    public void onRefresh(VodelRefreshEvent event) {
        // The model is replaced first, then the vodel's value is selected within it.
        combo.setModel(vodel.getSource());
        combo.setSelectedItem(vodel.getValue());
    }

    @Override
    public void onVodelChange(ValueChangeEvent event) {
            combo.setSelectedItem(vodel.getValue());
    }
    
    /**
     * Tooltip is otherwise set only once, in display, so changed instructions need this call.
     */
    public void updateInstructions() {
        combo.setToolTipText(vodel.getInstructions());
    }


}
