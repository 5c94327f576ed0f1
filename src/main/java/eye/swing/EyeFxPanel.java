/*
 * Hosts a JavaFX scene in a Swing panel. The panel shows a "Loading..." label, then on the FX
 * thread builds a BorderPane scene, lets the subclass fill it through display, and swaps in the
 * JFXPanel through a LazyAction that marks the panel ready. Work sent through run or action goes
 * to the FX thread and runs only if the page that was current when it was sent is still running.
 * When DISABLE_JFX is set, none of this happens and the label stays.
 */
package eye.swing;

import eye.service.ServiceEnv;
import eye.swing.widget.EyeBorderPanel;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;

import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class EyeFxPanel extends EyeBorderPanel {
	
	public static boolean DISABLE_JFX;
	public Scene scene;
	public JFXPanel fx;
	private boolean ready;
	protected BorderPane pane;
	private Runnable waiting;
	private int pageHash;

	public EyeFxPanel() {
		Log.config("Starting construction of JFXPanel " + getClass().getSimpleName(), "control.flow");
		setLayout(new BorderLayout());
		center(new JLabel("Loading..."));
		init();
	}

	public final void action(final String actionName) {
		assert actionName != null;
		
		// pageHash is a single shared field, so a later call replaces the hash that an earlier
		// pending task will check.
		pageHash = Env.getPageHash();

		if (DISABLE_JFX) {
			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					assert Platform.isFxApplicationThread();
					if (Env.isRunning(pageHash)) {
						doAction(actionName);
					}
				} catch (Exception e) {
					Env.get();
					ServiceEnv.report(e);
				}
			}
		});
	}
	
	public void add(Node summary) {
		pane.setCenter(summary);
	}

	/**
	 * Mouse listeners go to the embedded JFXPanel, and are dropped while it is null.
	 */
	@Override
	public synchronized void addMouseListener(MouseListener ml) {
		if (fx != null) {
			fx.addMouseListener(ml);
		}
	}

	protected abstract void display();

	@Override
	protected void finalize() throws Throwable {
	}

	protected void doAction(String kind) {
	}

	public boolean ready() {
		return ready;
	}

	public void remove(Node summary) {
		pane.getChildren().remove(summary);
	}

	public final void run(final Runnable task) {

		pageHash = Env.getPageHash();
		
		if (DISABLE_JFX) {
			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					if (Env.isRunning(pageHash)) {
						task.run();
					}
				} catch (Exception e) {
					Env.get();
					ServiceEnv.report(e);
				}
			}
		});
	}

	/**
	 * Runs at once when ready; otherwise only the latest runnable is kept and run when the panel
	 * becomes ready.
	 */
	public void setAction(final Runnable runnable) {
		if (ready) {
			runnable.run();
		} else {
			waiting = runnable;
		}
	}

	protected void init() {
		if (DISABLE_JFX) {
			return;
		}
		fx = new JFXPanel();
		// Keeps the JavaFX runtime alive after its last window closes, so later panels can still
		// use it.
		Platform.setImplicitExit(false);

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					Scene scene = createScene();
					display();
					fx.setScene(scene);

					new LazyAction() {
						@Override
						public void run() {
							EyeFxPanel.this.center((JComponent) fx);
							EyeFxPanel.this.refresh();
							ready = true;
							if (waiting != null) {
								waiting.run();
							}
						}
					};
				} catch (Throwable e) {
					ServiceEnv.report(e);
				}
			}
		});
	}
	
	private Scene createScene() {
		pane = new BorderPane();
		scene = new Scene(pane);
		return scene;
	}
}
