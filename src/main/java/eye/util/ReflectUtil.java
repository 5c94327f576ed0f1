package eye.util;

import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

/** -------------------------------------------------------------------------
 * Miscellaneous reflection helper methods.
 -------------------------------------------------------------------------*/
public class ReflectUtil {
	private final static Logger logger = Logger.getLogger(ReflectUtil.class.getName());

	/** -------------------------------------------------------------------------
	 * Throws an exception if subclass does not extend superclass.
	 *
	 * @param subclass
	 * @param superclass
	 -------------------------------------------------------------------------*/
	public static void checkExtends(@SuppressWarnings("rawtypes") Class subclass,@SuppressWarnings("rawtypes") Class superclass) {
		// Interfaces pass too, since isAssignableFrom covers implemented interfaces.
		if (!superclass.isAssignableFrom(subclass)) {
			throw new UtilException(shortName(subclass) + " does not implement " + shortName(superclass));
		}
	}

	/** ----------------------------------------------------------------------------
	 * Sets all fields to null
	 *
	 * @param clazz
	 * @param fieldClass
	 ----------------------------------------------------------------------------*/
	public static void clearStaticFields(Class<?> clazz, @SuppressWarnings("rawtypes") Class fieldClass) {
		// Only fields declared on clazz itself are touched, not inherited ones; a non-static match
		// makes set(null) throw.
		for (Field f : clazz.getDeclaredFields()) {
			try {
				@SuppressWarnings("rawtypes")
				Class ft=f.getType();
				if (fieldClass.isAssignableFrom(ft)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** -------------------------------------------------------------------------
	 * Copies all fields in instance except those in excludedNames
	 *
	 * @param instance The instance to be copied
	 * @param excludedNames The excluded fields
	 * @return cloned instance
	 -------------------------------------------------------------------------*/
	@SuppressWarnings("unchecked")
	public static <X> X copy(X instance, String... excludedNames) {
		@SuppressWarnings("rawtypes")
		Constructor zeroArg=null;
		// getConstructors lists only public constructors, so a non-public no-arg constructor is
		// not found.
		for (@SuppressWarnings("rawtypes") Constructor cons:instance.getClass().getConstructors()) {
			if (cons.getParameterTypes().length==0) {
				zeroArg=cons;
				zeroArg.setAccessible(true);
				break;
			}
		}
		if (zeroArg==null) {
			throw new IllegalStateException(instance + " must have a zero arg constructor in order to be copied");
		}
		try {
			X result=(X)zeroArg.newInstance();
			// Includes inherited fields, so superclass state is copied as well.
			List<Field> allFields=FieldUtils.getAllFieldsList(instance.getClass());
			for (Field field:allFields) {
				int modifiers=field.getModifiers();
				// Exclusion is by exact field name.
				// Values are assigned as-is, so referenced objects end up shared.
				boolean includeField=!Modifier.isStatic(modifiers)&&!ArrayUtils.contains(excludedNames,field.getName());
				if (includeField) {
					field.setAccessible(true);
					Object value=field.get(instance);
					field.set(result,value);
				}
			}
			return result;
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			throw new IllegalStateException("Could not copy "+instance,e);
		}
	}

	/** -----------------------------------------------------------------------------
	 * Returns the (expected) calling method's class and name
	 * @return callingMethod
	 -----------------------------------------------------------------------------*/
	public static String getCallingMethod() {
		return getCallingMethodHandle(1);
	}

	/** -----------------------------------------------------------------------------
	 * Returns the specified calling method's class and name
	 *
	 * @param callOffset (0 : equivalent this method, 1: the expected caller)
	 * @return callingMethod
	 -----------------------------------------------------------------------------*/
	static public String getCallingMethodHandle(int callOffset) {
		// Index 0 of this trace is this method, so the offset is shifted by one before use.
		StackTraceElement[] stackTrace=new Throwable().getStackTrace();
		// Skips frames whose text contains "lambda", so the handle names a real method; it may run
		// past the end if every frame matches.
		for (callOffset=callOffset+1;callOffset<stackTrace.length&&StringUtils.containsIgnoreCase(stackTrace[callOffset]+"","lambda");callOffset++) {}

		return stackTrace[callOffset]+"";
	}

	/** -----------------------------------------------------------------------------
	 * Returns the calling class/method of a debugging class/method by looking to match
	 * the nearest class beyond a target class/method
	 *
	 * @param debugMethodRegex
	 * @return callingMethod
	 -----------------------------------------------------------------------------*/
	static public String getCallingMethodHandle(String debugMethodRegex) {
		StackTraceElement[] stackTrace=new Throwable().getStackTrace();
		boolean foundStart=false;
		for (int i=0;i<stackTrace.length;i++) {
			String methodName=stackTrace[i]+"";
			// Despite the name, this is a plain substring test, not a regular expression.
			if (methodName.contains(debugMethodRegex)) {
				foundStart=true;
				continue;
			}
			if (foundStart) {
				// The nested call already shifts the index by one for the frame it adds to its own trace.
				return getCallingMethodHandle(i);
			}
		}
		throw new IllegalStateException(debugMethodRegex+" was not in stack trace");
	}

	/** -----------------------------------------------------------------------------
	 * Returns the specified class given its path
	 *
	 * @param classHandle
	 * @return class
	 -----------------------------------------------------------------------------*/
	static public Class getClass(String classHandle) {
		try {
			return Class.forName(classHandle);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);		}
	}

	/**
	 * Given a package name, like "com.example", get the top-level classes in that package, found through the
	 * context class loader. Classes whose simple name ends with an underscore are skipped.
	 */
	public static List<Class> getClassesInPackage(String packageName) {
		List<Class> classes=new ArrayList<Class>();
		ClassLoader cl=Thread.currentThread().getContextClassLoader();
		try {
			for (ClassPath.ClassInfo classInfo:ClassPath.from(cl).getTopLevelClasses(packageName)) {
				// Names ending with an underscore are left out of the result.
				if (!classInfo.getSimpleName().endsWith("_")) {
					classes.add(classInfo.load());
				}
			}
		} catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}

		return classes;
	}

	/** -------------------------------------------------------------------------
	 * Returns the named field (PRIVATE)
	 *
	 * @param object - target instance
	 * @param fieldName - name of field
	 * @return field
	 -------------------------------------------------------------------------*/
	public static Field getField(Object object,String fieldName) {
		// The boolean forces access, so private and inherited fields can be read.
		return FieldUtils.getField(object.getClass(), fieldName,true);
	}

	/** -------------------------------------------------------------------------
	 * Returns the named field value
	 *
	 * @param object - target instance
	 * @param fieldName - name of field
	 * @return fieldValue
	 -------------------------------------------------------------------------*/
	public static <T> T getFieldValue(Object object,String fieldName) {
		Field field=ReflectUtil.getField(object,fieldName);
		try {
			@SuppressWarnings("unchecked")
			T value=(T)field.get(object);
			return value;
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	/** -------------------------------------------------------------------------
	 * Returns an instance of the class associated with the key from a map of such
	 *
	 * @param enumeratedValue
	 * @param map
	 * @return class instance
	 -------------------------------------------------------------------------*/
	@SuppressWarnings("rawtypes")
	public static Object getInstanceFromCustomMap(String enumeratedValue,Map map) {
		// The map must hold Class values; anything else fails this cast.
		Class<?> clazz=(Class<?>)map.get(enumeratedValue);

		if (clazz==null) {
			throw new UtilException(enumeratedValue+" was not represented to custom class keys "+map.keySet());
		}
		try {
			// Needs an accessible no-arg constructor.
			return clazz.newInstance();

		} catch (InstantiationException e) {
			throw new RuntimeException("Unexpected exception: ",e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Unexpected exception: ",e);
		}
	}

	/** -------------------------------------------------------------------------
	 * Returns the named method from the specified class
	 *
	 * @param clazz
	 * @param methodName
	 * @return method
	 -------------------------------------------------------------------------*/
	public static Method getMethod(Class<?> clazz,String methodName) {
		// Returns the first public method with that name, so overloads are chosen arbitrarily.
		for (Method method:clazz.getMethods()) {
			if (method.getName().equals(methodName)) {
				return method;
			}
		}
		throw new IllegalStateException("Cannot find "+methodName+" in "+clazz);
	}

	/** -------------------------------------------------------------------------
	 * Returns the named method from this class
	 *
	 * @param clazz
	 * @param methodName
	 * @return method
	 -------------------------------------------------------------------------*/
	public static Method getNamedMethod(Class<?> clazz,String methodName) {
		for (Method method:clazz.getMethods()) {
			if (methodName.equals(method.getName())) {
				return method;
			}
		}
		// Unlike getMethod, a miss gives null rather than an exception.
		return null;
	}

	/** -------------------------------------------------------------------------
	 * Returns the method found at the given depth of the current stack trace
	 *
	 * @param index
	 * @return method
	 -------------------------------------------------------------------------*/
	public static Method getStackTraceMethod(int index) {
		StackTraceElement[] stackTrace=new Throwable().getStackTrace();
		// The index counts from this method's own frame at 0.
		String className=stackTrace[index].getClassName();
		String methodName=stackTrace[index].getMethodName();
		Class<?> forName=null;
		try {
			forName=Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		return getNamedMethod(forName,methodName);
	}

	/** -------------------------------------------------------------------------
	 * Retrieves a static variable.
	 *
	 * @param clazz  + class of static variable
	 * @param name + name of static variable
	 * @return field
	 -------------------------------------------------------------------------*/
	public static Field getStaticField(Class<?> clazz,String name) {
		// Static names are expected in upper case, so "max" looks up field MAX.
		String upperName=name.toUpperCase();
		try {
			return clazz.getDeclaredField(upperName);
		} catch (NoSuchFieldException e) {
			throw notFoundError(clazz,"field "+upperName);
		}
	}

	/** ----------------------------------------------------------------------------
	 * Get ALL the declared fields.
	 *
	 * @param clazz , one to search
	 * @return list of fields
	 -------------------------------------------------------------------------------*/
	@SuppressWarnings("rawtypes")
	public static List getStaticFields(Class<?> clazz) {
		return getStaticFields(clazz,null);
	}

	/** ----------------------------------------------------------------------------
	 * Return all static fields present for which fieldClass is a superclass
	 *
	 * @param clazz
	 * @param fieldClass
	 * @return list of fields
	 -------------------------------------------------------------------------------*/
	@SuppressWarnings("rawtypes")
	public static List getStaticFields(Class<?> clazz, Class fieldClass) {
		List fields=new ArrayList();
		for (Field f:clazz.getDeclaredFields()) {
			Class<?> ft=f.getType();
			boolean include=true;
			if (fieldClass!=null) {
				// The static test applies only when fieldClass is given; with null every declared
				// field is returned.
				include=(fieldClass.isAssignableFrom(ft)&&isStatic(f));
			}
			logger.fine("is  "+ft+" assignablefrom "+fieldClass+":"+include);
			if (include) {
				try {
					f.setAccessible(true);
					fields.add(f);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return fields;
	}

	/** ----------------------------------------------------------------------------
	 * Return all static fields content for which fieldClass is a superclass
	 *
	 * @param clazz
	 * @param fieldClass
	 * @return list of non-null field values
	 -------------------------------------------------------------------------------*/
	@SuppressWarnings("rawtypes")
	public static List getStaticFieldsContent(Class<?> clazz, Class fieldClass) {
		List fields=new ArrayList();
		for (Field f:clazz.getDeclaredFields()) {
			Class<?> ft=f.getType();
			boolean include=true;
			if (fieldClass!=null) {
				// No static check here, so an instance field of the type makes get(null) throw.
				include=fieldClass.isAssignableFrom(ft);
			}
			logger.fine("is  "+ft+" assignablefrom "+fieldClass+":"+include);
			if (include) {
				try {
					f.setAccessible(true);
					Object object=f.get(null);
					if (object!=null) {
						fields.add(object);
					}
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return fields;
	}

	public static List getStaticFieldsContent(Class<?> clazz,Pattern pattern) {
		List fields=new ArrayList();
		for (Field f:clazz.getDeclaredFields()) {
			// The whole name must match, not a part of it.
			if (pattern.matcher(f.getName()).matches()) {
				try {
					f.setAccessible(true);
					Object object=f.get(null);
					if (object!=null) {
						fields.add(object);
					}
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return fields;		
	}

	/** -------------------------------------------------------------------------
	 * Returns the static field value
	 *
	 * @param field
	 * @return fieldValue
	 -------------------------------------------------------------------------*/
	public static Object getStaticValue(Field field) {
		try {
			return field.get(null);

		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Unexpected ReflectUtil exception: ",e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Unexpected ReflectUtil exception: ",e);
		}
	}

	/** -------------------------------------------------------------------------
	 * Returns true if the field is final
	 *
	 * @param field
	 * @return true if field is final
	 -------------------------------------------------------------------------*/
	public static boolean isFinal(Field field) {
		int modifiers=field.getModifiers();
		// Same result as Modifier.isFinal, since the flag is a single positive bit.
		return ((modifiers&Modifier.FINAL)>0);
	}

	/** -------------------------------------------------------------------------
	 * Returns true if the field is static
	 *
	 * @param field
	 * @return true if field is static
	 -------------------------------------------------------------------------*/
	public static boolean isStatic(Field field) {
		return Modifier.isStatic(field.getModifiers());
	}

	/** -------------------------------------------------------------------------
	 * Nullifies all non-primitive (non-final) public fields in this object that are <b>not</b> in sealed packages.
	 *
	 * @param target
	 -------------------------------------------------------------------------*/
	public static void nullify(Object target) {
		for (Field field:target.getClass().getFields()) {
			// Finals and primitives are skipped because null cannot be set into them; only public
			// fields are visited.
			if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers()) || field.getDeclaringClass().getPackage().isSealed() || field.getType().isPrimitive()) {
				continue;
			}
			try {
				field.set(target,null);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				throw ExceptionUtil.wrap(e);
			}
		}
	}

	/** ---------------------------------------------------------------------------
	 * Prints a list of methods of the class of the calling object
	 *
	 * @param obj - the object who's method set should be printed
	 ---------------------------------------------------------------------------*/
	public static void printMethods(Object obj) {
		for (Method method:obj.getClass().getMethods()) {
			String name=method.getName();
			System.out.println("Name: "+name);
			String returnTypeClass=method.getReturnType().getName();
			System.out.println("   Return Type: "+returnTypeClass);
			Class<?>[] parameterTipes=method.getParameterTypes();
			System.out.print("   Parameter Types:");
			for (Class<?> paramClass:parameterTipes) {
				String typeClass=paramClass.getName();
				System.out.print(" "+typeClass);
			}
			System.out.println();
		}
	}

	/* -------------------------------------------------------------------------
	 * Sets the static variable to value.
	 *
	 * @param clazz
	 * @param field
	 * @param value
	 -------------------------------------------------------------------------*/
	public static void setStaticField(Class<?> clazz,String field,Object value) {
		// Field lookup upper-cases the name; the field is not made accessible, so it must be
		// accessible from here.
		Field staticField=getStaticField(clazz,field);
		try {
			staticField.set(null,value);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** -------------------------------------------------------------------------
	 * Returns the un-qualified name of the class bounding this object.
	 *
	 * @param instance
	 * @return short name
	 -------------------------------------------------------------------------*/
	public static String shortName(Class<?> instance) {
		String longName=instance.getName();
		// Nested classes keep their "$" part, as in "Outer$Inner".
		return longName.substring(longName.lastIndexOf(".")+1);
	}

	/** -------------------------------------------------------------------------
	 * Returns the un-qualified name of the class bounding this object.
	 *
	 * @param instance
	 * @return short name
	 -------------------------------------------------------------------------*/
	public static String shortName(Object instance) {
		return shortName(instance.getClass());
	}

	/* -----------------------------------------------------------------------------
	 * Creates exception for incorrect definition
	 *
	 * @param clazz
	 - + class missing definition
	 * @param notFound
	 - + missing item
	 -----------------------------------------------------------------------------*/
	static RuntimeException notFoundError(Class<?> clazz,String notFound) {
		return new RuntimeException(notFound+" was not found in class "+clazz);
	}
}
