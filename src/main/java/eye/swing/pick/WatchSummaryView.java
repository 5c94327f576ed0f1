/*
 * Lays out the watchlist summary. After the base summary, it docks a detail panel east and may add
 * simulator settings. It then fills the root view's Blacklist and Buy tabs, each with a filter
 * list and a ticker list. User edits to either list mark the strategy dirty, then save the page,
 * or refresh it while the record is still new.
 */
package eye.swing.pick;

import eye.page.stock.EditorPage;
import eye.page.stock.RefListVodel;
import eye.page.stock.TickerListVodel;
import eye.page.stock.WatchSummaryVodel;
import eye.page.stock.WatchlistPage;
import eye.swing.ColorService;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.common.RefListView;
import eye.swing.stock.HasAccountView;
import eye.swing.stock.TickerListView;
import eye.swing.widget.DecorativeLabel;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

import org.jdesktop.swingx.VerticalLayout;

public class WatchSummaryView extends FilterSummaryView<WatchSummaryVodel> {
 

	/**
	 * Hook returning an empty panel. A subclass can override it to supply detail for the page.
	 */
	protected MigPanel addDetailView(WatchlistPage page) {
 
		return new MigPanel();
	}

	@Override
	protected void doLayoutSummary() {
		super.doLayoutSummary();
		
		
		 
		WatchlistPage page = ((WatchlistPage) Env.getPage());
		WatchlistView root = ((WatchlistView) S.root);
		MigPanel detailView = addDetailView(page);
		children.add(detailView,new CC().dockEast());
		// Simulator settings appear only when this flag is set, and followWithSim saves whenever
		// it changes.
		if (WatchlistPage.FOLLOW_WITH_SIMULATOR) {
			MigPanel simSettings = new MigPanel(
					"Simulator Settings");
			JComponent r = render(vodel.followWithSim);
			simSettings.add(r);
			HasAccountView.saveOnChange(vodel.followWithSim);
			simSettings.addSep();

			simSettings.add(render(vodel.posSize));
			CC c = new CC().spanX().flowX().width("300:700:900").alignX("center");
			children.add(simSettings, c);
		}

		addSection(root.blacklist, page.blacklist, page.outFilters,
				ColorService.redText);
		addSection(root.buy, page.whitelist, page.inFilters, null);
		
	}

	/**
	 * Puts the filter list and the ticker list side by side. Each is 40% wide, and they share the
	 * "align" size group so both get the same size. A null labelColor keeps the default colours;
	 * the blacklist passes red text.
	 */
	private void addSection(MigPanel buy, TickerListVodel whitelist,
			RefListVodel filters, Color labelColor) {
		 
			EyePanel dwrap = new EyePanel(new VerticalLayout());
			DecorativeLabel buyL = new DecorativeLabel("Stocks");
			dwrap.add(buyL);
			
			RefListView buyView = (RefListView) render(filters);
			if (labelColor!=null) {
				buyView.button.setForeground(labelColor);
				buyView.updateValues();
			}
			EyePanel wwrapTop = new EyePanel(buyView);
			wwrapTop.setLayout(new GridBagLayout());
			wwrapTop.setBorder(new EyeTitledBorder(filters.getLabel()));
			
			
			buy.add(wwrapTop, new CC().width("40%").alignY("top")
					.sizeGroup("align").growY().alignY("center").alignX("center"));
			
			TickerListView wlv = (TickerListView) ensureWidget(whitelist);
			if (labelColor!=null) {
				wlv.button.setForeground(labelColor);
			}
			// saves the page (or refreshes a new one) whenever the user edits either list
			ValueChangeEvent.ValueChangeHandler saveOnChange = new ValueChangeEvent.ValueChangeHandler() {

				@Override
				public void onVodelChange(ValueChangeEvent e) {
					EditorPage p = (EditorPage)Env.getPage();
					// Only user input on a rendered page triggers a save, and the save itself is
					// deferred through a LazyAction.
					if (p.isRendered() && e.userInput) {
						p.strategy.setDirty(true);
						new LazyAction() {
							
							@Override
							public void run() {
								if (e.userInput){
									// A new record has no saved id yet, so the page is updated
									// instead of saved.
									if (Env.getPage().isNewRecord()){
										S.root.updatePage(false);
									} else {
			    						((FilterView) S.root).savePage();
									}

							}}
						};
					}
				}};
			whitelist.addValueChangeHandler(saveOnChange);
			filters.addValueChangeHandler(saveOnChange);

			wlv.setBorder(new EyeTitledBorder(whitelist.getLabel()));

			
			buy.add(wlv, new CC().width("40%").alignY("top")
					.sizeGroup("align").growY().alignY("center").alignX("center"));
			
	}

	 

}
