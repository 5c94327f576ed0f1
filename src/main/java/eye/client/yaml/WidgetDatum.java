/*
 * Abstract base that loads a data-holding widget from a field of type F; save always throws unless
 * a subclass overrides it.
 */
package eye.client.yaml;

import eye.transfer.EyeData;
import eye.util.TypedObject;
import eye.vodel.DataVodel;

public abstract class WidgetDatum<W extends DataVodel, F> extends TypedObject {

	protected String getTypeSuffix() {
		return "Datum";
	}

	protected abstract void load(W widget, F field);

	protected void save(W w, EyeData de) {
		throw new UnsupportedOperationException(w + "cannot yet be saved");
	}

}
