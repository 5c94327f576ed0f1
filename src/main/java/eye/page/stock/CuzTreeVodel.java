/*
 * Keeps a tree of property nodes and variable nodes under a single root, with two maps from each
 * Prop and each term to its node, so membership tests and removals are map lookups rather than
 * tree walks. Adding puts the node under the root and records it in the map. Removing takes it out
 * of the map first and then detaches it from the tree model. Membership tests, addVar and both
 * removals assert event-thread access when the widget is a JTree.
 */
package eye.page.stock;

import eye.page.folio.PortfolioPage;
import eye.prop.Prop;
import eye.swing.SwingRenderingService;
import eye.vodel.page.Env;
import eye.vodel.term.TermVodel;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * An intelligent tree that is used in conjunction with the CuzVodel.
 * 
 * 
 */
public class CuzTreeVodel extends ToolTreeVodel {

	/**
	 * Both maps are transient, so they are not written out when the vodel is serialized.
	 */
	private transient HashMap<Prop, PropNode> props;

	private transient HashMap<TermVodel, VarNode> vars;

	public CuzTreeVodel(String label, String desc) {
		this.props = new HashMap<Prop, ToolTreeVodel.PropNode>();
		this.vars = new HashMap<TermVodel, ToolTreeVodel.VarNode>();
		setName(label);
		setLabel(label);
		root.setDescription(desc);
	}

	@Override
	public void addOps() {

	}

	@Override
	public void addProps() {
	}

	/**
	 * Returns true if the var is new
	 */
	public boolean addVar(TermVodel term) {
		// A never-rendered term is refused and reported as not new, before any thread check.
		if (term.isNeverRendered()) {
			return false;
		}
		checkTree();

		// A term that is already mapped is not added twice, so repeated calls return false.
		if (vars.get(term) != null) {
			return false;
		}

		VarNode node = new VarNode(term);
		root.add(node);
		vars.put(term, node);
		
		return true;
	}

	/**
	 * Returns true in every case; the real check is the assertion, which runs only when assertions
	 * are enabled and the widget is a JTree.
	 */
	public boolean checkTree() {
		if (this.getWidget() instanceof JTree) {
			assert (SwingUtilities.isEventDispatchThread());
		}
		return true;
	}

	/**
	 * Empties both maps and the root's children without calling checkTree.
	 */
	public void clear() {

		this.props.clear();
		this.vars.clear();

		root.removeAllChildren();
	}

	public boolean contains(Prop p) {
		checkTree();
		return this.props.get(p) != null;
	}

	public boolean contains(TermVodel term) {
		checkTree();
		return this.vars.get(term) != null;
	}

	@Override
	public void initData() {
		addProps();
		addOps();
	}

	public boolean removeVar(TermVodel term) {

		checkTree();
		// The map entry goes first, so a second call for the same term returns false. The node is
		// then detached through SwingRenderingService on the event thread.
		final VarNode node = vars.remove(term);
		if (node == null) {
			return false;
		}

		if (node.getParent() != null) {
			if (node.getParent() != null) {
				SwingRenderingService.runOnEventThread(new Runnable() {

					@Override
					public void run() {
						source.removeNodeFromParent(node);
					}
				}, true);
			}
		}
		return true;
	}

	@Override
	public void toPrettyString(String indent, StringBuilder sb) {
		sb.append("vars:");
		for (Iterator<TermVodel> iter = vars.keySet().iterator(); iter
				.hasNext();) {
			TermVodel var = iter.next();
			sb.append(indent + " " + var);
		}
		sb.append("props:");
		for (Iterator<Prop> iter = props.keySet().iterator(); iter.hasNext();) {
			Prop prop = iter.next();
			sb.append(indent + " " + prop);
		}

	}

	/**
	 * adds a prop in the tree
	 * 
	 * @param prop
	 */
	void addToTree(Prop prop) {
		// On a portfolio page the user is told drag and drop is unavailable and nothing is added.
		// Otherwise the new node is named by the prop's label.
		if (Env.getPage() instanceof PortfolioPage) {
			Env.report("Sorry, cannot (yet) drag and drop properties for your portfolio");
			return;
		}

		PropNode pn = new PropNode(prop);
		pn.setName(prop.getLabel());
		root.add(pn);
		props.put(prop, pn);
	}

	PropNode getNode(Prop prop) {
		return props.get(prop);
	}

	/**
	 * removes a prop from the tree
	 * 
	 * @param prop
	 * @return whether the prop was in the tree
	 */
	boolean removeFromTree(Prop prop) {
		checkTree();
		
		// Unlike removeVar, this detaches the node directly on the calling thread.
		PropNode pn = props.remove(prop);
		if (pn != null) {
			source.removeNodeFromParent(pn);
			return true;
		}
		return false;
	}
}
