/*
 * Runnable that submits itself to SwingRenderingService.runOnEventThread as soon as it is built,
 * so a subclass only supplies run(). Each constructor records the page hash. The JComponent form
 * runs only if S.root is set, that hash still matches and the target is showing.
 */
package eye.swing;

import eye.vodel.page.Env;

import javax.swing.JComponent;

/**
 * Runnable that schedules itself on the event thread when constructed.
 */
public abstract class LazyAction implements Runnable {

	int hash;
	public LazyAction() {
		hash = Env.getPageHash();
		SwingRenderingService.runOnEventThread(LazyAction.this, false);		
	}
	public LazyAction(int lag) {
		hash = Env.getPageHash();
		SwingRenderingService.runOnEventThread(LazyAction.this, lag);
	}
	public LazyAction(final JComponent target) {
		hash = Env.getPageHash();
		SwingRenderingService.runOnEventThread(new Runnable(){
			public void run() {
				if (S.root!=null && hash==Env.getPageHash() && target.isShowing()) {
					LazyAction.this.run();
				}
			}
		}, false);
	}
}
