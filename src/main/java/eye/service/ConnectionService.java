package eye.service;

import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeYaml;
import eye.util.StringUtil;

import java.util.Map;

/**
 * The connection to the program's server: calls go to a path relative to the server's address,
 * with parameters, and come back as records in the yyml format.
 */
public abstract class ConnectionService extends EyeService {

	/**
	 * Which server is used.
	 */
	public enum Flavor {
		prod, localhost, testing
	}

	public static String dumpYaml(EyeRecord record) {
		return getYaml().dumpRecord(record);
	}

	public static ConnectionService get() {
		return ServiceEnv.get().ensureConnectionService();
	}

	/**
	 * A new reader and writer for each use, as one must not serve two threads.
	 */
	public static EyeYaml getYaml() {
		// A new instance for every call, so concurrent loads never share one.
		return new EyeYaml();
	}

	/**
	 * The first table of a yyml record.
	 */
	public static EyeTable loadTable(String yyml) {
		EyeRecord record = loadYaml(yyml);
		// The first table in the record's entry order is returned; any later tables are ignored.
		for (Map.Entry<String, Object> entry : record.getEntries()) {
			if (entry.getValue() instanceof EyeTable) {
				EyeTable table = (EyeTable) entry.getValue();
				table.init();
				return table;
			}
		}
		// Only the first 200 characters of the text go into the message.
		throw new IllegalStateException("No table in " + StringUtil.cutOff(yyml, 200));
	}

	public static EyeRecord loadYaml(String yyml) {
		return getYaml().loadRecord(yyml);
	}

	public void cancel() {
	}

	public abstract EyeRecord get(String path, Map<String, String> args);

	/**
	 * The base address that paths are relative to; each kind of connection tells its own.
	 */
	public String getAddress() {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no address");
	}

	public AuthService getAuthService() {
		return AuthService.get();
	}

	public Flavor getFlavor() {
		// Localhost is checked first, so a local address that contains "test" still counts as
		// localhost.
		if (isLocalHost()) {
			return Flavor.localhost;
		}
		String address = getAddress();
		// Any address containing "test" counts as testing, and a null address as prod. Where
		// getAddress throws, as it does by default, this throws too.
		if (address != null && address.contains("test")) {
			return Flavor.testing;
		}
		return Flavor.prod;
	}

	public String getPassword() {
		return getAuthService().getPassword();
	}

	public String getUserName() {
		return getAuthService().getUserName();
	}

	public boolean isLocalHost() {
		String address = getAddress();
		// A plain substring match on the address, not a parse of the host.
		return address != null && (address.contains("localhost") || address.contains("127.0.0.1"));
	}

	public boolean isProd() {
		return getFlavor() == Flavor.prod;
	}

	/**
	 * Opens an administration page in the browser; only the client's own connection can.
	 */
	public void newWindowAdmin(boolean targetIsWorld, String action, Object[] args) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot open administration pages");
	}

	public EyeRecord put(String path, EyeRecord record, Map<String, String> args) {
		// The record is sent as its yyml text.
		return put(path, record.toYaml(), args);
	}

	public abstract EyeRecord put(String path, String body, Map<String, String> args);

	@Override
	protected void init() {
	}
}
