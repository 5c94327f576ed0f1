/*
 * Field whose value is an element of a Swing ListModel; setSource casts any list model to the
 * subclass's model type.
 */
package eye.vodel.common;

import eye.vodel.FieldVodel;

import javax.swing.ListModel;

abstract public class AbstractListVodel<X, MyListModel extends ListModel<X>> extends FieldVodel<X> {
  private MyListModel source;
  protected boolean editable;

  public MyListModel getSource() {
    return source;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setSource(ListModel source) {
    this.source = (MyListModel) source;
  }

  /**
   * Selects by index; the source must be set first.
   */
  public void setValue(int value) {
    setValue(source.getElementAt(value), false);
  }
}
