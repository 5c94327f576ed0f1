/*
 * Zip helpers. unzip streams each file entry into a target folder, first checking through newFile
 * that the entry lands inside it. zipDir writes a directory into a sibling "<dir>.zip", recursing
 * through zipFile. IOExceptions are rethrown wrapped by ExceptionUtil.wrap.
 */
package eye.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

  /**
   * Compares canonical paths, so "..", symlinks and the like are resolved first. For example,
   * target /tmp/out with entry "../x" resolves to /tmp/x and is rejected.
   */
  public static File newFile(File destinationDir, ZipEntry zipEntry) throws IOException {
    File destFile = new File(destinationDir, zipEntry.getName());

    String destDirPath = destinationDir.getCanonicalPath();
    String destFilePath = destFile.getCanonicalPath();

    // The appended separator stops a sibling such as /tmp/out2 from passing a plain prefix test
    // against /tmp/out.
    if (!destFilePath.startsWith(destDirPath + File.separator)) {
      throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
    }

    return destFile;
  }

  public static void unzip(FileInputStream fis, String outDir) {
    try {
      File folder = new File(outDir);
      byte[] buffer = new byte[1024];
      ZipInputStream zis = new ZipInputStream(fis);
      ZipEntry ze = zis.getNextEntry();

      while (ze != null) {
        // Directory entries are skipped; folders are created on demand from each file's parent
        // path instead.
        if (!ze.isDirectory()) {
          File newFile = newFile(folder, ze);

          FileUtil.ensureDir(newFile.getParent());
          FileOutputStream fos = new FileOutputStream(newFile);

          int len;
          while ((len = zis.read(buffer)) > 0) {
            fos.write(buffer, 0, len);
          }
          fos.close();
        }
        ze = zis.getNextEntry();
      }
      zis.closeEntry();
      zis.close();

    } catch (IOException ex) {
      throw ExceptionUtil.wrap(ex);
    }
  }

  public static void unzip(String zipFilePath, String outDir) {
    try {
      unzip(new FileInputStream(zipFilePath), outDir);

    } catch (FileNotFoundException e) {
      throw ExceptionUtil.wrap(e);
    }
  }

  public static void zipDir(String path) {
    try {
      File in = new File(path);
      if (!in.isDirectory()) {
        throw new IllegalStateException(in + " must be a directory");
      }

      // The archive is written next to the directory, not inside it, so it never includes itself.
      String out = in.getAbsolutePath() + ".zip";
      FileOutputStream fos = new FileOutputStream(out);
      ZipOutputStream zos = new ZipOutputStream(fos);

      // Entry names are rooted at the directory's own name, so extraction recreates that top
      // folder.
      zipFile(in, in.getName(), zos);

      zos.close();
      fos.close();

    } catch (IOException ex) {
      throw ExceptionUtil.wrap(ex);
    }
  }

  private static void zipFile(File fileToZip, String fileName, ZipOutputStream zipOut)
      throws IOException {
    // Hidden files are skipped, and a hidden directory's whole subtree with them.
    if (fileToZip.isHidden()) {
      return;
    }

    if (fileToZip.isDirectory()) {
      // Directory entries need a trailing slash to be read as directories; it is added only when
      // absent.
      if (fileName.endsWith("/")) {
        zipOut.putNextEntry(new ZipEntry(fileName));
        zipOut.closeEntry();

      } else {
        zipOut.putNextEntry(new ZipEntry(fileName + "/"));
        zipOut.closeEntry();
      }

      File[] children = fileToZip.listFiles();

      for (File childFile : children) {
        zipFile(childFile, fileName + "/" + childFile.getName(), zipOut);
      }

      return;
    }

    FileInputStream fis = new FileInputStream(fileToZip);
    ZipEntry zipEntry = new ZipEntry(fileName);
    zipOut.putNextEntry(zipEntry);

    byte[] bytes = new byte[1024];
    int length;
    while ((length = fis.read(bytes)) >= 0) {
      zipOut.write(bytes, 0, length);
    }

    fis.close();
  }
}
