/*
 * Meant to rebuild a list of choice entries when a watched strategy signals that its choices or
 * its data changed. populate ignores its content, and updateChoices empties the children and then
 * reads the strategy's root terms.
 */
package eye.page.stock;

import eye.vodel.DataVodel;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.term.StrategyVodel;

/**
 * List of choice vars. Intended to be a widget.
 */
public class ChoiceSummaryVodel extends DataVodel {

	@Override
	public void populate(String content) {
	}

	public void updateChoices(StrategyVodel strategy) {
		this.getChildren().removeAll(false);
		strategy.getRootTerms();
	}

	public void watch(final StrategyVodel strategy) {
		strategy.addVodelRefreshHandler(new VodelRefreshEvent.VodelRefreshHandler() {

			@Override
			public void onRefresh(VodelRefreshEvent event) {
				// Both refresh kinds lead to the same rebuild; events with any other property name
				// are ignored.
				if (event.propName == "choicesChanged") {
					updateChoices(strategy);
				} else if (event.propName == VodelRefreshEvent.DATA) {
					updateChoices(strategy);
				}
			}
		});

	}

}
