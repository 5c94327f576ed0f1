/*
 * Base for pages that edit a strategy record. conf installs the editor data service and the
 * property, ticker, ops and sorter services, and initializes term info. createVodel then ensures
 * the global control tree, asks the subclass for its strategy and updates navigation. validate
 * type-checks the strategy before the parent's validation runs. A master list handed in receives a
 * reference to this page the first time a non-null record id is set, and is then dropped.
 */
package eye.page.stock;

import eye.client.service.ClientPropService;
import eye.client.service.stock.TickerSorterService;
import eye.client.yaml.HasAccountDataService;
import eye.service.stock.TickerService;
import eye.vodel.DataVodel;
import eye.vodel.common.AutosaveVodel;
import eye.vodel.common.screen.HeaderVodel;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.Ops;
import eye.vodel.term.PageSummaryVodel;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.TermInfo;

import java.util.List;
import java.util.concurrent.Future;

/**
 * This is the page that manages the editing of a strategy.
 * 
 */
public abstract class EditorPage<GSummary extends PageSummaryVodel> extends
		HasAccountPage<GSummary> {

	public StrategyVodel strategy;

	public AutosaveVodel autosave;

	private RefListVodel masterList;

	/**
	 * Clears the record so that the page is saved as a new one, and appends
	 * " Copy" to the label.
	 * 
	 */
	public void copyPage() {
		// Clearing the record makes the next save create a new record. The label then gains a
		// suffix, so "Growth" becomes "Growth Copy".
		clearRecord();

		summary.labelBox.setValue(summary.labelBox.getValue() + " Copy", true);

	}

	/**
	 * Loads the initial data unless the record is new or failed to load.
	 */
	@Override
	public void doFirstUpdate(Future future) {

		// New records and records that failed to load skip the fetch; only existing, loaded
		// records update with the init action.
		if (!isNewRecord() && !errorOnLoad) {
			HasAccountDataService.get().update(future, null, "init", null);
		}
	}

	public ToolTreeVodel ensureControlTree() {
		return Env.ensureGlobal(ToolTreeVodel.class);
	}

	@Override
	public String getBlankLabel() {
		// For example, a record type whose short label is Strategy gives "My Strategy".
		return "My " + getRecordType().shortLabel();
	}

	
	public RefListVodel getMasterList() {
		return masterList;
	}

	
	@Override
	public PageVodel newInstance() {
		EditorPage newPage = (EditorPage) super.newInstance();
		// Carries this page's wizard over to the new instance.
		newPage.wizard = this.wizard;
		return newPage;
	}

	@Override
	public void setMasterList(RefListVodel list) {
		this.masterList = list;
	}

	@Override
	public void setRecordId(Long id) {
		super.setRecordId(id);

		// Runs once: the list gets a ref built from this page's id, label, description and type.
		// The field is then cleared, so later id changes leave the list alone.
		if (id != null && masterList != null) {
			masterList.newRef = new EyeRef(this);
			masterList = null;
		}
	}

	@Override
	public String validate(List<DataVodel> valid) {
		strategy.typeCheck();

		return super.validate(valid);
	}

	@Override
	protected void conf(Env env, PageVodel.Mode mode) {
		super.conf(env, mode);

		env.setDataService(new EditorDataService());

		env.ensureService(new ClientPropService());
		env.ensureService(new TickerService());
		env.ensureService(new Ops());
		env.ensureService(new TickerSorterService());

		TermInfo.init();

	}

	@Override
	protected HeaderVodel createHeader() {
		// The header may be built only once per page.
		assert this.header == null;
		HeaderVodel h = new HeaderVodel();
		h.setLabel(this.getLabel());
		return h;
	}

	protected void createScaffold() {
		NavService.get().maybeUpdate();

	}

	protected abstract void createStrategy();

	@Override
	protected void createVodel() {
		super.createVodel();

		ensureControlTree();

		createStrategy();

		createScaffold();

	}

}
