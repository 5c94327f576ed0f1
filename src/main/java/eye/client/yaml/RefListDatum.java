/*
 * Loads a list of numeric record ids into a RefListVodel as EyeRefs, waiting until NavService is
 * ready, and saves the refs back as a list of their record ids.
 */
package eye.client.yaml;

import eye.page.stock.EyeRef;
import eye.page.stock.NavService;
import eye.page.stock.RefListVodel;
import eye.transfer.EyeData;
import eye.util.logging.Log;
import eye.vodel.service.RenderingService;

import java.util.ArrayList;
import java.util.List;

public class RefListDatum <V extends RefListVodel> extends WidgetDatum<V, List> {
	protected void doLoad(V w, List field) {
		ArrayList<EyeRef> refs = new ArrayList();
		for (Object object : field) {
			// Any entry that fails to resolve is logged, reported to the user when rendering is
			// ready, and left out, so the widget can hold fewer refs than the list had ids.
			try {
				refs.add(NavService.get().ensureRef(((Number) object).longValue()));
			} catch (Throwable t) {
				Log.severe(object + " ref doesn't seem to exist", t);
				if (RenderingService.get().isReady())
					RenderingService.get().emergencyReport("One of the formulas or screeners you refer to id=" + object + " does not seem to exist, so we are removing it. ");
			}
		}
		w.setValue(refs, false);
	}

	@Override
	protected final void load(final V w, final List field) {
		// Until NavService is ready, the load is queued and rerun later with the same list, and
		// doLoad runs only once it is ready.
		if (!NavService.get().isReady())
			NavService.get().addPending(new Runnable() {

				@Override
				public void run() {
					load(w, field);
				}
			});
		else
			doLoad(w, field);

	}

	@Override
	protected void save(RefListVodel w, EyeData record) {
		List refIds = new ArrayList();
		for (EyeRef ref : (ArrayList<EyeRef>) (ArrayList) w.getValue()) {
			refIds.add(ref.getRecordId());
		}
		record.set(w.getName(), refIds);
	}

}
