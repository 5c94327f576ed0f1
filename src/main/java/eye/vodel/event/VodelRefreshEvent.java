package eye.vodel.event;

import eye.vodel.Vodel;

import java.util.EventListener;

/**
 * Asks the views of a Vodel to redraw a property (such as {@link #DATA} or "label"). The rendering
 * service runs the event, normally on its rendering thread, and running it dispatches it to the
 * refresh handlers of the Vodel.
 */
public class VodelRefreshEvent extends AbstractVodelEvent<VodelRefreshEvent.VodelRefreshHandler> implements Runnable {

	/**
	 * notified when a Vodel asks its views to redraw
	 */
	public interface VodelRefreshHandler extends EventListener {
		void onRefresh(VodelRefreshEvent event);
	}

	/** the data of the Vodel changed */
	public static final String DATA = "data";
	/** the Vodel should be rendered again */
	public static final String RENDER = "render";
	public static final String LABEL = "label";

	public final String propName;
	public final Object propValue;

	public VodelRefreshEvent(String propName) {
		// An event made without a Vodel does nothing when run.
		this(propName, null);
	}

	public VodelRefreshEvent(String propName, Object propValue) {
		this.propName = propName;
		this.propValue = propValue;
	}

	/**
	 * An event bound to the Vodel whose handlers it reaches when run.
	 */
	public VodelRefreshEvent(Vodel vodel, String propName, Object propValue) {
		this(propName, propValue);
		// Only this constructor binds a Vodel, so only events made with it reach handlers when
		// run.
		this.vodel = vodel;
	}

	@Override
	public void dispatch(VodelRefreshHandler handler) {
		handler.onRefresh(this);
	}

	@Override
	public Class<VodelRefreshHandler> getAssociatedType() {
		return VodelRefreshHandler.class;
	}

	public boolean isLabel() {
		return LABEL.equals(propName);
	}

	/**
	 * Dispatches to the handlers of the Vodel; an event with no Vodel or a dead one does nothing.
	 */
	@Override
	public void run() {
		// The Vodel may be killed between the event being queued and run, so a dead Vodel's views
		// are not redrawn.
		if (vodel != null && vodel.isLive()) {
			vodel.fireEvent(this);
		}
	}

	@Override
	public String toString() {
		return "refresh " + propName + " of " + vodel;
	}
}
