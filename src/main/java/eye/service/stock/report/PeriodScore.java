package eye.service.stock.report;

import eye.util.DateUtil;
import eye.util.NumberUtil;

import java.util.Date;

/**
 * A score (such as the largest drawdown, in percent) over the period from start to end.
 */
public class PeriodScore {
	public final double result;
	public final Date start;
	public final Date end;

	public PeriodScore(double result, Date start, Date end) {
		// A score is fixed once made; the Date objects are stored as they are passed in.
		this.result = result;
		this.start = start;
		this.end = end;
	}

	/**
	 * For example "25.00% (the period)".
	 */
	@Override
	public String toString() {
		return NumberUtil.formatAsPercent(result) + " (" + DateUtil.format(start, end) + ")";
	}
}
