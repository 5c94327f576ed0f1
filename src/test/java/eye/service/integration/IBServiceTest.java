package eye.service.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eye.client.connection.ClientConnectionService;
import eye.client.service.stock.ClientPositionService;
import eye.client.service.stock.MockEqClientAuthService;
import eye.service.ServiceEnv;
import eye.service.stock.EyePosition;
import eye.service.stock.TickerService;
import eye.swing.SwingRenderingService;
import eye.util.NumberUtil;
import eye.util.charactoristic.Callback;
import eye.vodel.page.Env;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/**
 * The Interactive Brokers integration against the paper gateway that stands in for IB's: the
 * tickers come from the stand-in server, the positions go to the client's position service.
 */
class IBServiceTest {

	/**
	 * a thread-safe list, since messages may be reported off the test thread while await reads
	 * them.
	 */
	private final List<String> reports = new CopyOnWriteArrayList<>();

	@Test
	void connectsToThePaperGatewayFillsAnOrderAndReadsBackPositionsAndSummary() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		String url = ClientConnectionService.PLAY_URL;
		ClientConnectionService.resetUrl(server.getAddress());
		Env env = new Env();
		// the getter is set before any service is made, so their get() calls find this env.
		ServiceEnv.getter = () -> env;
		env.setRenderingService(new ReportsService());
		env.putService(new MockEqClientAuthService());
		env.setConnectionService(new ClientConnectionService());
		// the tickers of this server, whatever an earlier test left
		TickerService tickers = env.restartService(TickerService.class);
		IBService ib = IBService.get();
		ClientPositionService positions = ClientPositionService.get();
		try {
			// none kept from an earlier run (they are kept in a file)
			positions.clearPositions();
			ib.connect();
			// the live port (7496) has no gateway, so the paper port is tried; the positions the connect
			// fetches (a task that starts 100 ms late) come in now, not after they are cleared below
			await(() -> ib.isConnected() && ib.getPosLabel() != null && ib.getTask("update!") != null
					&& ib.getTask("update!").isDone());
			assertEquals("Interactive Brokers-DU100000 positions", ib.getPosLabel());

			TickerService.Ticker alder = TickerService.get().getTickerBySymbol("ALDS");
			RequestOrder order = new RequestOrder(alder);
			order.setShares(10);
			// 10 shares at a limit of 25 cost 250: the summary below expects 250 in equities and
			// 999,750 in cash, which add up to 1,000,000.
			order.limit = 25;
			List<String> told = new CopyOnWriteArrayList<>();
			ib.submitEnterOrder(order, new Callback<RequestOrder>() {
				@Override
				public void call(RequestOrder o) {
					told.add(o.getMessage());
				}
			});
			await(order::isDone);
			assertEquals(List.of("Alder Software Inc. order submitted"), told);
			assertEquals(25, order.getPrice());
			assertEquals(10, positions.getPosition(alder).getShares());

			// cleared, the positions come back from the brokerage on the next connect
			positions.clearPositions();
			assertEquals(0, positions.size());
			ib.connect();
			// once reconnected, the single position comes back from the brokerage.
			await(() -> positions.size() == 1);
			EyePosition held = positions.getPosition(alder);
			assertEquals(10, held.getShares());
			assertEquals(25, held.avgCost);
			// a position is tagged with the label of the account it was read from.
			assertEquals(ib.getPosLabel(), held.getBrokerage());

			ib.showAccountDetails();
			await(() -> !reports.isEmpty());
			String summary = reports.get(0);
			assertTrue(summary.contains("<td>cash</td> <td><td align=right>" + NumberUtil.formatCash(999_750))
					&& summary.contains("<td>equities</td> <td><td align=right>" + NumberUtil.formatCash(250)), summary);
		} finally {
			env.removeService(ib);
			env.removeService(tickers);
			env.close();
			ServiceEnv.getter = null;
			ClientConnectionService.resetUrl(url);
			server.stop();
		}
	}

	/** keeps the messages shown to the user; named like a service, as the env finds services by name */
	class ReportsService extends SwingRenderingService {
		@Override
		public void report(CharSequence message) {
			reports.add(message.toString());
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// up to 100 checks 50 ms apart, about 5 s; the final check decides the result.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
