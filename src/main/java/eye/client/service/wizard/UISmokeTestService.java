package eye.client.service.wizard;

public class UISmokeTestService extends SmokeTestBase {

	@Override
	protected String getSourceUrl() {
		// the setting smoketest.ui.url names the document (elsewhere than the code's address)
		return System.getProperty("smoketest.ui.url", "https://docs.google.com/document/d/1CINcVJs4Cllt10A4ZoDiibRY-Bor-Qi0o22uZUyoIsE/edit");
	}
	
}
