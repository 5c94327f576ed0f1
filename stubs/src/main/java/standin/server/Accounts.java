// Stands in for the accounts of the program's server, which is not in this repository: the users of
// users.tsv beside this class (name, password, label, role), kept in memory with their terms answer,
// notes and brokerage registrations. Every account answers an unpaid subscription status.
package standin.server;

import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.EncryptUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class Accounts {
	/** a status the client refuses with "You need a new subscription" */
	static final int UNPAID = 2;
	static final int ACTIVE = 0;
	static final String SUBSCRIPTION = "You need a new subscription to use this account.";

	static class Account {
		final String name;
		final long id;
		String password, label, role, email, brokerage, brokerageAccount;
		int status = UNPAID;
		boolean acceptedTerms;
		final Map<String, String> notes = new HashMap<>();

		Account(String name, long id) {
			this.name = name;
			this.id = id;
		}

		boolean isAdmin() {
			return name.equals("test") || name.equals(Records.GLOBAL) || name.equals("support@company.example");
		}
	}

	private final Map<String, Account> byName = new LinkedHashMap<>();
	private final StandInServer server;

	Accounts(StandInServer server) {
		this.server = server;
		EyeTable users = Market.load("users.tsv", null);
		for (int r = 0; r < users.getRowCount(); r++) {
			add((String) users.getValueAt(r, 0), (String) users.getValueAt(r, 1), (String) users.getValueAt(r, 2),
					(String) users.getValueAt(r, 3));
		}
	}

	Account add(String name, String password, String label, String role) {
		if (byName.containsKey(name)) {
			throw new StandInServer.Refusal(411, "There already is an account named " + name);
		}
		Account a = new Account(name, server.nextId());
		a.password = password;
		a.label = label != null ? label : name;
		a.role = role != null ? role : "member";
		a.email = name;
		byName.put(name, a);
		return a;
	}

	Account get(String name) {
		return byName.get(name);
	}

	Iterable<Account> all() {
		return byName.values();
	}

	void remove(String name) {
		byName.remove(name);
	}

	/** the account of the request's userName and password (EncryptUtil's form), or 410 */
	Account login(String name, String password) {
		Account a = name == null ? null : byName.get(name);
		String plain;
		try {
			plain = password == null ? null : EncryptUtil.decrype(password);
		} catch (IllegalArgumentException e) {
			plain = null;
		}
		if (a == null || !a.password.equals(plain)) {
			throw new StandInServer.Refusal(410, "Unknown user name or wrong password");
		}
		return a;
	}

	static void requireActive(Account a) {
		if (a.status != ACTIVE) {
			throw new StandInServer.Refusal(410, SUBSCRIPTION);
		}
	}

	/** what AccountControl/loadUserPrefs answers and EqClientAuthService.updateFromFetch reads */
	EyeRecord prefs(Account a) {
		EyeRecord r = new EyeRecord(a.name);
		r.setId(a.id);
		r.setLabel(a.label);
		r.set("status", a.status);
		r.set("acceptedTerms", a.acceptedTerms);
		r.set("isStudent", a.role.equals("student") || server.records.isMember(a.name));
		r.set("isProfessor", a.role.equals("professor"));
		r.set("isMoneyManager", false);
		r.set("brokerage", a.brokerage);
		r.set("brokerageAccount", a.brokerageAccount);
		r.set("email", a.email);
		Long synopsis = server.records.findShared(EyeType.macro, "Tear Sheet: Synopsis");
		if (synopsis != null) {
			r.set("tearSheet", synopsis);
		}
		return r;
	}

	/** TradeKingControl/findUserByBrokerageAccount: the account registered with the brokerage account */
	EyeRecord findByBrokerage(String brokerageAccount) {
		for (Account a : byName.values()) {
			if (brokerageAccount != null && brokerageAccount.equals(a.brokerageAccount)) {
				EyeRecord r = prefs(a);
				r.set("found-record", true);
				r.set("password", EncryptUtil.encrypt(a.password));
				// EqClientAuthService.updateFromFetch logs in with it before the account is configured
				r.set("encryptedPassword", EncryptUtil.encrypt(a.password));
				return r;
			}
		}
		EyeRecord r = new EyeRecord();
		r.set("found-record", false);
		return r;
	}

	/** TradeKingControl/registerUserByBrokerageAccount: a new account, named by its email */
	EyeRecord registerBrokerage(String brokerageAccount, String email, String label) {
		if (brokerageAccount == null || email == null) {
			throw new StandInServer.Refusal(411, "Registering needs a brokerage account and an email");
		}
		Account a = add(email, UUID.randomUUID().toString(), label, "member");
		a.brokerageAccount = brokerageAccount;
		a.brokerage = "Ally Invest";
		return findByBrokerage(brokerageAccount);
	}
}
