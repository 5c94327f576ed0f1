/*
 * Builds a searchable tree of properties, operators and formula terms that users drag into an
 * editor. The constructor calls initData, which adds property nodes at once, grouped under one
 * root per category name, and queues the operator and formula loading through NavService's pending
 * tasks. OpNode and PropNode take their display name, label, description and search text from the
 * wrapped Operator or Prop. Their icon style comes from getPropStyle. updateFormulas removes the
 * top-level macro nodes, queues the formula copy again and then fires a data refresh.
 */
package eye.page.stock;

import com.google.common.base.Predicate;

import eye.prop.OpType;
import eye.prop.Prop;
import eye.prop.PropLookupService;
import eye.swing.LazyAction;
import eye.transfer.EyeType;
import eye.util.NamedMap;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.term.OpService;
import eye.vodel.term.Operator;
import eye.vodel.term.TermVodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * a tree showing the available functions/properties
 */
public class ToolTreeVodel extends ControlTreeVodel {

	/**
	 * Picks one of four styles from two tests: whether the item is an Operator and whether it is
	 * institutional. For example, an institutional Operator gets institutionalOp and a plain Prop
	 * gets property.
	 */
	private static Style getPropStyle(Prop op) {
		if (op instanceof Operator) {
			if (op.isInstitutional)
				return Style.institutionalOp;
			else
				return Style.op;
		} else {
			if (op.isInstitutional)
				return Style.institutionalProperty;
			else
				return Style.property;
		}
	}

	public ToolTreeVodel() {
		super();
		setToolTip("<h2>Drag items into your editor.</h2>"
				+ "<b>Properties </b>" + "<br/>"
				+ "Properties pertain to a security."
				+ " Many are items that you would find on or balance sheet or ticker summary. "
				+ "For example <pre>  Close, EPS_1Q, or Sales_1Q. </pre>"
				+ "<b>Operators</b>" + "<br/>"
				+ "Operators allow you to create powerful expressions from your properties. "
				+ "For example <pre>  Close > Open\n  classify as Dairy Products </pre>");

		searchHint = "Search for operators/properties";
		initData();
	}

	/** add Operator sections */
	public void addOps() {

		// The operator nodes are built inside a runnable handed to addPending, so they are added
		// when NavService runs its pending work, not inside this call.
		NavService.get().addPending(new Runnable() {
			@Override
			public void run() {

				new LazyAction(1000) {
					@Override
					public void run() {
						NavService.get().associateOpsWithExamples();
					}

				};

				for (Operator op : OpService.get().getUserList()) {
					// Skips hidden operators and any whose wildcardCousin is a different operator,
					// so an operator is listed only when it has no cousin or is its own cousin.
					if (op.isHidden()
							|| (op.wildcardCousin != null && op.wildcardCousin != op))
						continue;
					addOp(op, root);
				}
			}
		});
	}

	/** Add property sections */
	public void addProps() {
		// Maps a category name to its root node, so each category gets exactly one root, created
		// the first time one of its props is seen.
		HashMap<String, ControlNode> names = new HashMap<>();
		NamedMap<Prop> props = PropLookupService.get().getProps(
				OpType.wildcardOp);

		assert props.getSize() > 0;

		List<Prop> visibleProps = new ArrayList<>();
		for (Prop prop : props)
			if (!prop.isHidden())
				visibleProps.add(prop);

		for (final Prop prop : props) {
			if (prop.isHidden())
				continue;

			Prop.PropCat cat = prop.category;
			PropNode node = new PropNode(prop);
			if (cat != null) {
				ControlNode root = names.get(cat.getName());
				if (root == null) {
					// The overridden addToSearchText appends keywords from the prop that caused
					// this root to be created, which is the first visible prop of that category.
					root = new ControlNode(Style.propertyRoot, cat.getLabel(),
							cat.getLabel(), cat.getDescription()) {
						@Override
						protected void addToSearchText(StringBuilder sb) {
							if (prop.keywords != null)
								sb.append(" ").append(prop.keywords);
						}
					};
					root.setType(EyeType.Prop);
					names.put(cat.getName(), root);
					addNode(root);
				}
				root.add(node);
			} else {
				// Props without a category go straight under the tree root instead of a category
				// node.
				addNode(node);
			}

		}

	}

	/**
	 * Props are added synchronously, while addOps and addFormulas only queue their work.
	 */
	public void initData() {
		addProps();
		addOps();
		addFormulas();
	}

	/** import formula terms based on current page */
	public void updateFormulas() {
		// Only direct children of root are checked, and only those typed as macro are removed.
		for (int i = 0; i < root.getChildCount(); i++) {
			ControlNode node = (ControlNode) root.getChildAt(i);
			if (EyeType.macro.equals(node.getType())) {
				root.remove(i);
				// Stepping back after a removal keeps the scan correct. For example, removing
				// child 2 of 5 shifts the old child 3 into slot 2, and that child is checked next.
				i--;
			}
		}
		addFormulas();
		refresh(VodelRefreshEvent.DATA);
	}

	protected void addOp(final Operator op, ControlNode root) {
		root.add(new OpNode(op));
	}

	private void addFormulas() {
		NavService.get().addPending(new Runnable() {
			@Override
			public void run() {
				NavTreeVodel folder = NavService.get().ensureHome();

				// Copies macro entries from the home folder into this tree. The predicate rejects
				// only non-leaf nodes whose description contains "Used Internally", and every leaf
				// passes.
				folder.copy(ToolTreeVodel.this, EyeType.macro,
						new Predicate<ControlNode>() {

							@Override
							public boolean apply(ControlNode n) {
								if (!n.isLeaf()
										&& n.getDescription().contains(
												"Used Internally"))
									return false;
								return true;
							}

						});
			}
		});

	}

	public class OpNode extends ToolNode {
		public Operator op;

		public OpNode(Operator op) {
			super(ToolTreeVodel.getPropStyle(op));
			this.op = op;
			// Names containing a hyphen are shown raw, with underscores and hyphens turned into
			// spaces, so "moving-avg" becomes "moving avg". A one-character name is left as it is.
			// Any other name uses the operator's label.
			if (op.getName().contains("-")) {
				setName(op.getName());
				if (getName().length() > 1)
					setName(getName().replaceAll("[_-]", " "));
			} else {
				setName(op.getLabel());
			}
			String desc = op.getDescription();
			// With no description, the signature becomes the description. Otherwise the signature
			// is shown in bold as the label.
			if (desc == null) {
				desc = op.getSignature();
			} else {
				setLabel("<b>" + op.getSignature() + "</b>");
			}
			// A synonym is put on its own line in front of whatever description was chosen above.
			if (op.syn != null)
				desc = "synonym for: " + op.syn + "<br/>" + desc;
			setDescription(desc);
			createSearchText();
		}

		public EyeType getType() {
			return EyeType.Op;
		}


		/**
		 * Adds the synonym, then a comma and the keywords, so either name finds the operator.
		 */
		protected void addToSearchText(StringBuilder sb) {
			if (op.syn != null)
				sb.append(op.syn);
			if (op.keywords != null)
				sb.append("," + op.keywords);
		}
	}

	public class PropNode extends ToolNode {
		public Prop prop;

		public PropNode(Prop op) {
			super(ToolTreeVodel.getPropStyle(op));
			this.prop = op;
			setLabel(op.getName());
			setDescription(op.getDescription());
			// Uses the short tree name unless the prop has both a time label and a category, in
			// which case the time label is shown.
			if (getParent() == root || prop.getTimeLabel() == null
					|| prop.category == null) {
				assert prop.getTreeName() != null : prop
						+ " has no short label";
				setName(prop.getTreeName());
			} else {
				setName(prop.getTimeLabel());
			}
			createSearchText();
		}

		/**
		 * The primary search text is the name, label and keywords, separated by spaces. The
		 * description is the secondary search text.
		 */
		@Override
		public void createSearchText() {
			StringBuilder sb = new StringBuilder();
			sb.append(prop.getName());
			if (prop.getLabel() != null)
				sb.append(" ").append(prop.getLabel());
			if (prop.keywords != null)
				sb.append(" ").append(prop.keywords);
			setPrimarySearch(sb.toString());
			setSecondarySearch(prop.getDescription());
		}

		public EyeType getType() {
			return EyeType.Prop;
		}

		/**
		 * The result depends on the style that getPropStyle assigned in the constructor.
		 */
		public boolean isInsitutional() {
			return style == Style.institutionalOp
					|| style == Style.institutionalProperty;
		}
	}

	public abstract class ToolNode extends ControlNode {

		public ToolNode(Style propertyroot) {
			super(propertyroot);
		}

		@Override
		public boolean isFirstLevel() {
			return false;
		}
	}

	// for user created terms
	public class VarNode extends ToolNode {
		public TermVodel vodel;

		/**
		 * The description is set to null because getDescription is overridden to render the term's
		 * pretty string. The name is likewise read from the TermVodel on every call.
		 */
		VarNode(TermVodel term) {
			super(Style.var);
			assert term.getName() != null;
			vodel = term;
			setLabel(term.getName());
			setDescription(null);
			setPrimarySearch(term.getName());
		}

		@Override
		public String getDescription() {
			return vodel.toPrettyString();
		}

		@Override
		public String getName() {
			return vodel.getName();
		}

		public EyeType getType() {
			return EyeType.macro;
		}
	}


}
