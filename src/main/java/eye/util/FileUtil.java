/*
 * Static helpers for the local file system. They cover name and extension tests; creating,
 * clearing and deleting directories; reading files and classpath resources into strings; writing
 * strings to files, creating parent directories when needed; zipping; and queries for the OS,
 * process id and Java version. Most methods rethrow checked IOExceptions unchecked, through
 * ExceptionUtil.wrap, UtilException or RuntimeException. The one piece of shared state is the
 * CREATE_DIR_STRUCTURE flag, which save reads whenever a write fails. clear and process recurse
 * into subdirectories, while zip walks the tree with an explicit stack.
 */
package eye.util;

import com.google.common.io.Files;

import eye.util.collection.ListUtil;
import eye.util.logging.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class FileUtil
{
   /**
    * Read by save on each FileNotFoundException. It is public and not final, so any caller can
    * turn off the create-parent-and-retry behaviour for every later save.
    */
   public static boolean CREATE_DIR_STRUCTURE = true;

   /**
    * Takes the text between the last separator ('/' or the platform one) and the last '.', so
    * "a/b/report.txt" gives "report". A name with no '.' makes the end index -1, and substring
    * throws StringIndexOutOfBoundsException.
    */
   public static String baseName(String fileName)
   {
      return fileName.substring(Math.max(fileName.lastIndexOf(File.separator), fileName.lastIndexOf("/")) + 1,
         fileName.lastIndexOf("."));
   }

   /**
    * Keeps everything up to and including the last '.', so ("a/b.txt", "csv") gives "a/b.csv".
    * With no '.' the prefix is empty and only newExt is returned.
    */
   public static String changeExt(String filename, String newExt)
   {
      String prefix = filename.substring(0, filename.lastIndexOf(".") + 1);
      return prefix + newExt;
   }

   /**
    * Deletes every entry under sourceDir but leaves sourceDir itself. It recurses first, so each
    * subdirectory is emptied before its own delete. The result reflects only deletes at this
    * level; a failure deeper down shows here only because the still non-empty subdirectory then
    * cannot be deleted.
    */
   public static boolean clear(File sourceDir)
   {
      if (!sourceDir.isDirectory())
      {
         throw new UtilException(sourceDir + " is not a directory");
      }
      assert sourceDir.isDirectory();
      File[] files = sourceDir.listFiles();
      boolean cleared = true;
      // listFiles gives null on an I/O error; nothing is then deleted and true is returned.
      if (files != null)
      {
         for (File file : files)
         {
            if (file.isDirectory())
            {
               clear(file);
            }
            if (!file.delete())
            {
               cleared = false;
               Log.severe("WARNING: could not delete " + file, "file");

            }
         }
      }
      return cleared;
   }

   public static boolean clear(String dirName)
   {
      return clear(new File(dirName));
   }

   /**
    * Null is ignored; an IOException from close is rethrown unchecked.
    */
   public static void close(Closeable in)
   {
      try
      {
         if (in != null)
            in.close();
      }
      catch (IOException e)
      {
         throw ExceptionUtil.wrap(e);
      }
   }

   /**
    * Resolves path under user.home and creates any missing parent directories, but not the file
    * itself.
    */
   public static File createInHome(String path)
   {
      String home = System.getProperty("user.home");
      File result = new File(home + "/" + path);

      ensureDir(result.getParentFile());
      return result;
   }

   /**
    * The string is first tried as a URL. Only when that throws MalformedURLException is it treated
    * as a file path and turned into a file URL.
    */
   public static URL createURL(String fileOrURL)
   {
      URL url = null;
      try
      {
         url = new URL(fileOrURL);
      }
      catch (MalformedURLException e)
      {
         File file = new File(fileOrURL);
         try
         {
            String filepath;
            filepath = file.getAbsolutePath();
            String fs = System.getProperty("file.separator");
            if (fs.length() == 1)
            {
               char sep = fs.charAt(0);
               if (sep != '/')
                  filepath = filepath.replace(sep, '/');
               if (filepath.charAt(0) != '/')
                  filepath = '/' + filepath;
            }
            String str = "file://" + filepath;
            url = new URL(str);
         }
         catch (MalformedURLException ex)
         {
            throw new RuntimeException(ex);
         }
      }
      return url;
   }

   public static boolean delete(String filePath)
   {
      return delete(filePath, true);
   }

   /**
    * Returns returnIfNoFile when nothing exists at the path, otherwise the result of File.delete.
    * The one-argument form therefore reports an absent file as deleted.
    */
   public static boolean delete(String filePath, boolean returnIfNoFile)
   {
      File f = new File(filePath);
      boolean result = returnIfNoFile;
      if (f.exists())
         result = f.delete();

      return result;
   }

   public static boolean dirExistsForFile(String filename)
   {
      File f = new File(filename);
      // getParentFile is null for a bare name such as "a.txt", and this call then throws
      // NullPointerException.
      return f.getParentFile().isDirectory();
   }

   /**
    * mkdirs creates dir and any missing ancestors; its boolean result is not returned or checked.
    */
   public static void ensureDir(File dir)
   {
      dir.mkdirs();
   }

   /**
    * Uses mkdir, not mkdirs, so parentDir must already exist; a failed mkdir throws UtilException.
    * An existing directory is returned untouched.
    */
   public static File ensureDir(File parentDir, String dirName)
   {
      File newDir = new File(parentDir.getPath() + "/" + dirName);

      if (!newDir.isDirectory())
      {
         if (!newDir.mkdir())
         {
            throw new UtilException("could not make directory '" + dirName + "'");
         }
      }

      return newDir;
   }

   public static File ensureDir(String dirname)
   {
      File dir = new File(dirname);
      ensureDir(dir);
      return dir;
   }

   /**
    * Splits path on '/' and empties or creates each level in turn, returning the last one. For
    * example, (base, "a/b") clears or makes base/a and then base/a/b. Clearing base/a first
    * deletes its old contents, b included, before b is made again.
    */
   public static File ensureEmptyDir(File parent, String path)
   {
      String[] dirs = path.split("/");
      String s = parent.getPath();
      File result = null;
      for (String dir : dirs)
      {
         s += "/" + dir;
         result = ensureEmptyDir(s);
      }
      return result;
   }

   /**
    * An existing path is cleared, and clear throws UtilException if it is a file. Otherwise the
    * directory and its ancestors are created.
    */
   public static File ensureEmptyDir(String dirName)
   {
      File dir = new File(dirName);
      if (dir.exists())
      {
         clear(dir);
      }
      else
      {
         dir.mkdirs();
      }
      return dir;
   }

   public static File ensureFile(String filePath)
   {
      File f = new File(filePath);
      // The absolute form gives even a bare file name a parent directory to ensure; the file
      // itself is not created.
      ensureDir(f.getAbsoluteFile().getParentFile());
      return f;
   }

   /**
    * make sure the file is not hidden
    */
   public static void ensureNotHidden(File file)
   {
      // Acts only on Windows, and only when the entry is hidden or not writable. attrib first
      // strips the read-only and hidden flags from everything beneath the path, then from the path
      // itself. Each call is waited on for at most 20 seconds, and any exception is only printed.
      if (isWindows())
         if (file.isHidden() || !file.canWrite())
         {
            System.out.println("Trying emergency unhiding of " + file.getAbsolutePath());
            try
            {
               String command = "attrib /s /d -r -h \"" + file.getAbsolutePath() + "\\*\"";
               Runtime.getRuntime().exec(command).waitFor(20, TimeUnit.SECONDS);
               command = "attrib -r -h \"" + file.getAbsolutePath() + "\"";
               Runtime.getRuntime().exec(command).waitFor(20, TimeUnit.SECONDS);
               System.out.println("completed unhiding");
            }
            catch (Exception x)
            {
               System.out.println("could not unhide");
            }
         }
   }

   public static boolean fileExists(String filename)
   {
      File f = new File(filename);
      return (f.exists());
   }

   /**
    * Keeps entries whose name contains filter as a substring, directories included, and returns
    * their full path strings rather than File objects.
    */
   public static List filteredNamesOfFiles(String dir, String filter)
   {
      File[] files = listFiles(dir);
      List names = new ArrayList();

      for (File file : files)
      {
         if (file.getName().indexOf(filter) >= 0)
         {
            names.add(file.toString());
         }
      }
      return names;
   }

   /**
    * returns all FILES (not including DIRS), recursively
    */
   public static Collection<File> getAllFiles(File dir)
   {
      // The second filter accepts every subdirectory, which is what makes the listing recurse.
      return FileUtils.listFiles(dir, FileFileFilter.FILE, TrueFileFilter.INSTANCE);
   }

   public static String getCannonicalPath(String filename)
   {
      try
      {
         return new File(filename).getCanonicalPath();
      }
      catch (Throwable e)
      {
         // Any Throwable raised while resolving the path, not only IOException, is wrapped and
         // rethrown.
         throw ExceptionUtil.wrap(e);
      }
   }

   public static File[] getDirs(String dirPath)
   {
      File dir = new File(dirPath);
      // Returns null when dirPath is not a directory or cannot be read.
      return dir.listFiles(FileFilters.onlyDirectories());
   }

   public static List<File> getFiles(File dir, boolean recursive, String... extensions)
   {
      // A missing or non-directory dir gives ListUtil.EMPTY_LIST instead of an exception. Null
      // extensions means every file is listed.
      if (!dir.isDirectory())
         return ListUtil.EMPTY_LIST;
      Collection<File> iterator = FileUtils.listFiles(dir, extensions, recursive);
      return (List<File>) iterator;
   }

   public static List<File> getFiles(String dirName, String... extensions)
   {
      File dir = new File(dirName);

      // An empty extensions array becomes null, which commons-io reads as no extension filter. So
      // getFiles(dir) lists every file, and this form never recurses.
      if (extensions != null && extensions.length == 0)
         extensions = null;
      return getFiles(dir, false, extensions);
   }

   public static File getHome()
   {
      String home = System.getProperty("user.home");
      File f = new File(home);
      // The check is an assert, so it runs only when assertions are enabled.
      assert f.isDirectory();
      return f;

   }

   /**
    * Tests substrings of the lower-cased os.name in this order, so "Mac OS X" gives "MAC" and
    * "Windows 10" gives "WIN". Any unmatched name throws NotFoundException, and isMac passes that
    * on.
    */
   public static String getOS()
   {
      String os = System.getProperty("os.name").toLowerCase();

      if (os.indexOf("mac") >= 0)
         return "MAC";

      if (os.indexOf("win") >= 0)
         return "WIN";

      if ((os.indexOf("nix") >= 0) || (os.indexOf("nux") >= 0))
         return "LINUX/UNIX";

      if (os.indexOf("sunos") >= 0)
         return "SOLARIS";

      throw new NotFoundException(os);

   }

   /**
    * The runtime bean name has the form pid@host on common JVMs, so the part before '@' is parsed.
    * An empty name or a non-numeric prefix gives 0.
    */
   public static long getPID()
   {
      String jvmName = ManagementFactory.getRuntimeMXBean().getName();
      if (jvmName != null && jvmName.length() > 0)
      {
         try
         {
            return Long.parseLong(jvmName.split("@")[0]);
         }
         catch (Exception e)
         {
            return 0;
         }
      }
      return 0;
   }

   /**
    * Keeps the text before the second '.', so "1.8.0_151" gives 1.8. A version with fewer than two
    * dots, such as "17", is kept whole. Any failure falls back to
    * 1.7.
    */
   public static double getVersion()
   {
      String version = null;
      try
      {
         version = System.getProperty("java.version");
         int j = 0;
         int numDots = 0;

         // The loop stops with j one past the second dot. For "1.8.0_151", j ends at 4 and
         // substring(0, 3) is "1.8"; for "11.0.2", j ends at 5, giving 11.0.
         for (; (j < version.length()) && (numDots < 2); j++)
         {
            char c = version.charAt(j);
            if (c == '.')
               numDots++;
         }

         return Double.parseDouble(version.substring(0, numDots < 2 ? j : j - 1));
      }
      catch (Throwable x)
      {
         Log.warning("Error processing version  " + version, x);
         return 1.7;
      }

   }

   /**
    * Compares the text after the last '.' exactly and case-sensitively, so "a.TXT" does not match
    * "txt". A name with no '.' is compared whole, so a file named "txt" matches "txt".
    */
   public static boolean isExt(File file, String... exts)
   {
      String name = file.getName();
      String ext = name.substring(name.lastIndexOf(".") + 1);
      for (String e : exts)
      {
         if (e.equals(ext))
            return true;
      }
      return false;
   }

   public static boolean isExt(String filename, String ext)
   {
      return ext.equals(filename.substring(filename.lastIndexOf(".") + 1));
   }

   public static boolean isMac()
   {
      return getOS().equals("MAC");
   }

   public static boolean isToday(Path path)
   {
      // lastModified is 0 for a missing file, so such a path is judged by the epoch date.
      return DateUtil.isToday(new Date(path.toFile().lastModified()));
   }

   /**
    * Unlike getOS, this never throws on an unrecognised system.
    */
   public static boolean isWindows()
   {
      String os = System.getProperty("os.name").toLowerCase();

      if (os.indexOf("win") >= 0)
         return true;
      else
         return false;

   }

   /**
    * try to launch the file
    * 
    * @param path
    *           - full path to file
    * @return false if could not
    */
   public static boolean launchExcel(String path)
   {

      // windows command processor
      boolean result = false;
      if (isWindows())
      {
         // A path containing a space is not launched, and false is returned.
         if (!path.contains(" "))
         {
            boolean keepDOSWindowOpen = true;
            try
            {

               // With keepDOSWindowOpen the command becomes: cmd /c start cmd.exe /K " START
               // <path> && exit ". start then opens the file with its associated program from a
               // second command window.
               String command = "cmd /c start";
               if (keepDOSWindowOpen)
               {
                  command += " cmd.exe /K \" START ";
               }
               command += path;

               if (keepDOSWindowOpen)
               {
                  command += " && exit \"";
               }
               Process p = Runtime.getRuntime().exec(command);

               result = true;
               // any output from the command counts as a failure; it is printed to the console
               InputStream commandOutput = p.getInputStream();
               // Only bytes already available just after exec are checked; the process is not
               // waited for.
               for (int i = 0; i < commandOutput.available(); i++)
               {
                  System.out.println(commandOutput.read());
                  result = false;
               }
               commandOutput.close();
            }
            catch (Throwable e)
            {
               Log.severe(e);
               result = false;
            }
         }
      }
      return result;

   }

   /**
    * Returns null when nothing exists at dirName and throws UtilException when it is a file.
    * Otherwise it returns the entries, which are null if the directory is unreadable.
    */
   public static File[] listFiles(String dirName)
   {
      File dir = new File(dirName);
      if (!dir.isDirectory())
      {
         if (dir.exists())
            throw new UtilException(dirName + " is not a directory");
         return null;
      }
      return dir.listFiles();
   }

   /**
    * Passes on null for a missing directory and drops subdirectories. The list holds File objects,
    * not names.
    */
   public static List listOnlyFiles(String dir)
   {
      File[] files = listFiles(dir);
      if (files == null)
         return null;
      List list = new ArrayList(files.length);
      for (File f : files)
      {
         if (f.isDirectory())
            continue;
         list.add(f);
      }
      return list;
   }

   public static String load(File file)
   {
      // These asserts run only with assertions enabled; otherwise a missing file surfaces as a
      // wrapped IOException. The text is decoded with the platform default charset.
      assert file.exists();
      assert file.canRead();
      try
      {
         return com.google.common.io.Files.toString(file, Charset.defaultCharset());
      }
      catch (IOException e)
      {
         throw ExceptionUtil.wrap(e);
      }
   }

   public static String load(InputStream stream)
   {
      return InputStreamUtil.toString(stream);
   }

   /**
    * Tries the class loader's stream first, then opens the resource URL's path as a file. Every
    * failure, including a resource that cannot be found at all, is rethrown as RuntimeException.
    */
   public static String load(String resourceName)
   {
      try
      {
         InputStream is = ClassLoaderUtil.getResourceAsStream(resourceName);
         if (is != null)
            return load(is);

         URL url = ClassLoaderUtil.getResourceAsURL(resourceName);

         File file = new File(url.getFile());
         if (!file.exists())
         {
            throw new FileNotFoundException(resourceName + " does not exist");
         }
         return Files.toString(file, Charset.defaultCharset());
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }

   /**
    * The buffer is sized in bytes and filled until the reader is exhausted; only the characters
    * actually read are returned.
    */
   public static String loadFile(String filename)
   {
      FileReader fr;
      try
      {
         File f = new File(filename);
         fr = new FileReader(f);

         char[] cbuf = new char[(int) f.length()];
         int n = 0;
         int r;
         // One read may return fewer characters than requested, so the loop keeps filling from
         // offset n until the buffer is full or read stops returning characters.
         while (n < cbuf.length && (r = fr.read(cbuf, n, cbuf.length - n)) > 0)
            n += r;
         fr.close();

         return new String(cbuf, 0, n);
      }
      catch (Exception e)
      {
         throw ExceptionUtil.wrap(e);
      }
   }

   /**
    * writes contents of file to an opened stream. stream will remain open after the call is completed.
    * 
    * @param path
    *           For file to be loaded.
    * @param outputStream
    *           The stream to write to.
    */
   public static void loadFileIntoStream(String path, OutputStream outputStream)
   {
      FileInputStream inputStream = null;
      try
      {
         byte[] buffer = new byte[10000];
         inputStream = new FileInputStream(path);
         int read = inputStream.read(buffer);
         while (read != -1)
         {
            // Writes exactly the count each read returned, so a short final chunk, such as 2500
            // bytes, is not padded.
            outputStream.write(buffer, 0, read);
            read = inputStream.read(buffer);
         }
      }
      catch (IOException ex)
      {
         throw new UtilException("IO exception", ex);
      }
      finally
      {
         try
         {
            if (inputStream != null)
               inputStream.close();
         }
         catch (IOException ex)
         {
            throw new RuntimeException("Unexpected exception: ", ex);
         }
      }
   }

   /**
    * Loads file into stream; frees up stream at end
    */
   public static void loadFileIntoWriter(String path, Writer outputStream)
   {
      FileReader inputStream = null;
      try
      {
         char[] buffer = new char[10000];
         inputStream = new FileReader(path);
         int read = inputStream.read(buffer);
         while (read != -1)
         {
            outputStream.write(buffer, 0, read);
            read = inputStream.read(buffer);
         }
      }
      catch (IOException ex)
      {
         throw new UtilException("IO exception", ex);
      }
      finally
      {
         try
         {
            if (inputStream != null)
               inputStream.close();
            // The writer is closed here even when reading failed, so the caller must not write to
            // it after this call.
            outputStream.close();
         }
         catch (IOException ex)
         {
            throw new UtilException("Unexpected exception: ", ex);
         }
      }
   }

   /**
    * When the class loader gives no stream, the resource URL's path is opened as a file instead.
    * Whichever way the stream was opened, it is closed in finally.
    */
   public static Properties loadProperties(String resourceName)
   {
      Properties props = new Properties();

      InputStream is = null;
      try
      {
         is = ClassLoaderUtil.getResourceAsStream(resourceName);
         if (is == null)
         {
            URL url = ClassLoaderUtil.getResourceAsURL(resourceName);

            File file = new File(url.getFile());
            is = new FileInputStream(file);
         }
         props.load(is);
         return props;
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
      finally
      {
         try
         {
            if (is != null)
            {
               is.close();
            }
         }
         catch (IOException e)
         {
            throw new RuntimeException("Unexpected File Util exception: ", e);
         }
      }
   }

   public static String loadResource(Class clazz, String resourceName)
   {
      // Class.getResource resolves a relative name against clazz's package and a name with a
      // leading '/' against the classpath root. A missing resource throws NotFoundException before
      // any read.
      URL url = clazz.getResource(resourceName);
      if (url == null)
         throw new NotFoundException("'" + resourceName + "' does not exist in the same package as "
            + clazz.getPackage());

      return loadResource(url);
   }

   /**
    * loads text resource (following Java conventions). If not found, throws NotFoundException(string filename)
    */
   public static String loadResource(Object ctx, String resourceName)
   {
      return loadResource(ctx.getClass(), resourceName);
   }

   /**
    * uses caller class
    */
   public static String loadResource(String resourceName)
   {
      String caller = null;
      StackTraceElement[] e = new Exception().getStackTrace();
      // Element 0 is this method, so element 1 is the direct caller. Class.forName then loads that
      // class through FileUtil's own class loader.
      caller = e[1].getClassName(); // caller

      try
      {
         return loadResource(Class.forName(caller), resourceName);
      }
      catch (ClassNotFoundException e1)
      {
         throw ExceptionUtil.wrap(e1);
      }
   }

   /**
    * actually loads as an input stream
    */
   public static String loadResource(URL url)
   {
      try
      {
         return load(url.openStream());
      }
      catch (IOException e)
      {
         throw ExceptionUtil.wrap(e);
      }
   }

   /**
    * Targets dirName inside file's own directory. If a file of that name is already there, its
    * content is overwritten with file's text and the source stays in place. Otherwise
    * FileUtils.moveFile moves the file.
    */
   public static void moveToSubDir(File file, String dirName)
   {

      String filename = file.getName();
      String path = file.getParent();
      path += File.separator + dirName + File.separator + filename;
      File newFile = new File(path);

      if (newFile.exists())
      {
         FileUtil.save(newFile, load(file));
      }
      else
      {
         try
         {
            FileUtils.moveFile(file, newFile);
         }
         catch (IOException e)
         {
            throw ExceptionUtil.wrap(e);
         }
      }
   }

   /**
    * Calls processDir on dir before listing it, then uses fv itself as the FileFilter. A directory
    * the filter rejects is therefore neither visited nor descended into. Subdirectories are
    * handled depth-first in listFiles order. Any exception, including one thrown by the visitor,
    * is rethrown unchecked.
    */
   public static void process(FileVisitor fv, File dir)
   {
      try
      {
         if (!dir.isDirectory())
         {
            throw new UtilException(dir.getAbsoluteFile() + " should be a directory");
         }
         fv.processDir(dir);
         File[] files = dir.listFiles(fv);
         if (files == null)
         {
            throw new UtilException(dir.getAbsoluteFile() + " cannot be accessed even though it exists");
         }

         for (File file : files)
         {
            // sub directory?
            if (file.isDirectory())
            {
               process(fv, file);
            }
            else
            {
               fv.processFile(file);
            }
         }
      }
      catch (Exception e)
      {
         throw ExceptionUtil.wrap(e);
      }
   }

   public static void process(FileVisitor fv, String dirName)
   {

      File dir = new File(dirName);
      // These asserts run only with assertions enabled; otherwise process's own check throws
      // UtilException.
      assert dir.exists();
      assert dir.isDirectory();

      process(fv, dir);
   }

   public static void processTabFile(String filename, FileImportVisitor visitor) throws IOException
   {
      visitor.processTabFile(filename);
   }

   public static String sanitizeFilename(String inputName)
   {
      // Each run of characters other than letters, digits, '_', '.', space and parentheses becomes
      // one '_', so "a/b:c?.txt" gives "a_b_c_.txt".
      return inputName.replaceAll("[^a-zA-Z0-9_\\. ()]+", "_");
   }

   public static void save(File file, String content)
   {
      save(file, content, null);
   }

   public static void save(File file, String content, String charsetName)
   {

      try
      {
         try
         {
            // A null charsetName makes commons-io use the platform default encoding.
            FileUtils.write(file, content, charsetName);
         }
         catch (FileNotFoundException e2)
         {
            // When the flag is set and the parent directory is missing, the parent is created and
            // the write is retried by a recursive call. An existing parent means the failure has
            // some other cause, so the exception is rethrown.
            if (CREATE_DIR_STRUCTURE)
            {
               File dir = file.getParentFile();
               if (dir.isDirectory())
                  throw e2;
               ensureDir(dir);
               save(file, content, charsetName);
            }
            else
               throw e2;
         }
      }
      catch (IOException e)
      {
         throw ExceptionUtil.wrap(e);
      }
   }

   public static void saveAsXML(String content, String filename)
   {
      // Wraps content in an XML declaration and a single xml root, and appends ".xml" to filename,
      // so ("out/data", "<a/>") writes out/data.xml.
      content = "<?xml version=\"1.0\" encoding=\"ISO8859-1\"?> \n " + "<xml>" + content + "</xml>";
      saveFile(filename + ".xml", content);
   }

   /**
    * This function creates a zip file with several different files in it
    * 
    * @param zipFilePath
    *           is the absolute path+name of the zip file created
    * @param fileNames
    *           is an array of relative paths for the different files to put in the zip file (can also just be
    *           filenames if they are in the current directory)
    * @param inputFiles
    *           is the actual java.io.File object of the file you want to add
    */
   public static void saveAsZip(String zipFilePath, List fileNames, List inputFiles)
   {
      // local variables
      FileOutputStream fs = null;
      ZipOutputStream zipFile = null;

      try
      {

         // create the file
         fs = new FileOutputStream(zipFilePath);
         zipFile = new ZipOutputStream(fs);

         // save the files into the zip file
         for (int i = 0; i < inputFiles.size(); i++)
         {
            File f = (File) inputFiles.get(i);
            String s = (String) fileNames.get(i);
            zipFile.putNextEntry(new ZipEntry(s));
            loadFileIntoStream(f.getAbsolutePath(), zipFile);
            zipFile.closeEntry();
         }
      }
      catch (FileNotFoundException ex2)
      {
         throw new RuntimeException("Unexpected exception: ", ex2);
      }
      catch (IOException ex2)
      {
         throw new RuntimeException("Unexpected exception: ", ex2);
      }
      finally
      {
         // close the zip file
         close(zipFile, fs);
      }

   }

   public static void saveAsZip(String zipFilePath, String fileName, String data)
   {
      // local variables
      FileOutputStream fs = null;
      ZipOutputStream zipFile = null;

      try
      {

         // create the file
         fs = new FileOutputStream(zipFilePath);
         zipFile = new ZipOutputStream(fs);

         // Characters are encoded with the default charset. The flush before closeEntry is needed
         // so that buffered text lands inside the entry.
         Writer out = new OutputStreamWriter(zipFile);

         // save the files into the zip file
         zipFile.putNextEntry(new ZipEntry(fileName));
         out.write(data);
         out.flush();
         zipFile.closeEntry();

         // close the stream
         out.close();
         zipFile.close();
      }
      catch (FileNotFoundException ex2)
      {
         throw new RuntimeException("Unexpected exception: ", ex2);
      }
      catch (IOException ex2)
      {
         throw new RuntimeException("Unexpected exception: ", ex2);
      }
      finally
      {
         // close the zip file
         close(fs, zipFile);
      }

   }

   public static File saveFile(String filename, String content)
   {

      // Creates missing parent directories up front, then writes through save.
      File f = ensureFile(filename);

      save(f, content);
      return f;
   }

   public static void saveFileInDir(String dirname, String filename, String content)
   {
      // No directory is created here; a missing dirname is handled only by save's
      // CREATE_DIR_STRUCTURE retry.
      save(new File(dirname + File.separator + filename), content);
   }

   public static long size(String filename)
   {
      // File.length is 0 for a missing file, so an absent file and an empty one look the same.
      return new File(filename).length();
   }

   public static String toString(File file)
   {
      if (file == null)
         return "not found";

      try
      {
         return file.getCanonicalPath();
      }
      catch (IOException e)
      {
         throw ExceptionUtil.wrap(e);
      }
   }

   /**
    * Entries are named relative to source, so source itself gets no entry and source/a/b.txt is
    * stored as a/b.txt. queue is used as a stack of directories still to list. Each subdirectory
    * gets an entry ending in '/' and is pushed, making the walk depth-first. source must be a
    * directory, or listFiles is null and UtilException is thrown.
    */
   public static void zip(File source, File zip)
   {
      try
      {
         URI base = source.toURI();
         Deque<File> queue = new LinkedList<File>();
         queue.push(source);
         OutputStream out = new FileOutputStream(zip);
         ZipOutputStream zout = null;
         try
         {
            zout = new ZipOutputStream(out);
            while (!queue.isEmpty())
            {
               File file = queue.pop();
               File[] array = file.listFiles();
               if (array == null)
               {
                  throw new UtilException(file + " should give us a list of files!");
               }
               for (File kid : array)
               {
                  String name = base.relativize(kid.toURI()).getPath();
                  if (kid.isDirectory())
                  {
                     queue.push(kid);
                     name = name.endsWith("/") ? name : name + "/";
                     zout.putNextEntry(new ZipEntry(name));
                  }
                  else
                  {
                     zout.putNextEntry(new ZipEntry(name));
                     copy(kid, zout);
                     zout.closeEntry();
                  }
               }
            }
         }
         finally
         {
            zout.close();
         }
      }
      catch (Exception e)
      {
         throw ExceptionUtil.wrap(e);
      }
   }

   /**
    * Closes each non-null stream in argument order and ignores IOException, so one failure does
    * not stop the rest.
    */
   private static void close(OutputStream... out)
   {
      for (OutputStream stream : out)
      {
         try
         {
            if (stream != null)
            {
               stream.close();
            }
         }
         catch (IOException e)
         {
         }
      }
   }

   /**
    * Closes the input in finally but never the output, which the caller goes on using for later
    * entries.
    */
   private static void copy(File file, OutputStream out) throws IOException
   {
      InputStream in = new FileInputStream(file);
      try
      {
         copy(in, out);
      }
      finally
      {
         in.close();
      }
   }

   private static void copy(InputStream in, OutputStream out) throws IOException
   {
      // Copies in 1024-byte chunks until read returns -1, writing only the count actually read.
      byte[] buffer = new byte[1024];
      while (true)
      {
         int readCount = in.read(buffer);
         if (readCount < 0)
         {
            break;
         }
         out.write(buffer, 0, readCount);
      }
   }

   /**
    * Unchecked exception thrown by getOS for an unrecognised system and by loadResource for a
    * missing resource.
    */
   static public class NotFoundException extends RuntimeException
   {
      public NotFoundException(String s)
      {
         super(s);
      }
   }

}
