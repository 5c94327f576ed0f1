/*
 * Base for editor views that own a results dock. Tab switches to a results dock, to the Overview
 * dock from another dock, or away from the concierge frame trigger a deferred maybeUpdate. Refresh
 * events for "out_of_date" are passed to the subclass's setOutOfDate, and keyboard focus returns
 * to the editor once data is current.
 */
package eye.swing.stock;

import eye.page.stock.DataEditorPage;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.util.logging.Log;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public abstract class DataEditorView<G extends DataEditorPage> extends EditorView<G> {

	public EyeDock resultDock;

	public EyeFileMenu fileMenu;
	public ResultsMenu resultMenu;

	protected abstract void setOutOfDate(boolean outOfDate);

	/**
	 * Shows the results dock for the given dock when it is not already showing.
	 */
	public final void maybeShowResults(final EyeDock dock) {
		// Asserts on a null dock; with assertions off it just returns.
		if (dock == null) {
			assert
			false :"Should not happen";
			return;
		}
		final EyeDock.Type dockType = dock.getResultType();

		if (resultDock == null) // no results dock to show
			return;
		// While the editor frame is showing, the results dock is shown only when it shares the
		// editor's parent and is hidden. Otherwise the given dock is shown later unless a dock of
		// its result type is already visible.
		boolean editorShowing = S.root.concierge.frame.isShowing();
		if (editorShowing) {
			boolean resultDockshowing = resultDock.isShowing();

			if (S.root.concierge.frame.getParent().equals(resultDock.getParent()))
				if (editorShowing && !resultDockshowing)
					S.docker.showFrame(resultDock);
		} else {
			if (!S.docker.isShowing(dockType))
				new LazyAction() {
					@Override
					public void run() {
						S.docker.showFrame(dock);
					}
				};

		}

	}

	@Override
	public void onTabSwitch(EyeDock oldDock, final EyeDock newDock) {
		assert SwingUtilities.isEventDispatchThread();

		// Switches fired during rendering are ignored entirely, before the superclass sees them.
		if (S.inRender()) {
			Log.config("Not switching as currently rendering", "control.flow");
			return;
		}
		Log.config("Switching now to " + newDock, "control.flow");

		super.onTabSwitch(oldDock, newDock);

		if (oldDock == newDock)
			return;
		// Skips the update when the root or page is gone, killed or not yet rendered.
		if (S.root == null
				|| S.root.isDead()
				|| S.root.vodel == null
				|| Env.getPage() == null || Env.getPage().killed || !Env.getPage().isRendered()
				)
			return;

		String key = newDock.getKey();
		boolean move = false;

		if (key.contains("Results"))
			move = true;
		if (oldDock != null && "Overview".equals(key))
			move = true;
		if (oldDock == S.root.concierge.frame)
			move = true;

		if (move)
			new LazyAction() {

				@Override
				public void run() {
					maybeUpdate();
				}

			};

	}

	@Override
	protected void doNullifyFields() {
		super.doNullifyFields();
		resultDock = null;
		fileMenu = null;
		resultMenu = null;

	}

	@Override
	protected void doRenderWithData() {

		((DataEditorPage)vodel).addVodelRefreshHandler(new VodelRefreshEvent.VodelRefreshHandler() {

			@Override
			public void onRefresh(VodelRefreshEvent event) {
				if ("out_of_date" == event.propName) {
					setOutOfDate(((DataEditorPage)vodel).isOutOfDate());
					if (!((DataEditorPage)vodel).isOutOfDate())
						restoreKeyboardFocus();

				}
			}
		});

		super.doRenderWithData();

	}

	/**
	 * Only acts when a results dock exists and the current dock is an Editor dock.
	 */
	protected void restoreKeyboardFocus() {
		if (resultDock == null)
			return;
		EyeDock dock = S.docker.current;

		if (dock != null && dock.type == EyeDock.Type.Editor) {
			Log.config("restore keyboard focus", "focus");
			dock.focusOnDefault();
		}

	}
}
