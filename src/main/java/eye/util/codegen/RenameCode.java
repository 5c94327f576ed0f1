/*
 * One-off tool that rewrites word variants in both the paths and the contents of Java sources
 * under two fixed trees, moving files whose paths change.
 */
package eye.util.codegen;

import eye.util.FileUtil;
import eye.util.FileVisitor;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class RenameCode extends ReplaceWordVarients {

  private static final List<String> ignored = Arrays.asList("tomcat bin devbuild".split(" "));

  private final String srcPath = "c:/p/eye/client/src";
  private final String testPath = "c:/p/eye/client/test";

  public static void main(String[] a) {
    new RenameCode().run();
  }

  private void run() {
    setupWords("Vodel", "Vodel");
    FileUtil.process(new Mover(), srcPath);
    FileUtil.process(new Mover(), testPath);
  }

  private class Mover extends FileVisitor {
    public boolean accept(File f) {
      String name = f.getName();
      if (f.isDirectory()) {
        // Accepts letter, underscore or hyphen names, plus ".settings", and never the ignored
        // build folders.
        return (name.matches("[A-Za-z_-]*") || name.equals(".settings")) & !ignored.contains(name);
      }
      return name.endsWith(".java");
    }

    @Override
    protected void processDir(File dir) throws Exception {
      String path = dir.getAbsolutePath();
      String newPath = replace(path);
      if (!newPath.equals(path)) {
        dir.renameTo(new File(newPath));
      }
    }

    @Override
    protected void processFile(File f) throws Exception {
      String newPath = replace(f.getAbsolutePath());
      String code = replace(FileUtil.load(f));
      if (!newPath.equals(f.getAbsolutePath())) {
        f.delete();
      }
      File dest = new File(newPath);
      FileUtil.save(dest, code);
    }
  }
}
