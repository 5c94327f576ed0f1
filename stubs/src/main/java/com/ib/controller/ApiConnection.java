// Stands in for the old Interactive Brokers API (com.ib.controller, not served), for IBService: the
// connection's logger type.
package com.ib.controller;

public class ApiConnection {

	/** Told each message sent to or received from the gateway. */
	public interface ILogger {
		void log(String text);
	}
}
