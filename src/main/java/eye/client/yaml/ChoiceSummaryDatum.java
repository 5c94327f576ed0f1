package eye.client.yaml;

import eye.page.stock.ChoiceSummaryVodel;
import eye.transfer.EyeData;

/**
 * Binding for choice summaries; it exists so lookup finds a datum, but nothing moves between
 * widget and record.
 */
public class ChoiceSummaryDatum extends WidgetDatum<ChoiceSummaryVodel, EyeData>{
	
	// loading and saving are not supported for this widget
	@Override
	protected void load(ChoiceSummaryVodel target, EyeData data) {
	}

	@Override
	protected void save(ChoiceSummaryVodel source, EyeData target) {
	}

}
