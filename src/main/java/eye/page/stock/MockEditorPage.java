/*
 * Editor page for running a trading-model strategy without a backend or UI. Loading the class sets
 * up logging and server-side sizes once, the constructor turns off async services and selects mock
 * mode, and conf registers mock auth, connection, navigation and rendering services before the
 * standard setup runs. createStrategy builds a bare StrategyVodel holding one RootTermVodel, and
 * getStrategyYaml serializes it through datum.
 */
package eye.page.stock;

import eye.client.service.stock.MockEqClientAuthService;
import eye.client.yaml.StrategyDatum;
import eye.prop.EditorPropService;
import eye.prop.MorningstarPropService;
import eye.service.EyeService;
import eye.service.MockConnectionService;
import eye.swing.Sizes;
import eye.transfer.EyeRecord;
import eye.transfer.EyeType;
import eye.util.logging.LogConfig;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.service.MockRenderingService;
import eye.vodel.service.PageService;
import eye.vodel.term.OpService;
import eye.vodel.term.PageSummaryVodel;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;

public class MockEditorPage extends EditorPage {
	static {
		LogConfig.standardSetup("./test-result/log");
		Sizes.setupForServer();
	}	
	
	public StrategyDatum datum;
	public RootTermVodel mockRoot;
	
	public MockEditorPage() {
		EyeService.USE_ASYNC = false;
		mode = PageVodel.Mode.mock;
		setName("Mock Editor Page");
		PageService.legal = true;
	}

	@Override
	public ToolTreeVodel ensureControlTree() {
		// The tree's initData does nothing, so no palette data is loaded.
		return new ToolTreeVodel() {
			@Override
			public void initData() {}									
		};
	}

	@Override
	public EyeType getRecordType() {
		return EyeType.tradingModel;
	}

	public StrategyVodel getStrategy() {
		return strategy;
	}

	public String getStrategyYaml() {
		EyeRecord record = new EyeRecord();
		// datum must be set before this call; the YAML is the content field it writes into a fresh
		// record.
		datum.save(strategy, record);
			
		String yaml = (String) record.require("content");
		return yaml;
	}

	@Override
	protected void conf(Env env, PageVodel.Mode mode) {
		env.ensureService(new MockEqClientAuthService());
		env.ensureService(MockConnectionService.class);
		env.ensureService(MockNavService.class);
		env.setRenderingService(new MockRenderingService());
		EditorPropService prop = env.requireService(MorningstarPropService.class);
		prop.useLazyInit = false;  // no threads
		env.ensureService(prop);
		super.conf(env, mode);
	}
	
	@Override
	protected void createScaffold() {}

	@Override
	protected void createStrategy() {
		OpService.get(); // the root takes its op from the started Ops, as FilterPage's does
		strategy = new StrategyVodel();
		add(strategy);
		mockRoot = new RootTermVodel();
		strategy.add(mockRoot);
	}
	
	@Override
	protected PageSummaryVodel createSummary() {
		return new PageSummaryVodel("Mock Page");
	}

	@Override
	protected void fixBreadcrumbs() {}
}
