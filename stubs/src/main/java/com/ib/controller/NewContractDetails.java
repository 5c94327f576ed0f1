// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService: what the
// gateway knows of a contract.
package com.ib.controller;

public class NewContractDetails {

	private final NewContract contract;
	private final String longName;

	public NewContractDetails(NewContract contract, String longName) {
		this.contract = contract;
		this.longName = longName;
	}

	public NewContract contract() {
		return contract;
	}

	public String longName() {
		return longName;
	}

	@Override
	public String toString() {
		return longName;
	}
}
