/*
 * Unchecked exception, so throwing it needs no throws clause.
 */
package eye.util;

/**
 * NOT a checked exception
 */
@SuppressWarnings("serial")
public class Interupt  extends RuntimeException{

	public Interupt() {
	}

	public Interupt(String message) {
		super(message);
	}

	public Interupt(Throwable cause) {
		super(cause);
	}

}
