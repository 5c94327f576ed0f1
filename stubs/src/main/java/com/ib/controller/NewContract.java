// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService: what is
// traded: its fields are set (and symbol and secType read) by methods of the field's name.
package com.ib.controller;

public class NewContract {

	private String symbol, exchange, currency, primaryExch;
	private Types.SecType secType;

	public String symbol() {
		return symbol;
	}

	public void symbol(String symbol) {
		this.symbol = symbol;
	}

	public Types.SecType secType() {
		return secType;
	}

	public void secType(Types.SecType secType) {
		this.secType = secType;
	}

	public void exchange(String exchange) {
		this.exchange = exchange;
	}

	public void currency(String currency) {
		this.currency = currency;
	}

	public void primaryExch(String primaryExch) {
		this.primaryExch = primaryExch;
	}

	@Override
	public String toString() {
		return symbol + " " + secType + " " + exchange + "/" + primaryExch + " " + currency;
	}
}
