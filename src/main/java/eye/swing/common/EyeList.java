package eye.swing.common;

import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.navigation.NavigationList;

import eye.swing.Styles;
import eye.swing.menu.EyePopupMenu;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Striped list with a delete icon per row; a plain click removes the selected item via remove().
 */
public abstract class EyeList<V> extends NavigationList {

	public Color evenRow = Color.decode("#efefef"), 
			oddRow = Color.decode("#D7D9E0");
	
	public final EyePopupMenu popup;
			
	public EyeList() {
		super(new DefaultListModel());
		setCellRenderer(new StyledListCellRenderer() {
			{
				setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			}

			@Override
			protected void customizeStyledLabel(JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {
				setIcon(Styles.Images.deleteItem);
				if (index % 2 == 0) {
					setBackground(evenRow);
				} else {
					setBackground(oddRow);
				}
				customize(this, (V) value, index);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				Object selected = getSelectedValue();
				if (selected != null && e.getButton() == MouseEvent.BUTTON1) {
					// A left click on a selected row removes it.
					remove((V) selected);
				}
			}
		});
		
		
		popup = new EyePopupMenu();
		addMouseListener(new PopupListener());
	}
	
		
	/**
	 * Set when the context menu opens; holds the rolled-over row, not the selected one.
	 */
	public V target;
	/**
	 * To pass to the callback for action handling
	 * 
	 * @return the element under the mouse when the context menu was opened
	 */
	public V getContextMenuTarget() {
		return target;
	}
	
	/**
	 * Narrows the model type to DefaultListModel.
	 */
	@Override
	public DefaultListModel getModel() {
		return (DefaultListModel)super.getModel();
	};
	
	/**
	 * Coerces a return type on an Objectlist
	 * @return the list's elements
	 */
	public ArrayList<V> getValueList(){
		ArrayList<V> result = new ArrayList<V>();
		for (int i=0;i<getModel().getSize(); i++){
			result.add((V)getModel().getElementAt(i));
		}
		return result;
	}

	@Override
	public void repaint(Rectangle r) { // ignores NullPointerException during repaint
		try{
			super.repaint(r);
		}catch(NullPointerException e){
			
		}
	}
	protected abstract void customize(StyledListCellRenderer cellRenderer,
			V value, int index);

	protected abstract void remove(V value);
	
	private class PopupListener extends MouseAdapter {
		// release events are platform-specific, so check both
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
	    }
	    public void mouseReleased(MouseEvent e) {
	    	maybeShowPopup(e);
	    }

	    private void maybeShowPopup(MouseEvent e) {
	        if (e.isPopupTrigger()) {
	        	int row = getNavigationRolloverRow();
	        	// No row under the mouse leaves the target null.
	        	target = row >= 0 && row < getModel().getSize() ? (V) getModel().get(row) : null;
	            popup.show(e.getComponent(), e.getX(), e.getY());
	        }
	    }
	}
}
