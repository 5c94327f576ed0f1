/*
 * Defines the shape of backtest tables and their status codes: createBacktestTable builds the
 * table, and Status reads each row's state back from it or from a row map.
 */
package eye.service.stock;

import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.transfer.EyeData;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.LinkedEyeMap;

public class BacktestService extends EyeService {
	public static BacktestService get() {
		return ServiceUtil.reqService(BacktestService.class);
	}

	/**
	 * The table must carry an "errors" entry that holds an EyeData keyed by error type.
	 */
	public static String getError(EyeTable backtestTable, String errorType) {
		EyeData errors = (EyeData) backtestTable.require("errors");
		return (String) errors.require(errorType);
	}

	public enum Status {
		ready, waiting, error, askAgain;
		public static Status getValue(EyeTable backtestTable, int row) {
			// Reads column 0, which is the status column that createBacktestTable adds first; a
			// name outside the enum makes valueOf throw IllegalArgumentException.
			return Status.valueOf((String) backtestTable.getValueAt(row, 0));
		}

		public static Status getValue(LinkedEyeMap<Object> map) {
			return Status.valueOf((String) map.require("status"));

		}

		public boolean isAvailable() {
			return this == ready || this == error;
		}
	}

	public EyeTable createBacktestTable() {
		EyeTable result = new EyeTable();
		result.addColumn("status", EyeType.String);
		result.addColumn("label", EyeType.String);
		result.addColumn("started", EyeType.DateTime);
		return result;
	}

	public void populate(String sourcePath) {

	}

	@Override
	protected void init() {

	}

}
