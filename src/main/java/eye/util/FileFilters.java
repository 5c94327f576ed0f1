/*
 * A file filter that accepts directories only, given as a method reference.
 */
package eye.util;

import java.io.File;
import java.io.FileFilter;

public class FileFilters {

	public static FileFilter onlyDirectories() {
		return File::isDirectory;
	}
}
