package eye.swing;

/**
 * A button drawn raised, for the main action of a panel.
 */
@SuppressWarnings("serial")
public abstract class RaisedButton extends EyeButton {

	public RaisedButton(String title) {
		super(title);
		// The raised look is set once, when the button is made.
		asRaised();
	}
}
