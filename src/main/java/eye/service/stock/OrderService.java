/*
 * Converts between lists of orders and order tables, and supplies mock orders for tests. Writing
 * goes through addRow, which lays out each order in createOrderTable's column order and skips
 * orders that fail. Reading goes through visitRow, which unpacks a row by position and hands the
 * values to an OrderVisitor; the visitor builds a fresh order and then calls its own visit(). The
 * column order in createOrderTable, addRow and visitRow must therefore stay in step.
 */
package eye.service.stock;

import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.util.UserException;
import eye.util.logging.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OrderService extends EyeService {
	/** the cash a new portfolio starts with */
	public static int INIT_CASH = 1000000;
	/**
	 * Shared by all instances and advanced one day per createMock call, so successive mocks carry
	 * increasing dates.
	 */
	private static Date upCountingDate = new Date("2/2/2000");

	public static EyeTable createCourseOverviewTable() {
		EyeTable result = new EyeTable("course-overview");
		result.addColumn("email", EyeType.String);
		result.addColumn("Student ID", EyeType.String);
		result.addColumn("portfolio", EyeType.String);
		result.addColumn("number of trades", EyeType.Integer);
		result.addColumn("grade", EyeType.Percent);
		result.addColumn("id", EyeType.Long);
		result.addColumn("outlawed stocks", EyeType.pickFilter);
		return result;
	}

	/**
	 * addRow and visitRow rely on this column order by position, and ClientOrder's row constructor
	 * relies on the column names.
	 */
	public static EyeTable createOrderTable() {
		EyeTable result = new EyeTable();
		result.addColumn("order-id", EyeType.Long);
		result.addColumn("order-type", EyeType.String);
		result.addColumn("ticker-id", EyeType.String);
		result.addColumn("shares", EyeType.Float);
		result.addColumn("price", EyeType.Float);
		result.addColumn("date", EyeType.DateOnly);
		result.addColumn("portfolio", EyeType.String);
		result.addColumn("available-change", EyeType.Float);
		result.addColumn("is-pending", EyeType.Boolean);
		result.setLabel(result.findColumn("ticker-id"), "company");
		result.setLabel(result.findColumn("order-type"), "action");

		result.setName("orders");
		return result;
	}

	public static EyeTable createOverviewTable() {
		EyeTable result = new EyeTable("overview");
		result.addColumn("Name", EyeType.String);
		result.addColumn("Members", EyeType.StringList);
		result.addColumn("Buying Power", EyeType.Price);
		return result;
	}

	public static OrderService get() {
		return ServiceUtil.reqService(OrderService.class);
	}

	public static <T> T visitOrders(EyeTable orderTable, OrderVisitor<T> visitor) {
		for (int row = 0; row < orderTable.getRowCount(); row++) {
			visitRow(orderTable, visitor, row);
		}
		return visitor.result;
	}

	/**
	 * Unlike the table form, this gives the visitor the listed order objects themselves, and the
	 * visitor's row field is not updated.
	 */
	public static <T> T visitOrders(List<? extends StockOrder> orders,
			OrderVisitor<T> visitor) {
		for (Iterator<? extends StockOrder> iterator = orders.iterator(); iterator
				.hasNext();) {
			StockOrder order = iterator.next();
			visitor.order = order;
			visitor.visit();
		}
		return visitor.result;
	}

	/**
	 * Converts a row of data from an order table into an order, and passes it
	 * to the visitor.
	 */
	protected static <T> void visitRow(EyeTable table, OrderVisitor<T> visitor,
			int row) {
		// Reads columns by index starting at 0; the casts to long, double and boolean need
		// non-null cells in those columns.
		int col = 0;
		long orderId = (long) table.get(row, col++);
		String orderType = (String) table.get(row, col++);
		String tickerId = (String) table.get(row, col++);
		double shares = (double) table.get(row, col++);
		double price = table.getDoubleAt(row, col++);
		Date date = table.getDate(row, col++);
		String portfolio = (String) table.getValueAt(row, col++);
		double change = (double) table.get(row, col++);
		boolean pending = (boolean) table.get(row, col++);
		visitor.row = row;
		visitor.visit(orderId, orderType, tickerId, shares, price, date,
				portfolio, change, pending);
	}

	/**
	 * Starts at -1 and counts down for each unsaved order, so the first three get -1, -2 and -3
	 * and never collide with saved positive ids.
	 */
	private long fakeIdIndex = -1;

	/**
	 * Adds the order as a row, giving unsaved orders a negative id. Orders that
	 * fail are logged and skipped.
	 */
	public void addRow(EyeTable orders, StockOrder order) {
		// Any failure is caught, including an order with no order type. A UserException is logged
		// with its message only, and anything else is logged with its stack trace.
		try {
			order.validate();
			long id;
			if (order.getId() <= 0) {
				id = fakeIdIndex--;
			} else {
				id = order.getId();
			}
			orders.addRow(id, order.getOrderType().name(), order.getTickerId(),
					order.getShares(), order.getPrice(), order.getDate(),
					order.getPortfolio(), order.getBuyingPowerChange(),
					order.isPending());

		} catch (Throwable t) {
			if (t instanceof UserException) {
				Log.severe("Skipping order because " + t.getMessage() + " for "
						+ order.toPrettyString());
			} else {
				Log.severe("Skipping order, as it has an error  "
						+ order.toPrettyString(), t);
			}
		}
	}

	public StockOrder createMock(String symbol, double shares) {
		String id = TickerService.get().getTickerBySymbol(symbol).getId();

		// The price is twice the absolute share count, so -5 shares gives a price of 10.
		double price = Math.abs(shares * 2);
		StockOrder result = new ClientOrder();
		result.setTickerId(id);
		result.setPrice(price);
		result.setShares(shares);
		result.setDate(upCountingDate);
		result.setPortfolio("test portfolio");
		result.inferType();
		upCountingDate = DateUtil.addDays(upCountingDate, 1);
		return result;

	}

	public List<StockOrder> createMocks(Object... orders) {
		List<StockOrder> result = new ArrayList<>();
		// Arguments come in pairs of symbol then share count, e.g. ("ABC", 10, "XYZ", -5) gives
		// two orders; an odd count makes the last read run past the end of the array.
		for (int i = 0; i < orders.length; i += 2) {
			String ticker = (String) orders[i];
			double shares = ((Number)orders[i + 1]).doubleValue();
			result.add(createMock(ticker, shares));
		}
		return result;
	}

	public StockOrder createOrder() {
		return new ClientOrder();
	}

	/**
	 * Make sure order has the same id as row
	 */
	public StockOrder ensureOrder(long rowId) {
		// Lets a table row keep its persisted id when it is rebuilt into an order.
		StockOrder order = createOrder();
		order.setId(rowId);
		return order;
	}

	public List<StockOrder> getOrders(EyeTable table) {
		return visitOrders(table, new OrderVisitor<ArrayList<StockOrder>>() {
			{
				result = new ArrayList<>();
			}

			@Override
			public void visit() {
				// Each row gets a new order object from visit(...), so adding it directly is
				// enough.
				result.add(order);
			}

		});
	}

	public EyeTable getOrderTable(List<? extends StockOrder> orders) {
		OrderService orderService = get();
		EyeTable orderTable = createOrderTable();
		for (StockOrder order : orders) {
			try {
				orderService.addRow(orderTable, order);
			} catch (Throwable e) {
				Log.warning(e);
			}
		}
		return orderTable;
	}


	public StockOrder getStockOrder(Object rowId, EyeTable table) {
		// Looks up the row by id, then converts just that row through the same visitor path that
		// the bulk readers use.
		Object[] row = table.getRowById(rowId);
		if (row == null) {
			throw new UserException("Missing Row with id " + rowId, false);
		}
		int rowIndex = table.getRowIndex(row);
		OrderVisitor<StockOrder> visitor = new OrderVisitor<StockOrder>() {

			@Override
			public void visit() {
				result = order;
			}

		};
		visitRow(table, visitor, rowIndex);
		return visitor.result;
	}

	public String toHandle(Object rowId, EyeTable orderTable) {
		StockOrder order = getStockOrder(rowId, orderTable);
		String result = order.toPrettyString();
		return result;
	}

	public List<StockOrder> toList(EyeTable orderTable) {
		return OrderService.visitOrders(orderTable,
				new OrderVisitor<ArrayList<StockOrder>>() {
					{
						result = new ArrayList<>();
					}

					@Override
					public void visit() {
						result.add(order);
						// Gives the visitor a fresh order after each add, so the listed order is
						// not reused as the current order.
						order = createOrder();
					}

				});
	}

	public EyeRecord toRecord(List<? extends StockOrder> orders) {
		EyeTable orderTable = getOrderTable(orders);
		return new EyeRecord(orderTable);
	}

	public EyeTable toTable(List<? extends StockOrder> orders) {
		EyeTable orderTable = createOrderTable();
		for (StockOrder order : orders) {
			addRow(orderTable, order);
		}
		return orderTable;
	}

	@Override
	protected void init() {

	}

	abstract public static class OrderVisitor<T> {
		protected int row;
		protected T result;
		protected StockOrder order;
		protected OrderService service;

		public OrderVisitor() {
			this(OrderService.get());
		}

		public OrderVisitor(OrderService service) {
			this.service = service;
		}

		public OrderVisitor(T result) {
			this();
			this.result = result;
		}

		public T getResult() {
			return result;
		}

		public abstract void visit();

		public void visit(long rowId, String orderType, String ticker,
				double shares, double price, Date date, String portfolio,
				double change, boolean pending) {
			// Positive ids belong to saved orders and are kept; zero, or the negative ids from
			// addRow, get a new order with the default id instead.
			if (rowId > 0) {
				order = service.ensureOrder(rowId);
			} else {
				order = service.createOrder();
			}
			// Set before isTickerOrder is consulted; when that returns false, the ticker, shares
			// and price are left at the new order's defaults.
			order.setOrderType(orderType);
			if (order.isTickerOrder()) {
				order.setTickerId(ticker);
				order.setShares(shares);
				order.setPrice(price);
			}
			order.setDate(date);
			order.setPortfolio(portfolio);
			order.setBuyingPowerChange(change);
			order.setPending(pending);

			// The subclass's visit() finds the filled order in the order field, and finds the row
			// index in row.
			visit();
		}
	}
}
