/*
 * One-off tool that prepends a header file's text to every Java source under a fixed source tree.
 */
package eye.util.codegen;

import eye.util.FileUtil;
import eye.util.FileVisitor;

import java.io.File;

public class CopyrightFixUp {
  public static void main(String[] a) {
    final String copywrite = FileUtil.load("./com/example/util/CopywriteHeader.txt");
    FileUtil.process(new FileVisitor() {
      public boolean accept(File f) {
        if (f.isDirectory()) {
          // Only directories named entirely with letters and underscores are entered, which
          // excludes dotted names.
          return f.getName().matches("[A-Za-z_]*");
        }
        return f.getName().endsWith(".java");
      }

      public void processFile(File f) throws Exception {
        String code = FileUtil.load(f.getAbsolutePath());
        // Everything before the first "package" is discarded; a file without that word makes
        // substring(-1) throw.
        code = copywrite + code.substring(code.indexOf("package"));
        FileUtil.save(f, code);
      }
    }, new File("C:/p/Steamboat/trunk/utilities/src"));

  }

}
