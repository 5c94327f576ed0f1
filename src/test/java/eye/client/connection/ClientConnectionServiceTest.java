/*
 * Serves an HttpServer on a loopback port chosen at bind. Its handler records the raw path and
 * query in asked and answers with the status and reply each test sets. PLAY_URL points at it for
 * each test and is restored afterwards. ServiceEnv.getter returns the test's Env, which holds a
 * MockEqClientAuthService and the connection. The three shared fields are volatile because the
 * handler runs on the server's threads.
 */
package eye.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eye.EyeConstants;
import eye.client.service.stock.MockEqClientAuthService;
import eye.service.ServiceEnv;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.util.EncryptUtil;
import eye.util.LoginEx;
import eye.util.UserException;
import eye.vodel.page.Env;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The client's requests to a server made here on a loopback port, as the logged-in mock user.
 */
class ClientConnectionServiceTest {

	private HttpServer server;
	private volatile String asked;
	private volatile int status;
	private volatile String reply;
	private MockEqClientAuthService auth;
	private String oldUrl;
	private Env env;
	private ClientConnectionService connection;

	@BeforeEach
	void startServerAndLogIn() throws Exception {
		// Port 0 makes the system pick a free port; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			asked = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// PLAY_URL is static, so the old value is kept to be put back after each test.
		oldUrl = ClientConnectionService.PLAY_URL;
		ClientConnectionService.PLAY_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		env = new Env();
		// Lookups through ServiceEnv during the test resolve to this Env.
		ServiceEnv.getter = () -> env;
		auth = env.putService(new MockEqClientAuthService());
		connection = new ClientConnectionService();
		env.setConnectionService(connection);
	}

	@AfterEach
	void stop() {
		// the connection is a global service: it goes, so later pages make their own
		env.removeService(connection);
		env.close();
		ServiceEnv.getter = null;
		ClientConnectionService.PLAY_URL = oldUrl;
		server.stop(0);
	}

	@Test
	void aRequestCarriesTheUserAndItsArgumentsAndTheYymlReplyBecomesARecord() {
		status = 200;
		// Plain keys first, then a Table described by name, columns and types, whose tab-separated
		// rows follow the marker line.
		reply = "userMessage: Saved\nrank: 3\ntickers:\n  dataType: Table\n  name: tickers\n"
				+ "  columnNames: [Ticker, Close$]\n  columnTypes: [String, Float]\n"
				+ "##########tickers##########\nTicker\tClose$\nAAPL\t190.5\nMSFT\t410\n";

		EyeRecord record = ClientConnectionService.get().get("PickFilterControl/load", "id", 7L);

		String path = asked.substring(0, asked.indexOf('?'));
		Map<String, String> query = new HashMap<>();
		// Each pair splits at its first '=', so a value holding '=' stays whole.
		for (String pair : asked.substring(asked.indexOf('?') + 1).split("&")) {
			query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		assertEquals("/PickFilterControl/load", path);
		// The password goes out encrypted with EncryptUtil, and the Long 7 becomes "7".
		assertEquals(Map.of("userName", auth.getUserName(), "password", EncryptUtil.encrypt(auth.getPassword()), "id", "7"),
				query);
		assertEquals("Saved", record.get("userMessage"));
		// rank is read as an Integer, and 410 in the Float column as 410.0.
		assertEquals(Integer.valueOf(3), record.get("rank"));
		EyeTable tickers = (EyeTable) record.get("tickers");
		tickers.init();
		assertEquals(2, tickers.getRowCount());
		assertEquals("MSFT", tickers.getValueAt(1, 0));
		assertEquals(410.0, tickers.getValueAt(1, "Close$"));
	}

	@Test
	void errorStatusesBecomeMessagesForTheUser() {
		reply = "That screen was deleted";

		// 411 is an expected user error and 418 an unexpected one, both carrying the server's
		// text; 417 is replaced by the program's own message.
		status = 411;
		UserException expected = assertThrows(UserException.class, () -> ClientConnectionService.get().get("PickFilterControl/load"));
		assertEquals(reply, expected.getMessage());
		assertTrue(expected.expected);
		status = 418;
		UserException unexpected = assertThrows(UserException.class, () -> ClientConnectionService.get().get("PickFilterControl/load"));
		assertEquals(reply, unexpected.getMessage());
		assertFalse(unexpected.expected);
		status = 417;
		assertTrue(assertThrows(UserException.class, () -> ClientConnectionService.get().get("PickFilterControl/load"))
				.getMessage().contains("server took a nap"));
		// None of these statuses clears the mock user's credentials, unlike 410 below.
		assertEquals(EyeConstants.GLOBAL, auth.getUserName());
	}

	@Test
	void aLoginErrorForgetsTheSavedCredentials() {
		// 410 raises LoginEx and clears the name and password, both in the service and as system
		// keys.
		status = 410;
		reply = "Wrong password";

		assertThrows(LoginEx.class, () -> ClientConnectionService.get().get("HoldingControl/load"));

		assertNull(auth.getUserName());
		assertNull(auth.getPassword());
		assertNull(auth.getSystemKey("userName"));
		assertNull(auth.getSystemKey("password"));
	}
}
