/*
 * A persistent holding of one ticker in one brokerage, with a signed whole share count where
 * positive is long and negative is short. The average cost, start and end come from storage. The
 * current price is transient and stays -1 until setCurPrice supplies a quote. Value, net gain and
 * labels are computed from that price on each call, and ticker details are looked up by id through
 * TickerService each time they are needed.
 */
package eye.service.stock;

import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.Namable;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.PrettyPrintable;
import eye.util.ValidationException;

import java.util.Date;

import javax.persistence.Entity;

@Entity
public class EyePosition implements Namable, PrettyPrintable {
	private String tickerId;
	private int shares;
	public double avgCost;
	public Date start;
	public Date end;
	public double endPrice;
	private String brokerage;

	public transient boolean removed;
	private transient double curPrice = -1;

	@Override
	public final boolean equals(Object aThat) {
		// Equality ignores avgCost, endPrice and the transient fields, so two positions with the
		// same ticker, shares, dates and brokerage are equal.
		final EyePosition that = (EyePosition) aThat;

		return ObjectUtil.equals(this.tickerId, that.tickerId)
				&& ObjectUtil.equals(this.shares, that.shares)
				&& ObjectUtil.equals(this.start, that.start) && ObjectUtil.equals(this.end, that.end)
				&& ObjectUtil.equals(this.brokerage, that.brokerage);
	}

	public double getAbsValue() {
		return Math.abs(getValue());
	}

	public String getBrokerage() {
		return brokerage;
	}

	public double getCurPrice() {
		return curPrice;
	}

	public String getHtmlLabel() {
		TickerService.Ticker ticker = getTicker();
		return (ticker == null ? "unknown(" + tickerId + ")" : ticker.getHtmlLabel()) + ":" + avgCost + " current:"
				+ getCurPrice() + " shares:" + getShares();
	}

	@Override
	public String getLabel() {
		TickerService.Ticker ticker = getTicker();
		// A ticker id that the service does not know yields a label of the form unknown(id)
		// instead of an error.
		if (ticker == null) {
			return "unknown(" + tickerId + ")";
		}
		return ticker.getCompany() + "(" + ticker.getSymbol() + ")";
	}

	@Override
	public String getName() {
		return tickerId;
	}

	/**
	 * Percentage gain against avgCost, which is zero for positions started today. Long: with avg
	 * 50 and current 60, (60/50 - 1) * 100 = 20. Short: with avg 50 and current 40, (50 - 40) / 50
	 * * 100 = 20, so a falling price counts as a gain.
	 */
	public double getNetGain() {
		if (isToday()) {
			return 0;
		}
		// The ratio computed here is used only for long positions; shorts replace it below.
		double newCost = getCurPrice() / avgCost;
		if (getShares() < 0) {
			var oldCost = avgCost;
			var curCost = getCurPrice();
			newCost = (oldCost - curCost) / oldCost;
		} else {
			newCost = newCost - 1;
		}
		return newCost * 100;
	}

	/**
	 * Zero shares counts as Short, since isLong requires a positive count.
	 */
	public Type getPositionType() {
		if (isLong()) {
			return Type.Long;
		} else {
			return Type.Short;
		}
	}

	public double getQuantity() {
		return Math.abs(getShares());
	}

	public int getShares() {
		return shares;
	}

	public TickerService.Ticker getTicker() {
		String string = getName();
		assert string != null;
		TickerService.Ticker result = TickerService.get().getTickerById(string);
		return result;
	}

	public double getValue() {
		return getShares() * getCurPrice();
	}

	@Override
	public final int hashCode() {
		// Consistent with equals, which compares tickerId and shares along with other fields.
		return tickerId.hashCode() + shares;
	}

	public boolean isLong() {
		return shares > 0;
	}

	/**
	 * whether we first purchased this 30, or less than 30 days ago.
	 */
	public boolean isNew() {
		return !DateUtil.isDaysOlder(start, 30);
	}

	public boolean isShort() {
		return shares < 0;
	}

	public boolean isToday() {
		return DateUtil.isToday(start);
	}

	public boolean isVirtual() {
		return PositionService.isVirtual(brokerage);
	}

	public void setBrokerage(String brokerage) {
		if (brokerage == null) {
			throw new IllegalStateException(
					"positions cannot have null brokerages!");
		}
		// Interned so that positions with the same brokerage text share one String instance.
		this.brokerage = brokerage.intern();
	}

	public boolean setCurPrice(double curPrice) {
		// Reports whether the price changed by NumberUtil.equal's comparison, so callers can react
		// only to real changes; the new value is stored either way.
		boolean result = !NumberUtil.equal(curPrice, this.curPrice);
		this.curPrice = curPrice;
		return result;
	}

	public void setShares(int shares) {
		// Zero is rejected only when assertions are enabled.
		assert shares != 0 : "shares should not be 0";
		this.shares = shares;
	}

	public void setTicker(String tickerId) {
		this.tickerId = tickerId;
	}

	@Override
	public void toPrettyString(String prefix, StringBuilder builder) {
		builder.append(prefix);
		TickerService.Ticker ticker = getTicker();
		builder.append((ticker == null ? "unknown(" + tickerId + ")" : ticker.getSymbol()) + ":" + avgCost + " current:"
				+ getCurPrice() + " pos:" + getShares());

	}

	@Override
	public String toString() {
		return "Position " + getLabel() + ":" + getShares();
	}

	/**
	 * The same product as getValue, but it reads the field directly.
	 */
	public double total() {
		return getShares() * curPrice;
	}

	public void validate() {
		if (start == null) {
			throw new ValidationException("All positions must have a start date!");
		}
	}

	public enum Type {
		Long, Short;
		/**
		 * Returns the verb prefix for an executed opening trade, or for an estimated one when
		 * pending.
		 */
		public String emitBought(boolean pending) {
			switch (this) {
			case Long:
				if (pending) {
					return "Estimated Buy of ";
				} else {
					return "Bought ";
				}
			case Short:
				if (pending) {
					return "Estimated Short of ";
				} else {
					return "Shorted ";
				}
			default:
				// No current constant reaches this branch, since both are handled above.
				throw ExceptionUtil.throwUnsupported(this);
			}
		}

		/**
		 * Used to indicate that we need money, as opposed to giving 'Sell'
		 * which takes away a position
		 */
		public String emitBuyButton() {
			switch (this) {
			case Long:
				return "Buy ";
			case Short:
				return "Short ";
			default:
				throw ExceptionUtil.throwUnsupported(this);
			}

		}

		public String emitHeld() {
			switch (this) {
			case Long:
				return "held";
			case Short:
				return "shorted";
			default:
				throw ExceptionUtil.throwUnsupported(this);
			}
		}

		/**
		 * 
		 * @param pending
		 *            denotes whether this is not a real order, but just some
		 *            number
		 */
		public String emitSellButton(boolean pending) {
			if (pending) {
				switch (this) {
				case Long:
					return "Estimated Sell for ";
				case Short:
					return "Estimated Cover for ";
				default:
					throw ExceptionUtil.throwUnsupported(this);
				}
			} else {

				switch (this) {
				case Long:
					return "Sell ";
				case Short:
					return "Cover ";
				default:
					throw ExceptionUtil.throwUnsupported(this);
				}
			}
		}

		/**
		 * The closing counterpart of emitBought: a short position is closed by covering.
		 */
		public String emitSold() {
			switch (this) {
			case Long:
				return "Sold ";
			case Short:
				return "Covered ";
			default:
				throw ExceptionUtil.throwUnsupported(this);
			}
		}
	}
}
