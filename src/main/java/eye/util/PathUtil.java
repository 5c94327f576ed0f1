/*
 * Wraps java.nio file operations so IOExceptions become unchecked: creating directories, reading a
 * file into a String, and writing or appending text, all in the platform default charset.
 */
package eye.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class PathUtil {

  public static void ensureDir(Path dir) {
    try {
      Files.createDirectories(dir);
    } catch (IOException e) {
      throw new RuntimeException("While ensuring " + dir + " exists", e);
    }
  }

  public static String loadFile(Path path) {
    try {
      return new String(Files.readAllBytes(path));
    } catch (IOException e) {
      throw ExceptionUtil.wrap(e);
    }
  }

  public static void save(Path path, CharSequence output) {
    try {
      Files.write(path, output.toString().getBytes());
    } catch (IOException e) {
      throw ExceptionUtil.wrap(e);
    }
  }

  public static void append(Path aFile, StringBuilder output) {
    try {
      // An existing file is appended to; otherwise save creates it through Files.write.
      if (Files.exists(aFile)) {
        Files.write(aFile, output.toString().getBytes(), StandardOpenOption.APPEND);
      } else {
        save(aFile, output);
      }
    } catch (IOException e) {
      throw ExceptionUtil.wrap(e);
    }
  }

}
