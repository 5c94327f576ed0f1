/*
 * Field editor that edits a combo-box vodel with an auto-completing combo. configureInput loads
 * the vodel's source and value and opens the list after a 300 ms delay; doFinish writes the chosen
 * item back. Closing the list clears the current editor through S.setEditor when a view is
 * attached.
 */
package eye.swing.common;

import com.jidesoft.swing.AutoCompletionComboBox;

import eye.swing.FieldEditor;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.Styles;
import eye.vodel.common.ComboBoxVodel;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ComboEditor extends FieldEditor<ComboBoxVodel, AutoCompletionComboBox> {

    public ComboEditor() {
        super(new AutoCompletionComboBox());
        input.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (view != null) {
                    S.setEditor(null);
                }
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }
        });
        input.setFont(Styles.Fonts.sectionLabel);
    }

    @Override
    protected void configureInput() {
        input.setModel(vodel.getSource());
        input.setSelectedItem(vodel.getValue());
        // open the list shortly after the editor is shown
        new LazyAction(300) {

            @Override
            public void run() {
                input.showPopup();
            }
        };
    }

    @Override
    protected void doFinish() {
        // With no selection the first item is taken, so finishing stores a value whenever the
        // model has items; an empty model throws IllegalStateException.
        if (input.getSelectedItem() == null) {
            if (input.getModel().getSize() == 0) {
                throw new IllegalStateException("how come " +input + " has not values");
            }
            input.setSelectedIndex(0);
        }
        vodel.setValue(input.getSelectedItem(), true);
    }

}
