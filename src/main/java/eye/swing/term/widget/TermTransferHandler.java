/*
 * Handles dragging and pasting onto a term widget. canImport accepts control-tree operators whose
 * type fits the current term, and dragged terms that accept this term's operator type. importData
 * goes through doImport, which picks one of three paths: control-tree nodes (properties,
 * operators, saved formulas), clipboard text typed into a value editor, or a term dragged from
 * elsewhere that replaces this one. doStartDrag highlights the source view and fills the static
 * drag fields and the glass-pane image.
 */
package eye.swing.term.widget;

import eye.page.stock.LoadTreeVodel;
import eye.page.stock.ToolTreeVodel;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.pick.WatchlistView;
import eye.swing.stock.EditorView;
import eye.util.logging.Log;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.page.Env;
import eye.vodel.term.Operator;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import sun.awt.datatransfer.ClipboardTransferable;

public class TermTransferHandler extends AbstractTermTransferHandler {

	public TermVodel vodel;

	public TermTransferHandler(JComponent source, final TermVodel vodel) {
		super(source, .5f);
		this.vodel = vodel;
		// Checked only with assertions enabled: vodel may be null only in the
		// ValueTermEditorTransferHandler subclass.
		assert this instanceof ValueTermEditorTransferHandler || vodel != null;
	}

	/**
	 * Properties are accepted only onto value terms, while operators and saved formulas are
	 * inserted through the term's view. A caught exception is reported but still returns true.
	 */
	public static boolean importFromControlTree(TermVodel vodel, TransferHandler.TransferSupport supp) {
		Transferable t = supp.getTransferable();
		try {
			ControlNode cn = (ControlNode) t.getTransferData(ControlTreeVodel.flavor);
			Log.fine(cn + " is imported", "drag");
			if (cn.style == ControlTreeVodel.Style.property || cn.style == ControlTreeVodel.Style.institutionalProperty) {
				ToolTreeVodel.PropNode pn = (ToolTreeVodel.PropNode) cn;
				if (vodel instanceof ValueTermVodel) {
					TermView view = (TermView) vodel.getWidget();
					view.callInsertProp(pn.prop);
				} else
					return false;
				return true;
			} else if (cn.style == ControlTreeVodel.Style.op || cn.style == ControlTreeVodel.Style.institutionalOp) {
				ToolTreeVodel.OpNode opn = (ToolTreeVodel.OpNode) cn;
				TermView view = (TermView) vodel.getWidget();
				view.callInsertOp(opn.op);
			} else if (cn instanceof LoadTreeVodel.LoadNode) {
				TermView view = (TermView)vodel.getWidget();
				EditorView root = (EditorView)S.root;
				// The formula goes into the root editor at this view, and the flag says whether
				// that root is a watchlist.
				root.insertFormula((LoadTreeVodel.LoadNode)cn, view, root instanceof WatchlistView);
			} else
				return false;
		} catch (Throwable e) {
			Env.getRenderingService().report(e);
		}

		return true;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport supp) {
		boolean flag = false;
		// For control-tree drags, only operator nodes can set the flag; every other node kind
		// leaves it false.
		if (supp.isDataFlavorSupported(ControlTreeVodel.flavor)) {
			ControlNode cn = getControlNode(supp);
			if (cn instanceof ToolTreeVodel.OpNode) {
				Operator op = ((ToolTreeVodel.OpNode) cn).op;
				flag = vodel.getCurrentType().accepts(op.opType);
			}
		} else {
			// This local shadows the field: it is the dragged term, while this.vodel is the drop
			// target.
			final TermVodel vodel = getTerm(supp);
			flag = vodel.accepts(this.vodel.getOpType());
		}

		if (Log.isFine("drag"))
			Log.fine(this.vodel + " can Import:" + flag, "drag");
		return flag;

	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	@Override
	public boolean importData(final TransferHandler.TransferSupport supp) {
		Log.fine(vodel + "start import from " + supp.getTransferable(), "drag");
		assert vodel != null;
		// The result of doImport is dropped, so importData returns true in every case.
		doImport(supp);
		Log.fine(vodel + "end import from " + supp.getTransferable(), "drag");
		return true;
	}

	protected boolean doImport(final TransferHandler.TransferSupport supp) {
		// The checks run in order: control-tree flavor first, then anything without termFlavor
		// goes to the clipboard path, and the rest are term moves.
		if (supp.isDataFlavorSupported(ControlTreeVodel.flavor)) {
			return importFromControlTree(vodel, supp);
		} else if (!supp.isDataFlavorSupported(termFlavor))
			return importFromClipboard(supp);
		return importFromEditor(supp);
	}

	@Override
	protected void doStartDrag() {
		if (vodel == null) {
			Log.warning("how did we start a drag without a vodel?");
			return;
		}
		Log.fine(() -> vodel + "start drag", "drag");
		TermView view = (TermView) vodel.getWidget();
		T.setHighlight(view);
		// dragX is reset to Integer.MAX_VALUE and later copied to glass.x once the image is set.
		dragX = Integer.MAX_VALUE;
		dragContainer = view.getContainer();
		if (view.var != null) {
			// When the view has a var, the image is built from the var's parent component together
			// with the container.
			glass.setImage((JComponent) view.var.getParent(), view.getContainer());
		} else
			glass.setImage(view.getContainer());
		glass.x = dragX;
	}

	private boolean importFromClipboard(final TransferHandler.TransferSupport supp) {
		if (supp.getTransferable() instanceof ClipboardTransferable) {
			ClipboardTransferable sup = (ClipboardTransferable) supp.getTransferable();
			try {
				// Only a ValueTermEditor target takes clipboard text. For example, "  abc "
				// becomes "abc" and is set, while "a b" is skipped but still returns true.
				if (!(target instanceof ValueTermEditor))
					return false;
				String t = (String) sup.getTransferData(DataFlavor.stringFlavor);
				t = t.trim();
				// only single-word strings of limited length are taken over
				if (!t.contains(" ") && t.length() < 80)
					((ValueTermEditor) target).input.setText(t);
			} catch (Exception e) {
				Log.config(vodel + " while importing from clipboard", e, "drag");
				return false;
			}
			return true;
		} else
			return false;

	}

	private boolean importFromEditor(final TransferHandler.TransferSupport supp) {
		try {
			final Transferable t = supp.getTransferable();
			// A transferable whose first flavor is the control-tree flavor is refused here.
			if (t.getTransferDataFlavors()[0] == ControlTreeVodel.flavor) {
				return false;
			}
			TermVodel source = ((TermTransferHandler) t.getTransferData(termFlavor)).vodel;
			RootTermVodel sourceRoot = source.getRootTerm();
			final TermVodel me = vodel;
			// Dropping a term onto itself or onto one of its own descendants is refused.
			if (source == me || me.isDescendantOf(source))
				return false;
			// sourceRoot was taken before the replace, so the source's old root can still be
			// cleaned up afterwards.
			TermVodel newTerm = me.callReplace(source);
			// If the source root is still alive and differs from the new root, it is deleted when
			// it is left empty and re-rendered otherwise.
			if (!sourceRoot.killed && sourceRoot != newTerm.getRootTerm()) {
				if (sourceRoot.getChildCount() == 0) {
					((TermView) sourceRoot.getWidget()).callDelete();
				} else {
					assert sourceRoot.isDescendantOf(Env.getPage());
					TermView.render(sourceRoot, false);
				}
			}
			TermView.render(newTerm, true);

		} catch (Exception e) {
			SwingRenderingService.get().report(e);
			return false;
		}
		return true;
	}

	/**
	 * These static fields are shared by every handler and are set in doStartDrag.
	 */
	public static int dragX;
	public static TermContainer dragContainer;
}
