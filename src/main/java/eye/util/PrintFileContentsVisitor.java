/*
 * Prints imported data to standard output in 20-character columns: start prints the column names,
 * and each processRow prints curRow and returns null.
 */
package eye.util;

public class PrintFileContentsVisitor extends FileImportVisitor {

  static int COLUMN_SIZE = 20;

  @Override
  protected Object processRow() {
      System.out.println("\n"+StringUtil.columns(COLUMN_SIZE, curRow));
    return null;
  }

  @Override
  protected void start() {
    System.out.println("Printing Data for");
    System.out.println(StringUtil.columns(COLUMN_SIZE, getColNames()));
  }

}
