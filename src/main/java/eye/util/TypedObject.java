/*
 * Base for objects carrying a type string. The string is set explicitly, or else derived once from
 * the class name and the subclass's type suffix, then cached.
 */
package eye.util;

public abstract class TypedObject implements HasType {
  private String type;

  /**
   * If ClassUtil.getRoot returns an empty name, the suffix itself becomes the type.
   */
  public String getDefaultType() {
    String name = ClassUtil.getRoot(getClass(), getTypeSuffix());
    return name.length() == 0 ? getTypeSuffix() : name;
  }

  public final String getRawType() {
    return type;
  }

  /**
   * Caches the default on first call, so later setType calls still override it but isTypeNull
   * becomes false.
   */
  public final String getType() {
    if (type == null) {
      type = getDefaultType();
    }
    return type;
  }

  public boolean isTypeNull() {
    return type == null;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String toString() {
    return getType() + " instance";
  }

  /**
   * Returns true so the call can sit inside an assert statement; the check only runs when
   * assertions are enabled.
   */
  protected boolean assertRequired(String field, Object value) {
    assert value != null : this + " cannot have a null " + field;
    return true;
  }

  protected boolean assertRequired(String field, String value) {
    assert value != null && value.trim().length() > 0 : this + " cannot have a null or empty " + field;
    return true;
  }

  /**
   * Subclasses must override this before getType can derive a default.
   */
  protected String getTypeSuffix() {
    throw ExceptionUtil.throwUnsupported();
  }
}
