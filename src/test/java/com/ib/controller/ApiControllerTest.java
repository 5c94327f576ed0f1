package com.ib.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The paper gateway as IBService drives it: handlers record what they are told, in order. */
class ApiControllerTest implements ApiController.IConnectionHandler, ApiController.IOrderHandler,
		ApiController.IPositionHandler, ApiController.IAccountSummaryHandler, ApiController.ILiveOrderHandler {

	private final BlockingQueue<String> told = new LinkedBlockingQueue<>();
	private final ApiController controller = new ApiController(this, s -> {
	}, s -> {
	});

	private String next() throws InterruptedException {
		String s = told.poll(5, TimeUnit.SECONDS);
		return s == null ? "nothing" : s;
	}

	private NewContract stock(String symbol) {
		NewContract c = new NewContract();
		c.symbol(symbol);
		c.secType(Types.SecType.STK);
		return c;
	}

	private NewOrder order(Types.Action action, int quantity, double limit) {
		NewOrder o = new NewOrder();
		o.action(action);
		o.totalQuantity(quantity);
		o.orderType(limit == 0 ? OrderType.MKT : OrderType.LMT);
		o.lmtPrice(limit);
		return o;
	}

	@Test
	void connectsOnThePaperPortThenOrdersFillIntoPositionsAndTheSummary() throws Exception {
		controller.reqPositions(this);
		assertEquals("message 504", next());
		// the live port has no gateway; the paper port has one, with one account
		controller.connect("127.0.0.1", 7496, 1);
		assertEquals("message 502", next());
		controller.connect("127.0.0.1", 7497, 2);
		assertEquals("connected", next());
		assertEquals("accounts [DU100000]", next());
		controller.reqContractDetails(stock("msft"), list -> told.add("details " + list));
		assertEquals("details [MSFT]", next());

		controller.reqAccountSummary("All", AccountSummaryTag.values(), this);
		double cash = Double.parseDouble(next().split(" ")[1]);
		assertEquals("BuyingPower " + cash, next());
		assertEquals("GrossPositionValue 0.0", next());
		assertEquals("EquityWithLoanValue " + cash, next());
		assertEquals("summary end", next());
		controller.cancelAccountSummary(this);

		controller.placeOrModifyOrder(stock("MSFT"), order(Types.Action.BUY, 10, 25), this);
		assertEquals("state Submitted", next());
		assertEquals("Submitted 0/10 at 0.0", next());
		assertEquals("Filled 10/0 at 25.0", next());
		// a market order fills at the position's cost; it is the only price the gateway has
		controller.placeOrModifyOrder(stock("MSFT"), order(Types.Action.SELL, 4, 0), this);
		assertEquals("state Submitted", next());
		assertEquals("Submitted 0/4 at 0.0", next());
		assertEquals("Filled 4/0 at 25.0", next());
		controller.placeOrModifyOrder(stock("MSFT"), order(Types.Action.BUY, 0, 25), this);
		assertEquals("handle 201", next());

		controller.reqPositions(this);
		assertEquals("DU100000 MSFT 6 at 25.0", next());
		assertEquals("positions end", next());
		controller.cancelPositions(this);
		controller.reqAccountSummary("All", AccountSummaryTag.values(), this);
		assertEquals("TotalCashValue " + (cash - 150), next());
		assertEquals("BuyingPower " + (cash - 150), next());
		assertEquals("GrossPositionValue 150.0", next());
		assertEquals("EquityWithLoanValue " + cash, next());
		assertEquals("summary end", next());
		controller.cancelAccountSummary(this);

		// with no position there is no price for a market order: it stays working
		controller.placeOrModifyOrder(stock("KO"), order(Types.Action.BUY, 5, 0), this);
		assertEquals("state Submitted", next());
		assertEquals("Submitted 0/5 at 0.0", next());
		controller.reqLiveOrders(this);
		assertEquals("open BUY 5 KO", next());
		assertEquals("open end", next());
		controller.removeLiveOrderHandler(this);
		controller.disconnect();
		assertEquals("disconnected", next());
		assertTrue(told.isEmpty());
	}

	@Override
	public void connected() {
		told.add("connected");
	}

	@Override
	public void disconnected() {
		told.add("disconnected");
	}

	@Override
	public void accountList(ArrayList<String> list) {
		told.add("accounts " + list);
	}

	@Override
	public void error(Exception e) {
		told.add("error " + e);
	}

	@Override
	public void message(int id, int errorCode, String errorMsg) {
		told.add("message " + errorCode);
	}

	@Override
	public void show(String string) {
	}

	@Override
	public void orderState(NewOrderState orderState) {
		told.add("state " + orderState.status());
	}

	@Override
	public void orderStatus(OrderStatus status, int filled, int remaining, double avgFillPrice, long permId,
			int parentId, double lastFillPrice, int clientId, String whyHeld) {
		told.add(status + " " + filled + "/" + remaining + " at " + avgFillPrice);
	}

	@Override
	public void handle(int errorCode, String errorMsg) {
		told.add("handle " + errorCode);
	}

	@Override
	public void position(String account, NewContract contract, int position, double avgCost) {
		told.add(account + " " + contract.symbol() + " " + position + " at " + avgCost);
	}

	@Override
	public void positionEnd() {
		told.add("positions end");
	}

	@Override
	public void accountSummary(String account, AccountSummaryTag tag, String value, String currency) {
		told.add(tag + " " + Double.parseDouble(value));
	}

	@Override
	public void accountSummaryEnd() {
		told.add("summary end");
	}

	@Override
	public void openOrder(NewContract contract, NewOrder order, NewOrderState orderState) {
		told.add("open " + order.action() + " " + order.totalQuantity() + " " + contract.symbol());
	}

	@Override
	public void openOrderEnd() {
		told.add("open end");
	}

	@Override
	public void orderStatus(int orderId, OrderStatus status, int filled, int remaining, double avgFillPrice,
			long permId, int parentId, double lastFillPrice, int clientId, String whyHeld) {
	}

	@Override
	public void handle(int orderId, int errorCode, String errorMsg) {
	}
}
