/*
 * Gathers the properties named in the filter option and passes each to createScreener, working
 * from a pick filter template. In a batch run the template is found by name in the navigation
 * tree, loaded from the server through PickFilterControl/load, and reduced to its strategy record
 * in templateData. debug instead takes the template from the open page and its strategy from the
 * editor's update record.
 */
package eye.client.batch;

import eye.page.stock.EditorDataService;
import eye.page.stock.EyeRef;
import eye.page.stock.HasAccountPage;
import eye.page.stock.NavService;
import eye.prop.Prop;
import eye.prop.PropLookupService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeType;
import eye.transfer.HttpConnectionService;
import eye.util.collection.MapUtil;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.util.ArrayList;
import java.util.List;

import org.kohsuke.args4j.Option;

public class PropCollector extends Collector {



	public static boolean DEBUG;
	
	@Option(name="-template", usage="specify name of template")
	public String templateName;

	public EyeRef template;

	/**
	 * Property names are separated by single spaces, and each name is looked up by
	 * PropLookupService.
	 */
	@Option(name="-filter", usage="filter for which properties to to match, default 'MarketCap, PE, Beta'")
	public String filter="MarketCap PE Beta";
	
	public EyeRecord templateData;

	private List<Prop> props = new ArrayList<Prop>();
	

	public void debug() {
		template = new EyeRef((HasAccountPage)Env.getPage());
		
		DEBUG=true;
		templateData = (EyeRecord) EditorDataService.get().createUpdateRecord().require("strategy");
		run();
	}

	@Override
	public void gatherCandidates(ClientJob job) {
	  template = NavService.get().getLoadNode(templateName, EyeType.pickFilter).createRef();
		templateData = (EyeRecord) HttpConnectionService.get().get("PickFilterControl/load", MapUtil.create("id", template.recordId));
		templateData = (EyeRecord) templateData.require("strategy");
		List<EyeRef> result = run();
	  assert result!=null;
	}

	/**
	 * gathers the props and
	 * creates a screener for each.
	 * @return
	 */
	protected List<EyeRef> run() {
		gatherProps();

		for (Prop p: props) {
			EyeRecord r = createScreener(p);
			assert r!=null;
		}

		return null;
	
	}

	protected EyeRecord createScreener(Prop p) {
		return null;
	}

	protected void gatherProps() {
		// Replaces the list rather than appending, so each run starts with only the current
		// filter's properties.
		props=new ArrayList<Prop>();
		String[] s = filter.split(" ");
		for (String prop: s) {
			props.add(PropLookupService.get().getProp(prop));
		}
		Log.info("Gathered "+props.size()+" Properties to run");
	}

}
