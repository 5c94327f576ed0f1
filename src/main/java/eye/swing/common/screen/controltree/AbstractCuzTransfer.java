/*
 * Drop-only transfer handler that turns control tree nodes or dragged terms, dropped onto a
 * CuzTreeView, into property, variable or formula additions. The constructor installs this handler
 * on the view, its tree scroller, its empty label and every nested JComponent, so a drop anywhere
 * inside reaches it. canImport decides whether a drop is acceptable and doImport carries it out;
 * props and vars go to the subclass hooks doAddProp and doAddVar. No transferable is produced and
 * drag start does nothing.
 */
package eye.swing.common.screen.controltree;

import eye.page.stock.LoadTreeVodel;
import eye.page.stock.ToolTreeVodel;
import eye.prop.Prop;
import eye.swing.S;
import eye.swing.stock.EditorView;
import eye.swing.term.widget.AbstractTermTransferHandler;
import eye.util.logging.Log;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.term.TermVodel;

import java.awt.Component;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

abstract class AbstractCuzTransfer extends AbstractTermTransferHandler{

	public AbstractCuzTransfer(CuzTreeView view, CuzView master) {
		super(view, 0.5f);
		assignTransfer(view);
		assignTransfer(view.treeScroller);
		assignTransfer(view.emptyLabel);
 
		this.master = master; 
		this.view = view;
	}

	
	/**
	 * Recurses through the component tree; children that are not JComponents, and anything below
	 * them, are skipped.
	 */
	public void assignTransfer(JComponent component) {
		component.setTransferHandler(this); 
		for (Component component2 : component.getComponents()) {
			if (component2 instanceof JComponent) {
				assignTransfer((JComponent)component2);
			}
		}
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {
		boolean result = false;
		
		if (support.isDataFlavorSupported(ControlTreeVodel.flavor)) { 
			ControlNode vodel = getControlNode(support);
			// Prop and var nodes are accepted only if the tree vodel does not already contain
			// them, which refuses duplicates. Load nodes are always accepted, and any other node
			// kind or flavor is rejected.
			if (vodel instanceof ToolTreeVodel.PropNode) { 
				result = !view.vodel.contains(((ToolTreeVodel.PropNode) vodel).prop);
			}
			else if (vodel instanceof ToolTreeVodel.VarNode) {
				TermVodel var = ((ToolTreeVodel.VarNode) vodel).vodel;  
				result = !view.vodel.contains(var);
			} else {
				if (vodel instanceof LoadTreeVodel.LoadNode) {
					result = true;
				}
			}
			
			Log.config(this + " can import " + vodel + ":" + result, "drag");
		}
		else if (support.isDataFlavorSupported(termFlavor)) {
			// For term drags, the subclass's canImport(TermVodel) makes the decision.
			TermVodel term = getTerm(support);
			result = canImport(term);
			Log.config(this + " can import " + term + ":" + result, "drag");	
		}
 
		return result;
	}
	
	@Override
	public boolean doImport(JComponent comp, Transferable t) {
		boolean result = false;
		
		// The control-node flavor is checked first, so a transferable that supports both flavors
		// takes this path.
		if (t.isDataFlavorSupported(ControlTreeVodel.flavor)) {
			ControlNode controlNode = getControlNode(t);
			
			if (controlNode instanceof ToolTreeVodel.PropNode) { 
				doAddProp(((ToolTreeVodel.PropNode) controlNode).prop); 
				result = true;
			} else if (controlNode instanceof ToolTreeVodel.VarNode) {
				doAddVar(((ToolTreeVodel.VarNode) controlNode).vodel);
				result = true;
				
			} else if (controlNode instanceof LoadTreeVodel.LoadNode){
				((EditorView) S.root).insertFormula((LoadTreeVodel.LoadNode) controlNode, null, true);
				result = true;
			}
 		}
		else 
		if (t.isDataFlavorSupported(termFlavor)) {
			TermVodel term = getTerm(t); 
			// A term whose value is a Prop is added as a property; every other term is added as a
			// variable.
			if (term.getValue() instanceof Prop) {
				doAddProp((Prop) term.getValue());
				result = true;
			} else {   
				doAddVar(getTerm(t));
				result = true;
			}  
		}
	 
		Log.config(this + " imported :" + result, "drag");
		return result;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
	
	/**
	 * Subclasses decide which dropped terms are acceptable.
	 */
	protected abstract boolean canImport(TermVodel term);
	
	@Override
	protected Transferable createTransferable(JComponent comp) {
		return null;
	}

	@Override
	protected void doStartDrag()   {
	}
	
	protected abstract void doAddProp(Prop prop); 

	protected abstract void doAddVar(TermVodel var) ;
	
	/**
	 * view is the drop target whose vodel is checked for duplicates; master is only stored here
	 * for subclasses to use.
	 */
	protected CuzTreeView view;
	protected CuzView master;
	
}
