/*
 * Base for JIDE charts: it paints a vertical gradient background that follows the component
 * height, tidies axis labels, and wires mouse handling for balloon popups, right-click context
 * actions, panning and wheel zooming. A subclass calls configureChart with its axes before addPan
 * or addZoom, since both read the axes' ranges. On mouse events updateZoom uses the pointer's
 * position relative to the plot start to choose which axes the panner and zoomer act on. Left
 * clicks show a tip filled by the subclass's createPopupContent, and popup-trigger events go to
 * doRightContext.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.event.MouseDragPanner;
import com.jidesoft.chart.event.MouseWheelZoomer;
import com.jidesoft.chart.event.ZoomLocation;

import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.util.swing.EyeBalloonTip;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public abstract class EyeChart extends Chart {

	/**
	 * configureChart passes this on as the lazy rendering threshold only when it is non-negative;
	 * a negative value keeps the chart's own setting.
	 */
	public static int lazyThreshold = Integer.MAX_VALUE;

	public EyeBalloonTip tip;
	public GradientPaint gradient;
	/**
	 * paint reads this to choose the plot-area gradient; it is separate from the component's own
	 * enabled flag.
	 */
	private boolean myEnabled;
	private GradientPaint gradientBody;
	public MouseDragPanner panner;
	public MouseWheelZoomer zoomer;
	/**
	 * Height the gradients were last built for; paint rebuilds them whenever the height differs,
	 * so zeroing it forces a rebuild on the next paint.
	 */
	int currentHeight;

	public boolean onlyHorizontalZoom;

	public EyeChart() {
		// These first gradients span a fixed 300 pixels until the first paint rebuilds them for
		// the real height.
		gradient = new GradientPaint(new Point(0, 0),
				ColorService.controlBody, new Point(0, 300),
				ColorService.controlBody.brighter());
		gradientBody = new GradientPaint(new Point(0, 0), Color
				.decode("#efefef"), new Point(0, 300), Color.white);
		myEnabled = true;
		addMouse();

	}

	public void configureChart(Axis xAxis, Axis yAxis) {
		formatLabel(xAxis);
		formatLabel(yAxis);

		setXAxis(xAxis);
		setYAxis(yAxis);

		// The tip is created once and kept when the chart is configured again.
		if (tip == null) {
			tip = new EyeBalloonTip();
			tip.setBackground(ColorService.resultsPopup);
			tip.panel.setBackground(ColorService.resultsPopup);
		}

		setTickLength(10);
		setAnimateOnShow(false);
		setShadowVisible(false);
		setGridColor(Color.LIGHT_GRAY);

		if (lazyThreshold >= 0) {
			setLazyRenderingThreshold(lazyThreshold);
		}

		setCursor(null);
	}

	/**
	 * Removes every "plot_" and turns the remaining underscores into spaces, so "plot_close_price"
	 * becomes "close price".
	 */
	public String format(String s) {
		s = s.replace("plot_", "");
		s = s.replace("_", " ");
		return s;
	}

	public void formatLabel(final Axis axis) {
		// An axis with no label text also keeps its default tick font.
		if (axis.getLabel() == null || axis.getLabel().getLabel() == null) {
			return;
		}
		axis.setTickFont(Styles.Fonts.systemFont);
		axis.setLabel(format(axis.getLabel().getLabel()));
	}

	/**
	 * Caps zooming to the axis ranges as they are now, so zooming out cannot pass that extent;
	 * zoomer must already exist, which addZoom ensures.
	 */
	public void limitZoom() {
		zoomer.setYLimits(getYAxis().getRange());
		zoomer.setXLimits(getXAxis().getRange());
		zoomer.setMaxYRangeSize(getYAxis().getRange().size());
		zoomer.setMaxXRangeSize(getXAxis().getRange().size());
	}

	@Override
	public void paint(Graphics g) {
		
		try {
			// also handle resize
			int height = getHeight();
			if (gradient != null && currentHeight != height) {
				gradient = new GradientPaint(new Point(0, 0),
						ColorService.controlBody, new Point(0, height),
						ColorService.controlBody.brighter());

	
				// Enabled charts get a white-to-grey fade over the full height; disabled ones get
				// one flat colour.
				if (myEnabled) {
					gradientBody = new GradientPaint(new Point(0, 0),
							Color.white, new Point(0, height), Color
									.decode("#efefef"));
				} else {
					gradientBody = new GradientPaint(new Point(0, 0), Color
							.decode("#eeeeee"), new Point(0, height), Color
							.decode("#eeeeee"));
				}

				currentHeight = height;
				setPanelBackground(gradient);
				setChartBackground(gradientBody);
			}

			super.paint(g);
		} catch (Throwable t) {
			ServiceEnv.adminReport(t);
			Env.getRenderingService().report("Sorry, something went wrong when painting your chart, see logs for details");
		}
	}

	@Override
	public void setEnabled(boolean b) {
		this.myEnabled = b;
		// Zeroing the cached height makes the next paint build the gradient that matches the new
		// state.
		currentHeight = 0;
		repaint();

	}

	public void updateZoom(MouseEvent e) {
		if (panner == null && zoomer == null) {
			return;
		}

		// The flags are inverted for the panner, where true turns that direction off. Over the
		// x-axis strip (below yStart) the panner moves only vertically and the wheel zooms only
		// horizontally; over the y-axis strip (left of xStart) the panner moves only horizontally
		// and the wheel zooms only vertically; inside the plot both work both ways.
		boolean setHorizontalPan = e.getY() > getYStart();
		boolean setVerticalPan = e.getX() < getXStart();
		// With onlyHorizontalZoom, everywhere except the y-axis strip behaves like the x-axis
		// strip.
		if (!setVerticalPan && onlyHorizontalZoom) {
			setHorizontalPan = true;
		}
		checkForRightContext(e);

		if (panner != null) {
			panner.setHorizontalPan(!setHorizontalPan);
			panner.setVerticalPan(!setVerticalPan);
		}

		if (zoomer != null) {
			if (setVerticalPan) {
				zoomer.setVerticalZoom(true);
				zoomer.setHorizontalZoom(false);
			} else if (setHorizontalPan) {
				zoomer.setVerticalZoom(false);
				zoomer.setHorizontalZoom(true);
			} else {
				zoomer.setVerticalZoom(true);
				zoomer.setHorizontalZoom(true);
			}
		}
	}

	/**
	 * Needs both axes set, since panning is bounded by their output ranges.
	 */
	protected void addPan() {
		panner = new MouseDragPanner(this, true, true);
		panner.setContinuous(true);

		panner.setXLimits(getXAxis().getOutputRange());
		panner.setYLimits(getYAxis().getOutputRange());
		hookupPan();
	}

	/**
	 * The zoomer is created, bounded and only then hooked up, because limitZoom dereferences it.
	 */
	protected final void addZoom() {
		zoomer = createZoomer();
		limitZoom();
		zoomer.setZoomLocation(ZoomLocation.MOUSE_CURSOR);
		hookupZoom();
	}

	protected abstract void createPopupContent();

	protected MouseWheelZoomer createZoomer() {
		return new MouseWheelZoomer(this, true, true);
	}

	protected abstract void doRightContext(MouseEvent e);

	protected void hookupPan() {

		addMouseListener(panner);
		addMouseMotionListener(panner);

	}

	/**
	 * The wheel closes any open tip and re-picks the zoom directions for the pointer's current
	 * spot.
	 */
	protected void hookupZoom() {
		addMouseWheelListener(new MouseWheelListener() {

			public void mouseWheelMoved(MouseWheelEvent e) {
				closeTip();
				updateZoom(e);
			}

		});

		addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent e) {
				updateZoom(e);
			}

			public void mouseExited(MouseEvent e) {
				updateZoom(e);
			}

			public void mousePressed(MouseEvent e) {
				updateZoom(e);
			}

			// A release only checks for the popup trigger, since Swing reports that trigger on
			// release on some platforms.
			public void mouseReleased(MouseEvent e) {
				checkForRightContext(e);
			}
		});
		addMouseWheelListener(zoomer);
	}

	/**
	 * Always returns true; the tip appears only while the chart has a current point.
	 */
	protected boolean showPopup(Point point) {
		if (getCurrentChartPoint() != null) {
			createPopupContent();

			tip.show(this, point.x, point.y);
		}
		return true;
	}

	private void addMouse() {
		addMouseListener(new MouseAdapter() {

			// Starts false; a press clears it and each release sets it, so a release that follows
			// another release with no press between runs onClick.
			boolean missingPress;

			public void mouseClicked(MouseEvent e) {
				onClick(e);
			}

			public void mousePressed(MouseEvent e) {
				missingPress = false;
			}

			public void mouseReleased(MouseEvent e) {

				checkForRightContext(e);
				// a release without a preceding press counts as a click
				if (missingPress) {
					onClick(e);
				}
				missingPress = true;
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				closeTip();
			}

			public void onClick(MouseEvent e) {
				// Popup triggers are left to checkForRightContext, so they never also open the
				// tip.
				if (e.isPopupTrigger()) {
					return;
				}
				showPopup(e.getPoint());

				// Focus is requested through the Swing event thread helper after the tip is shown.
				SwingRenderingService.runOnEventThread(new Runnable() {
					public void run() {
						requestFocus();
					}
				}, false);

			}

		});

	}

	private void checkForRightContext(MouseEvent e) {
		if (e.isPopupTrigger()) {
			doRightContext(e);
		}
	}

	private void closeTip() {
		if (tip != null && tip.isVisible()) {
			tip.setVisible(false);
		}
	}

}
