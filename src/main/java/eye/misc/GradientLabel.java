/*
 * A Swing label that fills its whole area with a vertical two-colour gradient, then lets normal
 * label painting draw the text on top.
 */
package eye.misc;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JLabel;

public class GradientLabel extends JLabel {
	private final Color start;
	private final Color end;
	GradientPaint paint;
	int savedHeight;

	public GradientLabel(String s, Color start, Color end, int height) {
		super(s);
		this.start = start;
		this.end = end;
		// The gradient spans rows 0 to height and is fixed here; GradientPaint is acyclic, so rows
		// below height in a taller label keep the end colour.
		paint = new GradientPaint(new Point(0, 0), start, new Point(0, height),
				end);
	}

	public GradientLabel(String s, int height) {
		super(s);
		this.start = Color.LIGHT_GRAY;
		this.end = Color.white;
		paint = new GradientPaint(new Point(0, 0), start, new Point(0, height),
				end);
	}

	@Override
	public void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(paint);
		g2d.fillRect(0, 0, width, height);
		super.paint(g);
	}
}
