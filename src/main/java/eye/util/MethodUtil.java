/*
 * Calls, by reflection, a public method on source named methodName that takes the runtime class of
 * arg. It walks up the superclasses while they remain assignable to support.
 */
package eye.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodUtil {

	public static void doubleDispatch(Object source, Object arg, String methodName, Class support) {
		doubleDispatch(source, arg, methodName, support, true);
	}

	/**
	 * With firstOnly it stops after the first call; otherwise it calls each matching overload from
	 * most to least specific. For example, an ArrayList arg with support List tries ArrayList and
	 * then AbstractList, then stops at AbstractCollection. Exceptions from the called method come
	 * back wrapped in Error.
	 */
	public static void doubleDispatch(Object source, Object arg, String methodName, Class support,
			boolean firstOnly) {
		Class current = arg.getClass();
		boolean dispatched = false;
		while (dispatched == false && current != null && support.isAssignableFrom(current)) {
			try {
				Method m = source.getClass().getMethod(methodName, current);
				m.invoke(source, arg);
				dispatched = firstOnly;
				current = current.getSuperclass();
			} catch (NoSuchMethodException e) {
				current = current.getSuperclass();
			} catch (RuntimeException e) {
				throw e;
			} catch (InvocationTargetException e) {
				throw new Error(e.getCause());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
