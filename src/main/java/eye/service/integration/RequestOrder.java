/*
 * Holds a single buy, sell, short or cover request with its estimated price, share count, ticker
 * and a state that moves from start to error, limit, submitted or done. The constructors resolve a
 * symbol through the ticker service into ticker and company, and the position-based constructor
 * turns a holding into a sell order. Direction comes from two inputs together: the buy flag and
 * the sign of the share count, where negative means short. Each message setter records its text
 * and moves the state in the same call.
 */
package eye.service.integration;

import eye.service.stock.AbstractOrder;
import eye.service.stock.EyePosition;
import eye.service.stock.TickerService;
import eye.util.ExceptionUtil;
import eye.util.ObjectUtil;

import java.util.Date;

/**
 * Snapshot of user order request
 * 
 * used for confirmation before submitting to framework
 * 
 * 
 */
public class RequestOrder extends AbstractOrder
{
	/**
	 * The state field is public, so callers may set it directly as well as through the message
	 * setters; the simulator sets done once an order has been sent.
	 */
	public enum State {
		start, error, submitted, done, limit
	} 
	public enum Type {
		Buy, Sell, Cover, BuyShort
	}

	public State state = State.start;
	public String company;
	private String message;
	// brokerage specific contract object, stored untyped
	private Object contract;
	private Date date = new Date();
	private String portfolio;
	/**
	 * true when the order has to wait for the next market open
	 * 
	 */
	private boolean pending;
	/**
	 * NaN marks price and shares as unset, so getPrice and getShares return NaN until the setters
	 * run.
	 */
	private double price = Double.NaN;
	private double shares = Double.NaN;
	public double limit;
	public boolean duplicate;

	/**
	 * the likeliest price
	 * 
	 */
	public double estimatePerShare;
	public double estimateTotal;
	/**
	 * true for BUY (as opposed to SELL)
	 */
	public boolean buy =	true;
	/**
	 * we should make it have ticker or tickerId
	 */
	public String ticker;
	/**
	 * can we be limit orders on this brokerage?
	 */
	public boolean supportLimit;

	public RequestOrder() {
	}
	/**
	 * convert a holding into a sell order
	 * TODO: ensure that the position type doesn't matter.
	 * 
	 * @param pos
	 */
	public RequestOrder(EyePosition pos) {
		// Delegates to the symbol constructor, so the position's ticker must be known to the
		// ticker service. The position's current price becomes the estimate, and its share count
		// keeps its sign.
		this(pos.getTicker());
		estimatePerShare = pos.getCurPrice();
		setShares(pos.getShares());
		buy = false;
}

	public RequestOrder(String ticker) {
		this(TickerService.get().getTickerBySymbol(ticker));
	}

	public RequestOrder(TickerService.Ticker tick) {
		ticker = tick.getSymbol();
		company = tick.getCompany();
	}

	public static AbstractOrder createMock() {
		RequestOrder order = new RequestOrder();
		order.ticker = "GE";
		order.company = "MOCK GE";
		order.setShares(10);
		return order;
	}

	public void becomePending() {
		pending = true;
	}
	public void calcShares(double cash) {
		assert estimatePerShare != 0;
		// Shares are whole and at least one. With cash 1000 and an estimate of 30 the cast gives
		// 33. With cash 20 it gives 0, which is raised to 1.
		setShares(Math.max(1, (int) (cash / estimatePerShare)));
	}

	@SuppressWarnings("unchecked")
  public <T>
	T getContract() {
		// The cast is unchecked, so the caller picks T, and a wrong type fails with
		// ClassCastException where the result is used rather than here.
		return (T) contract;
	}

	@Override
  public Date getDate() {
	  return date;
  }

  public String getHandle() {
	  return company;
  }

	public String getMessage() {
		return message;
	}

  /**
   * Buy with 10 shares gives Buy, and buy with -10 gives BuyShort. Sell with -10 gives Cover, and
   * sell with 10 gives Sell.
   */
  public Type getOrderType() {
  	if (buy) {
  		if (isShort())
  			return Type.BuyShort;
  		else 
  			return Type.Buy;
  	} else {
  		if (isShort())
  			return Type.Cover;
  		else 
  			return Type.Sell;
  	}
  }

	@Override
  public String getPortfolio() {
	  return portfolio;
  }

	@Override
  public EyePosition.Type getPositionType() {
	  // Zero or NaN shares fall into Short, since neither compares greater than zero.
	  if (getShares() > 0) {
	  	return EyePosition.Type.Long;
	  } else {
	  	return EyePosition.Type.Short;
	  }
  }

	@Override
  public double getPrice() {
	  return price;
  }

	@Override
  public double getShares() {
	  return shares;
  }

	@Override
  public String getTickerId() {
	  // The symbol is looked up on each call, so a ticker unknown to the ticker service fails
	  // here.
	  return TickerService.get().getTickerBySymbol(ticker).getId();
  }

	public boolean isDone() {
	  return state == State.done;
  }

	public boolean isError() {
		return state == State.error;
	}

	public boolean isLimit() {
		return State.limit.equals(state) ;
	}

	@Override
	public boolean isPending() {
		return pending;
	}

	public boolean isShort() {
		return getShares() < 0;
	}

	public boolean isSubmitted() {
	  return state == State.submitted;
  }

	public void setContract(Object contract) {
	  this.contract = contract;
  }

	@Override
  public void setDate(Date date) {
	  this.date = date;
  }

	public void setError(String mess) {
		this.message = mess;
		state = State.error;
	}

	public void setLimitMessage(String msg) {
		this.message = msg;
		state = State.limit;
	}

	@Override
  public void setPortfolio(String portfolio) {
	  this.portfolio = portfolio;
  }

	@Override
  public void setPrice(double price) {
		assert price > 0 : "Why are we setting a negative price? " + price + " for " + this;
	  this.price = price;
  }

	@Override
  public void setShares(double shares) {
	  this.shares = shares;
  }

	public void setSubmitMessage(String msg) {
		this.message = msg;
		state = State.submitted;
	}

	@Override
  public void setTickerId(String tid) {
	  // The ticker id is always derived from the symbol, so callers change the ticker field
	  // instead.
	  throw ExceptionUtil.throwUnsupported();
  }

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(getTicker() + "(" + company + ")[" + getShares() +
		    "] for " + ObjectUtil.format(estimatePerShare) + " price ");
		return b.toString();
	}
}
