/*
 * JIDE quick filter field for tables whose text field gets a NavigationHandler, with up() kept as
 * a no-op.
 */
package eye.swing.widget;

import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.QuickTableFilterField;

import eye.transfer.EyeTableModel;

import javax.swing.JTextField;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class SearchWidget extends QuickTableFilterField {
    
    public SearchWidget() {
        init();
    }
    
    public SearchWidget(EyeTableModel model, int[] ints) {
        super(model, ints);
        init();

        // Turns on object converter lookup for the filter; the assert checks that the setting took
        // effect.
        setObjectConverterManagerEnabled(true);
        assert isObjectConverterManagerEnabled();
    }

    @Override
    protected IFilterableTableModel createFilterableTableModel(
        TableModel model) {
        // Delegates unchanged to the JIDE base class.
        return super.createFilterableTableModel(model);
    }
    
    private void init() {
        JTextField textField = getTextField();
        // Constructing the handler is enough, because it installs its own key listener.
        new NavigationHandler(textField) {
            @Override
            public void up() {
            }
        };
        
    }
}
