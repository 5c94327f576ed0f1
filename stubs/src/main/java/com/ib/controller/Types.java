// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService:
// security types and order sides.
package com.ib.controller;

public class Types {

	public enum SecType {
		STK
	}

	public enum Action {
		BUY, SELL
	}
}
