// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService: the
// values of an account summary.
package com.ib.controller;

public enum AccountSummaryTag {
	TotalCashValue, BuyingPower, GrossPositionValue, EquityWithLoanValue
}
