package eye.vodel.term;

import eye.page.stock.DataEditorPage;
import eye.prop.OpType;
import eye.service.stock.SpecialVarService;
import eye.swing.term.widget.TermView;
import eye.util.DataEntryException;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.util.event.HandlerRegistration;
import eye.vodel.Vodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;
import eye.vodel.service.naming.TermNamer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * A node of a formula: an operator applied to child terms. Terms are local (anonymous parts of an
 * expression) until they are named, which makes them variables that other terms may refer to.
 */
public class TermVodel extends Vodel {

	/** when on, pretty printing colors operators and values with html */
	public static boolean USE_HTML_PRETTY_PRINT;

	public Operator op;

	/** children are laid out one per line instead of in a row */
	public boolean verticalLayout;

	public StrategyVodel strategy;

	/** a special variable, known to the server by its name */
	public boolean special;

	/** distance from the root term */
	public int depth;

	/** the name of this variable may not be edited */
	public boolean readOnlyVar;

	private boolean nailedDown;

	public TermVodel() {
		// terms are anonymous parts of their parent until named
		setLocal(true);
	}

	public TermVodel(Operator op) {
		this();
		this.op = op;
	}

	/**
	 * Names typed by a user: trimmed, inner white space becomes "_" and the first letter is lower
	 * case, as variables start with a lower case letter.
	 */
	public static String formatName(String s) {
		if (s == null) {
			return null;
		}
		// With a first letter lowered, "  Fast  Line " becomes "fast_Line".
		return StringUtil.lowerCaseFirstLetter(s.trim().replaceAll("\\s+", "_"));
	}

	public static String getBaseName(String name) {
		return TermInfo.getBaseName(name);
	}

	public static String getLabel(String name) {
		return TermInfo.getLabel(name);
	}

	public static boolean isPlotted(String name) {
		return name != null && TermInfo.isPlotted(name);
	}

	/**
	 * Refuses names that are not variable names, belong to an operator or are already taken.
	 */
	public static void checkName(String name) {
		if (StringUtil.isEmpty(name) || !TermInfo.var.matches(name)) {
			throw new DataEntryException("<HTML><b>" + name
					+ "</b> is not a valid name. Names start with a lower case letter followed by letters, digits or _");
		}
		// var is also refused as a name, as are the operators' names.
		if (name.equals("var") || OpService.get().allOperators.get(name) != null) {
			throw new DataEntryException("<HTML><b>" + name + "</b> is the name of an operator");
		}
		if (Env.get(name) != null) {
			throw new DataEntryException("<HTML><b>" + name + "</b> is already used");
		}
	}

	// TREE

	public boolean accepts(OpType type) {
		return type.accepts(getCurrentType());
	}

	public void add(int i, TermVodel t) {
		super.add(i, t);
		adopt(t);
	}

	public void add(TermVodel t) {
		super.add(t);
		adopt(t);
	}

	/**
	 * Adds t right after the given child, or at the end when there is none.
	 */
	public void addAfter(TermVodel after, TermVodel t) {
		// getIndex gives -1 for a term without a parent, which also appends at the end.
		int i = after == null ? -1 : after.getIndex();
		if (i == -1) {
			add(t);
		} else {
			add(i + 1, t);
		}
	}

	public HandlerRegistration addValueChangeHandler(ValueChangeEvent.ValueChangeHandler handler) {
		return addHandler(handler, ValueChangeEvent.ValueChangeHandler.class);
	}

	/**
	 * Tries to turn this term into one of the given type, through the operator's cousin of that
	 * type. Returns the term of that type or null when there is none.
	 */
	public TermVodel become(OpType type) {
		if (type.accepts(getCurrentType())) {
			return this;
		}
		Operator cousin = op.getCousin(type);
		// An operator whose cousin of that type is itself has no other form to take.
		if (cousin == null || cousin == op) {
			return null;
		}
		return becomeOp(cousin);
	}

	public void becomeDirty() {
		if (strategy != null) {
			strategy.becomeDirty();
		}
	}

	/**
	 * Makes op the operator of this term; the operator rearranges the children (and may swap in a
	 * new term, as value operators do), so the term to use afterwards is returned.
	 */
	public TermVodel becomeOp(Operator op) {
		return op.become(this);
	}

	/**
	 * Retypes the term: a value takes the value operator of the type, others the cousin of their
	 * operator. A term that cannot be retyped is left for the type check to report.
	 */
	public void becomeType(OpType type) {
		if (op instanceof ValueOp) {
			// A value whose type does not fit keeps its operator, so the type check can report it.
			if (accepts(type)) {
				becomeOp(Ops.getValueFor(type));
			}
		} else {
			become(type);
		}
	}

	/**
	 * Wraps this term in op (or, for a value, turns it into op), recording undo and marking the
	 * strategy dirty.
	 */
	public TermVodel callToExpr(Operator op, boolean onlyCurrentOp) {
		TermVodel result = convertToExpr(op, onlyCurrentOp);
		result.becomeDirty();
		return result;
	}

	/**
	 * Removes this variable's name; refused while other terms still refer to it.
	 */
	public void callBecomeLocal() {
		if (isLocal()) {
			return;
		}
		// References are looked up in the strategy, so a term without a strategy finds none and
		// always becomes local.
		ValueTermVodel user = findReference(this);
		if (user != null) {
			throw new DataEntryException("<HTML>Cannot remove <b>" + getName() + "</b>, it is used by "
					+ user.getParent());
		}
		// The snapshot comes before the first change, so undo restores the named state.
		takeSnapshot();
		setName(null);
		setLocal(true);
		checkCuz();
		becomeDirty();
	}

	/** plots this variable by giving it a plot_ name */
	public void callPlotVar() {
		// A term without a name gets a generated one first, so "plot_" has a name to precede.
		ensurePublicName();
		if (!isPlotted()) {
			callRename("plot_" + getName());
		}
	}

	/**
	 * Renames (and so publishes) this variable; the name is formatted and checked first.
	 */
	public void callRename(String newName) {
		newName = formatName(newName);
		// An unchanged name returns early; otherwise checkName would refuse it as already used by
		// this very term.
		if (ObjectUtil.equals(newName, getName())) {
			return;
		}
		checkName(newName);
		takeSnapshot();
		setName(newName);
		setLocal(false);
		checkCuz();
		becomeDirty();
	}

	/**
	 * Puts source in place of this term. Source leaves its old place, which is filled as when it is
	 * deleted. Returns the term now in this place.
	 */
	public TermVodel callReplace(TermVodel source) {
		takeSnapshot();
		// Source is taken out without being killed, so its old slot is filled while source lives
		// on here.
		if (source.getParent() instanceof TermVodel) {
			((TermVodel) source.getParent()).removeTerm(source, false);
		} else {
			source.removeFromParent();
		}
		// This term is killed, and a variable's name moves to source along with its references.
		replaceWith(source, true);
		source.becomeDirty();
		return source;
	}

	/**
	 * A compound term given a value (typed into its operator) becomes a value term holding it.
	 */
	public TermVodel callSetValue(Object value) {
		takeSnapshot();
		// The new value term has the type of this term's operator, so it fits the same slot.
		ValueTermVodel v = new ValueTermVodel(getOpType());
		replaceWith(v, true);
		TermVodel result = v.populateUserValue(value);
		result.becomeDirty();
		return result;
	}

	public void checkDead() {
		if (killed) {
			throw new IllegalStateException(getHandle() + " has been deleted");
		}
	}

	public void checkType(OpType type) {
		if (!accepts(type)) {
			throw new DataEntryException("<HTML><b>" + getHandle() + "</b> is supposed to be a " + type.getLabel()
					+ " not a " + getCurrentType().getLabel());
		}
	}

	/**
	 * Takes this term out of the formula. The parent fills the gap (or, for a root, goes away) and
	 * the term is killed. Returns the term now in its place, if any.
	 */
	public TermVodel deleteTerm() {
		TermVodel replacement = null;
		if (getParent() instanceof TermVodel) {
			replacement = ((TermVodel) getParent()).removeTerm(this, true);
		} else {
			removeFromParent();
		}
		// removeTerm may already have killed this term; otherwise it is detached and killed here,
		// once.
		if (!killed) {
			if (getParent() != null) {
				removeFromParent();
			}
			kill(false);
		}
		return replacement;
	}

	/**
	 * Gives this term a name of its own, which makes it a variable.
	 */
	public void ensurePublicName() {
		if (getName() == null) {
			setName(TermNamer.get().genName(this));
		}
		if (isLocal()) {
			setLocal(false);
		}
	}

	/**
	 * Renames the variables in this term whose names are taken by other terms (as for a pasted
	 * copy), adding "_copy" until the name is free.
	 */
	public void ensureUniqueName() {
		if (!isLocal() && getName() != null) {
			String name = getName();
			// Suffixes pile up until the name is free or already this term's: with x and x_copy
			// taken, the name becomes x_copy_copy.
			while (Env.get(name) != null && Env.get(name) != this) {
				name += "_copy";
			}
			if (!name.equals(getName())) {
				setName(name);
			}
		}
		// Children are checked even under a local term, as named variables may sit deep inside
		// anonymous ones.
		for (TermVodel child : iter()) {
			child.ensureUniqueName();
		}
	}

	@Override
	public TermVodel getChild(int i) {
		return (TermVodel) super.getChild(i);
	}

	public OpType getCurrentType() {
		return op.getCurrentType(this);
	}

	public ValueTermVodel getFirstEmptyValueTerm() {
		for (ValueTermVodel leaf : getLeaves()) {
			if (leaf.isEmpty()) {
				return leaf;
			}
		}
		return null;
	}

	/**
	 * The name of a variable, else what its operator calls it.
	 */
	public String getHandle() {
		if (!isLocal() && getName() != null) {
			return getName();
		}
		if (op == null) {
			return "term";
		}
		return op.getHandle(this);
	}

	public int getIndex() {
		Vodel parent = getParent();
		if (parent != null) {
			int i = 0;
			for (Vodel child : parent) {
				if (child == this) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	@Override
	public TermVodel getLastChild() {
		return getChildCount() == 0 ? null : getChild(getChildCount() - 1);
	}

	/** every value term of this term, this one included */
	public List<ValueTermVodel> getLeaves() {
		List<ValueTermVodel> leaves = new ArrayList<ValueTermVodel>();
		addLeaves(leaves);
		return leaves;
	}

	public OpType getOpType() {
		// A term without an operator accepts any type.
		return op == null ? OpType.wildcardOp : op.opType;
	}

	public RootTermVodel getRootTerm() {
		Vodel parent = getParent();
		return parent instanceof TermVodel ? ((TermVodel) parent).getRootTerm() : null;
	}

	/** the name without its plot or detail prefix */
	public String getSimpleName() {
		return getName() == null ? getHandle() : getBaseName(getName());
	}

	public StrategyVodel getStrategy() {
		// The strategy found by walking up is cached; adopt and beginNormalize also set it.
		if (strategy == null) {
			Vodel parent = getParent();
			while (parent != null && !(parent instanceof StrategyVodel)) {
				parent = parent.getParent();
			}
			strategy = (StrategyVodel) parent;
		}
		return strategy;
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getSuggestions(String prefix) {
		return new TermSuggestor(prefix, this);
	}

	/**
	 * A tooltip set on the term wins; special variables explain themselves.
	 */
	@Override
	public String getToolTip() {
		String tip = super.getToolTip();
		if (tip == null && special) {
			return SpecialVarService.get().getToolTipFor(getName());
		}
		return tip;
	}

	/** a compound term has no value of its own */
	public Object getValue() {
		return null;
	}

	public boolean hasChildren() {
		return getChildCount() > 0;
	}

	public boolean hasCustomTooltip() {
		return super.getToolTip() != null;
	}

	/** a variable starts a line of its own; so do the parts of a vertical term */
	public boolean isBodyOnOwnLine() {
		return !isLocal() || verticalLayout;
	}

	/** a term is empty when nothing in it holds a value */
	public boolean isEmpty() {
		for (TermVodel child : iter()) {
			if (!child.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public boolean isLastChild() {
		Vodel parent = getParent();
		return parent != null && getIndex() == parent.getChildCount() - 1;
	}

	/** does the row this term is drawn in end with it? */
	public boolean isLastOnLine() {
		// A variable ends its row, and so does a term that is not inside another term.
		if (!isLocal() || !(getParent() instanceof TermVodel)) {
			return true;
		}
		TermVodel parent = (TermVodel) getParent();
		return parent.verticalLayout || (isLastChild() && parent.isLastOnLine());
	}

	/** a nailed down variable keeps its name and place; the page relies on it */
	public boolean isNailedDown() {
		return nailedDown;
	}

	public boolean isOnlyChild() {
		Vodel parent = getParent();
		return parent != null && parent.getChildCount() == 1;
	}

	public boolean isPlotted() {
		return isPlotted(getName());
	}

	public boolean isReadOnlyVar() {
		return readOnlyVar || nailedDown;
	}

	/** a variable: named and visible to other terms and to the server */
	public boolean isRegistered() {
		return !isLocal() && getName() != null;
	}

	public boolean isRootTerm() {
		return this instanceof RootTermVodel;
	}

	public boolean isSystemVar() {
		return special;
	}

	public boolean isTermDisabled() {
		return !isEnabled();
	}

	public boolean isVarRoot() {
		return isRootTerm() && op == Ops.VAR_ROOT;
	}

	public Iterable<TermVodel> iter() {
		return castChildren();
	}

	/** a deleted variable no longer answers to its name, nor do the variables within it */
	@Override
	public void kill(boolean invokedByWidget) {
		deregister();
		super.kill(invokedByWidget);
	}

	public TermVodel remove(int i) {
		TermVodel child = getChild(i);
		super.remove(child);
		return child;
	}

	public void removeFromParent() {
		Vodel parent = getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	/**
	 * Takes child v out of this term. A sequence longer than it needs just shrinks; an infix of two
	 * gives way to the remaining operand; otherwise an empty value of the same type takes v's place.
	 * Returns the term that took the place, or this one.
	 */
	public TermVodel removeTerm(TermVodel v, boolean killIt) {
		// minArgs is at least 1, so a sequence never shrinks to nothing. With minArgs 2, three
		// children shrink to two, but with two children v gets a replacement.
		int minArgs = op instanceof AbstractSeqOp ? Math.max(1, ((AbstractSeqOp) op).minArgs) : 1;
		if (op instanceof AbstractSeqOp && getChildCount() > minArgs) {
			v.removeFromParent();
			if (killIt) {
				v.kill(false);
			}
			op.checkForVerticalLayout(this);
			return this;
		}
		if (op instanceof InfixOp && getChildCount() == 2) {
			// An infix of two has operands at 0 and 1; the one that is not v survives.
			TermVodel other = getChild(v.getIndex() == 0 ? 1 : 0);
			v.removeFromParent();
			if (killIt) {
				v.kill(false);
			}
			// This infix term gives up its place, and its name if it has one, to the surviving
			// operand, and is killed.
			replaceWith(other, true);
			return other;
		}
		TermVodel replacement;
		if (op instanceof AbstractSeqOp) {
			replacement = ((AbstractSeqOp) op).createChild();
		} else if (op instanceof TemplateOp && v.getIndex() < ((TemplateOp) op).childArgs.size()) {
			replacement = ((TemplateOp) op).childArgs.get(v.getIndex()).createTerm();
		} else {
			replacement = new ValueTermVodel(v.getOpType());
		}
		v.replaceWith(replacement, killIt);
		return replacement;
	}

	/**
	 * Puts with in this term's place. A variable whose place passes on for good (it dies, is nailed
	 * down or is the body of a root) hands its name to with, and the terms referring to it follow.
	 */
	public void replaceWith(TermVodel with, boolean killOld) {
		if (with == this) {
			return;
		}
		Vodel parent = getParent();
		// The name passes on only from a named, non-root variable whose place is given up for
		// good; otherwise nobody is renamed and no reference moves.
		boolean handOver = !isLocal() && getName() != null && !isRootTerm()
				&& (killOld || nailedDown || parent instanceof RootTermVodel);
		List<ValueTermVodel> users = handOver ? findReferences(this) : new ArrayList<ValueTermVodel>();
		// Every user is checked before anything changes, so a refused replacement leaves the tree
		// untouched.
		for (ValueTermVodel user : users) {
			if (user != with && !user.getOpType().accepts(with.getCurrentType())) {
				throw new DataEntryException("<HTML><b>" + getName() + "</b> is used as a "
						+ user.getOpType().getLabel() + " so cannot become a " + with.getCurrentType().getLabel());
			}
		}
		// with leaves its old place before this term's index is read, so if with was an earlier
		// sibling, the index already reflects the shift.
		if (with.getParent() != null) {
			with.removeFromParent();
		}
		if (parent != null) {
			int index = getIndex();
			parent.remove(this);
			if (parent instanceof TermVodel) {
				((TermVodel) parent).add(index, with);
			} else {
				parent.add(index, with);
			}
		}
		if (handOver) {
			String name = getName();
			String tip = super.getToolTip();
			boolean nailed = nailedDown;
			// This term drops the name before with takes it, so the registry never holds both
			// under one name.
			setName(null);
			setLocal(true);
			nailedDown = false;
			with.setName(name);
			with.setLocal(false);
			with.nailedDown = nailed;
			with.readOnlyVar = readOnlyVar;
			with.special = special;
			if (tip != null && !with.hasCustomTooltip()) {
				with.setToolTip(tip);
			}
			for (ValueTermVodel user : users) {
				if (user != with) {
					user.setValue(with, false);
				}
			}
		}
		// A term that already belongs to a strategy keeps it.
		if (with.strategy == null) {
			with.strategy = strategy;
		}
		// the layout of a term depends on where it stands
		if (with.op != null) {
			with.op.checkForVerticalLayout(with);
		}
		// This term is local by now, so the deregistering in kill no longer touches the name that
		// with holds.
		if (killOld && !killed) {
			kill(false);
		}
	}

	@Override
	public void requestFocus() {
		if (getWidget() instanceof TermView) {
			((TermView) getWidget()).requestFocus();
		} else {
			super.requestFocus();
		}
	}

	@Override
	public void setLocal(boolean local) {
		super.setLocal(local);
		if (!local) {
			register();
		}
	}

	/**
	 * A variable stays registered under its name as it is renamed.
	 */
	@Override
	public void setName(String name) {
		// The old name is released only if the registry maps it to this term, so a name held by
		// another term stays.
		if (!isLocal() && getName() != null && isNormalized() && Env.get(getName()) == this) {
			Env.get().deregister(this);
		}
		super.setName(name);
		// Only normalized terms register; the rest register in beginNormalize.
		register();
	}

	public void setNailedDown(boolean nailedDown) {
		this.nailedDown = nailedDown;
	}

	/**
	 * A copy of this term and its children, for undo. Each term is mapped to its copy, so
	 * references can be pointed at the copies afterwards.
	 */
	public TermVodel snapshot(HashMap<TermVodel, TermVodel> snaps) {
		TermVodel copy;
		if (this instanceof RootTermVodel) {
			copy = new RootTermVodel(op);
			((RootTermVodel) copy).what = ((RootTermVodel) this).what;
		} else if (this instanceof ValueTermVodel) {
			ValueTermVodel from = (ValueTermVodel) this;
			ValueTermVodel value = new ValueTermVodel();
			value.op = op;
			value.codedFormatter = from.codedFormatter;
			value.setValue(from.getValue(), false);
			value.current = from.current;
			copy = value;
		} else {
			copy = new TermVodel(op);
		}
		copy.op = op;
		// The copy is not normalized, so setName and setLocal register nothing and the live term
		// keeps its name.
		copy.setName(getName());
		if (super.getLabel() != null) {
			copy.setLabel(super.getLabel());
		}
		copy.setLocal(isLocal());
		copy.setToolTip(super.getToolTip());
		copy.setEnabled(isEnabled());
		copy.setNeverRendered(isNeverRendered());
		if (Boolean.TRUE.equals(isReadOnly())) {
			copy.setReadOnly(true);
		}
		copy.nailedDown = nailedDown;
		copy.readOnlyVar = readOnlyVar;
		copy.special = special;
		copy.verticalLayout = verticalLayout;
		copy.depth = depth;
		copy.strategy = strategy;
		// The copy is mapped before its children are copied, so the map holds every term of the
		// subtree once the recursion returns.
		snaps.put(this, copy);
		for (TermVodel child : iter()) {
			copy.add(child.snapshot(snaps));
		}
		return copy;
	}

	/** records the strategy as it is now, so the coming change can be undone */
	public void takeSnapshot() {
		// Terms outside a strategy, or not yet normalized, record no undo step.
		if (strategy != null && isNormalized()) {
			strategy.undoBuffer.takeSnapshot(this);
		}
	}

	public void toPrettyString(String tabs, StringBuilder b, Stack<TermVodel> parens) {
		// A term reached again while it is still being printed is shown by its handle, which ends
		// the recursion.
		if (parens.contains(this)) {
			b.append(getHandle());
			return;
		}
		// an infix inside another term is bracketed, unless it stands on lines of its own
		boolean bracket = !parens.isEmpty() && op instanceof InfixOp && hasChildren() && !verticalLayout
				&& !(parens.peek() instanceof RootTermVodel) && !parens.peek().verticalLayout;
		parens.push(this);
		try {
			if (bracket) {
				b.append("(");
			}
			op.toPrettyString(this, tabs, b, parens);
			if (bracket) {
				b.append(")");
			}
		} finally {
			// The stack is popped even when the operator throws, so it stays balanced for the
			// caller.
			parens.pop();
		}
	}

	@Override
	public void toPrettyString(String tabs, StringBuilder b) {
		toPrettyString(tabs, b, new Stack<TermVodel>());
	}

	@Override
	public String toString() {
		return getHandle();
	}

	public void typeCheck() {
		op.typeCheck(this);
	}

	/** the first problem found in this term, or null */
	public String validate() {
		return op.validate(this);
	}

	@Override
	protected boolean beginNormalize() {
		boolean result = super.beginNormalize();
		Vodel parent = getParent();
		if (parent instanceof StrategyVodel) {
			strategy = (StrategyVodel) parent;
			depth = 0;
		} else if (parent instanceof TermVodel) {
			strategy = ((TermVodel) parent).strategy;
			depth = ((TermVodel) parent).depth + 1;
		}
		// Named variables join the registry as soon as they are normalized.
		doRegister();
		return result;
	}

	/**
	 * The operator's return type must fit where this term stands.
	 */
	protected void checkCanReplace(Operator with) {
		if (Boolean.TRUE.equals(isReadOnly())) {
			throw new DataEntryException("<HTML><b>" + getHandle() + "</b> is read only");
		}
		if (!getOpType().accepts(with.getReturnType())) {
			throw new DataEntryException("<HTML><b>" + with.getLabel() + "</b> gives a " + with.getReturnType().getLabel()
					+ " but " + getHandle() + " must be a " + getOpType().getLabel());
		}
	}

	/**
	 * Wraps this term in a new term of op, this term becoming its first fitting argument.
	 */
	protected TermVodel convertToExpr(Operator op, boolean onlyCurrentOp) {
		checkCanReplace(op);
		if (!op.matchesAnyChild(getCurrentType())) {
			throw new DataEntryException("<HTML><b>" + op.getLabel() + "</b> cannot take " + getHandle() + " ("
					+ getCurrentType().getLabel() + ")");
		}
		takeSnapshot();
		TermVodel tv = new TermVodel(op);
		if (getParent() != null) {
			// A term without a parent is just wrapped; there is no place to hand over.
			replaceWith(tv, false);
		}
		if (op instanceof TemplateOp) {
			// arguments before the first one this term fits get their defaults
			TemplateOp template = (TemplateOp) op;
			// With a template whose first argument does not fit this term but whose second does,
			// the first gets its default and this term becomes the second.
			for (int i = 0; i < template.childArgs.size() && !template.childArgs.get(i).argType.accepts(getCurrentType()); i++) {
				template.createChildForArg(tv, i);
			}
		}
		tv.add(this);
		// becomeOp may return a different term from tv, and that term is the one to use.
		return tv.becomeOp(op);
	}

	@Override
	protected boolean isAllowed(Vodel child) {
		return child instanceof TermVodel;
	}

	/**
	 * Typing an expression of the parent's own infix operator into this value splices its operands
	 * into the parent, as "a and ?" given "b and c" becomes "a and b and c".
	 */
	protected boolean maybeRewriteInfix(TermVodel tv) {
		if (!isLocal() || !(tv.op instanceof InfixOp) || !(getParent() instanceof TermVodel)
				|| ((TermVodel) getParent()).op != tv.op) {
			return false;
		}
		TermVodel parent = (TermVodel) getParent();
		int i = getIndex();
		// The operands are copied to a list first, because moving them changes tv's children.
		List<TermVodel> operands = new ArrayList<TermVodel>();
		for (TermVodel child : tv.iter()) {
			operands.add(child);
		}
		removeFromParent();
		kill(false);
		for (TermVodel operand : operands) {
			operand.removeFromParent();
			// i counts up so the operands keep their order: "a and ?" with "b and c" gives b at 1
			// and c at 2.
			parent.add(i++, operand);
		}
		parent.op.checkForVerticalLayout(parent);
		return true;
	}

	private void addLeaves(List<ValueTermVodel> leaves) {
		if (this instanceof ValueTermVodel) {
			leaves.add((ValueTermVodel) this);
		}
		for (TermVodel child : iter()) {
			child.addLeaves(leaves);
		}
	}

	/** children take the strategy and depth of their new parent */
	private void adopt(TermVodel child) {
		child.strategy = getStrategy();
		child.depth = depth + 1;
		for (TermVodel grandChild : child.iter()) {
			child.adopt(grandChild);
		}
		// A subtree joining a normalized tree is normalized with it; otherwise that happens when
		// the tree itself is normalized.
		if (isNormalized() && !child.isNormalized()) {
			child.normalize();
		}
	}

	/** lets the customize trees know a variable changed */
	private void checkCuz() {
		if (Env.getPage() instanceof DataEditorPage) {
			((DataEditorPage) Env.getPage()).cuz.checkVar(this);
		}
	}

	private void deregister() {
		// Only entries pointing at this term are removed; children are visited whether or not this
		// one was registered.
		if (!isLocal() && getName() != null && isNormalized() && Env.get(getName()) == this) {
			Env.get().deregister(this);
		}
		for (TermVodel child : iter()) {
			child.deregister();
		}
	}

	private void doRegister() {
		// Killed terms and terms already registered are skipped, so registering twice does
		// nothing.
		if (!isLocal() && getName() != null && !killed && Env.get(getName()) != this) {
			Env.register(this);
		}
	}

	private static ValueTermVodel findReference(TermVodel target) {
		List<ValueTermVodel> users = findReferences(target);
		return users.isEmpty() ? null : users.get(0);
	}

	/** the value terms of the strategy that refer to target */
	private static List<ValueTermVodel> findReferences(TermVodel target) {
		List<ValueTermVodel> users = new ArrayList<ValueTermVodel>();
		// Without a strategy there is nothing to search, and the list is empty.
		if (target.strategy != null) {
			for (ValueTermVodel v : target.strategy.getAllValueTerms()) {
				if (v.getValue() == target) {
					users.add(v);
				}
			}
		}
		return users;
	}

	private void register() {
		if (isNormalized()) {
			doRegister();
		}
	}
}
