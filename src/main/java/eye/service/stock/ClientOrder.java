/*
 * A concrete order that keeps its fields in memory, with JPA id and column annotations. It can be
 * built empty, from a cash amount, from a ticker with shares and price, or from a row map keyed by
 * the order table's column names. Numeric fields start as NaN so that an unset price, share count
 * or buying power change can be told apart from zero, and the date defaults to the moment of
 * construction.
 */
package eye.service.stock;

import eye.util.LinkedEyeMap;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

public class ClientOrder extends StockOrder {
	/**
	 * Stored rather than computed from shares and price; it stays NaN unless a constructor or
	 * setBuyingPowerChange sets it.
	 */
	private double buyingPowerChange = Double.NaN;
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq")
	public long id;
	@Column(columnDefinition = "VARCHAR(2000)")
	public String notes;
	public String orderType;
	private Date date = new Date();
	private String portfolio;
	private double price = Double.NaN;
	private boolean pending;
	private double shares = Double.NaN;
	private String tickerId;

	public ClientOrder() {
	}

	/**
	 * Creates order for a cash event.
	 * 
	 * @param buyingPowerChange
	 * @param date
	 * @param brokerage
	 */
	public ClientOrder(double buyingPowerChange, Date date, String brokerage) {
		this(date, brokerage);
		setBuyingPowerChange(buyingPowerChange);
		// Must match an OrderType constant name, because getOrderType converts it with valueOf.
		orderType = "CASH";
	}

	public ClientOrder(Date date, String portfolio) {
		super();
		setDate(date);
		setPortfolio(portfolio);
	}

	/**
	 * Reads the keys that createOrderTable names; available-change and is-pending are not read, so
	 * buyingPowerChange stays NaN and pending stays false.
	 */
	public ClientOrder(LinkedEyeMap<Object> row) {
		id = (Long) row.require("order-id");
		orderType = (String) row.require("order-type");
		tickerId = (String) row.require("ticker-id");
		shares = (Double) row.require("shares");
		price = (Double) row.require("price");
		date = (Date) row.require("date");
		portfolio = (String) row.require("portfolio");
	}

	/**
	 * For quickly creating an order against a mock portfolio.
	 * 
	 * @param symbol
	 *            or tickerId.
	 * @param shares
	 * @param price
	 */
	public ClientOrder(String symbol, double shares, double price) {
		// Orders built this way go into the portfolio named "test" and are dated now.
		this(getTickerId(symbol), shares, price, new Date(), "test");
	}

	public ClientOrder(String tickerId, double shares, double price, Date date,
			String portfolio) {
		this(date, portfolio);
		// Normalises the id through TickerService, so the stored id is whatever the service
		// reports for that ticker.
		tickerId = TickerService.get().getTickerById(tickerId).getId();
		setTickerId(tickerId);
		setShares(shares);
		setPrice(price);
	}

	private static String getTickerId(String symbol) {
		// A value with no hyphen is treated as a symbol and looked up; a value with a hyphen is
		// taken as a ticker id unchanged.
		if (!symbol.contains("-")) {
			symbol = TickerService.get().getTickerBySymbol(symbol).getId();
		}
		return symbol;
	}

	@Override
	public double getBuyingPowerChange() {
		return buyingPowerChange;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public OrderType getOrderType() {
		if (orderType == null) {
			return null;
		}

		// A name outside OrderType makes valueOf throw IllegalArgumentException.
		return OrderType.valueOf(orderType);
	}

	@Override
	public String getPortfolio() {
		return portfolio;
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
		return tickerId;
	}

	@Override
	public boolean isPending() {
		return pending;
	}

	@Override
	public void setBuyingPowerChange(double amount) {
		buyingPowerChange = amount;
	}

	@Override
	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	@Override
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	@Override
	public void setPortfolio(String portfolio) {
		this.portfolio = portfolio;
	}

	@Override
	public void setPrice(double price) {
		// Checked only when assertions are enabled; a zero price also fails this check.
		assert price > 0 : "Why are we setting a negetive price? " + price
				+ " for " + this;
		this.price = price;
	}

	@Override
	public void setShares(double shares) {
		this.shares = shares;
	}

	@Override
	public void setTickerId(String tickerId) {
		this.tickerId = tickerId;
	}

}
