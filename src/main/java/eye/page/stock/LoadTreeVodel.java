/*
 * Builds and holds a tree of loadable records (macros and other EyeTypes) for a palette, and
 * tracks the one selected node as its value. populate reads a table row by row: rows whose owner
 * is not yet a root become roots, and other rows become LoadNode leaves through createNode, which
 * splits colon-separated labels into shared group nodes. It then applies template descriptions,
 * marks internal branches and sorts every level. Nodes select themselves through run, which calls
 * setValue on the owning tree, and setValue fires a ValueChangeEvent only when the selection
 * changes. Lookup by id walks the tree depth-first.
 */
package eye.page.stock;

import eye.EyeConstants;
import eye.service.AuthService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.util.charactoristic.HasValue;
import eye.util.event.HandlerRegistration;
import eye.util.logging.Log;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.term.TermVodel;

import java.util.Comparator;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * refers to load tree (pallette), holds a selected macro
 * 
 */
public class LoadTreeVodel extends ControlTreeVodel implements HasValue<LoadTreeVodel.LoadNode>, ValueChangeEvent.HasValueChangeHandlers {

	public static class LoadNode extends ControlNode implements Runnable {
		/**
		 * Cached result of createRef, rebuilt only while null or empty, so later changes to id,
		 * type or path are not reflected once it is filled.
		 */
		private EyeRef ref;

		public String path;  // full label, including any group prefixes
		public Long id;
		public boolean mine;
		public boolean hasVars;   // macro with variables?
		public String metaData;    // appended to the pretty description

		
		/**
		 * Uses the label as the path, for nodes that sit directly under a root.
		 */
		public LoadNode(String label, String description, Long id) {
			this(label, label, description, id);
		}

		public LoadNode(String path, String label, String description, Long id) {
			super(Style.action, label, description);
			this.id = id;
			this.path = path;
		}

		public LoadNode(String path, String label, String description, Long id, EyeType type) {
			this(path, label, description, id);
			setType(type);
		}
		
		/** 
		 * NOTE: ref is not always persisted, if so then id will be null 
		 */
		public EyeRef createRef() {
			// Builds the ref once. Its name is the id as text, so a new node with a null id gets
			// the name null, and recordName carries the full path rather than the leaf label.
			if (ref == null || ref.isEmpty()) {		
				ref = new EyeRef(null, id, getName(), getDescription());
				ref.setName(id + "");
				ref.recordType = getType();
				ref.hasVars = hasVars;  
				ref.recordName = path;
				assert ref.getName() != null;	
			}
			return ref;
		}

		/**
		 * like createRef, but also sets the record label from the node's full path
		 */
		public EyeRef createRefWithLabel() {
			// Only when no ref is cached does this also set recordLabel to the colon-joined path
			// from toString, with My Stock Screeners replaced by the user's label, e.g. My Stock
			// Screeners:Growth becomes that label plus Screeners:Growth.
			if (ref == null || ref.isEmpty()) {
				ref = createRef();
				ref.recordLabel = toString();
				ref.recordLabel = ref.recordLabel.replace("My Stock Screeners", AuthService.get().getUserLabel() + " Screeners");
			}
			return ref;
		}

		@Override
		public String getPrettyDescription() {
			String label;
			// Descriptions of macros with variables go through TermVodel.getLabel first; metaData,
			// when set, is appended after either form.
			if (hasVars) {
				label = TermVodel.getLabel(getDescription());
			} else {
				label = getDescription();
			}
			if (metaData != null) {
				label += metaData;
			}
			return label;
		}
		

		public boolean isMine() {
			return mine;
		}
		public boolean isNew() {
			return id == null;
		}

		@Override
		public void run() {
			// Only nodes attached to a LoadTreeVodel can select themselves, and they pass
			// fire=true to the change event.
			if (getOwner() instanceof LoadTreeVodel) {
				((LoadTreeVodel) getOwner()).setValue(this, true);				
			}
		}
		
		@Override
		public String toString() {
			// Prefixes the name with each named ancestor, joined by colons, and stops at the first
			// ancestor without a name; leaf Momentum under group Growth under root Screens gives
			// Screens:Growth:Momentum when the root's parent is unnamed.
			String s = getName();
			ControlNode p = (ControlNode) getParent();
			while (p != null && p.getName() != null) {
				s = p.getName() + ":" + s;
				p = (ControlNode) p.getParent();
			}
			return s;
		}

		public String toVarName() {
			// After StringUtil.substring, spaces become underscores, the text is lower-cased and
			// every remaining non-word character becomes an underscore, so Big Move! ends as
			// big_move_.
			return StringUtil.substring(getName(), ":", getType().shortLabel()).replace(" ", "_").toLowerCase().replaceAll("\\W", "_");
		}

		public void update(RefVodel vodel) {
			// Pushes this node's cached or newly built ref into the given RefVodel with fire set
			// to true.
			EyeRef ref = createRef();
			vodel.setValue(ref, true);
		}
	}

	private LoadNode value;    // refers to selected macro
	/**
	 * Set once populate sees a root row whose label starts with My; populate never clears it.
	 */
	public boolean hasOwnContent;
	/**
	 * Maps template leaf names to their nodes. populate takes the map from NavService's nav tree
	 * when it is unset, so trees share one map, and the first template per name wins.
	 */
	protected HashMap<String, LoadNode> templates;
	
	public LoadTreeVodel() {
		searchHint = "Search";
	}

	public LoadTreeVodel(String name) {
		this();
		setName(name);
	}

	public void addToGlobal(LoadNode node) {
		// Requires a root registered under EyeConstants.GLOBAL; inserting at index 0 puts the
		// latest node first.
		ControlNode global = roots.get(EyeConstants.GLOBAL);
		assert global != null : roots.keySet() + " should include global";
		global.insert(node, 0);
	}

	public void addToGlobal(String label, String descr) {
		// The node has a null id, so it counts as new and select by id never matches it.
		LoadNode t = new LoadNode(label, descr, null);
		addToGlobal(t);
	}

	/** adds the record as a node under the first root */
	public LoadNode addValue(EyeRecord record) {
		long id = record.getId();
		String name = record.getLabel();
		String desc = record.getDescription();
		LoadNode node = new LoadNode(name, desc, id);
		// The parent is whichever root the roots map yields first; an empty map makes next() throw
		// NoSuchElementException.
		ControlNode p = (ControlNode) roots.values().iterator().next();
		p.add(node);
		return node;
	}
	
	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeEvent.ValueChangeHandler handler) {
		return addHandler(handler, ValueChangeEvent.ValueChangeHandler.class);
	}

	/**
	 * WIP
	 */
	public LoadNode createNode(Long id, String name, String descr, String owner, ControlNode root, EyeType type) {
		assert type != null;
		
		if (name == null) {
			Log.warning(descr + " of type " + type + " has no label");
			name = "unknown";
		}
		
		ControlNode r = root;
		LoadNode n;
		// A label such as Growth : Value: Momentum splits on colons with optional spaces into the
		// groups Growth and Value and the leaf Momentum.
		if (name.contains(":")) {
			String parts[] = name.split(" *: *");
			r = root;
			// Group keys join the root name and each group with #, e.g. Screens#Growth then
			// Screens#Growth#Value, so equal group names under different parents stay distinct and
			// rows sharing a prefix reuse one group node.
			StringBuilder path = new StringBuilder(root.getName());
			StringBuilder primary = new StringBuilder();
			// Collects owner, groups and leaf as search text, e.g. My Growth Value Momentum.
			primary.append(owner);
			for (int i = 0; i < (parts.length - 1); i++) {
				String node = parts[i].trim();
				path.append("#" + node);
				primary.append(" ").append(node);
				String key = path.toString();
				ControlNode cat = roots.get(key);
				// Groups are registered in roots as well, so populate's later passes treat them
				// like roots.
				if (cat == null) {
					cat = new ControlNode(Style.actionRoot, node);
					cat.setType(type);
					roots.put(key, cat);
					cat.setDescription(
							"<HTML><body style='width:100%'>Arbitrary user group. To add a description: <ul><li>right click on the group</li><li>select <code>'add description to group'. </code> </li></ul> <br><br><br> One Warning, if you rename a group you will have to add the description again.");
					cat.setPrimarySearch(type.label() + " " + key);
					r.addCategory(cat);
				}
				r = cat;
			}
			String leaf = parts[parts.length - 1].trim();
			primary.append(" ").append(leaf);
			n = new LoadNode(name, leaf, descr, id);
			n.setPrimarySearch(primary.toString());
			n.setSecondarySearch(descr);
			n.setDescription(descr);
			n.setType(type);
			r.add(n);
			// Requires templates to be set, as populate does first. Macros whose first group
			// starts with Template are recorded by leaf name, only the first per name is kept, and
			// that one is made searchable as template.
			if (type == EyeType.macro) {
				if (parts[0].startsWith("Template")) {
					if (!templates.containsKey(leaf)) {
						templates.put(leaf, n);
						n.setSecondarySearch("template");
						n.setPrimarySearch("template");
					}
				}
			}
		} else {
			n = new LoadNode(name, descr, id);
			// Ungrouped nodes are searched by type label, owner and name.
			n.setPrimarySearch(type.label() + " " + owner + "  " + name);
			n.setSecondarySearch(descr);
			n.setType(type);
			r.add(n);
		}
		
		// Owners starting with My mark the node as the user's.
		n.mine = owner.startsWith("My") ;
		if (type == EyeType.macro) {
			// A macro counts as having variables when its description mentions plot_.
			if (n.getDescription() != null && n.getDescription().contains("plot_")) {
				n.hasVars = true;
			}
		}
		
		return n;
	}

	/*
	 * creates a category root and registers it under its label
	 */
	public final ControlNode createRoot(String label, String description, EyeType type) {
		// Registering under the plain label is what lets getParent find this root from a later
		// row's owner.
		ControlNode root = addActionRoot(label, Style.actionRoot, description);
		root.setType(type);
		root.style = Style.actionRoot;
		roots.put(label, root);
		return root;
	}

	public void fireReload() {
		refresh(VodelRefreshEvent.DATA);
	}

	@Override
	public LoadNode getValue() {
		return value;
	}
	
	public void populate(EyeTable table) {
		if (templates == null) {
			templates = NavService.get().navTree.templates;
		}
		
		int labelCol = table.findColumn("label");
		int descriptionCol = table.findColumn("description");
		int idCol = table.findColumn("id");
		int ownerCol = table.findColumn("owner");
		int typeCol = table.findColumn("type");
		
		// Rows must come parent-first: a row whose owner is not yet a root becomes a root itself,
		// using its own label, description and type.
		for (Object[] row : table.allRows()) {
			String name = (String) row[labelCol];
			String descr = (String)row[descriptionCol];
			String owner = (String) row[ownerCol];
			Long id = (Long) row[idCol];
			EyeType type = EyeType.valueOf((String) row[typeCol]);
			ControlNode r = getParent(owner);
			if (r == null) {
				if (!hasOwnContent) {
					hasOwnContent = name.startsWith("My ");
				}
				createRoot(name, descr, type);
			} else {
				LoadNode n = createNode(id, name, descr, owner, r, type);
				// Each leaf is also registered in NavService's refs under its id.
				NavService.get().refs.put(id, n);
			}
		}
		
		// take root descriptions from matching templates and mark internal roots and their leaves
		for (ControlNode r: roots.values()) {
			String name = r.getName().trim();
			ControlNode template = templates.get(name);
			if (template != null) {
				// The template's description is reused with TYPE replaced by this root's type
				// label.
				r.setDescription(template.getDescription().replaceAll("TYPE", r.getType().label()));
				// A SYSTEM_USE marker in that text becomes a warning and makes the root internal.
				if (r.getDescription().contains("SYSTEM_USE")) {
					r.setDescription(r.getDescription().replace("SYSTEM_USE", "<br>Used Internally, Please do not modify/add to this category " +
							"unless you know exactly what you are doing!</br>"));
					r.internal = true;
				}
			}
			if (name.startsWith("Experimental") || name.startsWith("Depricated")) {
				r.internal = true;
			}
			// Internal status spreads from a root to the nodes getLeaves returns, so they sort
			// after ordinary ones.
			if (r.internal) {
				for (Object n : r.getLeaves()) {
					((ControlNode) n).internal = true;
				}
			}
		} 
		
		// internal nodes last, folders before leaves
		root.forEach(new Consumer<ControlNode>() {
			@Override
			public void accept(ControlNode r) {				
				r.forEachDepthFirst(new Consumer<ControlNode>() {
					@Override
					public void accept(ControlNode element) {
						element.sort(new Comparator<ControlNode>() {
							@Override
							public int compare(ControlNode a, ControlNode b) {
								// Boolean.compare orders false before true, so ordinary nodes
								// precede internal ones and, among those, folders precede leaves;
								// an internal leaf sorts after an ordinary folder, and other pairs
								// compare equal.
								if (a.internal != b.internal) {
									return Boolean.compare(a.internal, b.internal);
								} else if (a.isLeaf() != b.isLeaf()) {
									return Boolean.compare(a.isLeaf(), b.isLeaf());
								} else {
									return 0;
								}
							}
						});
					}							
				});
			}
		});
	}
	
	public void remove(Long id) {
		// The id must exist; the tree is refreshed after the node is detached.
		LoadNode item = select(id, root);
		assert item != null : "id<" + id + "> should exist";
		item.removeFromParent();
		refresh("data");
	}

	public void select(Long id) {
		LoadNode s = select(id, root);
		// Passes fire=false; an unknown id sets the value to null.
		setValue(s, false);
	}

	@Override
	public void setReadOnly(boolean v) {
		super.setReadOnly(v);
	}

	@Override
	public void setValue(LoadNode v, boolean fire) {
		// Compared with ObjectUtil.equals, so selecting the current node again raises no event.
		if (!ObjectUtil.equals(value, v)) {
			value = v;
			new ValueChangeEvent(fire).fireOn(this);
		}
	}
	
	protected ControlNode getParent(String owner) {
		return roots.get(owner);
	}

	private LoadNode select(Long id, ControlNode root) {
		// A LoadNode is only matched, never searched inside; any other node has its children
		// searched in order, the first match wins, and null means no match.
		if (root instanceof LoadNode){
			LoadNode n = (LoadNode)root;
			// nodes added without an id (e.g. via addToGlobal) have a null id
			if (n.id != null && n.id.equals(id)) {
				return n;
			} 
		} else {
			for (ControlNode r : root) {
				LoadNode s = select(id, r);
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}
}
