/*
 * Offers a combo box of row filters for a watch list, each shown by its label. By default four
 * filters are offered. POSITIONS is added only when addPositions is called or when getSource finds
 * that PositionService has positions, and either path installs a model with all five values.
 * setValue also sets instruction text that describes the return column for the chosen filter.
 */
package eye.page.stock;

import eye.service.stock.PositionService;
import eye.vodel.common.ComboBoxVodel;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class WatchFilterVodel extends ComboBoxVodel<WatchFilterVodel.Filter> {

	public enum Filter {
		SHOW_ALL("All"), POSITIONS("Brokerage Positions"), HOLDINGS("Held Securities"), SHOW_BUY(
				"Suggested Buys"), SHOW_SELL("Suggested Sells");
		String label;

		Filter(String label) {
			this.label = label;
		}

		/** the ones that go in the combo box */
		public static Filter[] getDefaultValues() {
			// POSITIONS is left out here.
			return new Filter[] { SHOW_ALL, HOLDINGS, SHOW_BUY, SHOW_SELL };
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public WatchFilterVodel() {
		Filter[] values = Filter.getDefaultValues();
		setSource(new DefaultComboBoxModel(values));
		// Index 0 selects SHOW_ALL.
		setValue(0);
	}

	public void addPositions() {
		setSource(new DefaultComboBoxModel(Filter.values()));
		refresh(VodelRefreshEvent.DATA);
	}

	@Override
	public ComboBoxModel<Filter> getSource() {
		// While positions exist, each call replaces the model with one holding every filter.
		if (PositionService.get().hasPositions())
			setSource(new DefaultComboBoxModel(Filter.values()));
		return super.getSource();
	}

	@Override
	public void setValue(Filter value, boolean update) {
		// An Env entry named "score" overrides the per-filter text. Otherwise only SHOW_BUY gets a
		// different instruction.
		if (Env.get("score") != null)
			setInstructions("custom return score");
		else
			switch (value) {
			case SHOW_BUY:
				setInstructions("change over month");
				break;
			default:
				setInstructions("change over month or since bought");
				break;
			}
		super.setValue(value, update);
	}

}
