package eye.client.service.wizard;

public class UISmokeTestService extends SmokeTestBase {

	@Override
	protected String getSourceUrl() {
		return "https://docs.google.com/document/d/1CINcVJs4Cllt10A4ZoDiibRY-Bor-Qi0o22uZUyoIsE/edit";
	}
	
}
