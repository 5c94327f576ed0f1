package eye.page.stock;

import eye.EyeOptions;
import eye.client.service.stock.EqClientAuthService;
import eye.client.service.stock.MockEqClientAuthService;
import eye.page.SwingPage;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.swing.SwingRenderingService;
import eye.transfer.FetchService;
import eye.util.ExceptionUtil;
import eye.util.LoginEx;
import eye.util.logging.Log;
import eye.vodel.common.StringVodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.common.screen.PageLinkVodel;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.service.RenderingService;
import eye.vodel.term.PageSummaryVodel;

/**
 * top level page with 1+ (child) holdings. Shows Browse when viewing a
 * non-local user.
 * Superclass of Screen, Etf and Custom pages. Holding page has its own structure */
abstract public class HasAccountPage<GSummary extends PageSummaryVodel> extends
SwingPage {

	private StringVodel recordAccount;
	public GSummary summary;
	public EqWizard wizard;
	public SecNoteVodel secNote;

	{ // init
		setLabel("New");
	}

	public HasAccountPage() {
	}

	@Override
    public void doRestore() {
	    super.doRestore();
	    NavService.get().maybeUpdate();
    }

	public void doUpdateChildPage(HasAccountPage childPage) {

	}

	/** weak override - use summary label if nt got elsetwhere */
	@Override
	public String getLabel() {
		// Falls back to the summary's label box only when no label was set and the summary has
		// one.
		return super.getLabel() == null
		       && summary != null
		       && summary.labelBox != null
		       ? summary.labelBox.getValue()
		       : super.getLabel();
	}

	public String getOwnerAccount() {
		return recordAccount.getValue();
	}

	@Override
    public String getTitle() {

		if (browsing) {
			return "<HTML><B>Browse</b> " + super.getTitle() + "</HTML>";
		}
		if (AuthService.get().superAdminMode)
			return "<HTML><B>Super Admin </b> " + super.getTitle() + "</HTML>";
		else
			return super.getTitle();

	}

	/** the general idea is we can answer yes for certain pages to manage the
	 * home page */
	public boolean isHomeFor(PageVodel page) {
		return false;
	}

	@Override
	public void onLoadRecord() {
		// Loading needs the auth service ready with the user's own account, because browsing is
		// computed from it.
		assert EqClientAuthService.get().isReady();
		assert EqClientAuthService.get().myAccount != null : EqClientAuthService
		        .get().hashCode()
		        + " Auth service instance must load my acount";

		/* now we have access to authService - see if we are browsing someone
		 * elses page */
		EqClientAuthService authService = EqClientAuthService.get();
		assert recordAccount.getValue() != null;
		assert authService.myAccount != null;
		// Browsing means the record belongs to another account; super admin mode never counts as
		// browsing.
		browsing = (!recordAccount.getValue().equals(
		                authService.myAccount.recordName))
		           && !authService.superAdminMode;
		// The browsing flag must be set before the parent load runs.
		super.onLoadRecord();
	}

	@Override
    public final HasAccountPage reload(boolean all) {

		// The reloaded page is a new object, so the wizard is carried over by hand.
		HasAccountPage page = (HasAccountPage) super.reload(all);
		page.wizard = wizard;
		return page;
	}

	public void setRecordAccount(String value) {
		recordAccount.setValue(value, false);
	}

    public boolean shouldSave() {
		return true;
    };

	@Override
	protected void conf(Env env, Mode mode) {
		super.conf(env, mode);

		// Without a UI a mock auth service is installed so pages can run headless.
		if (!mode.useUi) {
			env
			        .putService(new MockEqClientAuthService());
		} else {
			env.ensureService(EqClientAuthService.class);
		}
		env.ensureService(FetchService.class);
		env.ensureService(NavService.class);
	};

	/**
	 * Must run before any record load because reload handling depends on this vodel's identity.
	 */
	protected void configureAccount() {
		// how record reloads are handled depends on this object identity
		recordAccount = add(new TextBoxVodel("recordAccount"));
	}

	abstract protected GSummary createSummary();

	@Override
	protected void createVodel() {
		summary = createSummary();
		// Pages without a summary return null here, for example HoldingPage.
		if (summary != null) { // connections have their own
			add(summary);
		}
		configureAccount();
		secNote = add(new SecNoteVodel());
		// Crumbs are fixed last, after the account field and note exist.
		fixBreadcrumbs();
	}

	@Override
	protected void doRun() {
		try {
			// doRun expects a live page that has not been rendered yet.
			assert !isRendered();
			assert isLive();
			super.doRun();
		} catch (LoginEx e) {
			Env.get().logOut(true);
			LoginPage page = new LoginPage();
			page.loginException = e;
			page.run();
		} catch (Throwable e2) {
			// Under tests every other error is rethrown instead of being handled.
			if (ServiceEnv.TESTING)
				throw ExceptionUtil.wrap(e2);
			Log.severe(e2);
			// only try to fix on local development
			// those who try to hack enough will figure out how to force a bug
			// in production
			if (!EyeOptions.LOG_OUT_ON_ERROR
			        && Env.getConnectionService().isLocalHost()) {
				SwingRenderingService.get().emergencyReport(e2);
				EyeOptions.LOG_OUT_ON_ERROR = true;
				// mark this as a crash for users - never leave normally
				NavService.get().goHome();
				EyeOptions.LOG_OUT_ON_ERROR = false;
			} else {
				RenderingService.get().emergencyReport(
				        "Sorry, we ran into an "
				        + "odd situation, so please login again");
				// login page might make sense for a case where users were
				// changed
				Env.get().logOut(true);
				(new LoginPage()).run();
			}
		}
	}

	/** need first crumb with label to get to home page TODO: this can probably
	 * be gone since links restore to whole root now */
	protected void fixBreadcrumbs() {
		// Non-holding pages get a first crumb pointing at a holding page, labelled with the user's
		// account, once it is known (a page started on its own has none yet).
		if (crumbs.getChildCount() == 0 && !(this instanceof HoldingPage)) {
			HoldingPage page = new HoldingPage();
			if (EqClientAuthService.get() != null
			    && EqClientAuthService.get().myAccount != null
			    && EqClientAuthService.get().myAccount.recordLabel != null) {
				page
				        .setLabel(EqClientAuthService.get().myAccount.recordLabel);
				crumbs.add(new PageLinkVodel(page));
			}
		}
	}

	@Override
	protected void onNewRecord() {
		if (summary != null) {
			// set default label to page content
			summary.labelBox.setValue(getLabel(), false);
		}
		// new records default assigned to userName
		recordAccount.setValue(AuthService.get().getUserName(), false);
	}

};
