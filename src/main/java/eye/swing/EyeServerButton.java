package eye.swing;

import java.awt.event.ActionEvent;

/**
 * button which does smt on the server, first creating a worker, then doing the server work, then appropriate done stuff
 * 
 */
public abstract class EyeServerButton<V> extends EyeButton {
	/**
	 * Written on the worker thread by doInBackground and read back in done, so it holds the result
	 * of the most recent click.
	 */
	public V answer;

	public EyeServerButton() {
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new EyeWorker() {

			@Override
			protected void doInBackground() {
				answer = EyeServerButton.this.doInBackground();
			}

			@Override
			protected void done() {
				EyeServerButton.this.done(answer);
			}
		}.execute();
	}

	protected abstract V doInBackground();

	protected abstract void done(V answer);

}
