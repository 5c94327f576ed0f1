// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService: an order;
// its fields are read and set by methods of the field's name.
package com.ib.controller;

public class NewOrder {

	private Types.Action action;
	private OrderType orderType;
	private int totalQuantity;
	private double lmtPrice;

	public Types.Action action() {
		return action;
	}

	public void action(Types.Action action) {
		this.action = action;
	}

	public OrderType orderType() {
		return orderType;
	}

	public void orderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public int totalQuantity() {
		return totalQuantity;
	}

	public void totalQuantity(int totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public double lmtPrice() {
		return lmtPrice;
	}

	public void lmtPrice(double lmtPrice) {
		this.lmtPrice = lmtPrice;
	}
}
