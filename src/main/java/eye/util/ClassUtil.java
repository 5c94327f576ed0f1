package eye.util;

import java.lang.reflect.Modifier;

public final class ClassUtil {
    /**
     * No instantiation
     */
    private ClassUtil() {
    }

    /**
     * This method strips any package information and any class ending
     * That is, it returns just the root name that can be used to simply construct a path
     * that shows the actual name.
     */
    public static String getRoot(Class<?> dmc, String anon) {
        // Anonymous classes are resolved through their superclass, so anonymous
        // subclasses report the parent's root.
        String className = dmc.getName();
        if (dmc.isAnonymousClass()) {
            return getRoot(dmc.getSuperclass(), anon);
        }
        // For "a.b.FooAnon" with anon "Anon" this gives "Foo".
        int finalDotPosition = Math.max(className.lastIndexOf("."), className.lastIndexOf("$")) + 1;
        int finalAnonPosition = className.lastIndexOf(anon);
        assert finalDotPosition != 0 : dmc + " should not be a local class";
        assert finalAnonPosition != -1 : dmc + " should have suffix " + anon;
        assert finalDotPosition < finalAnonPosition : dmc + " should be well formed, with "
                + finalDotPosition + " before " + finalAnonPosition + " suffix " + anon;
        className =
                className.substring(finalDotPosition, finalAnonPosition);

        return className;
    }

    public static String getSimpleName(Object o) {
        Class myClass = o.getClass();
        // Walks past anonymous classes because their simple name is empty.
        while (myClass.isAnonymousClass()) {
            myClass = myClass.getSuperclass();
        }
        return myClass.getSimpleName();
    }

    public static boolean isAbstract(Class aClass) {
        return Modifier.isAbstract(aClass.getModifiers());
    }

    public static Object newInstance(Class aClass) {
        try {
            return aClass.newInstance();
        } catch (InstantiationException e) {
            throw new UtilException("Unexpected exception: ", e);
        } catch (IllegalAccessException e) {
            throw new UtilException("Unexpected exception: ", e);
        }
    }
}
