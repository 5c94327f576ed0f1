/*
 * Finds classpath resources through this class's loader, or the system loader when that is null. A
 * null name throws UtilException. The URL lookup falls back to FileUtil.createURL when the loader
 * finds nothing, while the stream lookup returns the loader's result directly, which is null for a
 * missing resource.
 */
package eye.util;

import java.io.InputStream;
import java.net.URL;

public class ClassLoaderUtil {
    public static InputStream getResourceAsStream(String name) {
        return (InputStream) getResourceGeneric(name, true);
    }

    public static URL getResourceAsURL(String name) {
        return (URL) getResourceGeneric(name, false);
    }

    private static InputStream getResourceAsStreamFromClassloader(String name, ClassLoader tccl) {
        return tccl.getResourceAsStream(name);
    }

    private static Object getResourceGeneric(String name, boolean isStream) {
        if (name == null) throw new UtilException("Attempted to load a file with a null name");
        ClassLoader tccl = ClassLoaderUtil.class.getClassLoader();
        if (tccl == null) {
            tccl = ClassLoader.getSystemClassLoader();
        }
        if (!isStream) {
            return getResourceNameFromClassloader(name, tccl);
        } else {
            return getResourceAsStreamFromClassloader(name, tccl);
        }
    }

    private static URL getResourceNameFromClassloader(String name, ClassLoader tccl) {
        URL result = tccl.getResource(name);
        if (result == null) {
            result = FileUtil.createURL(name);
        }
        return result;
    }
}
