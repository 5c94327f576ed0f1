/*
 * Drag source for control trees. createTransferable resolves the selected tree node to a leaf and
 * returns this handler as the Transferable, which hands out that node under the control tree
 * flavor. doStartDrag then builds a label that looks like the dragged term (property, operator,
 * variable or load node) and passes it to the inherited glass image. Only move actions are
 * offered, and exportDone only logs.
 */
package eye.swing.common.screen.controltree;

import eye.page.stock.LoadTreeVodel;
import eye.page.stock.ToolTreeVodel;
import eye.swing.term.widget.AbstractTermTransferHandler;
import eye.swing.term.widget.OpButton;
import eye.swing.term.widget.ValueTermButton;
import eye.util.logging.Log;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.term.Operator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;

public class ToolTreeTransferHandler extends AbstractTermTransferHandler {
	
	private ControlNode draggedNode;
	private TreePath dragPath;
	ValueTermButton renderButton;
	public ControlTreeView view;


	public ToolTreeTransferHandler(ControlTreeView source) {
		super(source.tree,1f);
		this.view = source;
	}

	@Override
	protected void doStartDrag() {
		JLabel term = new JLabel();
		term.setBorder(new EmptyBorder(5,0,0,0));
		Log.config(view.getVodel()+" start drag","drag");
		if (draggedNode instanceof ToolTreeVodel.PropNode) {
			ToolTreeVodel.PropNode op = (ToolTreeVodel.PropNode) draggedNode;
			ValueTermButton.customizeLooks(term, op.prop);
			term.setText(op.prop.getName());
		} else if (draggedNode instanceof ToolTreeVodel.OpNode) {
			ToolTreeVodel.OpNode op = (ToolTreeVodel.OpNode) draggedNode;
			OpButton.customizeFont(term, op.op);
			term.setText(Operator.createOpSignature(op.op));
		} else if (draggedNode instanceof ToolTreeVodel.VarNode) {
			term.setText(draggedNode.getName());
		} else 	if (draggedNode instanceof LoadTreeVodel.LoadNode) {
			term.setText(draggedNode.getName());
		}else {
			// Any other node type reaching a drag throws here.
			throw new IllegalStateException("How did I get here with "+draggedNode);
		}
		// The label is given its preferred size so it has real bounds when handed to the glass,
		// and glass.x is set to half that width, for example 40 for an 80-pixel label.
		term.setSize(term.getPreferredSize());
		glass.setImage(term);

		glass.x=term.getPreferredSize().width/2;;
	}

 
	@Override
	public int getSourceActions(JComponent c) {
			return MOVE;
	}

	


	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// The flavor argument is ignored; the same node comes back for any flavor.
		return this.draggedNode;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { ControlTreeVodel.flavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return true;
	}

	@Override
	public String toString() {
		// Valid only after createTransferable has set draggedNode.
		return view.vodel + "(" + draggedNode.getName() + ")";
	}

	@Override
	protected Transferable createTransferable(JComponent c) {

		if (c instanceof JTree) {
			JTree tree = (JTree) c;
			this.dragPath = tree.getSelectionPath();
			if (dragPath != null) {

				this.draggedNode = (ControlNode) dragPath
						.getLastPathComponent();
				// Dragging a category yields its first leaf; selecting a folder whose first child
				// is a property drags that property.
				while (draggedNode.getChildCount() > 0) {
					draggedNode = draggedNode.getChildAt(0);
				}
			
				Log.config("Created transfer "+draggedNode, "drag");
				
				
				return this;
			}

		} 
		
			// Reached when the component is not a JTree or nothing is selected; returning null
			// gives Swing nothing to transfer, so no drag starts.
			Log.config("Could not find transferable", "drag");
		
		
		return null;
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		Log.config(view.getVodel()+" export done","drag");
	}

}
