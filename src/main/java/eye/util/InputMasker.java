/*
 * Hides console input while it is typed. A background thread repeatedly prints a backspace
 * followed by the mask character until the volatile flag is cleared. readMasked starts that
 * thread, reads a line through PromptUtil, stops the thread and prints a final backspace.
 * startMasking and stopMasking let callers bracket their own read the same way.
 */
package eye.util;

public class InputMasker implements Runnable {
	public static final char DEFAULT_MASK = '*';

	private char masker = DEFAULT_MASK;

	/**
	 * Volatile so the loop thread sees the write made by stopMasking from the reading thread.
	 */
	private volatile boolean masking = true;

	public InputMasker(char maskCharacter) {
		masker = maskCharacter;
	}

	public static String readMasked() {
		return readMasked(DEFAULT_MASK);
	}

	public static String readMasked(char mask) {
		InputMasker masker = startMasking(mask);
		String read = PromptUtil.read();
		masker.stopMasking();
		System.out.print("\b");
		return read;
	}

	public static InputMasker startMasking() {
		return startMasking(DEFAULT_MASK);
	}

	public static InputMasker startMasking(char mask) {
		System.out.print(' '); // assume Echo
		InputMasker ret = new InputMasker(mask);
		new Thread(ret).start();
		return ret;
	}

	@Override
	public void run() {
		int priority = Thread.currentThread().getPriority();
		// Minimum priority keeps this busy loop from starving the thread that reads input.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			// wipe out chars as fast as possible by doing a backspace and
			// displaying
			// the mask
			while (masking) {
				System.out.print("\b" + masker);
				try {
					Thread.sleep(1);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} finally { // always restore, even on interrupt
			Thread.currentThread().setPriority(priority); // restore
		}
	}

	public void stopMasking() {
		this.masking = false;
	}
}
