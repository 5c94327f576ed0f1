/*
 * Draws control tree nodes as styled labels. Each row gets a chevron when it is a folder, an icon
 * chosen by node style, a font and color chosen by selection and depth, and a summary text when it
 * is a collapsed folder. For each cell, JTree calls the protected customizeStyledLabel, which
 * first stores the selection and level flags in fields. The private setIcon overloads,
 * customizeFont and getColor all read those fields, so they must run after the flags are set.
 * Icons are loaded once in the constructor, in a normal size and a larger size used for selected
 * rows.
 */
package eye.swing.common.screen.controltree;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.tree.StyledTreeCellRenderer;

import eye.swing.ColorService;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.util.ExceptionUtil;
import eye.util.swing.ImageUtil;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Render a node as either a Property or Action.
 * 
 * Folders are included.
 * 
 * 
 */
public class ControlTreeCellRenderer extends StyledTreeCellRenderer {

	/**
	 * title colors folder rows; the bold or plain range is added after it, according to selection.
	 */
	private final StyleRange title;
	private final StyleRange selectedStyle;
	private final StyleRange unselected;
	private ImageIcon action;
	private ImageIcon actionBigIcon;

	private final ImageIcon plus;
	private final ImageIcon minus;
	private final ImageIcon plusBigIcon;
	private final ImageIcon minusBigIcon;
	private final ImageIcon watchlist;
	private final ImageIcon tradingModel;
	private final ImageIcon stockPick;
	private final ImageIcon pickFilter;
	private final ImageIcon watchlistBig;
	private final ImageIcon tradingModelBig;
	private final ImageIcon stockPickBig;
	private final ImageIcon pickFilterBig;
	private final ImageIcon macro;
	private final ImageIcon macroBig;
	private final ImageIcon course;
	private final ImageIcon courseBig;
	private final ImageIcon plusLittle;
	private final ImageIcon minusLittle;
	/**
	 * These flags are per cell and are overwritten at the start of each cell call, because one
	 * renderer instance paints every row.
	 */
	private boolean isSelected;
	protected boolean isFirstLevel;
	protected boolean isSecondLevel;

	public ControlTreeCellRenderer() {
		String minusName = "lib/images/icons8-chevron-down-24.png";
		String plusName = "lib/images/icons8-chevron-right-24.png";

		selectedStyle = new StyleRange(Font.BOLD);
		unselected = new StyleRange(Font.PLAIN);
		title = new StyleRange(ColorService.decorative);
		setActionIcon("lib/images/star210.png");
		// Chevrons come in three sizes: normal for first-level folders, little for deeper folders,
		// and big when the row is selected.
		plus = ImageUtil.getScaledIcon(plusName, 14, 13);
		minus = ImageUtil.getScaledIcon(minusName, 13, 13);
		plusLittle = ImageUtil.getScaledIcon(plusName, 10, 10);
		minusLittle = ImageUtil.getScaledIcon(minusName, 10, 10);
		plusBigIcon = ImageUtil.getScaledIcon(plusName, 18, 18);
		minusBigIcon = ImageUtil.getScaledIcon(minusName, 18, 18);
		watchlist = ImageUtil.getScaledIcon("lib/images/watchlist.png", 20, 20);
		tradingModel = ImageUtil.getScaledIcon("lib/images/tradingModel.png", 20, 20);
		pickFilter = ImageUtil.getScaledIcon("lib/images/pickFilter.png", 20, 20);	 

		stockPick = ImageUtil.getScaledIcon("lib/images/stockPick.png", 20, 20);

		macro = ImageUtil.getScaledIcon("lib/images/macro.png", 20, 20);

		watchlistBig = ImageUtil.getScaledIcon("lib/images/watchlist.png", 24, 24);
		tradingModelBig = ImageUtil.getScaledIcon("lib/images/tradingModel.png", 24, 24);
		pickFilterBig = ImageUtil.getScaledIcon("lib/images/pickFilter.png", 24, 24);
		stockPickBig = ImageUtil.getScaledIcon("lib/images/stockPick.png", 24, 24);
		macroBig = ImageUtil.getScaledIcon("lib/images/macro.png", 24, 24);
		courseBig = ImageUtil.getScaledIcon("lib/images/course.png", 24, 24);
		
		course  =  ImageUtil.getScaledIcon("lib/images/course.png", 20, 20);
		setVerticalTextPosition(SwingUtilities.CENTER);
		setVerticalAlignment(SwingUtilities.CENTER);
		setBackgroundSelectionColor(ColorService.transparent);

		setTextSelectionColor(ColorService.Tree.selection);

		setFont(Styles.Fonts.treeItem);

		// The preferred size is fixed from constants rather than computed from the text.
		Dimension pref = new Dimension();
		pref.width = Sizes.CONTROL_TREE_NODE_WIDTH+50;
		pref.height = Sizes.CONTROL_TREE_NODE_HEIGHT;
		setPreferredSize(pref);

		setOpaque(false);

	}
 

	/**
	 * Sets the text, the style icon and the colors. It runs after the chevron has been chosen, so
	 * for styles that set an icon that icon replaces the chevron, var clears it, and actionRoot
	 * and Root keep it.
	 */
	public void customizeStyledLabel(StyledLabel label, ControlNode vodel, boolean expanded) {
		label.setText(vodel.getName());	 
		
		switch (vodel.style) {
		case action:
			setIcon(action, actionBigIcon);
			break;
		case watchlist:
			setIcon(watchlist, watchlistBig);
			break;
		case tradingModel:
			setIcon(tradingModel, tradingModelBig);
			break;
		case stockPick:
			setIcon(stockPick, stockPickBig);
			break;
		case pickFilter:
		case portfolio:
			setIcon(pickFilter, pickFilterBig);
			break;
		case macro:
			setIcon(macro, macroBig);
			break;
		// course and homework have no break after setIcon, so they fall through into actionRoot
		// and also get the summary text.
		case course:
		case homework:
			setIcon(course, courseBig);
		case actionRoot:

			if (vodel.getType() != null) {
				// The summary is only used for folders that are first-level or collapsed. It is
				// cached in closedContent, so it is built once per node: for a name "Growth" with
				// short label "Screen" it becomes "Growth Screens", while a name that already
				// contains the short label is kept as is.
				if (!vodel.isLeaf() && (vodel.isFirstLevel() || !expanded)) {
					if (vodel.closedContent == null) {
						if (vodel.getName().contains(vodel.getType().shortLabel())) {
							vodel.closedContent = vodel.getName();
						} else {
							vodel.closedContent = vodel.getName() + " " + vodel.getType().shortLabel() + "s";
						}
					}
					label.setText(vodel.closedContent);
				}
			}

			break;
		case var:
			// icon is set by subclasses
			setIcon(null, null);
			break;
		case Root:
			// icon is already set
			break;
		default:
			// Any style not listed above ends in the exception from
			// ExceptionUtil.throwUnsupported.
			throw ExceptionUtil.throwUnsupported(vodel.style);
		}
		
		setTextNonSelectionColor(getColor(vodel));
		// Selected text uses the hyperlink color, which overrides the tree selection color set in
		// the constructor.
		setTextSelectionColor(ColorService.hyperlink);

	}

	public Color getColor(ControlNode vodel) {
		// Only actionRoot nodes are colored by depth, using the level flags from the current cell
		// call; every other style is black.
		switch (vodel.style) {
		case actionRoot:
			if (isFirstLevel) {
				return ColorService.treeCat1;
			} else if (isSecondLevel) {
				return ColorService.treeCat2;
			} else {
				return ColorService.treeCat3;
			}
		default:
			return Color.black;
		} 
	}

 	/**
 	 * The action icon is 12 px normally and 16 px when selected, and this method can swap it after
 	 * construction.
 	 */
 	public void setActionIcon(String resourceName) {
		this.action = ImageUtil.getScaledIcon(resourceName, 12, 12);
		this.actionBigIcon = ImageUtil.getScaledIcon(resourceName, 16, 16);
	}
 
 
	@Override
	protected void customizeStyledLabel(JTree tree, Object value, boolean isSelected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		this.isSelected = isSelected;
		// The previous cell's icon is cleared, so a leaf whose style sets no icon is drawn without
		// one.
		setIcon(null);
		   
		ControlNode vodel = ((ControlNode) value);
		
		isFirstLevel = vodel.isFirstLevel();
		isSecondLevel = vodel.isSecondLevel();
		
		if (!leaf) {
			// Folders get the title style; the selection style range is added after it, near the
			// end of this method.
			addStyleRange(title);
			if (expanded) {
				setIcon(minus, minusBigIcon, minusLittle);
			} else {
				setIcon(plus, plusBigIcon, plusLittle);
			}
			setBorder(null);
		    
		}
		customizeFont(isSelected, vodel);
		customizeStyledLabel(this, vodel, expanded);
		if (isSelected) {

			addStyleRange(selectedStyle);
		} else {
			addStyleRange(unselected);
		}
	}





	private void customizeFont(boolean isSelected, ControlNode node) {
		if (isSelected) {
			setFont(Styles.Fonts.selectedTreeItem); 
		} else {
			// Assertions may be disabled, so a null style is also handled explicitly by falling
			// back to the item font.
			assert node.style != null : "Why does " + node + " not have a style?";
			if (node.style == null) {
				setFont(Styles.Fonts.treeItem);
				return;
			}

			// Checked before isRoot, so propertyRoot always uses the plain item font even if its
			// style counts as a root.
			if (node.style == ControlTreeVodel.Style.propertyRoot) {
				setFont(Styles.Fonts.treeItem); 
			} else if (node.style.isRoot()) {
				if (isFirstLevel) {
					setFont(Styles.Fonts.treeCat1); 
				}else if (isSecondLevel) {
					setFont(Styles.Fonts.treeCat2); 
				} else {					
					setFont(Styles.Fonts.treeCat3);

				}
			} else {
				setFont(Styles.Fonts.treeItem);
			}
		}
	}

	private void setIcon(ImageIcon icon, ImageIcon selectedIcon) {
		// Chooses between the two icons using the isSelected flag from the current cell call.
		if (isSelected) {
			setIcon(selectedIcon);
		} else {
			setIcon(icon);
		}
	}

	private void setIcon(ImageIcon icon, ImageIcon selectedIcon, ImageIcon littleIcon) {
		// Selection takes priority; otherwise first-level rows get the normal icon and deeper rows
		// the little one.
		if (isSelected) {
			setIcon(selectedIcon);
		} else {
			if (isFirstLevel) {
				setIcon(icon);
			} else {
				setIcon(littleIcon);
			}
		}
	}
  
}
