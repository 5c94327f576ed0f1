/*
 * Renders tool tree nodes as styled labels with an icon and a text color chosen by node style,
 * over a gradient background painted before the label. For property nodes it follows first
 * children down to a leaf property and picks the background from that property's frequency, so a
 * category takes the look of its first leaf. The paint field is shared state: customizeStyledLabel
 * sets it for each cell, and paint reads it when that cell is drawn.
 */
package eye.swing.common.screen.controltree;

import com.jidesoft.swing.StyledLabel;

import eye.page.stock.ToolTreeVodel;
import eye.swing.ColorService;
import eye.util.swing.ImageUtil;
import eye.vodel.common.screen.controltree.ControlNode;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;

public class ToolTreeCellRenderer extends ControlTreeCellRenderer {

	private final ImageIcon propertyIcon;
	private final ImageIcon opIcon;

	private final ImageIcon formulaIcon;

	/** Background paints by property frequency */
	private final GradientPaint defaultPaint = ColorService.getTermPaint(Color
			.decode("#fcfcfc"));
	private final GradientPaint frequent = ColorService.getTermPaint(Color
			.decode("#eeeeee"));
	private final GradientPaint irregularPaint = ColorService.getTermPaint(Color
			.decode("#e5dada"));
	private final GradientPaint rarePaint = ColorService.getTermPaint(Color
			.decode("#efd7d7"));

	private GradientPaint paint;

	public ToolTreeCellRenderer() {

		opIcon = ImageUtil.getScaledIcon("lib/images/op.png", 16, 16);
		propertyIcon = ImageUtil.getScaledIcon("lib/images/prop.png", 16, 16);
		formulaIcon = ImageUtil.getScaledIcon("macro", 16, 16);

		// Null selection backgrounds leave the cell background to the gradient drawn in paint.
		setBackgroundSelectionColor(null);
		setBackgroundNonSelectionColor(null);
	}

	@Override
	public void customizeStyledLabel(StyledLabel label, ControlNode no,
			boolean selected) {
		label.setText(no.getName());
		label.setOpaque(false);
		// Reset for every cell because the same renderer draws every row, and a previous cell's
		// frequency paint would otherwise carry over.
		paint = defaultPaint;
		
		switch (no.style) {

		case institutionalProperty:
			setIcon(propertyIcon);
			setTextNonSelectionColor(ColorService.institutionalPropRef);
			setTextSelectionColor(ColorService.institutionalPropRef);
			checkFrequency(no, label);
			break;
		case property:
			setIcon(propertyIcon); // FALL-THROUGH
		case propertyRoot:
			checkFrequency(no, label);
			setTextNonSelectionColor(ColorService.editorPropRef);
			setTextSelectionColor(ColorService.editorPropRef);
			break;
		case institutionalOp:
		case op:
			setIcon(opIcon); // FALL-THROUGH
		case opRoot:
			setTextNonSelectionColor(ColorService.op);
			break;
		case macro:
			setIcon(formulaIcon);
			break;
		}
		// These two calls run after the switch for every style, so the final unselected color
		// always comes from getColor and the selected color is always the hyperlink color.
		setTextNonSelectionColor(getColor(no));
		
		setTextSelectionColor(ColorService.hyperlink);

	}

	@Override
	public Color getColor(ControlNode no) {
		
		switch (no.style) {
		case institutionalProperty:
			return ColorService.institutionalPropRef;
		case property:
			return ColorService.editorPropRef;
		case propertyRoot:
			return ColorService.treePropCat;
		case institutionalOp:
			return ColorService.institutionalOp;
		case op:
		case opRoot:
			return ColorService.op;
		case var:
			return ColorService.varHighlight;
		case actionRoot:
			// actionRoot nodes use the table header color when isFirstLevel is set and the
			// category color otherwise; styles not listed fall through to the category color
			// below.
			return isFirstLevel?
					ColorService.tableHeader
					:ColorService.treePropCat;
			
		}

		return ColorService.treePropCat;
	}

	@Override
	public void paint(Graphics g) {
		// The gradient fills the whole cell before the label paints its icon and text on top.
		if (paint != null) {
			int width = getWidth();
			int height = getHeight();
			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(paint);
			g2d.fillRect(0, 0, width, height);
		}
		super.paint(g);
	}

	private void checkFrequency(ControlNode node, StyledLabel c ) {

		// Descends through first children to a leaf, which is then cast to PropNode, so every
		// first-child chain under a property-styled node must end in one.
		while (node.getChildCount() > 0) {
			node = (ControlNode) node.getFirstChild();
		}
		ToolTreeVodel.PropNode pn = (ToolTreeVodel.PropNode) node;
		// A null frequency and the standard frequency both keep the default paint; any value not
		// listed throws.
		if(pn.prop.frequency!=null){
    		switch (pn.prop.frequency) {
    		case standard:
    			return;
    		case frequent:
    			paint = frequent;
    			break;
    		case irregular:
    			paint = irregularPaint;
    			break;
    		case rare:
    			paint = rarePaint;
    			break;
    	default:
    		throw new IllegalStateException("Missing " + pn.prop.frequency);
    	
    		}
    	}
	}



}
