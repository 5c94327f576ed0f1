package eye.vodel;

import eye.transfer.EyeRecord;
import eye.util.ClassUtil;
import eye.util.NamedObject;
import eye.util.event.AbstractEyeEvent;
import eye.util.event.HandlerRegistration;
import eye.util.event.HasHandlers;
import eye.vodel.event.AbstractVodelEvent;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;
import eye.vodel.service.RenderingService;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The view-model of one element of a page: a node of the page tree with a name, a label, handlers
 * and (once rendered) a widget.
 * <p>
 * Normalizing a tree (done by the page before it loads and renders) registers every non-local,
 * named Vodel in the page's {@link Env} so it can be found by name; Vodels added to a normalized
 * parent are normalized at once, those added to the running page before are registered at once. Killing a Vodel kills its children (global Vodels are only
 * detached, they outlive the page), removes it from its parent and from the Env.
 */
public abstract class Vodel extends NamedObject implements Iterable<Vodel>, HasHandlers, Cloneable {

	/**
	 * The children of a Vodel, in order. Visiting and dumping include the owner itself.
	 */
	public static class Children<V extends Vodel> implements Iterable<V> {
		private final Vodel owner;
		private final ArrayList<V> list = new ArrayList<V>();

		Children(Vodel owner) {
			this.owner = owner;
		}

		/**
		 * Moves every child of source, in order, to the end of these children.
		 */
		public void addAll(Vodel source) {
			// Iterates a copy of source's children, so moving them out does not disturb the loop.
			for (Vodel child : source) {
				owner.add(child);
			}
		}

		/**
		 * Lists a child without adopting it: it keeps its real parent.
		 */
		public void addStepChild(V child) {
			// The child's parent is left unchanged; it is only listed here.
			list.add(child);
		}

		/**
		 * Drops the widgets of all descendants (not of the owner), so they are rendered again.
		 */
		public void clearWidgets() {
			for (V child : list) {
				child.clearWidget();
				// Recurses, so every level below the owner loses its widget.
				child.getChildren().clearWidgets();
			}
		}

		public boolean contains(Object o) {
			return list.contains(o);
		}

		public List<V> copyList() {
			return new ArrayList<V>(list);
		}

		/**
		 * Adds the owner and all its descendants, depth first.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void dump(List result) {
			dump(result, (Class) Vodel.class);
		}

		/**
		 * Adds the owner and those descendants that are of the given type, depth first.
		 */
		public <X> void dump(final List<X> result, final Class<X> type) {
			visit(new VodelVisitor<Vodel>() {
				@Override
				public boolean beginVisit(Vodel vodel) {
					if (type.isInstance(vodel)) {
						result.add(type.cast(vodel));
					}
					return true;
				}
			});
		}

		/**
		 * The fields among the descendants of the owner.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public FieldVodel[] fields() {
			List<FieldVodel> fields = new ArrayList<FieldVodel>();
			for (V child : list) {
				// Starts from each child, so the owner is never included, even when it is a field.
				child.getChildren().dump(fields, FieldVodel.class);
			}
			return fields.toArray(new FieldVodel[fields.size()]);
		}

		/**
		 * Iterates over a copy, so children may be added or removed meanwhile.
		 */
		@Override
		public Iterator<V> iterator() {
			return copyList().iterator();
		}

		/**
		 * Detaches all children; with kill they are killed as well.
		 */
		public void removeAll(boolean kill) {
			// A copy, because remove changes the list during the loop.
			for (V child : copyList()) {
				owner.remove(child);
				if (kill) {
					// false, because the widget did not start this kill.
					child.kill(false);
				}
			}
		}

		public int size() {
			return list.size();
		}

		/**
		 * Puts the replacement, taken from wherever it is, in the place of the child old, which is
		 * killed.
		 */
		@SuppressWarnings("unchecked")
		public void swapRemote(Vodel old, Vodel replacement) {
			// Taken from its old parent first; if that is the owner, indexOf below sees the list
			// without it.
			if (replacement.parent != null) {
				replacement.parent.remove(replacement);
			}
			int index = list.indexOf(old);
			if (index == -1) {
				throw new IllegalStateException(old + " is not a child of " + owner);
			}
			list.set(index, (V) replacement);
			replacement.parent = owner;
			// Cleared before kill, so kill does not try to remove old from the owner, where
			// replacement now stands.
			old.parent = null;
			old.kill(false);
			// Only a normalized owner registers or normalizes the newcomer; otherwise the page's
			// normalizing does it later.
			if (owner.normalized) {
				replacement.attach();
			}
		}

		/**
		 * Visits the owner and its descendants.
		 */
		public void visit(VodelVisitor<?> visitor) {
			visitor.traverse(owner);
		}

		@Override
		public String toString() {
			return list.toString();
		}
	}

	/**
	 * The handlers of a Vodel by the type they were added for.
	 */
	public static class HandlerManager {
		/**
		 * A plain HashMap; every access is under this object's lock.
		 */
		private final Map<Class<?>, List<EventListener>> handlers = new HashMap<Class<?>, List<EventListener>>();

		public synchronized boolean isEventHandled(Class<?> type) {
			List<EventListener> list = handlers.get(type);
			return list != null && !list.isEmpty();
		}

		synchronized void add(Class<?> type, EventListener handler) {
			List<EventListener> list = handlers.get(type);
			if (list == null) {
				// Copy-on-write, so fire can walk a list that handlers change meanwhile.
				list = new CopyOnWriteArrayList<EventListener>();
				handlers.put(type, list);
			}
			list.add(handler);
		}

		synchronized void clear() {
			handlers.clear();
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		void fire(AbstractEyeEvent event) {
			List<EventListener> list;
			synchronized (this) {
				// Handlers are found by the event's associated type, not by the event's class.
				list = handlers.get(event.getAssociatedType());
			}
			// Dispatched outside the lock, so a handler may add or remove handlers, or fire again,
			// without deadlock.
			if (list != null) {
				for (EventListener handler : list) {
					event.dispatch(handler);
				}
			}
		}

		synchronized void remove(Class<?> type, EventListener handler) {
			List<EventListener> list = handlers.get(type);
			if (list != null) {
				list.remove(handler);
			}
		}
	}

	public boolean killed;
	public HandlerManager handlerManager = new HandlerManager();

	private Vodel parent;
	private Children<Vodel> children = new Children<Vodel>(this);
	private String label;
	private String toolTip;
	private boolean local;
	/**
	 * null means inherit from the parent; see isReadOnly.
	 */
	private Boolean readOnly;
	private boolean enabled = true;
	private boolean neverRendered;
	private boolean normalized;
	/**
	 * The widget and the Env are not serialized; a copy or deserialized Vodel starts without them.
	 */
	private transient Object widget;
	/** the Env this Vodel is registered in by name */
	private transient Env registeredIn;

	/**
	 * Adds the child at the end; see {@link #add(int, Vodel)}.
	 */
	public <V extends Vodel> V add(V child) {
		// If the child is here already, add(int, Vodel) removes it first and the list shrinks by
		// one: with 3 children, one of them this child, it goes back in at index 2, the end.
		add(child.getParent() == this ? getChildCount() - 1 : getChildCount(), child);
		return child;
	}

	/**
	 * Adopts the child (taking it from its former parent). A child added to a normalized Vodel is
	 * normalized, or registered again if it already was; one added to the running page before it
	 * is normalized is registered, so the page can find it while it builds its Vodels.
	 */
	public void add(int index, Vodel child) {
		assert child != this;
		assert !killed : child + " should not be added to the dead " + this;
		assert isAllowed(child) : child + " is not allowed in " + this;
		// Detaching first keeps a Vodel in only one parent's list.
		if (child.parent != null) {
			child.parent.remove(child);
		}
		child.parent = this;
		children.list.add(index, child);
		if (normalized) {
			child.attach();
		} else if (Env.getPage() != null && Env.getPage() == getRoot()) {
			child.registerAll();
		}
	}

	public HandlerRegistration addHandler(final EventListener handler, final Class<?> type) {
		handlerManager.add(type, handler);
		return new HandlerRegistration() {
			public void removeHandler() {
				handlerManager.remove(type, handler);
			}
		};
	}

	public HandlerRegistration addVodelRefreshHandler(VodelRefreshEvent.VodelRefreshHandler handler) {
		return addHandler(handler, VodelRefreshEvent.VodelRefreshHandler.class);
	}

	public void assertNotRendered() {
		assert !isRendered() : this + " should be configured before it is rendered";
	}

	/**
	 * The children, as whatever Vodel type the caller expects.
	 */
	@SuppressWarnings("unchecked")
	public <C extends Vodel> Iterable<C> castChildren() {
		// Unchecked: a child not of type C fails only where the caller uses it as C.
		return (Iterable<C>) (Iterable<?>) children;
	}

	/**
	 * Hook for Vodels holding a chart to check it; by default there is nothing to check.
	 */
	public void checkValidChart() {
	}

	public void clearWidget() {
		widget = null;
	}

	/**
	 * A detached copy: same settings and values, copies of the children, no parent, widget or
	 * handlers.
	 */
	@SuppressWarnings("unchecked")
	public <M extends Vodel> M copy() {
		Vodel copy;
		try {
			copy = (Vodel) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		// clone is shallow, so each field that must not be shared with the original is reset.
		copy.parent = null;
		copy.widget = null;
		copy.registeredIn = null;
		copy.normalized = false;
		copy.killed = false;
		copy.handlerManager = new HandlerManager();
		// Without a new Children, copy and original would share one child list.
		copy.children = new Children<Vodel>(copy);
		for (Vodel child : children.list) {
			copy.add((Vodel) child.copy());
		}
		return (M) copy;
	}

	/**
	 * Adds a part of this Vodel under the given name; parts are local.
	 */
	public <P extends Vodel> P createPart(String name, P part) {
		part.setName(name);
		// Marked local before add, so a part added to a normalized tree is never registered by
		// name.
		part.setLocal(true);
		return add(part);
	}

	public void endNormalize() {
	}

	/**
	 * Dispatches the event to the handlers of its type. An event of another Vodel is bound to this
	 * one first.
	 */
	@SuppressWarnings("rawtypes")
	public void fireEvent(AbstractEyeEvent<?> event) {
		if (event instanceof AbstractVodelEvent && ((AbstractVodelEvent) event).getVodel() != this) {
			// binds the event to this Vodel; fireOn comes back here
			((AbstractVodelEvent) event).fireOn(this);
			return;
		}
		handlerManager.fire(event);
	}

	@SuppressWarnings("unchecked")
	public <V extends Vodel> V getChild(int index) {
		return (V) children.list.get(index);
	}

	public int getChildCount() {
		return children.list.size();
	}

	@SuppressWarnings("rawtypes")
	public Children getChildren() {
		return children;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * @return the last child, or null when there is none
	 */
	@SuppressWarnings("unchecked")
	public <V extends Vodel> V getLastChild() {
		if (children.list.isEmpty()) {
			return null;
		}
		return (V) children.list.get(children.list.size() - 1);
	}

	public Vodel getParent() {
		return parent;
	}

	public String getToolTip() {
		return toolTip;
	}

	@SuppressWarnings("unchecked")
	public <W> W getWidget() {
		return (W) widget;
	}

	public boolean isDescendantOf(Vodel ancestor) {
		for (Vodel p = parent; p != null; p = p.parent) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * True for the page-spanning Vodels made by {@link Env#ensureGlobal(Class)}.
	 */
	public boolean isGlobal() {
		// Compared by identity, so a copy of a global Vodel is not global.
		return Env.getGlobal(getClass()) == this;
	}

	public boolean isLive() {
		return !killed;
	}

	/**
	 * Local Vodels are not registered by name in the Env.
	 */
	public boolean isLocal() {
		return local;
	}

	public boolean isNeverRendered() {
		return neverRendered;
	}

	public boolean isNormalized() {
		return normalized;
	}

	/**
	 * Unless set on this Vodel, read only is inherited from the parent; never null.
	 */
	public Boolean isReadOnly() {
		if (readOnly != null) {
			return readOnly;
		}
		if (parent != null) {
			return parent.isReadOnly();
		}
		return Boolean.FALSE;
	}

	public boolean isRendered() {
		return widget != null;
	}

	@Override
	public Iterator<Vodel> iterator() {
		return children.iterator();
	}

	/**
	 * Kills the children (global ones are only detached), leaves the parent and the Env and drops
	 * the widget and handlers.
	 * 
	 * @param invokedByWidget
	 *            true when the widget started the kill
	 */
	public void kill(boolean invokedByWidget) {
		if (killed) {
			return;
		}
		// Set before the children are killed, so a kill that reaches this Vodel again returns at
		// once.
		killed = true;
		// A copy, because removing and killing children change the list.
		for (Vodel child : children.copyList()) {
			if (child.isGlobal()) {
				remove(child);
			} else {
				child.kill(invokedByWidget);
			}
		}
		// Leaves the Env before the parent, while its name and place are still intact.
		deregister();
		if (parent != null) {
			parent.remove(this);
		}
		widget = null;
		handlerManager.clear();
	}

	/**
	 * A synchronized copy of this Vodel, where the type supports one.
	 */
	public <M extends Vodel> M mirror() {
		throw new UnsupportedOperationException(this + " cannot be mirrored");
	}

	/**
	 * Normalizes this Vodel and then its children, once.
	 */
	public void normalize() {
		if (normalized || killed) {
			return;
		}
		// Set before the children are walked, so a Vodel reached again during normalizing is
		// skipped.
		normalized = true;
		if (beginNormalize()) {
			// A copy, since normalizing a child may add or remove children.
			for (Vodel child : children.copyList()) {
				child.normalize();
			}
		}
		// Runs even when beginNormalize returned false and the children were skipped.
		endNormalize();
	}

	/**
	 * Asks the views of this Vodel to redraw the property; see {@link VodelRefreshEvent}.
	 */
	public void refresh(String propName) {
		refresh(propName, null);
	}

	public void refresh(String propName, Object propValue) {
		// Without a refresh handler, for example before there is a view, no event is built.
		if (killed || !handlerManager.isEventHandled(VodelRefreshEvent.VodelRefreshHandler.class)) {
			return;
		}
		VodelRefreshEvent event = new VodelRefreshEvent(this, propName, propValue);
		RenderingService service = Env.getRenderingService();
		// Without a rendering service the views are updated at once on this thread.
		if (service == null) {
			event.run();
		} else {
			service.refresh(event);
		}
	}

	public boolean remove(Vodel child) {
		// Only the link is cut; the child stays registered and alive.
		boolean removed = children.list.remove(child);
		if (removed) {
			child.parent = null;
		}
		return removed;
	}

	public void removeHandler(EventListener handler, Class<?> type) {
		handlerManager.remove(type, handler);
	}

	public void requestFocus() {
		// Read once, so the queued focus request keeps the widget as it was now.
		final Object w = widget;
		if (w instanceof Component) {
			Runnable focus = new Runnable() {
				@Override
				public void run() {
					((Component) w).requestFocusInWindow();
				}
			};
			RenderingService service = Env.getRenderingService();
			if (service == null) {
				focus.run();
			} else {
				// Focus is requested on the rendering thread when there is one.
				service.runOnRenderingThread(focus, false);
			}
		}
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			refresh("enabled", enabled);
		}
	}

	public void setLabel(String label) {
		// Null-safe: null over null, or equal text, is no change and fires no refresh.
		boolean changed = label == null ? this.label != null : !label.equals(this.label);
		this.label = label;
		if (changed) {
			refresh(VodelRefreshEvent.LABEL);
		}
	}

	public void setLocal(boolean local) {
		this.local = local;
		if (local) {
			deregister();
		} else if (normalized) {
			register();
		}
	}

	/**
	 * A Vodel registered in the Env is registered again under its new name.
	 */
	@Override
	public void setName(String name) {
		// Leaves the Env under the old name before it is renamed.
		deregister();
		super.setName(name);
		if (normalized) {
			register();
		}
	}

	public void setNeverRendered(boolean neverRendered) {
		this.neverRendered = neverRendered;
	}

	public void setReadOnly(boolean readOnly) {
		// Once set, the value no longer follows the parent.
		this.readOnly = readOnly;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public void setWidget(Object widget) {
		this.widget = widget;
	}

	@Override
	public void toPrettyString(String indent, StringBuilder sb) {
		sb.append(indent).append(toString());
		for (Vodel child : children.list) {
			child.toPrettyString(indent + "  ", sb);
		}
	}

	@Override
	public String toString() {
		String name = getName();
		return ClassUtil.getSimpleName(this) + (name == null ? "" : ":" + name);
	}

	/**
	 * Hook for Vodels to check the data the server sent for them; by default all is accepted.
	 */
	public void validate(EyeRecord data) {
	}

	/**
	 * Registers this Vodel; overriders must call it.
	 * 
	 * @return true to normalize the children
	 */
	protected boolean beginNormalize() {
		register();
		return true;
	}

	@Override
	protected String getTypeSuffix() {
		return "Vodel";
	}

	protected boolean isAllowed(Vodel child) {
		return true;
	}

	/**
	 * Called for a child put into a normalized tree.
	 */
	private void attach() {
		// Already normalized, for example moved from another normalized tree: only register again;
		// otherwise normalize, which registers.
		if (normalized) {
			registerTree();
		} else {
			normalize();
		}
	}

	private void deregister() {
		if (registeredIn != null) {
			registeredIn.deregister(this);
			registeredIn = null;
		}
	}

	private void register() {
		// Local, killed or unnamed Vodels are never registered.
		if (local || killed || getName() == null) {
			return;
		}
		Env env = Env.get();
		// Without a current Env, for example with no page running, nothing is registered.
		if (env == null) {
			return;
		}
		// Moves the registration when the current Env is not the one that holds it.
		if (registeredIn != null && registeredIn != env) {
			deregister();
		}
		Env.register(this);
		registeredIn = env;
	}

	private Vodel getRoot() {
		Vodel root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		return root;
	}

	private void registerAll() {
		register();
		for (Vodel child : children.list) {
			child.registerAll();
		}
	}

	private void registerTree() {
		register();
		for (Vodel child : children.list) {
			// Children that are not yet normalized register themselves when they are normalized.
			if (child.normalized) {
				child.registerTree();
			}
		}
	}
}
