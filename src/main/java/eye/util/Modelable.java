/*
 * Contract for model objects that can be named and validated, carry an id, and can be saved,
 * deleted and read or written by field name.
 */
package eye.util;

import java.lang.reflect.Field;

import org.apache.commons.lang3.reflect.FieldUtils;

public interface Modelable extends Namable, Validatable {

	/** deep delete by arg=true */
	public void delete(boolean deep);

	
	/**
	 * FieldUtils with forceAccess searches the class and its superclasses, including private
	 * fields. Any failure is rethrown naming the field and class. The cast to Z is unchecked, so a
	 * wrong type fails at the caller.
	 */
	default public <Z> Z get(String name) {
		try {
			Field f = FieldUtils.getField(getClass(), name, true);
			assert f != null;
			f.setAccessible(true);
			return (Z) f.get(this);
		} catch (Exception e) {
			throw new RuntimeException("could not get " + name + " from " + getClass().getSimpleName(), e);
		}
	}

	public String getDescription();

	public long getId();

	public void save();
	
	public void set(String field, Object o);
	

	public void setDescription(String d);
	
	public void setLabel(String s) ;
	
}
