/*
 * Shows one customizable tool tree under a heading and swaps the scrollable tree for a description
 * label whenever the tree has no nodes. display rebuilds the whole panel and resets hasContent.
 * refresh then reloads the source model and places whichever component matches the current child
 * count. customizeColors makes the tree and its parents up to this view transparent, and the
 * search panel is hidden.
 */
package eye.swing.common.screen.controltree;

import eye.page.stock.CuzTreeVodel;
import eye.page.stock.ToolTreeVodel;
import eye.swing.ColorService;
import eye.swing.Styles;
import eye.swing.widget.DecorativeLabel;
import eye.util.swing.ImageUtil;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.page.Env;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;

public class CuzTreeView extends ToolTreeView<CuzTreeVodel> {

	/**
	 * Null until the first refresh after each display, so that call always places either the tree or the empty
	 * label.
	 */
	private Boolean hasContent;

	public JLabel emptyLabel;

	@Override
	public void display() {
		super.display();

		removeAll();
		// Clearing the flag makes the next refresh add either the tree scroller or the empty
		// label, because removeAll just took both out.
		hasContent = null;

		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(2, 2, 2, 2));

		JLabel label = new JLabel();

		
		// A label containing ".png" is treated as an image path and shown as an icon; any other
		// label is shown as text.
		if(vodel.getLabel().contains(".png")){
			label.setIcon(ImageUtil.getIcon(vodel.getLabel()));
		} else {
			label.setText(vodel.getLabel());
		}

		label.setFont(Styles.Fonts.h3);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		add(label, BorderLayout.NORTH);

		// The "<HTML>" prefix makes Swing render the root description as HTML, so it can wrap
		// inside the label.
		emptyLabel = new DecorativeLabel("<HTML>"
				+ vodel.root.getDescription());

		emptyLabel.setFont(Styles.Fonts.textBlock);

		tree.setModel(getSource());
		refresh();
	}

	/** The tree is fully expanded by default */
	@Override
	public void expandForDefault() {
		expandAll();
	}

	@Override
	public void fire(ControlNode node) {

	}

	@Override
	public String getToolTipText() {
		TreePath tp = tree.getSelectionPath();
		if (tp == null) {
			return null;
		}
		ControlNode node = (ControlNode) tp.getLastPathComponent();
		// Variable nodes return their description unchanged; every other node gets an "<HTML>"
		// prefix so its description renders as HTML.
		if (node instanceof ToolTreeVodel.VarNode) {
			return node.getDescription();
		} else {
			return "<HTML>" + node.getDescription();
		}
	}

	/**
	 * Shows the empty label instead of the tree when there is no content.
	 */
	@Override
	public void refresh() {
		assert SwingUtilities.isEventDispatchThread();
		try {
			getSource().reload();
		} catch (Throwable e) {
			Env.adminReport(e);
		}
		// Components are swapped only when the empty or non-empty state changes: after an earlier
		// empty state, two root children remove the label and add the scroller, while a later
		// refresh with three children leaves the layout alone.
		boolean hasItems = vodel.root.getChildCount() > 0;

		if (hasContent == null || hasItems != hasContent) {
			hasContent = hasItems;
			remove(treeScroller);
			
			remove(emptyLabel);
			
			if (hasItems) {
				add(treeScroller);
			} else {
				add(emptyLabel);
			}
		}

		super.refresh();
	}

	@Override
	protected void createToolTips() {

	}

	@Override
	protected void customizeColors() {
		tree.setBackground(null);

		// Walks up from the tree through each parent container until it reaches this view,
		// clearing backgrounds so the view's own UI shows through; each parent on the way is cast
		// to JComponent.
		for (JComponent jc = tree; jc != this; jc = (JComponent) jc.getParent()) {
			jc.setBackground(null);
			jc.setOpaque(false);
		}

		setUI(ColorService.editorUI.copy());
		treeScroller.setOpaque(false);
		treeScroller.getViewport().setOpaque(false);
		treeScroller.setBackground(ColorService.transparent);
	}

	@Override
	protected void fillSearchPanel() {
		searchPanel.setVisible(false);
	}
}
