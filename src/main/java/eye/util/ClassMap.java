/*
 * Maps short type names to classes whose simple names are that name plus a fixed suffix, and
 * builds instances from them. With suffix "Handler", FooHandler is stored under "Foo". create
 * looks the object up through TypedMap.getFromMap and calls the class's no-argument constructor.
 */
package eye.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ClassMap<V> extends HashMap<String, Class<? extends V>> {
    private final String suffix;

    public ClassMap(String suffix) {
        this.suffix = suffix;
    }

    public V create(TypedObject o) {
        Class myClass = TypedMap.getFromMap(o, this);
        if (myClass == null) {
            // A missing entry fails with the suffix and every current key listed.
            throw new IllegalStateException(o.getType() + " must be associated with a value in map with " +
                    "suffix " + suffix +
                    " Current values are\n " + keySet());
        } else {
            try {
                return (V) myClass.newInstance();
            } catch (Exception e) {
                // A constructor failure is rewrapped, naming both the object and the class.
                throw new RuntimeException(o + " bound to " + myClass + " could not be created", e);
            }
        }
    }

    /**
     * Emits one Java statement per key, e.g. key "Foo" with suffix "Handler" gives the line
     * handlers.put(FooHandler.class);.
     */
    public String genAddMethod() {
        String lowSuffix = StringUtil.lowerCaseFirstLetter(suffix) + "s";
        String result = "";
        for (String buf : keySet()) {
            result += "\n" + lowSuffix + ".put(" + buf + suffix + ".class);";
        }
        return result;
    }

    public void populate(String suffix, String classNames) {
        // Expects fully qualified names; the first one that cannot be loaded aborts the whole
        // call.
        String[] names = classNames.split(",");
        Set myClasses = new HashSet();
        try {
            for (String buf : names) {
                myClasses.add(Class.forName(buf));
            }
        } catch (ClassNotFoundException e) {
            throw ExceptionUtil.wrap(e);
        }
        fillMap(suffix, myClasses);
    }

    public void put(Class c) {
        String name = c.getSimpleName();
        assert name.endsWith(suffix) : name + "does not end with " + suffix;
        put(name.replace(suffix, ""), c);
    }

    /**
     * Abstract classes are skipped; each other class is keyed by StringUtil.getPrefix with the
     * suffix length.
     */
    private void fillMap(String suffix, Set<Class<? extends V>> myClasses) {
        int len = suffix.length();
        for (Class aClass : myClasses) {
            if (!ClassUtil.isAbstract(aClass)) {
                String name = aClass.getSimpleName();
                assert name.endsWith(suffix);
                put(StringUtil.getPrefix(name, len), aClass);
            }
        }
    }
}
