/*
 * Turns browse commands into zero-based page numbers and gives the inclusive row range of a page.
 * computeNewPage matches First, Last, Next or Previous ignoring case, otherwise parses the command
 * as a page number, and clamps the result into the pages that getTotalPages yields.
 */
package eye.util;

public class RangeUtil {

	public final static String BROWSE_FIRST="First",
			BROWSE_LAST="Last",
			BROWSE_PREVIOUS="Previous",
			BROWSE_NEXT="Next",
			BROWSE_ALL="All";

	public static int clamp(int value,int lower,int upper){
		if (value<lower) return lower;
		if (value>upper)return upper;
		return value;
	}

	public static int clampZeroToUpper(int value,int upper){
		return clamp(value,0,upper);
	}

	public static int computeNewPage(int currentPage,String browseTo,int maxItems,int rowsPerPage){
		// rowsPerPage must be positive, since zero makes getTotalPages divide by zero.
		int maxPage=Math.max(getTotalPages(maxItems,rowsPerPage),1);
		if (isFirst(browseTo)) return 0;
		// With no items maxPage is taken as 1, so this returns page 0.
		if (isLast(browseTo)) return maxPage-1;
		// Next and Previous stop at the ends, e.g. Next from the last page stays on it.
		if (isNext(browseTo)) return clampZeroToUpper(currentPage+1,maxPage-1);
		if (isPrevious(browseTo)) return clampZeroToUpper(currentPage-1,maxPage-1);
		return clampZeroToUpper(IntUtil.parseInt(browseTo),maxPage-1);
	}

	public static int getPageEnd(int page,int count) {
		// Inclusive last row, e.g. page 2 with 10 rows per page ends at row 29.
		return page*count+count-1;
	}

	public static int getPageStart(int page,int count) {
		return page*count;
	}

	public static int getTotalPages(int totalRecords,int rowsPerPage) {
		// Rounds up, e.g. 25 records at 10 per page gives (25+9)/10 = 3 pages.
		return (totalRecords+rowsPerPage-1)/rowsPerPage;
	}

	public static boolean inRange(int row,int page,int numRows) {
		return (row>=getPageStart(page,numRows)&&row<=getPageEnd(page,numRows));
	}

		public static boolean isAll(String browseTo) {
		return BROWSE_ALL.equalsIgnoreCase(browseTo);
	}

	public static boolean isFirst(String browseTo) {
		return BROWSE_FIRST.equalsIgnoreCase(browseTo);
	}

	public static boolean isLast(String browseTo) {
		return BROWSE_LAST.equalsIgnoreCase(browseTo);
	}

	public static boolean isNext(String browseTo) {
		return BROWSE_NEXT.equalsIgnoreCase(browseTo);
	}

	public static boolean isPrevious(String browseTo) {
		return BROWSE_PREVIOUS.equalsIgnoreCase(browseTo);
	}

}
