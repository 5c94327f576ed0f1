/*
 * Balloon tooltip whose content is an inner panel; before showing, it sizes the balloon and places
 * its arrow according to where the anchor falls in the host window. show first calls the base
 * show, then doShow changes the shape's size ratio and vertex position and shows again. Near the
 * top edge of the window it re-anchors to the window's content pane so the balloon can extend
 * upward.
 */
package eye.util.swing;

import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.widget.EyePanel;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.color.ColorUtil;

public class AbstractBalloonTip extends BalloonTip {

	/**
	 * Content panel; setPanel makes it non-opaque and transparent so the balloon's own background
	 * shows through.
	 */
	public EyePanel panel;


	public AbstractBalloonTip() {
		this(new EyePanel(new VerticalLayout()));
	}

	public AbstractBalloonTip(EyePanel panel) {
		super();
		setPanel(panel);
		RoundedRectangularBalloonShape shape = new RoundedRectangularBalloonShape();
		// Default shape; doShow overrides the size ratio and vertex position for each placement.
		shape.setArrowRightRatio(.4);
		shape.setBalloonSizeRatio(.8);
		setBalloonShape(shape);
		setShadowStyle(null);
	}

	public <F extends Window & RootPaneContainer> void  doShow(JComponent comp, int x, int y){
	if (!comp.isShowing()){
		ServiceEnv.adminReport(comp+ " is not currently visible, so cannot host a popup");
		return;		
	}
		// Layout runs first so getContentSize reflects the current panel; the height plus 20 is
		// compared with the anchor's y in the window.
		doLayout();
		int contentHeight = (int) (this.getContentSize().getHeight());
		// add in border and box effects
		contentHeight += 20;
		RoundedRectangularBalloonShape shape = (RoundedRectangularBalloonShape) getBalloonShape();
		// get position of Component in window
		Window w = SwingUtilities.getWindowAncestor(comp);
		Point winLoc = SwingUtilities.convertPoint(comp, new Point(x, y), w);
		int width = getWidth();
		double vertexPos;
		// adjust y
		if (winLoc.y < contentHeight * 1.3) {
			if (winLoc.y < contentHeight * 1.1) {
				shape.setBalloonSizeRatio(1);
				// extend the balloon up above the vertex
				y = contentHeight - 10;
				// The cast needs the window ancestor to be a RootPaneContainer; x switches to
				// window coordinates to match the new anchor component.
				comp = (JComponent) (((F) w).getContentPane());
				x = winLoc.x;
			} else {
				// supress the balloon size
				shape.setBalloonSizeRatio(.95);
			}
		} else {
			shape.setBalloonSizeRatio(.8);
		}
		int w2 = w.getWidth();
		// In the left half, the arrow sits at 0.3 of the balloon width if that much fits left of
		// the anchor. In the right half it sits at 0.7 if that much fits to the right. Otherwise
		// the ratio is the anchor's fraction of the window width, e.g. x 50 in a 1000-wide window
		// gives 0.05.
		if (winLoc.x < w2 / 2) {
			if (winLoc.x - width * .3 > 0)
				vertexPos = .3;
			else {
				vertexPos = maximizeWidth(winLoc.x, w2);
			}
		} else {
			if (winLoc.x + width * .7 < w2)
				vertexPos = .7;
			else {
				vertexPos = maximizeWidth(winLoc.x, w2);
			}

		}
		shape.setVertexPosition(vertexPos);
		super.show(comp, x, y);
	}

	private double maximizeWidth(int x, int w2) {
		return (double) x /w2;
	}

	public void setColor(Color color) {
		// The background is the given color blended 2% toward white and is applied to both balloon
		// and panel; the unblended color becomes the foreground.
		Color background = ColorUtil.interpolate(color, Color.white, .02f);

		this.setBackground(background);
		panel.setBackground(background);
		this.setForeground(color);

	}

	public void setFocusable(boolean b) {
		super.setFocusable(b);
		panel.setFocusable(b);
		// Focus settings are mirrored onto the panel so the balloon and its content agree.
		setRequestFocusEnabled(b);
	}

	public void setPanel(EyePanel panel) {
		this.panel = panel;
		panel.setOpaque(false);
		setContent(panel);
		panel.setBackground(ColorService.transparent);
	}

	/**
	 * Anchors at the horizontal middle of comp's top edge.
	 */
	public void show(JComponent comp) {
		show(comp, comp.getSize().width/2, 0);

	}

	public void show(JComponent comp, int x, int y) {
		// The base class's show runs before doShow's visibility check and adjustments, and doShow
		// then shows again with the adjusted shape.
		super.show(comp, x, y);
		doShow(comp, x, y);
	}

	/**
	 * Puts the arrow at the balloon's center and anchors at the bottom middle of comp, without
	 * doShow's adjustments.
	 */
	public void showBottom(JComponent comp) {
		RoundedRectangularBalloonShape shape = (RoundedRectangularBalloonShape) getBalloonShape();
		shape.setVertexPosition(.5);
		super.show(comp, comp.getSize().width/2, comp.getHeight());

	}
}
