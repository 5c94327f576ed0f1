/*
 * Exposes an EyeTableModel as a JIDE annotated chart model: one column gives x and another y for
 * every row, and points are built lazily into a cache keyed by relative row index. A table change,
 * a delegate swap or a column change clears the cache, marks it unpopulated and notifies chart
 * listeners. The next getPoint, getXRange or getYRange call runs populate, which builds every
 * point and computes the bounds. Highlights are kept by absolute row index and applied whenever a
 * point is built, using the delegate to map between the two kinds of index. When discardOutliers
 * is positive, populate also drops rows whose y lies at the outer ends of the recorded values and
 * narrows the y range.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.annotation.Annotation;
import com.jidesoft.chart.model.AnnotatedChartModel;
import com.jidesoft.chart.model.ChartModelIterator;
import com.jidesoft.chart.model.ChartModelListener;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.model.RealPosition;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Positionable;
import com.jidesoft.range.Range;

import eye.service.ServiceEnv;
import eye.transfer.EyeTableModel;
import eye.util.ExceptionUtil;
import eye.util.logging.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

@SuppressWarnings("rawtypes")
public class EyeTableToChartAdapter implements AnnotatedChartModel, TableModelListener {
	private EyeTableModel delegate;
	private final String name;
	private final List<Annotation> annotations = new ArrayList<Annotation>();
	private final List<ChartModelListener> chartModelListeners = new CopyOnWriteArrayList<ChartModelListener>();
	/**
	 * Keyed by absolute row index; createPoint converts its relative index before the lookup.
	 */
	private final Map<Integer, Highlight> highlights = new HashMap<Integer, Highlight>();
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * Keyed by relative row index; the outlier pass removes entries, and getPoint then returns
	 * null for those rows.
	 */
	private final Map<Integer, ChartPoint> cache = new HashMap<Integer, ChartPoint>();

	private boolean populated = false;

	private double minX;
	double minY;
	private double maxX;
	double maxY;

	private boolean cyclical = false;
	private int xIndex = 0;
	private int yIndex = 1;
	
	/**
	 * Zero turns the outlier pass off; a positive value is used both as a percentage of recorded y
	 * values and as a minimum number of removals.
	 */
	public int discardOutliers=0;

	public EyeTableToChartAdapter(final String name, final EyeTableModel model) {
		assert model != null;
		setDelegate(model);
		assert model != null;
		this.name = name;
	}

	public void addAnnotation(final Annotation annotation) {
		annotations.add(annotation);
	}

	@SuppressWarnings("unchecked")
	public void addChartModelListener(final ChartModelListener listener) {
		// Duplicates are ignored; the copy-on-write list lets a listener deregister while
		// fireModelChanged iterates.
		if (!chartModelListeners.contains(listener)) {
			chartModelListeners.add(listener);
		}
	}

	/**
	 * Takes an absolute index and rebuilds that row's point at once, so the cached point carries
	 * the highlight without a full update.
	 */
	public void addHighlight(int index, final Highlight highlight) {
		highlights.put(index, highlight);
		createPoint(delegate.getRelativeIndex(index));

	}
	

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void clearAnnotations() {
		annotations.clear();
	}

	@SuppressWarnings("unchecked")
	public Annotation getAnnotation(final int index) {
		return annotations.get(index);
	}

	public int getAnnotationCount() {
		return annotations.size();
	}

	public EyeTableModel getDelegate() {
		return delegate;
	}

	public String getName() {
		return name;
	}
	public Chartable getPoint(final int index) {
		ensureUpdate();
		return cache.get(index);
	}

	/**
	 * Counts every table row, including any the outlier pass dropped.
	 */
	public int getPointCount() {
		if (delegate == null) {
			return 0;
		}
		return delegate.getRowCount();
	}

	public int getXColumn() {
		return xIndex;
	}

	public Range<?> getXRange() {
		ensureUpdate();
		return new NumericRange(minX, maxX);
	}

	public int getYColumn() {
		return yIndex;
	}

	/**
	 * Like getXRange this calls ensureUpdate, so the bounds reflect the current points.
	 */
	public Range<?> getYRange() {
		ensureUpdate();
		return new NumericRange(minY, maxY);
	}

	public boolean isAnnotationsVisible() {
		return true;
	}

	public boolean isCyclical() {
		return cyclical;
	}

	public Iterator<Chartable> iterator() {
		return new ChartModelIterator(this);
	}

	public void removeAnnotation(final Annotation annotation) {
		annotations.remove(annotation);
	}

	public void removeChartModelListener(final ChartModelListener listener) {
		chartModelListeners.remove(listener);
	}

	@SuppressWarnings("unchecked")
	public void removeHighlight(int index) {
		if (delegate != null) {
			highlights.remove(Integer.valueOf(index));
			createPoint(delegate.getRelativeIndex(index));
		} else {
			Log.config("No delegate, so cannot remove "+index+" highlight", "chart");
		}
		
	}

	public void setAnnotationsVisible(final boolean visible) {
		throw new UnsupportedOperationException();
	}

	public void setCyclical(final boolean cyclical) {
		this.cyclical = cyclical;
	}

	public void setDelegate(final EyeTableModel delegate) {
		// Stop listening to the old table first, so its later changes no longer clear this cache.
		if (this.delegate != null) {
			this.delegate.removeTableModelListener(this);
		}
		
		this.delegate = delegate;
		
		// With a null delegate nothing is refreshed, and later point or range requests throw from
		// ensureUpdate.
		if (this.delegate != null) {
			this.delegate.addTableModelListener(this);
			update();
		}
	}

	public void setXColumn(final int xIndex) {
		int oldXIndex = this.xIndex;
		this.xIndex = xIndex;
		// Listeners hear about the new column before the cache is cleared and the model-changed
		// event fires.
		changeSupport.firePropertyChange("XColumn", oldXIndex, xIndex);
		update();
	}

	public void setYColumn(final int yIndex) {
		int oldYIndex = this.yIndex;
		this.yIndex = yIndex;
		changeSupport.firePropertyChange("YColumn", oldYIndex, yIndex);
		update();
	}

	public void tableChanged(final TableModelEvent e) {
		update();
	}

	public void update() {
		cache.clear();
		populated = false;
		fireModelChanged();
	}

	/*
	 * index refers to an individual (relative) row.
	 */
	protected ChartPoint createPoint(final int index) {
		assert delegate != null;
		// The y cell must hold a Double, while the x cell may be any Number; any other type throws
		// ClassCastException.
		Object xValue = delegate.getValueAt(index, xIndex), yValue = delegate.getValueAt(index, yIndex);
		Number yNum = ((Double) yValue).doubleValue();
		RealPosition xPosition = new RealPosition(((Number) xValue).doubleValue());
		RealPosition yPosition = new RealPosition(yNum.doubleValue());
		// Every point stores its own relative row index, which toString prints.
		ChartPoint point = new TablePoint(xPosition, yPosition, index);
		int actualIndex = delegate.getAbsoluteIndex(index);
		// Highlights are stored by absolute index, so the relative index is mapped back before the
		// lookup.
		Highlight h = highlights.get(actualIndex);
		if (h != null) {
			point.setHighlight(h);
		}
		// Overwrites any point already cached for this row, which is how highlight changes take
		// effect.
		cache.put(index, point);

		return point;
	}

	@SuppressWarnings("unchecked")
	protected void fireModelChanged() {
		for (ChartModelListener l : chartModelListeners) {
			l.chartModelChanged();
			if (!ChartPoint.e)
				break;
		}
	}
	
	/**
	 * toString asks the current delegate to render the source row, so the text follows the table
	 * rather than the stored coordinates.
	 */
	public class TablePoint extends ChartPoint {
		public int index;
		public TablePoint(Positionable x, Positionable y, int i) {
			super(x, y);
			index=i;
		}
		
		@Override
		public String toString() {
			return delegate.toPrettyRow(index, false);
		}
	}

	protected void populate() {
		// Max starts at the most negative double, so data that is all negative is handled.
		maxX = -Double.MAX_VALUE;
		minX = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		final int count = getPointCount();
		// A y is recorded only when it differs from the previous row's y, so a run of equal values
		// counts once, while repeats that are not adjacent are recorded again.
		double prevY = Double.MIN_VALUE;
		List<Double> discards = (discardOutliers > 0) ? new ArrayList(): null;
		for (int i = 0; i < count; i++) {
			final Chartable point = createPoint(i);
			double x = point.getX().position(), y = point.getY().position();
			
			if (discards != null) {
				if (y != prevY) {
					discards.add(y);
					prevY = y;
				}
			}
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
			if (y < minY) {
				minY = y;
			}
			if (y > maxY) {
				maxY = y;
			}
		}
		// Set before the outlier pass so the getPoint calls below do not start populate again.
		populated = true;
		if (discardOutliers > 0 && !discards.isEmpty()) {
			// Taken in row order before sorting; rows whose y equals the first or last recorded
			// value always survive the pass.
			double first = discards.get(0);
			double last = discards.get(discards.size() - 1);
			Collections.sort(discards);
			// For example, discardOutliers 5 with 200 recorded values gives removeNumber 10 and 10
			// iterations; with 40 values removeNumber is 2 and iterations is 5.
			int removeNumber = (int)( ((float)discardOutliers/100f)* discards.size());
			int iterations = Math.max(discardOutliers, removeNumber);
			for (int i = 0; i < iterations && discards.size()>2; i++) {
				double firstDelta = discards.get(1) - discards.get(0);
				int s = discards.size()-1;
				double lastDelta = discards.get(s) - discards.get(s-1);
				// Each step drops whichever end, lowest or highest, sits farther from its
				// neighbour, and the loop stops once two values remain.
				if (firstDelta > lastDelta) {
					discards.remove(0);
				} else {
					discards.remove(s);					
				}
			}
			ServiceEnv.report("Removed "+iterations+" of "+discards.size() +" unique values");
			 double yMin = discards.get(0);
			 double yMax = discards.get(discards.size()-1);
			 maxY = -Double.MAX_VALUE;
				minY = Double.MAX_VALUE;
			for (int i = 0; i < count; i++) {
				final Chartable point = getPoint(i);
				double y = point.getY().position();
				// Rows outside the surviving [yMin, yMax] are removed from the cache, and the y
				// bounds are rebuilt from the kept rows only.
				if (y == first || y == last || (y >= yMin && y<=yMax)) {
					if (y < minY) {
						minY = y;
					}
					if (y > maxY) {
						maxY = y;
					}
				} else {
					cache.remove(i);
				}
			}
		}
		// With no rows the y bounds stay at their start values, so they fall back to 0..0.
		if (maxY == -Double.MAX_VALUE || minY == Double.MAX_VALUE) {
			maxY = 0;
			minY = 0;
		}

	}

	private void ensureUpdate() {
		if (delegate == null) {
			throw new IllegalStateException("Why are we trying to ensure an update on a dead table?");
		}
		// A failure while building points leaves populated false, so the next call tries again.
		if (!populated) {
			try {
				populate();
			} catch (Throwable t) {
				// The error is only reported, not thrown, when the delegate was cleared while
				// populate ran.
				if (delegate == null) {
					ServiceEnv.adminReport(t);
				} else {
					throw ExceptionUtil.wrap(t);
				}
			}
		}
	}
}
