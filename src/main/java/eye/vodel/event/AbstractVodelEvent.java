package eye.vodel.event;

import eye.util.event.AbstractEyeEvent;
import eye.vodel.Vodel;

import java.util.EventListener;

/**
 * Base class for events fired on a Vodel. The Vodel being handled is
 * available through {@link #getVodel()}.
 */
public abstract class AbstractVodelEvent<H extends EventListener> extends
		AbstractEyeEvent<H> {
	protected Vodel vodel;

	public void fireOn(Vodel vodel) {
		this.vodel = vodel;
		// The Vodel must be stored before firing, since dispatch reads it to pick the handler
		// method.
		vodel.fireEvent(this);
	}

	public Vodel getVodel() {
		return vodel;
	}

}
