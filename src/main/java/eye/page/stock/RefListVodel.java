package eye.page.stock;

import eye.transfer.EyeType;
import eye.vodel.HasListVodel;

import java.util.ArrayList;
import java.util.List;

/** List of record refs matching a type.
 * May or may not have filter
 */
public class RefListVodel extends HasListVodel<EyeRef> {

	public EyeType refType;
	public String refLabel;

	public String emptyText;
	public String helpText = "";

	public String search;
	public EyeRef newRef;
	/**
	 * generic filter string
	 */
	public String filter;
	public int numColumns = 3;

	public RefListVodel(String name, EyeType type) {
		this.setName(name);
		this.refType = type;

		ArrayList<EyeRef> l = new ArrayList<EyeRef>();
		// Starts with an empty list so getValue is never null after construction.
		setValue(l, false);
	}

	/**
	 * Get a ticker id for this ref which is guaranteed not to be a ticker
	 * 
	 * Convention is to prefix with B1,B2,BN
	 */

	public String getFakeTickerFor(EyeRef ref) {
		// The index comes from indexOf, so equal refs share the first match. The first ref maps to
		// "B1" and the third to "B3". An unregistered ref returns an error string instead of
		// throwing.
		List<EyeRef> l = getValue();
		int i = l.indexOf(ref);
		if (i == -1)
			return "ERROR:" + ref.recordLabel + " not registered";
		else
			return "B" + (i + 1);
	}

	@Override
	public void populate(String s) {
		throw new IllegalStateException("Not supported");
	}

	protected void onValueChange() {

	}

}
