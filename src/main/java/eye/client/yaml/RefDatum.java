/*
 * Loads a numeric record id into a RefVodel as an EyeRef, and saves the ref's record id back, or
 * null when the widget holds no ref.
 */
package eye.client.yaml;

import eye.page.stock.EyeRef;
import eye.page.stock.NavService;
import eye.page.stock.RefVodel;
import eye.transfer.EyeData;

public class RefDatum extends WidgetDatum<RefVodel, Number> {

	@Override
	protected void load(final RefVodel w, final Number field) {
		if (field != null) {
			final Long value = field.longValue();
			// While NavService has no refs, the load is queued with addPending and later rerun
			// with the same id.
			if (NavService.get().refs != null)
				try {
					w.setValue(NavService.get().ensureRef(value), false);
				} catch (IllegalStateException iae) {
					// When ensureRef throws IllegalStateException, a placeholder ref labelled
					// unknown keeps the id and the widget's record type, so save still writes that
					// id.
					final EyeRef ref = new EyeRef(null, value, "unknown", "unknown");
					ref.recordType = w.recordType;
					w.setValue(ref, false);
				}
			else {
				NavService.get().addPending(new Runnable() {

					@Override
					public void run() {
						load(w, value);
					}
				});
			}
		} else {
			w.clear(false);
		}
	}

	@Override
	protected void save(RefVodel w, EyeData record) {
		if (w.getValue() == null)
			record.set(w.getName(), null);
		else
			record.set(w.getName(), w.getValue().getRecordId());

	}

}
