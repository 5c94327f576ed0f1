/*
 * Account settings page: configuration installs an AccountDataService, the summary is a vodel
 * labelled with the signed-in user's label, and data loads through the environment's data service.
 * It never reports a new record and is never the home page for another page.
 */
package eye.page.stock;

import eye.service.AuthService;
import eye.transfer.EyeType;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

public class AccountPage extends HasAccountPage<AccountSummaryVodel> {

	public AccountPage() {
		setName("Account");
		setType("Account");
		dataPath = "Account";
		setInitialDocks("Account");
	}

	@Override
	public void doRestore() {
		// A restore also asks the data service to update only when updateOnReload is set.
		super.doRestore();
		if (updateOnReload) {
			Env.getDataService().update();
		}
	}

	@Override
	public EyeType getRecordType() {
		return EyeType.account;
	}

	@Override
	public String getTitle() {
		return "Account settings";
	}

	@Override
	public boolean isHomeFor(PageVodel page) {
		return false;
	}

	@Override
	public boolean isNewRecord() {
		return false;
	}

	@Override
	protected void conf(Env env, PageVodel.Mode mode) {
		super.conf(env, mode);
		// Installed after super.conf so it replaces any data service set there;
		// AccountDataService.get depends on it.
		env.setDataService(new AccountDataService());
	}

	@Override
	protected AccountSummaryVodel createSummary() {
		// The page label is set first, so the summary is created with the user's label.
		setLabel(AuthService.get().getUserLabel());
		return new AccountSummaryVodel(getLabel());
	}

	@Override
	protected void loadData() {
		Env.getDataService().load(null);
	}

}
