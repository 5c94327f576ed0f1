package standin.server;

import static org.junit.jupiter.api.Assertions.*;

import eye.client.connection.ClientConnectionService;
import eye.client.service.ClientStandAloneEnv;
import eye.client.service.stock.EqClientAuthService;
import eye.service.AuthService;
import eye.service.ConnectionService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.util.LoginEx;
import eye.util.UserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The stand-in server as the client's own connection classes call it. */
class StandInServerTest {
	private static final String DEMO = "demo@example.com";
	/** a screen of the PickFilter page: its filter root term as StrategyDatum writes it */
	private static final String SCREEN = "label: 'Tests: tech or energy above 100'\n"
			+ "description: Technology or energy stocks priced above 100\n"
			+ "strategy:\n"
			+ "  root:\n"
			+ "    name: root\n"
			+ "    args:\n"
			+ "    - filter-stocks\n"
			+ "    - - and\n"
			+ "      - - or\n"
			+ "        - [equals, Sector, Technology]\n"
			+ "        - [equals, Sector, Energy]\n"
			+ "      - ['>', Close, %s]\n";
	static StandInServer server;
	ClientStandAloneEnv env;

	@BeforeAll
	static void startServer() throws Exception {
		server = serve(new StandInServer(0));
		server.activate(DEMO);
	}

	static StandInServer serve(StandInServer s) {
		s.start();
		ClientConnectionService.resetUrl(s.getAddress());
		return s;
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@AfterEach
	void close() {
		AuthService.get().clear();
		env.close();
	}

	/** logs in as the program does: the account service fetches the account and checks it */
	private EqClientAuthService login(String name, String password) {
		env = new ClientStandAloneEnv();
		EqClientAuthService auth = new EqClientAuthService();
		auth.setUserName(name);
		auth.setPassword(password);
		env.putService(auth);
		return env.<EqClientAuthService> requireService(EqClientAuthService.class).ready();
	}

	/** the connection of a user whose credentials are set, as HoldingPage.configureAccount sets them */
	private ClientConnectionService connect(String name, String password) {
		env = new ClientStandAloneEnv();
		AuthService auth = env.putService(new AuthService() {
			@Override
			protected void init() {
			}
		});
		auth.setUserName(name);
		auth.setPassword(password);
		return ClientConnectionService.get();
	}

	/** the page's record: its filter root term, and the date of its map as the page's date box holds it */
	private static EyeRecord screen(String close) {
		EyeRecord page = ConnectionService.loadYaml(String.format(SCREEN, close));
		page.set("filter-date", DateUtil.toDate("2023-06-30"));
		return page;
	}

	private static Map<String, String> args(Object... pairs) {
		return ClientConnectionService.createParams(pairs);
	}

	private static List<String[]> rows(String resource) {
		List<String[]> rows = new ArrayList<>();
		for (String line : FileUtil.loadResource(Market.class, resource).split("\n")) {
			rows.add(line.split("\t", -1));
		}
		return rows;
	}

	@Test
	void wrongPasswordIsRefused() {
		assertThrows(LoginEx.class, () -> login("student@example.com", "wrong"));
		assertNull(AuthService.get().getUserName());
	}

	@Test
	void unpaidAccountIsRefusedUntilActivated() {
		String name = "professor@example.com", password = "professor-pass";
		LoginEx e = assertThrows(LoginEx.class, () -> login(name, password));
		assertTrue(e.getMessage().contains("You need a new subscription"), e.getMessage());
		env.close();
		assertThrows(LoginEx.class,
				() -> connect(name, password).get("AccountControl/getHome", new HashMap<String, String>()));
		env.close();

		server.activate(name);
		connect(name, password).get("AccountControl/saveAcceptedTerms", new HashMap<String, String>());
		env.close();
		assertEquals(name, login(name, password).myAccount.recordName);
	}

	@Test
	void screenKeepsTheTickersOfItsRule() {
		EyeTable tickers = connect(DEMO, "demo-pass").put("PickFilterControl/update", screen("100.0"), args())
				.require("tickers");
		Set<Object> kept = new TreeSet<>();
		for (int r = 0; r < tickers.getRowCount(); r++) {
			kept.add(tickers.getValueAt(r, 0));
		}

		Set<Object> expected = new TreeSet<>();
		List<String[]> prices = rows("prices.tsv");
		String[] june = prices.stream().filter(row -> row[0].equals("2023-06-30")).findFirst().get();
		List<String[]> metadata = rows("tickers.tsv");
		int sector = List.of(metadata.get(0)).indexOf("Sector");
		for (String[] t : metadata.subList(1, metadata.size())) {
			double close = Double.parseDouble(june[List.of(prices.get(0)).indexOf(t[0])]);
			if ((t[sector].equals("Technology") || t[sector].equals("Energy")) && close > 100) {
				expected.add(t[0]);
			}
		}
		assertFalse(expected.isEmpty());
		assertEquals(expected, kept);

		UserException e = assertThrows(UserException.class, () -> ClientConnectionService.get()
				.put("PickFilterControl/update", screen("[rank-top, MarketCap, 5.0]"), args()));
		assertTrue(e.expected);
		assertTrue(e.getMessage().contains("does not compute the operator 'rank-top'"), e.getMessage());
	}

	@Test
	void saveIsListedOnHomeAndLoadsBack() {
		ClientConnectionService c = connect(DEMO, "demo-pass");
		EyeRecord page = screen("100.0");
		Long id = c.put("PickFilterControl/save", page, args()).getLong("id");

		EyeTable home = c.get("AccountControl/getHome", new HashMap<String, String>()).require("home");
		int row = home.getRowCount() - 1;
		while (row >= 0 && !id.equals(home.getLongAt(row, "id"))) {
			row--;
		}
		assertTrue(row >= 0, "saved record not listed");
		// the home tree puts a record under the root row its owner names, listed before it
		String root = home.getValueAt(row, "owner");
		assertTrue(IntStream.range(0, row).anyMatch(r -> root.equals(home.getValueAt(r, "label"))), root);
		assertEquals(page.getLabel(), home.getValueAt(row, "label"));
		assertEquals("pickFilter", home.getValueAt(row, "type"));

		EyeRecord loaded = c.get("PickFilterControl/load", args("id", id));
		assertEquals(page.getLabel(), loaded.getLabel());
		assertEquals(DEMO, loaded.get("recordAccount"));
		assertEquals(page.get("strategy").toString(), loaded.get("strategy").toString());
	}

	@Test
	void backtestHoldsThePassingStocksEachMonth() throws Exception {
		String a = "s-ALDS-4A", b = "s-BIRS-1F", c = "s-COBM-3F";
		StandInServer own = serve(new StandInServer(0, new Market("date\t" + a + "\t" + b + "\t" + c + "\n"
				+ "2023-04-30\t120\t40\t10\n"
				+ "2023-05-31\t132\t110\t11\n"
				+ "2023-06-30\t99\t99\t22\n")));
		try {
			own.activate(DEMO);
			EyeRecord page = screen("100.0");
			page.set("backtestBegin", DateUtil.toDate("2023-04-30"));
			page.set("backtestEnd", page.<Object> remove("filter-date"));
			EyeTable graph = connect(DEMO, "demo-pass").put("PickFilterControl/backtest", page, args())
					.require("backtestGraph");
			assertEquals(3, graph.getRowCount());
			// April: only a passes; May: a and b
			assertEquals(132.0 / 120, graph.getDoubleAt(0, 1), 1e-9);
			assertEquals((99.0 / 132 + 99.0 / 110) / 2, graph.getDoubleAt(1, 1), 1e-9);
			assertEquals((132.0 / 120 + 110.0 / 40 + 11.0 / 10) / 3, graph.getDoubleAt(0, 2), 1e-9);
			assertEquals((99.0 / 132 + 99.0 / 110 + 22.0 / 11) / 3, graph.getDoubleAt(1, 2), 1e-9);
		} finally {
			own.stop();
			ClientConnectionService.resetUrl(server.getAddress());
		}
	}
}
