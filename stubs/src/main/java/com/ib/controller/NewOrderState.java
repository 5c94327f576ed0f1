// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService: an open
// order's state.
package com.ib.controller;

public class NewOrderState {

	private final OrderStatus status;

	public NewOrderState(OrderStatus status) {
		this.status = status;
	}

	public OrderStatus status() {
		return status;
	}
}
