/*
 * Walks the leaves of the home navigation tree after applying the filter to its search, and queues
 * a reference for each matching pick filter load node that the job does not report as cached. Each
 * reference gets an account: the job's own for nodes marked as mine, otherwise the label of the
 * top-level node above it. A HashSet keeps a reference from being queued twice.
 */
package eye.client.batch;

import eye.page.stock.EyeRef;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.page.stock.NavTreeVodel;
import eye.transfer.EyeType;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.common.screen.controltree.ControlNode;

import java.util.HashSet;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.kohsuke.args4j.Option;

/** collects the screeners matching the filter and hands them back.
 * 
 *
 */
public class ScreenerCollector extends Collector {
	
	
	@Option(name="-filter", usage="filter for which screeners to match, default 'sector'")
	public String filter = "sector:";


	@Override
	public void gatherCandidates(ClientJob job) {
		// ALL clears the filter so that every leaf passes; STANDARD expands to a fixed set of
		// category names joined by "|".
		if ("ALL".equals(filter)) {
			filter = null;
		} else if ("STANDARD".equals(filter)) {
			filter = "Featured|Segment|Red Flag|Green Flag|Market Overview";
		}
		NavTreeVodel tree = NavService.get().ensureHome();
		tree.updateSearch(filter, false, false);
		Iterator treeit= tree.root.leafIterator();
		HashSet<EyeRef> refs = new HashSet<EyeRef>();
		while (treeit.hasNext()) {
			ControlNode node = (ControlNode) treeit.next();
			// With no filter text every leaf passes; otherwise only nodes the search marked as
			// included pass.
			if (!StringUtil.hasContent(filter) || node.isIncluded()) {
				if (node.getType()==EyeType.pickFilter) {
					if (node instanceof LoadTreeVodel.LoadNode) {
						LoadTreeVodel.LoadNode loadNode = (LoadTreeVodel.LoadNode) node;
						EyeRef ref = loadNode.createRefWithLabel();
						
						if (job.isCached(ref)) {
						  Log.config("Skipping "+ref+" as it's cached", "capture");
						  continue;
						}
						try {
							if (loadNode.isMine()) {
								ref.recordAccount = job.account;
							} else {
								// the account is the label of the top-level node below the root
								ControlNode next = (ControlNode) loadNode.getParent();
								while (!((DefaultMutableTreeNode)next.getParent()).isRoot()) {
									next = (ControlNode) next.getParent();				
								}
								ref.recordAccount = next.getLabel();
								
								
							}
						} catch (Throwable e) {
							// A failure while finding the account is only logged, and the
							// reference is still queued.
							Log.warning(e);
						}

						// Duplicates are judged by EyeRef equality after the account has been set.
						if (!refs.contains(ref)) {
							refs.add(ref);
							add(ref);
						}
					} // if LoadNode
				}
				
			}
		}


	}

	
}
