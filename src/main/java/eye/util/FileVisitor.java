/*
 * Callback base for FileUtil.process. Its accept filters entries, processDir sees each directory
 * and processFile sees each file.
 */
package eye.util;

import java.io.File;
import java.io.FileFilter;

public abstract class FileVisitor implements FileFilter
{
   protected void processDir(File dir) throws Exception
   {
   }

   protected abstract void processFile(File file) throws Exception;
}
