/*
 * Field backed by a Swing combo box model; both setSource forms wrap their elements in a
 * DefaultComboBoxModel and select the first one.
 */
package eye.vodel.common;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class ComboBoxVodel<X> extends AbstractListVodel<X, ComboBoxModel<X>>  {
  public static final String NONE="not selected";
  public ComboBoxModel<X> getSource() {
    return  super.getSource();
  }

  public void setSource(ArrayList<X> combo) {
    super.setSource(new DefaultComboBoxModel<>(combo.toArray()));
    // An empty list installs an empty model and leaves the value unchanged.
    if (combo.size() > 0)
      setValue(combo.get(0), false);
  }

  public void setSource(X... combo) {
    super.setSource(new DefaultComboBoxModel<>(combo));
    // Needs at least one argument; an empty array throws ArrayIndexOutOfBoundsException.
    setValue(combo[0], false);
  }
  public String toString() {
    String value =  super.toString();
    if (getSource() != null) {
      String source = getSource().toString();
      // The model's text is cut to 30 characters plus "..." before the closing brace is added.
      if (source.length() > 30)
        source = source.substring(0, 30) + "...";
      value = value + "" + source +  "}";
    }
    return value;
  }
}
