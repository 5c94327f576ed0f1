/*
 * Abstract dialog for picking one item of a given type from a local load tree. createContent calls
 * setupLoadTree, which adds a new LoadTreeVodel to the current page, fills it by copying home for
 * the type, renders it and attaches a selection handler. A picked node goes to done, which asks
 * the subclass's onLoad; true runs the dialog, false clears the selection so the user can pick
 * again. The OK button is hidden, so picking a node is the only way to finish.
 */
package eye.swing.stock;

import com.jidesoft.dialog.ButtonPanel;

import eye.page.stock.HasAccountPage;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.LoadTreeVodel.LoadNode;
import eye.page.stock.NavService;
import eye.swing.ColorService;
import eye.swing.EyeDialog;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.swing.widget.EyeBorderPanel;
import eye.transfer.EyeType;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.ValueChangeEvent.ValueChangeHandler;
import eye.vodel.page.Env;

import javax.swing.BorderFactory;
import javax.swing.JButton;

@SuppressWarnings("serial")
public abstract class PageLoadDialog extends EyeDialog {

	protected LoadTreeVodel loadTree;
	protected final String target;
	protected final EyeType type;
	protected final String imageUrl;
	public String filter;

	protected String[] includeCats;
	private boolean createdLoadTree;

	public PageLoadDialog(EyeType type) {
		this(type, "Select a " + type.label());
	}

	public PageLoadDialog(EyeType type, String header) {
		this.type = type;
		// Icon file name, the type name plus .png, used as the action icon of the tree's cell
		// renderer.
		imageUrl = type.name() + ".png";
		this.target = type.label();
		setTitle(header);
		setPreferredSize(Sizes.getFrameDim(.8));
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// Kills the tree only if createLoadTree made it.
		if (createdLoadTree && loadTree != null) {
			loadTree.kill(true);
		}
	}

	@Override
	public ButtonPanel createButtonPanel() {
		return super.createButtonPanel();
	}

	public void onDelete() {
		Env.getRenderingService().report("Delete not implemented yet");
	}

	@Override
	protected EyeBorderPanel createContent() {
		setupLoadTree();
		EyeBorderPanel r = new EyeBorderPanel();
		r.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		r.setBackground(ColorService.controlBody);
		r.center((ControlTreeView) loadTree.getWidget());
		return r;
	}

	protected void createLoadTree() {
		loadTree = new LoadTreeVodel();
		createdLoadTree = true;
		// The filter is copied only when set, leaving the tree's own default otherwise.
		if (filter != null) {
			loadTree.filter = filter;
		}
		loadTree.setLocal(true);
		((HasAccountPage) Env.getPage()).add(loadTree);
		NavService.get().ensureHome().copy(loadTree, type, null);
	}

	@Override
	protected JButton createOkButton() {
		JButton ok = super.createOkButton();
		ok.setVisible(false);
		return ok;
	}

	protected void customize(ControlTreeView view) {
		loadTree.addValueChangeHandler(new ValueChangeHandler() {

			@Override
			public void onVodelChange(ValueChangeEvent event) {
				LoadNode node = loadTree.getValue();
				if (node != null) {
					done(node);
				}
			}

		});
	}

	protected abstract boolean onLoad(LoadNode node);

	protected void onLoadTree() {

	}

	@Override
	protected boolean run() {
		return true;
	}

	protected final void setupLoadTree() {
		createLoadTree();
		customize((ControlTreeView) (((SwingRenderingService) Env
				.getRenderingService()).ensureWidget(loadTree)));
		SwingRenderingService.get().cellRenderer.setActionIcon(imageUrl);
		setBackground(ColorService.controlBody);
		onLoadTree();
	}

	/**
	 * Any Throwable from onLoad or callRun triggers cleanup and a lazy report, and true is still
	 * returned; only a null node or one that onLoad rejects gives false.
	 */
	private boolean done(LoadNode ln) {
		try {
			if (ln == null) {
				return false;
			}
			if (!onLoad(ln)) {
				loadTree.setValue(null, false);
				return false;
			}
			callRun();
		} catch (Throwable e) {
			cleanup();
			SwingRenderingService.get().lazyReport(e);
		}
		return true;
	}
}
