package eye.vodel.common.screen;

import eye.util.event.HandlerRegistration;
import eye.vodel.Vodel;
import eye.vodel.event.ClickVodelEvent;
import eye.vodel.page.Env;

import java.util.List;

/**
 * Technically a main purpose of this is to be global in the page tree so that
 * it can tied to multiple page areas where applicable
 */
public class ButtonVodel extends Vodel implements ClickVodelEvent.HasClickVodelHandlers {

	/**
	 * True only when this class disabled the button, so re-enabling never turns on a button
	 * disabled for other reasons.
	 */
	private boolean disabledWhileFiring;

	public ButtonVodel() {
	}
	public ButtonVodel(String label) {
		this();
		setLabel(label);
        setName(label);
	}
	public ButtonVodel(String label, ClickVodelEvent.ClickVodelHandler clik) {
		this(label);
		addClickVodelHandler(clik);
	}

	@Override
	public HandlerRegistration addClickVodelHandler(ClickVodelEvent.ClickVodelHandler handler) {
		return addHandler(handler, ClickVodelEvent.TYPE);
	}

	/**
	 * Call in the case where the operation should not have been firing.
	 */
	public void cancel() {
		setDisabledWhileFiring(false);
	}

	/**
	 * Call in a test if applicable.
	 */
	public void click() {
		ClickVodelEvent click = new ClickVodelEvent();
		click.fireOn(this);
	}

	/**
	 * If a click is in the process of processing only allow the click to run once!
	 *
	 * When processing is over call with false.
	 */
	public void setDisabledWhileFiring(boolean should) {
		// A page button toggles all page buttons together so no other one can fire meanwhile.
		List<ButtonVodel> pageButtons = Env.getPage().getPageButtons();
		// TODO: should automatically do this when children are set...
		if (pageButtons.contains(this))
			for (ButtonVodel button : pageButtons)
				button.setDisableWhileFiringAux(should);
		else
			setDisableWhileFiringAux(should);
	}

	/**
	 * An explicit enable or disable drops the firing flag, so a later release will not override
	 * it.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		disabledWhileFiring = false;
		super.setEnabled(enabled);
	}
	@Override
	protected boolean isAllowed(Vodel childNotUsed) {
		return false;
	}

	private void setDisableWhileFiringAux(boolean should) {
		if (should) {
			if (isEnabled()) {
				setEnabled(false);
				disabledWhileFiring = true;
			} else
				// don't make guesses on what this button was meant to do
				disabledWhileFiring = false;
        } else
        	if (disabledWhileFiring)
        		setEnabled(true);
	}
}
