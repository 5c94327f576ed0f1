// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService: an order's state.
package com.ib.controller;

public enum OrderStatus {
	Submitted, Filled, PendingCancel, ApiCancelled, Inactive
}
