/*
 * Order kinds, with helpers that classify a StockOrder by its type and render a short lowercase
 * handle for searching.
 */
package eye.service.stock;

public enum OrderType {
	BOUGHT,
	SOLD,
	SHORTED,
	COVERED,
	CASH;

	public static boolean isCash(StockOrder order) {
		return CASH == order.getOrderType();
	}

	public static boolean isTicker(StockOrder order) {
		// True for every kind except CASH; with assertions on, an order with no type fails inside
		// is().
		return BOUGHT.is(order) || SOLD.is(order) || SHORTED.is(order) || COVERED.is(order);
	}

	public boolean is(StockOrder order) {
		assert order.getOrderType() != null;
		return this == order.getOrderType();
	}

	public boolean isBuy() {
		return this == BOUGHT;
	}

	public boolean isSell() {
		return this == SOLD;
	}

	/**
	 * Makes an order easy to type to search for it in the order table.
	 */
	public String toHandle() {
		switch (this) {
		case CASH:
			return "deposit/withdrawal";
		default:
			// For example, SHORTED gives "shorted".
			String string = toString().toLowerCase();
			return string;
		}
	}
}
