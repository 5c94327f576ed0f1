/*
 * Builds trailing 1-, 3- and 5-year rows that all end at the same month end. timeFrameUpdate
 * leaves curEnd alone and moves curStart back by 3, 5 and then 10 years; after that it jumps to
 * 1900 so the window falls before startRange and calcTimeRows stops. generateRows labels only the
 * first three windows.
 */
package eye.service.stock.report;

import eye.client.yaml.TimeTableModel;
import eye.transfer.EyeTable;
import eye.util.DateUtil;

import java.util.Date;

public class TrailingYearlyStory extends YearlyStory {

	private int curIndex;

	public void appendReport(TimeTableModel model, EyeTable result) {
		setData(model, null);
		this.result = result;
		generateRows();
	}

	public EyeTable createTable() {
		result.addColumnNames("", "Returns");
		emitBenchmarkColumn();
		return result;
	}

	public void generateRows() {
		if (startDates.size() > 0) {
			// Every window shares curEnd, so the end of the first window dates the whole table.
			result.setLabel(0, "Up to " + DateUtil.format(endDates.get(0)));
			for (int i = 0; i < startDates.size(); i++) {
				switch (i) {
				case 0:
					// Only the first row passes isPeriod true; YearlyStory returns the score
					// unchanged, so the flag only adds the annualized colouring.
					emitRow("<b title='" + DateUtil.format(startDates.get(0),
							endDates.get(0))
							+ "'>Trailing Year", i, true);
					break;
				case 1:
					emitRow("<b title='" + DateUtil.format(startDates.get(1),
							endDates.get(1))
							+ "'>Trailing 3 Years", i, false);
					break;
				case 2:
					emitRow("<b title='" + DateUtil.format(startDates.get(2),
							endDates.get(2))
							+ "'>Trailing 5 Years", i, false);
					break;
				}
			}
		}
	}

	@Override
	protected boolean checkForVars() {
		return true;
	}

	@Override
	protected void emitReport() {
		createTable();
		generateRows();
	}

	@Override
	protected void timeFrameUpdate() {
		switch (curIndex) {
		case 0:
			curStart = DateUtil.addYears(curEnd, -3);
			break;
		case 1:
			curStart = DateUtil.addYears(curEnd, -5);
			break;
		case 2:
			curStart = DateUtil.addYears(curEnd, -10);
			break;
		default:
			curStart = new Date("1900/1/1");
			return;
		}
		curIndex++;
	}
}
