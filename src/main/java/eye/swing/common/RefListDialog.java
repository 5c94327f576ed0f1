package eye.swing.common;

import eye.page.stock.EyeRef;
import eye.page.stock.HasAccountPage;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.page.stock.RefListVodel;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.swing.widget.EyeBorderPanel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Changes a list of records: picking a record of the list's type in the tree adds it, Remove
 * takes the selected one out. The list changes only when confirmed.
 */
@SuppressWarnings("serial")
public class RefListDialog extends EyeDialog {

	/**
	 * Set when the dialog is a step of a wizard setting the page up: a pick in a single record
	 * list then confirms the step at once.
	 */
	public boolean inInit;
	/**
	 * The list holds one record at most.
	 */
	public boolean singleton;

	protected final RefListVodel vodel;
	private final String okText, tags, heading;
	private LoadTreeVodel loadTree;
	private final DefaultListModel<EyeRef> chosen = new DefaultListModel<EyeRef>();

	public RefListDialog(RefListVodel vodel, String okText, String tags, String heading) {
		this.vodel = vodel;
		this.okText = okText;
		this.tags = tags;
		this.heading = heading;
		setTitle(vodel.refLabel != null ? vodel.refLabel : vodel.getLabel());
		setPreferredSize(Sizes.getFrameDim(.7));
	}

	@Override
	public void callCancel() {
		// Remove and picks in the tree change the vodel at once; cancelling reverts those changes.
		vodel.revertValues();
		super.callCancel();
	}

	/**
	 * Stops the wizard of the page; the page stays as it is.
	 */
	public void cancelWizard() {
		if (Env.getPage() instanceof HasAccountPage) {
			((HasAccountPage<?>) Env.getPage()).wizard = null;
		}
	}

	@Override
	protected void cleanup() {
		super.cleanup();
		if (loadTree != null) {
			// The tree vodel was added to the page in createContent. It is killed here so each
			// opening builds a fresh one.
			loadTree.kill(true);
			loadTree = null;
		}
	}

	@Override
	protected JComponent createContent() {
		loadTree = new LoadTreeVodel();
		loadTree.filter = tags;
		loadTree.setLocal(true);
		((HasAccountPage<?>) Env.getPage()).add(loadTree);
		NavService.get().ensureHome().copy(loadTree, vodel.refType, null);
		ControlTreeView tree = (ControlTreeView) SwingRenderingService.get().ensureWidget(loadTree);
		loadTree.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				LoadTreeVodel.LoadNode node = loadTree.getValue();
				// Confirms without OK only in a wizard step on a single record list, and only when
				// onLoad took the node.
				if (node != null && onLoad(node) && inInit && singleton) {
					callRun();
				}
			}
		});

		// chosen mirrors the vodel's records; every change is made to both.
		for (EyeRef ref : vodel.getValue()) {
			chosen.addElement(ref);
		}
		final JList<EyeRef> list = new JList<EyeRef>(chosen);
		EyeButton remove = new EyeButton("Remove") {
			@Override
			public void actionPerformed(ActionEvent e) {
				EyeRef ref = list.getSelectedValue();
				if (ref != null) {
					// Changes the vodel right away; callCancel undoes it.
					vodel.removeValue(ref);
					chosen.removeElement(ref);
				}
			}
		};
		EyeBorderPanel right = new EyeBorderPanel();
		right.north(new JLabel(vodel.refLabel != null ? vodel.refLabel : "Chosen"));
		right.center(new JScrollPane(list));
		right.south(remove);

		EyeBorderPanel content = new EyeBorderPanel();
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		content.setBackground(ColorService.controlBody);
		if (heading != null) {
			content.north(new JLabel(heading));
		}
		content.center(tree);
		content.east(right);
		cur = content;
		return content;
	}

	@Override
	protected JButton createOkButton() {
		JButton ok = super.createOkButton();
		ok.setText(okText);
		return ok;
	}

	/**
	 * Adds the record of the picked node; a single record list drops the one it had.
	 */
	protected boolean onLoad(LoadTreeVodel.LoadNode node) {
		// A new node has no record to refer to; returning false also keeps the wizard from
		// confirming.
		if (node.isNew()) {
			return false;
		}
		EyeRef ref = node.createRefWithLabel();
		// Keeps at most one record in both the vodel and the list.
		if (singleton) {
			vodel.getValue().clear();
			chosen.clear();
		}
		// Only records the vodel accepts are listed.
		if (vodel.addValue(ref)) {
			chosen.addElement(ref);
		}
		return true;
	}

	@Override
	protected boolean run() {
		// Listeners hear of the changes only now, once, on confirm.
		vodel.maybeFireValueChange(true);
		return true;
	}
}
