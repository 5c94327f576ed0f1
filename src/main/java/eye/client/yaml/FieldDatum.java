/*
 * Moves a single value each way: load passes the received value to the vodel's setValue with
 * false, and save writes the vodel's current value into the record under the vodel's name.
 */
package eye.client.yaml;

import eye.transfer.EyeData;
import eye.vodel.FieldVodel;

public class FieldDatum<T , M extends FieldVodel> extends WidgetDatum<M, T> {

	@Override
	protected void load(M target, T data) {
		target.setValue(data, false);
	}
	

	@Override
	protected void save(M source, EyeData target) {
		target.set(source.getName(), source.getValue());	
	}
	
}
