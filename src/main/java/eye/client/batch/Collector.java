package eye.client.batch;

import eye.page.stock.EyeRef;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Gathers the references that a batch job extracts, in the order they are to be processed. The
 * job takes them out one at a time with remove(0).
 */
public abstract class Collector {
	private final ArrayList<EyeRef> refs = new ArrayList<EyeRef>();

	public void add(EyeRef ref) {
		refs.add(ref);
	}

	/**
	 * Fills the collector with the references the job should extract.
	 */
	public abstract void gatherCandidates(ClientJob job);

	/**
	 * Remaining references shift down by one; an index past the end throws.
	 */
	public EyeRef remove(int index) {
		return refs.remove(index);
	}

	public int size() {
		return refs.size();
	}

	/**
	 * One reference a line.
	 */
	@Override
	public String toString() {
		// An empty collector gives an empty string.
		return StringUtils.join(refs, "\n");
	}
}
