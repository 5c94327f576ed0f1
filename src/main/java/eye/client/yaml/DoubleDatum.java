package eye.client.yaml;

import eye.transfer.EyeData;
import eye.vodel.common.DoubleVodel;

/**
 * Binding between a double widget and a numeric record entry.
 */
public class DoubleDatum extends WidgetDatum<DoubleVodel, java.lang.Number> {

	@Override
	protected void load(DoubleVodel target, Number data) {
		// The cast throws ClassCastException for any Number that is not a Double, such as an
		// Integer.
		Double value = (Double) data;
		target.setValue(value, false);
	}

	@Override
	protected void save(DoubleVodel source, EyeData target) {
		target.set(source.getName(), source.getValue());
	}

}
