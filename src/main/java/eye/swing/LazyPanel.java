/*
 * Builds a JIDE page's content on demand. lazyInitialize, or execute after a delay, calls
 * doAction, which puts the component returned by the subclass's create() in the BorderLayout
 * centre. doAction builds at most once, and not at all if the page hash differs from the one
 * captured at construction or doNotInit is set. If create() throws, the page shows an error header
 * with either the UserException message or an HTML stack trace, and the error is reported.
 * createErrorReport builds a similar panel on its own after skipping Interupt wrappers.
 */
package eye.swing;

import com.jidesoft.dialog.AbstractPage;

import eye.swing.widget.EyeBorderPanel;
import eye.util.ExceptionUtil;
import eye.util.Interupt;
import eye.util.UserException;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

public abstract class LazyPanel extends AbstractPage {

	public static boolean doNotInit = false;
	private boolean done;

	public static EyeBorderPanel createErrorReport(Throwable t) {
		EyeBorderPanel response = new EyeBorderPanel();
		response.north(new JLabel("******Sorry, something went wrong*********"));
		while (t instanceof Interupt) {
			t = t.getCause();
		}
		if (t instanceof UserException) {
			response.center(new JLabel(t.getMessage()));
		} else {
			response.center(new JLabel(ExceptionUtil.toHTMLWithStackTrace(t)));
		}
		return response;
	}

	protected JComponent center;
	
  JComponent north;
	
	private boolean started;

	/**
	 * Captured when the panel is constructed. doAction refuses to build once Env.getPageHash() no
	 * longer equals it.
	 */
	int current = Env.getPage().hashCode();
	
	public void center(JComponent jc) {
		if (center != null) {
			remove(center);
		} 
		add(jc, BorderLayout.CENTER);
		center = jc;
	}

	public abstract JComponent create();

  /**
   * A one-shot Swing Timer runs doAction on the event thread after wait milliseconds, under the
   * same guards as lazyInitialize.
   */
  public void execute(int wait) {
    Timer timer = new Timer(wait, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doAction();
      }
    });
    timer.setRepeats(false);
    timer.start();
  }

  public boolean isDone() {
    return done;
  }

	public boolean isStarted() {
		return started;
	}

	@Override
	public final void lazyInitialize() {
		if (doNotInit) {
			return;
		}
		doAction();
	}

	public void north(JComponent c) {
		if (north != null) {
			remove(north);
		}
		add(c, BorderLayout.NORTH);
		north = c;
	}

	private void doAction() {
		if (Env.getPageHash() != current) {
			return;
		}
		if (this.isStarted()) {
			return;
		}
		// started is set before create() runs, so a failing or re-entrant build is never retried.
		started = true;
		try {
			setLayout(new BorderLayout());
			JComponent response = create();
			assert response != null : this + " should return a non null component";
			center(response);
      done = true;
		} catch (Throwable e) {
			north(new JLabel("******Error Loading*********"));
			if (e instanceof UserException) {
				center(new JLabel(e.getMessage()));
			} else {
				center(new JLabel(ExceptionUtil.toHTMLWithStackTrace(e)));
			}
			SwingRenderingService.get().report(e);
		}
	}
}
