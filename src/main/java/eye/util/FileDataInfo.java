package eye.util;

/**
 * Settings of tab separated file import and export.
 */
public class FileDataInfo {
	/**
	 * Public and not final, so a change applies to every import and export that follows in this
	 * process.
	 */
	public static char ENTRY_SEP = '\t';
	public static char LINE_SEP = '\n';
	/** a quoted entry may hold separators and line breaks */
	public static boolean HANDLE_EMBEDDED_SEPERATORS = true;
	/** every row must have as many entries as there are columns */
	public static boolean CHECK_FOR_SQUARE_IMPORT_FILES = false;
	public static boolean ON_ERROR_SHOW_ROW = true;
	public static boolean ON_ERROR_SHOW_STACK_TRACE = true;
	/**
	 * 0: a bad row always stops the import; 1: it stops when the visitor's stopOnError says so;
	 * otherwise it is logged as fatal and thrown.
	 */
	public static int STOP_ON_ERROR = 1;
}
