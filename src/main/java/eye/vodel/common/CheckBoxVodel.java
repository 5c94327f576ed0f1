/*
 * Boolean field where an unset value reads as false.
 */
package eye.vodel.common;

import eye.vodel.FieldVodel;

public class CheckBoxVodel extends FieldVodel<Boolean> {
  public CheckBoxVodel() {
  }

  public CheckBoxVodel(String name, String label) {
    setName(name);
    setLabel(label);
  }

  public CheckBoxVodel(String name, String label, boolean value) {
    this(name, label);
    setValue(value, false);
  }

  @Override
  public Boolean getValue() {
    Boolean value = super.getValue();
    return value == null ? Boolean.FALSE : value;
  }

  public boolean isTrue() {
    return getValue() != null && getValue();
  }

  @Override
  public void populate(String source) {
    // "x" or any casing of "true" means checked; any other text, null included, is false.
    setValue("x".equals(source) || Boolean.valueOf(source), false);
  }

}
