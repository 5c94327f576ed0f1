// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.axis;

import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.model.InvertibleTransform;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Range;

import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A chart axis: a range of values, optionally drawn through a transform (a log scale, say), with
 * ticks and a label. A plain Axis is numeric. The chart maps values through toFraction, 0 at the
 * range's minimum and 1 at its maximum, both taken after the transform.
 */
public class Axis {

	private Range<?> range;
	private AutoPositionedLabel label;
	private Font tickFont;
	private InvertibleTransform<Double> transform;
	private TickCalculator<?> tickCalculator = new DefaultNumericTickCalculator();
	private boolean visible = true;
	private boolean ticksVisible = true;
	private boolean labelVisible = true;
	private double tickLabelRotation;
	private int tickLabelOffset;
	private AxisPlacement placement;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public Axis() {
		this(0, 1);
	}

	public Axis(double min, double max) {
		this(new NumericRange(min, max));
	}

	protected Axis(Range<?> range) {
		this.range = range;
	}

	public Range<?> getRange() {
		return range;
	}

	/** With notify, listeners (the chart, which repaints) hear of the new range. */
	public void setRange(Range<?> range, boolean notify) {
		Range<?> old = this.range;
		this.range = range;
		if (notify) {
			changes.firePropertyChange("range", old, range);
		}
	}

	public void setRange(double min, double max) {
		setRange(createRange(min, max), true);
	}

	/** A range of this axis's kind from min to max. */
	protected Range<?> createRange(double min, double max) {
		return new NumericRange(min, max);
	}

	/** The range on the drawn scale, after the transform. */
	public Range<?> getOutputRange() {
		return transform == null ? range : new NumericRange(output(range.minimum()), output(range.maximum()));
	}

	@SuppressWarnings("unchecked")
	public void setAxisTransform(@SuppressWarnings("rawtypes") InvertibleTransform transform) {
		this.transform = transform;
	}

	/** Where a value lies on the axis: 0 at the range's minimum, 1 at its maximum. */
	public double toFraction(double value) {
		double low = output(range.minimum()), high = output(range.maximum());
		return high == low ? 0.5 : (output(value) - low) / (high - low);
	}

	/** The inverse of toFraction. */
	public double fromFraction(double fraction) {
		double low = output(range.minimum()), high = output(range.maximum());
		double out = low + fraction * (high - low);
		return transform == null ? out : transform.inverseTransform(out);
	}

	private double output(double value) {
		return transform == null ? value : transform.transform(value);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Tick[] calculateTicks() {
		return ((TickCalculator) tickCalculator).calculateTicks(range);
	}

	public TickCalculator<?> getTickCalculator() {
		return tickCalculator;
	}

	public void setTickCalculator(TickCalculator<?> tickCalculator) {
		this.tickCalculator = tickCalculator;
	}

	public AutoPositionedLabel getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label == null ? null : new AutoPositionedLabel(label);
	}

	public Font getTickFont() {
		return tickFont;
	}

	public void setTickFont(Font tickFont) {
		this.tickFont = tickFont;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isTicksVisible() {
		return ticksVisible;
	}

	public void setTicksVisible(boolean ticksVisible) {
		this.ticksVisible = ticksVisible;
	}

	public boolean isLabelVisible() {
		return labelVisible;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}

	/** In radians, clockwise. */
	public double getTickLabelRotation() {
		return tickLabelRotation;
	}

	public void setTickLabelRotation(double tickLabelRotation) {
		this.tickLabelRotation = tickLabelRotation;
	}

	/** Extra pixels between the ticks and their labels. */
	public int getTickLabelOffset() {
		return tickLabelOffset;
	}

	public void setTickLabelOffset(int tickLabelOffset) {
		this.tickLabelOffset = tickLabelOffset;
	}

	public AxisPlacement getPlacement() {
		return placement;
	}

	public void setPlacement(AxisPlacement placement) {
		this.placement = placement;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}
}
