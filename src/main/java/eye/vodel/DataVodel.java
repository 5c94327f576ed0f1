/*
 * Base for vodels that carry data. It keeps a lazily created map of query parameters and a dirty
 * flag tied to the current page from Env. Marking dirty also flags the page as dirty and out of
 * date unless this vodel opts out of either. A DirtyVodelEvent fires only when the local flag
 * really changes and a handler listens. Ignoring dirtiness is inherited up the chain of DataVodel
 * parents, and a vodel not tied to a record always ignores it.
 */
package eye.vodel;

import eye.util.StringUtil;
import eye.util.charactoristic.HasQueryParams;
import eye.util.event.HandlerRegistration;
import eye.util.logging.Log;
import eye.vodel.event.ClickVodelEvent;
import eye.vodel.event.DirtyVodelEvent;
import eye.vodel.page.Env;

import java.util.HashMap;
import java.util.Map;

public abstract class DataVodel extends Vodel implements HasQueryParams, ClickVodelEvent.HasClickVodelHandlers,
		DirtyVodelEvent.HasDirtyVodelHandlers {
	private boolean dirty;
	private Map<String, String> queryParams;
	/**
	 * Null means unset, in which case isSaved falls back to not read-only.
	 */
	public Boolean saved;
	private boolean ignoreForDirty;
	private boolean ignoreForOutOfDate;

	@Override
	public HandlerRegistration addClickVodelHandler(ClickVodelEvent.ClickVodelHandler handler) {
		return addHandler(handler, ClickVodelEvent.TYPE);
	}

	@Override
	public HandlerRegistration addDirtyVodelHandler(DirtyVodelEvent.DirtyVodelHandler handler) {
		return addHandler(handler, DirtyVodelEvent.DirtyVodelHandler.class);
	}

	/**
	 * Stores value.toString(), e.g. 42 is stored as "42".
	 */
	public void addQueryParam(String name, Object value) {
		addQueryParam(name, value.toString());
	}

	@Override
	public void addQueryParam(String name, String value) {
		// The map is created on first add, so getQueryParams returns null until a parameter is
		// added or a map is set.
		if (queryParams == null) {
			queryParams = new HashMap<String, String>();
		}
		queryParams.put(name, value);

	}

	/**
	 * Marks dirty only once the vodel is normalized and the page is rendered, so changes made
	 * while the page is being built do not flag it.
	 */
	public void becomeDirty() {
		if (isNormalized() && Env.getPage().isRendered()) {
			setDirty(true);
		}
	}

	@Override
	public void endNormalize() {
	}

	public String getParam(String name) {
		return queryParams == null ? null : queryParams.get(name);
	}

	@Override
	public Map<String, String> getQueryParams() {
		return queryParams;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Resolves in order: not tied to a record gives true, then this vodel's own flag, then the
	 * nearest DataVodel parent's answer, else false; e.g. a field under a group with
	 * ignoreForDirty set inherits true.
	 */
	public boolean isIgnoreForDirty() {
		if (!isTiedToRecord()) {
			return true;
		}
		if (ignoreForDirty) {
			return ignoreForDirty;
		} else if (getParent() instanceof DataVodel) {
			return ((DataVodel) getParent()).isIgnoreForDirty();
		} else {
			return false;
		}
	}

	public boolean isIgnoreForOutOfDate() {
		return ignoreForOutOfDate;
	}

	public boolean isSaved() {
		if (saved == null) {
			return !isReadOnly();
		}
		return saved;
	}

	public boolean isTiedToRecord() {
		return isReadOnly() != Boolean.TRUE;
	}

	public abstract void populate(String text);

	public void removeQueryParams(String... keys) {
		for (String key : keys) {
			queryParams.remove(key);
		}
	}

	/**
	 * The page flags are set on every call with true, even when this vodel is already dirty, so
	 * the page is marked again after being cleared; only the local change and the event are
	 * skipped when nothing changed.
	 */
	@Override
	public final void setDirty(boolean dirty) {
		if (dirty) {
			if (!isIgnoreForDirty()) {
				if (!Env.getPage().isDirty()) {
					Log.config(this + "triggered dirty page", "dirty");
				}
				Env.getPage().setDirty(true);
			}
			if (!isIgnoreForOutOfDate()) {
				Env.getPage().setOutOfDate(true);
			}
		}
		if (dirty == this.dirty) {
			return;
		}
		this.dirty = dirty;
		// The event is built and fired only if some handler listens for DirtyVodelEvent.
		if (handlerManager.isEventHandled(DirtyVodelEvent.DirtyVodelHandler.class)) {
			new DirtyVodelEvent().fireOn(this);
		}
	}

	public void setIgnoreForDirty(boolean ignoreForDirty) {
		this.ignoreForDirty = ignoreForDirty;
	}

	public void setIgnoreForOutOfDate(boolean ignoreForOutOfDate) {
		this.ignoreForOutOfDate = ignoreForOutOfDate;
	}

	@Override
	public void setName(String name) {
		// Names must start with a lowercase letter; null skips the check.
		if (name != null && !StringUtil.isFirstLetterLowerCase(name)) {
			throw new RuntimeException("Cannot make a data vodel start with a capitol letter:" + name);
		}
		super.setName(name);
		// Names prefixed "meta-", e.g. "meta-title", are marked non-local.
		if (name != null && name.startsWith("meta-")) {
			setLocal(false);
		}
	}

	@Override
	public void setQueryParams(Map<String, String> queryParams) {
		this.queryParams = queryParams;
	}

	public String validate() {
		return null;
	}

}
