/*
 * Drives drag gestures for term widgets and serves as its own Transferable. A recognized gesture
 * registers this object as drag source and motion listener, installs a ghost glass pane on the
 * main frame and lets the subclass prepare it in doStartDrag. Mouse motion then moves and repaints
 * the ghost, and dragDropEnd unregisters the listeners and hides the glass pane. Drop targets read
 * the dragged term back through termFlavor, and imports go through doImport, which refuses by
 * default.
 */
package eye.swing.term.widget;

import eye.swing.S;
import eye.util.ExceptionUtil;
import eye.util.logging.Log;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.term.TermVodel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.filthy.GhostGlassPane;

public abstract class AbstractTermTransferHandler extends
		javax.swing.TransferHandler implements Transferable,
		DragGestureListener, DragSourceListener, DragSourceMotionListener {

	/**
	 * Set only while doStartDrag runs during a gesture; ItemWrapper.paint reads it to paint just
	 * the dark pieces while it is set.
	 */
	public static boolean paintingForDrag;
	public static DataFlavor termFlavor = new DataFlavor(TermVodel.class,
			"vodel") {
		@Override
		public boolean isFlavorSerializedObjectType() {
			return false;
		}
	};

	public static DataFlavor[] flavors = { termFlavor };

	public GhostGlassPane glass;

	JComponent target;

	public AbstractTermTransferHandler(JComponent target, float alpha) {
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
				target, DnDConstants.ACTION_COPY_OR_MOVE, this);

		this.target = target;
		glass = new GhostGlassPane(alpha);
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return false;
	}

	@Override
	public final void dragDropEnd(DragSourceDropEvent dsde) {
		// The listeners added in dragGestureRecognized are removed here, so each drag registers
		// them afresh on the shared default DragSource.
		DragSource.getDefaultDragSource().removeDragSourceListener(this);
		DragSource.getDefaultDragSource().removeDragSourceMotionListener(this);

		S.frame.getGlassPane().setVisible(false);

		T.setHighlight(null);
	}

	@Override
	public final void dragEnter(DragSourceDragEvent dsde) {

	}

	@Override
	public final void dragExit(DragSourceEvent dse) {

	}

	@Override
	public final void dragGestureRecognized(DragGestureEvent dge) {
		// createTransferable returns this unless overridden; a null result cancels the drag before
		// any listener is registered.
		Transferable t = createTransferable(target);

		if (t == null)
			return;

		DragSource.getDefaultDragSource().addDragSourceListener(this);
		DragSource.getDefaultDragSource().addDragSourceMotionListener(this);
		dge.startDrag(null, this);

		// The flag is reset in finally so an exception from doStartDrag cannot leave ItemWrapper
		// painting in drag mode.
		try {
			paintingForDrag = true;
			S.frame.setGlassPane(glass);

			doStartDrag();
			glass.setVisible(true);
		} finally {
			paintingForDrag = false;
		}
	}

	@Override
	public final void dragMouseMoved(DragSourceDragEvent dsde) {
		// The event gives screen coordinates, which are converted in place to the glass pane's
		// space before the repaint.
		glass.location.x = dsde.getX();
		glass.location.y = dsde.getY();

		SwingUtilities
				.convertPointFromScreen(glass.location, glass);
		glass.repaint();
	}

	@Override
	public final void dragOver(DragSourceDragEvent dsde) {

	}

	@Override
	public final void dropActionChanged(DragSourceDragEvent dsde) {

	}

	public ControlNode getControlNode(Transferable t) {
		try {
			return (ControlNode) t.getTransferData(ControlTreeVodel.flavor);
		} catch (Exception e) {
			Log.config("while getting control node ", e, "drag");
			throw ExceptionUtil.wrap(e);
		}
	}

	public ControlNode getControlNode(TransferSupport support) {
		return getControlNode(support.getTransferable());
	}

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.MOVE;
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// Ignores the flavor and returns the handler; getTerm casts this result back to read its
		// vodel.
		return this;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	@Override
	public final boolean importData(JComponent c, Transferable t) {
		try {
			// Any Throwable from doImport is logged and turned into a refused import.
			return doImport(c, t);
		} catch (Throwable e) {
			Log.warning(e);
			return false;
		}
	}

	@Override
	public boolean isDataFlavorSupported(final DataFlavor flavor) {
		return flavor.equals(flavors[0]);
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		return this;
	}

	protected boolean doImport(JComponent c, Transferable t) {
		return false;
	}

	protected abstract void doStartDrag();

	protected TermVodel getTerm(Transferable t) {
		try {
			// The Transferable must be a TermTransferHandler; otherwise the ClassCastException is
			// logged and rethrown wrapped.
			return ((TermTransferHandler) t.getTransferData(termFlavor)).vodel;
		} catch (Exception e) {
			Log.config("while getting the term ", e, "drag");
			throw ExceptionUtil.wrap(e);
		}
	}

	protected TermVodel getTerm(TransferSupport support) {
		return getTerm(support.getTransferable());
	}

}
