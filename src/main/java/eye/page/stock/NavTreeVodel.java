/*
 * Nav tree whose populate clears its state, gives NavService a new empty refs map and templates,
 * fills from the home table, and reloads when the page is rendered.
 */
package eye.page.stock;

import eye.transfer.EyeTable;
import eye.vodel.page.Env;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class NavTreeVodel extends HasAccountTreeVodel {

	public NavTreeVodel() {
		assert (Env.get("home") == null);
		searchHint = "Find screen to load";
	}
	
	@Override
	public void kill(boolean invokedByWidget) {
		super.kill(invokedByWidget);
	}

	@Override
	public void populate(EyeTable table) {
		
		reset();
		// Nodes from the previous populate are no longer found by lookups after this.
		NavService.get().refs = new LinkedHashMap<>();
		templates = new HashMap<>();
		super.populate(table);
		if (Env.getPage() != null && Env.getPage().isRendered()) 
			fireReload();
	}
}
