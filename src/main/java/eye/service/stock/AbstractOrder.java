/*
 * Base for orders that derives the order kind, money amounts and display text from a few abstract
 * accessors that subclasses back with storage. The sign of getShares drives everything: positive
 * shares mean a buy or long, negative a sell or short, and zero a dividend. The ticker is looked
 * up by id through TickerService on every call, so getCompany and toPrettyString need a ticker id
 * that the service knows.
 */
package eye.service.stock;

import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.PrettyPrintable;

import java.util.Date;

public abstract class AbstractOrder implements PrettyPrintable {
	/**
	 * the relationship between the order and the user that owns it
	 */
	public static final String OWNER_REF = "owner-ref";
	abstract public Date getDate();
	abstract public String getPortfolio();
	abstract public double getPrice();
	abstract public double getShares();
	abstract public String getTickerId();
	abstract public boolean isPending();
	abstract public void setDate(Date date);
	abstract public void setPortfolio(String porfolio);
	abstract public void setPrice(double price);
	abstract public void setShares(double shares);
	abstract public void setTickerId(String id);

	public String emitAction() {
		return getPositionType().emitBought(isPending());
	}

	/**
	 * The result is signed because shares are signed, so selling 10 shares at 5 gives -50.
	 */
	public double getBuyingPowerChange() {
		return getShares() * getPrice();
	}

	public String getCompany() {
		return getTicker().getCompany();
	}

	/**
	 * Zero shares falls into Short here, while getType reports DIVIDEND for the same order.
	 */
	public EyePosition.Type getPositionType() {
		if (getShares() > 0) {
			return EyePosition.Type.Long;
		} else {
			return EyePosition.Type.Short;
		}
	}

	/**
	 * Drops the sign and truncates toward zero, so -2.7 shares gives 2.
	 */
	public int getQuantity() {
		double shares = getShares();
		return (int) Math.abs(shares);
	}

	public TickerService.Ticker getTicker() {
		String tickerId = getTickerId();
		if (tickerId == null) {
			return null;
		}
		return TickerService.get().getTickerById(tickerId);
	}

	public Type getType() {
		double shares = getShares();
		if (shares == 0) {
			return Type.DIVIDEND;
		}
		if (shares < 0) {
			return Type.SELL;
		}
		return Type.BUY;
	}

	/**
	 * Unsigned for a positive price, and fractional shares are cut off by getQuantity, so 2.7
	 * shares at 10 gives 20.
	 */
	public double getValue() {
		return getQuantity() * getPrice();
	}

	@Override
	public void toPrettyString(String prefix, StringBuilder builder) {
		if (getShares() < 0) {
			builder.append("Sold ");
		} else {
			builder.append("Bought ");
		}
		builder.append(ObjectUtil.format(Math.abs(getShares())) + " shares of "
				+ getTicker().getLabel() + " for " + NumberUtil.formatCash(getPrice())
				+ " on " + DateUtil.format(getDate()));
	}

	public enum Type {
		BUY, SELL, DIVIDEND
	}
}
