// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService: order types.
package com.ib.controller;

public enum OrderType {
	MKT, LMT
}
