/*
 * Converts list data for a HasListVodel: load maps each received element through the vodel's
 * populateValue, and save turns each non-null element into a plain value before storing the list
 * under the vodel's name.
 */
package eye.client.yaml;

import eye.transfer.EyeData;
import eye.util.HasId;
import eye.vodel.HasListVodel;

import java.util.ArrayList;
import java.util.List;

public class HasListDatum<V> extends WidgetDatum<HasListVodel<V>, List> {

	@Override
	protected void load(@SuppressWarnings("rawtypes") HasListVodel target, List data) {
		List post = new ArrayList();
		for ( Object obj : data) {
			Object val = target.populateValue(obj);
			post.add(val);
		}
		target.setValue(post, false);
	}

	@Override
	protected void save(@SuppressWarnings("rawtypes") HasListVodel source, EyeData target) {
		List list = (List) source.getValue();
		List persist = new ArrayList();
		for (Object obj : list) {
			if (obj == null) {
				continue;
			}
			// Elements whose class is in a package starting with "java", such as String or Long,
			// are kept as they are; any other element becomes its id string if it has an id, else
			// its toString.
			if (!obj.getClass().getPackage().getName().startsWith("java")) {
				if (obj instanceof HasId<?>) {
					obj = ((HasId<?>)obj).getId().toString();
				} else {
					obj = obj.toString();
				}
			}
			persist.add(obj);
		}
		target.set(source.getName(), persist);
	}

}
