// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService: the
// controller of a connection to an IB gateway. The gateway is a host that is not here, so this is a
// plain in-process paper-trading gateway that opens no socket. It answers on the local paper ports
// (7497, 4002) with one paper account kept in memory: positions, an account summary, and orders that
// are submitted and then filled (a limit order at its limit; a market order at the position's average
// cost, and with no position, for want of market data, it stays working). Like the real API, answers
// come on a thread of their own.
package com.ib.controller;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiController {

	public interface IConnectionHandler {
		void connected();

		void disconnected();

		void accountList(ArrayList<String> list);

		void error(Exception e);

		void message(int id, int errorCode, String errorMsg);

		void show(String string);
	}

	public interface IContractDetailsHandler {
		void contractDetails(ArrayList<NewContractDetails> list);
	}

	public interface ILiveOrderHandler {
		void openOrder(NewContract contract, NewOrder order, NewOrderState orderState);

		void openOrderEnd();

		void orderStatus(int orderId, OrderStatus status, int filled, int remaining, double avgFillPrice,
				long permId, int parentId, double lastFillPrice, int clientId, String whyHeld);

		void handle(int orderId, int errorCode, String errorMsg);
	}

	public interface IOrderHandler {
		void orderState(NewOrderState orderState);

		void orderStatus(OrderStatus status, int filled, int remaining, double avgFillPrice, long permId,
				int parentId, double lastFillPrice, int clientId, String whyHeld);

		void handle(int errorCode, String errorMsg);
	}

	public interface IAccountSummaryHandler {
		void accountSummary(String account, AccountSummaryTag tag, String value, String currency);

		void accountSummaryEnd();
	}

	public interface IPositionHandler {
		void position(String account, NewContract contract, int position, double avgCost);

		void positionEnd();
	}

	static final String ACCOUNT = "DU100000";
	private static final int[] PAPER_PORTS = { 7497, 4002 };
	/** The gateway's one thread: it keeps the paper account and calls the handlers. */
	private static final ExecutorService GATEWAY = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "paper gateway");
		t.setDaemon(true);
		return t;
	});
	// the paper account, touched on the gateway thread only
	private static double cash = 1_000_000;
	private static final Map<String, Position> positions = new TreeMap<>();
	private static final Map<Integer, Order> working = new LinkedHashMap<>();
	private static int nextOrderId = 1;

	private final IConnectionHandler handler;
	private final ApiConnection.ILogger inLogger, outLogger;
	private volatile boolean connected;
	private int clientId;
	private final List<ILiveOrderHandler> liveHandlers = new ArrayList<>();
	private final List<IPositionHandler> positionHandlers = new ArrayList<>();
	private final Map<IAccountSummaryHandler, AccountSummaryTag[]> summaryHandlers = new LinkedHashMap<>();
	private final List<Order> orders = new ArrayList<>();

	public ApiController(IConnectionHandler handler, ApiConnection.ILogger inLogger,
			ApiConnection.ILogger outLogger) {
		this.handler = handler;
		this.inLogger = inLogger;
		this.outLogger = outLogger;
	}

	/** Connects to the gateway on the host's port; anything but a local paper port answers error 502. */
	public void connect(String host, int port, int clientId) {
		outLogger.log("connect " + host + ":" + port + " client " + clientId);
		GATEWAY.execute(() -> {
			boolean local = host == null || host.isEmpty() || host.equals("127.0.0.1") || host.equals("localhost");
			if (!local || (port != PAPER_PORTS[0] && port != PAPER_PORTS[1])) {
				inLogger.log("error 502");
				handler.message(-1, 502, "Couldn't connect to TWS at " + host + ":" + port
						+ ". Confirm that API connections are enabled on that port.");
				return;
			}
			connected = true;
			this.clientId = clientId;
			inLogger.log("connected, account " + ACCOUNT);
			handler.connected();
			handler.accountList(new ArrayList<>(List.of(ACCOUNT)));
		});
	}

	public void disconnect() {
		outLogger.log("disconnect");
		if (connected) {
			connected = false;
			GATEWAY.execute(handler::disconnected);
		}
	}

	/** The gateway knows a stock by its symbol; it has no company names, so the long name is the symbol. */
	public void reqContractDetails(NewContract contract, IContractDetailsHandler h) {
		request("reqContractDetails " + contract, () -> {
			ArrayList<NewContractDetails> list = new ArrayList<>();
			if (contract.secType() == Types.SecType.STK && contract.symbol() != null && !contract.symbol().isEmpty()) {
				list.add(new NewContractDetails(contract, contract.symbol().toUpperCase()));
			}
			h.contractDetails(list);
		});
	}

	/** Sends the working orders, then keeps telling the handler of status changes until removed. */
	public void reqLiveOrders(ILiveOrderHandler h) {
		request("reqLiveOrders", () -> {
			liveHandlers.add(h);
			for (Order o : working.values()) {
				h.openOrder(o.contract, o.order, new NewOrderState(OrderStatus.Submitted));
			}
			h.openOrderEnd();
		});
	}

	public void removeLiveOrderHandler(ILiveOrderHandler h) {
		GATEWAY.execute(() -> liveHandlers.remove(h));
	}

	public void placeOrModifyOrder(NewContract contract, NewOrder order, IOrderHandler h) {
		request("placeOrder " + order.action() + " " + order.totalQuantity() + " " + contract, () -> {
			Order o = new Order(nextOrderId++, contract, order, h);
			if (order.totalQuantity() <= 0 || order.orderType() == OrderType.LMT && order.lmtPrice() <= 0) {
				h.handle(201, "Order rejected - reason: the quantity and a limit order's price must be positive");
				return;
			}
			orders.add(o);
			h.orderState(new NewOrderState(OrderStatus.Submitted));
			status(o, OrderStatus.Submitted, 0, order.totalQuantity(), 0);
			Position p = positions.get(contract.symbol());
			double price = order.orderType() == OrderType.LMT ? order.lmtPrice() : p == null ? Double.NaN : p.avgCost;
			if (Double.isNaN(price)) {
				working.put(o.id, o);
			} else {
				fill(o, price);
			}
		});
	}

	public void removeOrderHandler(IOrderHandler h) {
		GATEWAY.execute(() -> orders.removeIf(o -> o.handler == h));
	}

	/** Sends the account's values for the tags, then again after each fill until cancelled. */
	public void reqAccountSummary(String group, AccountSummaryTag[] tags, IAccountSummaryHandler h) {
		request("reqAccountSummary " + group, () -> {
			summaryHandlers.put(h, tags);
			summary(h, tags);
		});
	}

	public void cancelAccountSummary(IAccountSummaryHandler h) {
		GATEWAY.execute(() -> summaryHandlers.remove(h));
	}

	/** Sends the account's positions, then each position that a fill changes until cancelled. */
	public void reqPositions(IPositionHandler h) {
		request("reqPositions", () -> {
			positionHandlers.add(h);
			for (String symbol : positions.keySet()) {
				position(h, symbol);
			}
			h.positionEnd();
		});
	}

	public void cancelPositions(IPositionHandler h) {
		GATEWAY.execute(() -> positionHandlers.remove(h));
	}

	/** Runs the request on the gateway thread; without a connection it answers error 504. */
	private void request(String what, Runnable task) {
		outLogger.log(what);
		GATEWAY.execute(() -> {
			if (connected) {
				task.run();
			} else {
				handler.message(-1, 504, "Not connected");
			}
		});
	}

	private void fill(Order o, double price) {
		working.remove(o.id);
		String symbol = o.contract.symbol();
		int q = o.order.action() == Types.Action.BUY ? o.order.totalQuantity() : -o.order.totalQuantity();
		Position p = positions.computeIfAbsent(symbol, s -> new Position());
		int after = p.quantity + q;
		if (p.quantity == 0 || Integer.signum(p.quantity) == Integer.signum(q)) {
			// adding to the position: the average cost is weighted by the shares
			p.avgCost = (p.quantity * p.avgCost + q * price) / after;
		} else if (Integer.signum(after) == Integer.signum(q)) {
			// the position turned from long to short or back: the new part cost the price
			p.avgCost = price;
		}
		p.quantity = after;
		if (after == 0) {
			positions.remove(symbol);
		}
		cash -= q * price;
		inLogger.log("filled " + o.id + " " + q + " " + symbol + " at " + price);
		status(o, OrderStatus.Filled, o.order.totalQuantity(), 0, price);
		for (IPositionHandler h : new ArrayList<>(positionHandlers)) {
			position(h, symbol);
		}
		summaryHandlers.forEach(this::summary);
	}

	private void status(Order o, OrderStatus status, int filled, int remaining, double price) {
		if (orders.contains(o)) {
			o.handler.orderStatus(status, filled, remaining, price, o.id, 0, price, clientId, null);
		}
		for (ILiveOrderHandler h : new ArrayList<>(liveHandlers)) {
			h.orderStatus(o.id, status, filled, remaining, price, o.id, 0, price, clientId, null);
		}
	}

	private static void position(IPositionHandler h, String symbol) {
		NewContract c = new NewContract();
		c.symbol(symbol);
		c.secType(Types.SecType.STK);
		c.exchange("SMART");
		c.currency("USD");
		Position p = positions.get(symbol);
		h.position(ACCOUNT, c, p == null ? 0 : p.quantity, p == null ? 0 : p.avgCost);
	}

	/** Positions are valued at their cost: the stand-in has no market prices. Buying power is the cash. */
	private void summary(IAccountSummaryHandler h, AccountSummaryTag[] tags) {
		double gross = 0, net = 0;
		for (Position p : positions.values()) {
			gross += Math.abs(p.quantity) * p.avgCost;
			net += p.quantity * p.avgCost;
		}
		for (AccountSummaryTag tag : tags) {
			double value = tag == AccountSummaryTag.GrossPositionValue ? gross
					: tag == AccountSummaryTag.EquityWithLoanValue ? cash + net : cash;
			h.accountSummary(ACCOUNT, tag, String.format(Locale.US, "%.2f", value), "USD");
		}
		h.accountSummaryEnd();
	}

	private static final class Position {
		int quantity;
		double avgCost;
	}

	private static final class Order {
		final int id;
		final NewContract contract;
		final NewOrder order;
		final IOrderHandler handler;

		Order(int id, NewContract contract, NewOrder order, IOrderHandler handler) {
			this.id = id;
			this.contract = contract;
			this.order = order;
			this.handler = handler;
		}
	}
}
