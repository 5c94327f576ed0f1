package eye.service.integration;

import eye.client.service.stock.ClientPositionService;
import eye.service.ServiceEnv;
import eye.service.stock.EyePosition;
import eye.service.stock.TickerService;
import eye.transfer.EyeRecord;
import eye.transfer.HttpConnectionService;
import eye.util.charactoristic.Callback;
import eye.util.logging.Log;

import java.util.Arrays;

/**
 * A brokerage reached through its REST api. The brokerage's host is not called directly: the user
 * authorizes the program's server in the browser (RestConnect), the server hands over the token,
 * and every request goes to the server's controller for the brokerage, which passes it on.
 */
public abstract class RestBrokerageService extends BrokerageService {

	/**
	 * the access token the brokerage gave for this user; null until authorized
	 */
	protected String token;

	@Override
	public void checkBuy(TickerService.Ticker ticker, final double maxSpend, Callback<RequestOrder> cb) {
		final RequestOrder order = new RequestOrder(ticker);
		order.supportLimit = true;
		submit(order, cb, new Runnable() {
			@Override
			public void run() {
				quote(order);
				// The shares are sized from the quoted price, so quote must run first.
				order.calcShares(maxSpend);
			}
		});
	}

	@Override
	public void checkSell(EyePosition position, Callback<RequestOrder> cb) {
		final RequestOrder order = new RequestOrder(position);
		order.supportLimit = true;
		submit(order, cb, new Runnable() {
			@Override
			public void run() {
				quote(order);
			}
		});
	}

	@Override
	public void disconnect() {
		// The token is cleared so that connecting again needs a new authorization through oAuth.
		token = null;
		setConnected(false);
	}

	@Override
	public boolean isCritical() {
		return false;
	}

	/**
	 * The server got the user's token from the brokerage: connect with it.
	 */
	public void oAuth(String token) {
		// The token must be set before authorized, whose requests carry it.
		this.token = token;
		Log.config(getBrokerageId() + " authorized", "brokerage");
		authorized();
	}

	@Override
	public void submitEnterOrder(final RequestOrder order, Callback<RequestOrder> cb) {
		submit(order, cb, new Runnable() {
			@Override
			public void run() {
				// Only an order that filled at once changes the held positions; a waiting or
				// failed order leaves them as they are.
				if (place(order)) {
					ClientPositionService.get().buyPosition(order, getPosLabel());
				}
			}
		});
	}

	@Override
	public void submitSellOrder(final RequestOrder order, Callback<RequestOrder> cb) {
		submit(order, cb, new Runnable() {
			@Override
			public void run() {
				if (place(order)) {
					ClientPositionService.get().sellPosition(order, getPosLabel());
				}
			}
		});
	}

	/**
	 * Reads the account and its positions, now that there is a token.
	 */
	protected abstract void authorized();

	/**
	 * Asks the server's controller of this brokerage for an action; args are name, value pairs, and
	 * a body makes it a PUT.
	 */
	protected EyeRecord call(String action, String body, Object... args) {
		// The token always goes in as the last pair. copyOf pads the array with two nulls that are
		// then filled: ("symbol", "X") becomes ("symbol", "X", "token", token).
		Object[] pairs = Arrays.copyOf(args, args.length + 2);
		pairs[args.length] = "token";
		pairs[args.length + 1] = token;
		String path = getControl() + action;
		// A GET takes the pairs as they are; a PUT takes them as a parameter map.
		if (body == null) {
			return HttpConnectionService.get().get(path, pairs);
		}
		return HttpConnectionService.get().put(path, body, HttpConnectionService.createParams(pairs));
	}

	/**
	 * The server's controller of this brokerage, e.g. "TradeKingControl/".
	 */
	protected abstract String getControl();

	/**
	 * Places the order. True when it filled at once (it is then done and has its price); false
	 * when it waits at the brokerage or failed (its state and message say which).
	 */
	protected abstract boolean place(RequestOrder order);

	/**
	 * Sets the order's estimated price per share from the brokerage's quote, and makes it pending
	 * while the market is closed.
	 */
	protected abstract void quote(RequestOrder order);

	/**
	 * Does the work off the calling thread and hands the order to the callback, or the error.
	 */
	private void submit(final RequestOrder order, final Callback<RequestOrder> cb, final Runnable work) {
		ServiceEnv.submit(new Runnable() {
			@Override
			public void run() {
				// Throwable is caught so that every failure, errors included, goes to the
				// callback.
				try {
					work.run();
				} catch (Throwable e) {
					cb.onError(e);
					// The callback gets either onError or call, never both.
					return;
				}
				// call runs outside the try, so an exception thrown by the callback itself does
				// not reach onError.
				cb.call(order);
			}
		});
	}
}
