/*
 * Abstract base for scatter plots that draws each point of chartModel itself and can add a fitted
 * regression curve. configureChart installs a point renderer, sizes points from how many there
 * are, adds chartModel and, when there are more than 9 points, a second curve fitted by
 * regression. The renderer and adjustSize share pointSize: small sizes are drawn as translucent
 * circles, sizes at or above labelThreshold as text labels. When the chart auto-ranges, pan and
 * zoom are added, and a zoom listener resizes points from the count still inside the new axis
 * ranges. chartModel must be assigned before configureChart is called.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.event.ChartSelectionEvent;
import com.jidesoft.chart.event.ZoomListener;
import com.jidesoft.chart.fit.CurveFitter;
import com.jidesoft.chart.fit.PolynomialFitter;
import com.jidesoft.chart.fit.QuadraticFitter;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.Range;
import com.jidesoft.utils.ColorUtils;

import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.transfer.EyeTableModel;
import eye.vodel.page.Env;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

import org.apache.commons.math.linear.SingularMatrixException;

/**
 * Base for scatter plots
 * 
 * 
 */
public abstract class ScatterChart extends XYChart {

	/**
	 * Opacity of the circles; it is read only when configureChart builds the composite, so changes
	 * take effect at the next configure.
	 */
	public float alpha = 0.4f;

	/**
	 * Current point size in scaled pixels, written by adjustSize and read by the renderer on every
	 * paint.
	 */
	private int pointSize;

	/**
	 * Dereferenced in configureChart and getVisibleValues, so it must be set beforehand.
	 */
	public ScatterChartModel chartModel;

	/**
	 * Scaled size from which points are drawn as labels; with the default 8, the size for 30 to 49
	 * points is scale(8), which equals it, so those points become labels.
	 */
	private int labelThreshold;

	/**
	 * The fitted curve's model, set to null when there are 9 points or fewer.
	 */
	public ChartModel fittedLine;

	public static final String LINEAR_REGRESSION = "linear";
	public static final String CUBIC_REGRESSION = "cubic";
	public static final String  QUAD_REGRESSION = "quadradic";
	public static final String NO_REGRESSION = "none";
	
	public String regressionType;

	/**
	 * can given a regressionType of "none" "linear" "cubic" "quadradic"
	 * null default to cubic
	 * @param regressionType
	 */
	public ScatterChart(String regressionType) {
		// Stored scaled, so later comparisons with pointSize use the same units.
		setLabelThreshhold(8);
		this.regressionType = regressionType;
		if (this.regressionType==null)
			this.regressionType = CUBIC_REGRESSION;
	}

	@Override
	public void configureChart(Axis xAxis, Axis yAxis, EyeTableModel model) {
		super.configureChart(xAxis, yAxis, model);
		
		// Built once here, so every circle shares the alpha value in effect at this moment.
		final AlphaComposite pointComposite = AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, alpha);

		// physical rendering of the points: small points as circles, large ones as labels
		setPointRenderer(new DefaultPointRenderer() {
			@Override
			public Shape renderPoint(Graphics g, Chart chart,
					ChartModel model, Chartable pointModel, boolean isSelected,
					boolean isHighlight, boolean isRollover, int xPos, int yPos) {

				Graphics2D g2d = (Graphics2D) g;
				ScatterPoint scp = (ScatterPoint) pointModel;

				if (pointSize < labelThreshold) {
					g2d.setColor(scp.color);

					g2d.setComposite(pointComposite);
					// Centers the oval on the data position: a size of 12 at x 100 starts at x 94.
					int orignX = xPos - pointSize / 2;
					int origY = yPos - pointSize / 2;
					g2d.fillOval(orignX, origY, pointSize, pointSize);
					// Only larger circles get the darker outline.
					if (pointSize > Sizes.scale(5)) {
						g2d.setColor(scp.darker);
						g2d.drawOval(orignX, origY, pointSize, pointSize);
					}
				} else {
					g2d.setColor(ColorUtils.getDerivedColor(scp.color, .3f));
					FontRenderContext frc = g2d.getFontRenderContext();
					GlyphVector gv;
					// Sizes above scale(15), such as the scale(20) used for fewer than 20 points,
					// get the larger font.
					if (pointSize> Sizes.scale(15))
						gv = Styles.Fonts.scatterChartLabel.createGlyphVector(
							frc, scp.label);
					else 
						gv = Styles.Fonts.scatterChartLabelMicro.createGlyphVector(
								frc, scp.label);		
							
					// Subtracting half the label's logical width centers the text on x, with its
					// baseline at y.
					g2d.drawGlyphVector(gv, xPos - (int) gv.getLogicalBounds().getWidth() / 2, yPos);
				}
				return null;
			}
		});

		// The first size is based on every point in the model; later zooms use only the visible
		// ones.
		adjustSize(chartModel.getPointCount());

		ChartStyle style = createChartStyle();

		addModel(chartModel, style);

		// A fit is attempted only from 10 points upward.
		if (chartModel.getPointCount() > 9) {
			try{
			if (regressionType != NO_REGRESSION) {
				CurveFitter fitter;
				// LINEAR_REGRESSION gives a degree-1 polynomial and CUBIC_REGRESSION degree 3; any
				// other value gets the quadratic fitter.
				if (regressionType==LINEAR_REGRESSION)
					fitter = new PolynomialFitter(1);
				else if (regressionType==CUBIC_REGRESSION)
					fitter = new PolynomialFitter(3);
				else // todo: handle other kinds of fitters: rational, etc.
					fitter = QuadraticFitter.getInstance();
				
				try {
				// Samples the fitted curve at 100 points across the x axis output range.
				fittedLine = fitter.performRegression("Regression",
						chartModel, xAxis.getOutputRange(), 100);
				ChartStyle fitStyle = new ChartStyle(Color.blue, false,
						true);
				addModel(fittedLine, fitStyle);
				} catch (SingularMatrixException smx) {
					// the fit cannot be solved for this data:
					// just don't draw a regression line
				} catch (Throwable e) {
				// Other fitting errors are reported, and the scatter points still show without a
				// curve.
				Env.adminReport(e);
				}	
			}
			} catch (Throwable t) {
				// Anything thrown while choosing the fitter is reported too, so configuration
				// continues.
				ServiceEnv.adminReport(t);
			}
			} else {
				fittedLine = null;
			}
					
		

		// Pan and zoom are added only for auto-ranged charts.
		if (isAutoRanging()) {
			addPan();
			addZoom();
		}
		
		zoomer.addZoomListener(new ZoomListener() {

			@Override
			public void zoomChanged(ChartSelectionEvent evt) {
				// Zooming in to fewer points enlarges them, which can switch them from circles to
				// labels.
				adjustSize(getVisibleValues());
			}
			
		});
	}

	public void configureChart(Axis xaxis, Axis yAxis,
			EyeTableModel model, float alpha) {
		// alpha must be assigned before configuring, because the composite is built from it.
		this.alpha = alpha;
		configureChart(xaxis, yAxis, model);
	}

	public void setLabelThreshhold(int size) {
		labelThreshold = Sizes.scale(size);
	}

	protected ChartStyle createChartStyle() {
		ChartStyle style = new ChartStyle(ColorService.alertBorder, PointShape.CIRCLE);
		style.setPointsVisible(true);
		// The renderer draws at pointSize, not at this style size.
		style.setPointSize(Sizes.scale(30));
		return style;
	}

	/**
	 * Empty override, so right-clicking the chart does nothing.
	 */
	@Override
	protected void doRightContext(MouseEvent e) {
	}

	// make point size bigger for fewer points
	private void adjustSize(int count) {
		// For example, 25 points give scale(12), and 50 or more give scale(6).
		if (count < 20)
			pointSize = Sizes.scale(20);
		else if (count < 30)
			pointSize = Sizes.scale(12);
		else if (count < 50)
			pointSize = Sizes.scale(8);
		else
			pointSize = Sizes.scale(6);

	}
	
	/**
	 * Counts the points whose x and y both lie inside the current axis ranges.
	 */
	private int getVisibleValues () {
		int ret = 0;
		Range xRange = getXAxis().getRange();
		Range yRange = getYAxis().getRange();
		
		 for (int j=0; j< chartModel.getPointCount(); j++) {
			 ScatterPoint point = chartModel.getPoint(j);
			boolean isVisiblePoint = xRange.contains(point.getX().position() ) &&
			yRange.contains(point.getY().position());
			if (isVisiblePoint)
				ret++;
		 }
		 return ret;
	}

}
