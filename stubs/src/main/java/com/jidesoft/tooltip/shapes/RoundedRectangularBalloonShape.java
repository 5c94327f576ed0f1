// Stands in for JIDE Components' RoundedRectangularBalloonShape (commercial, not served): a rounded
// box with an arrow under it whose tip (the vertex) points at a spot.
package com.jidesoft.tooltip.shapes;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

public class RoundedRectangularBalloonShape {

	private static final int CORNER = 12;
	private double arrowRightRatio = .5, balloonSizeRatio = .75, vertexPosition = .5;

	/** The share of the arrow's base (as wide as the arrow is high) that lies right of the vertex. */
	public void setArrowRightRatio(double ratio) {
		this.arrowRightRatio = ratio;
	}

	/** The share of the whole height taken by the box; the rest is the arrow (1: no arrow). */
	public void setBalloonSizeRatio(double ratio) {
		this.balloonSizeRatio = ratio;
	}

	/** Where the vertex is along the width, from 0 (left) to 1 (right). */
	public void setVertexPosition(double position) {
		this.vertexPosition = position;
	}

	/** The whole size for a box of the given size. */
	public Dimension getSize(Dimension box) {
		return new Dimension(box.width, (int) Math.ceil(box.height / balloonSizeRatio));
	}

	public Rectangle getBox(Dimension size) {
		return new Rectangle(0, 0, size.width, (int) Math.round(size.height * balloonSizeRatio));
	}

	public Point getVertex(Dimension size) {
		return new Point((int) (size.width * vertexPosition), size.height - 1);
	}

	public Shape createShape(Dimension size) {
		Rectangle box = getBox(size);
		Area shape = new Area(new RoundRectangle2D.Double(box.x, box.y, box.width - 1, box.height - 1, CORNER, CORNER));
		Point vertex = getVertex(size);
		double h = vertex.y - box.height;
		if (h > 0) {
			double left = Math.max(CORNER / 2.0, vertex.x - h * (1 - arrowRightRatio));
			double right = Math.min(box.width - CORNER / 2.0, vertex.x + h * arrowRightRatio);
			Path2D arrow = new Path2D.Double();
			arrow.moveTo(left, box.height - 2);
			arrow.lineTo(vertex.x, vertex.y);
			arrow.lineTo(right, box.height - 2);
			arrow.closePath();
			shape.add(new Area(arrow));
		}
		return shape;
	}
}
