package eye.client.yaml;

import eye.transfer.EyeData;
import eye.vodel.common.DoubleVodel;

/**
 * Binding between a double widget and a numeric record entry.
 */
public class DoubleDatum extends WidgetDatum<DoubleVodel, java.lang.Number> {

	@Override
	protected void load(DoubleVodel target, Number data) {
		// Any Number, such as an Integer, is converted to a Double; null stays null.
		Double value = data == null ? null : Double.valueOf(data.doubleValue());
		target.setValue(value, false);
	}

	@Override
	protected void save(DoubleVodel source, EyeData target) {
		target.set(source.getName(), source.getValue());
	}

}
