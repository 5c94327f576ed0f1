package eye.swing.treemap;

import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.colormap.SimpleColorMap;
import com.daltevex.crossplatform.swing.SwingFactory;
import com.daltevex.igraphics.CPColor;
import com.daltevex.interval.MutableInterval;
import com.daltevex.palette.MutablePalette;

import java.awt.Color;

/**
 * Colours tickers by their return along a palette over an interval of returns; a missing return
 * is gray and, when whites are used, no change at all is white.
 */
public class TickerColorMap implements ColorMap<Color> {

	/**
	 * The palette over the interval.
	 */
	public ColorMap<Color> colorMap;
	public boolean useWhites = true;

	public TickerColorMap(MutableInterval interval, MutablePalette palette) {
		colorMap = new SimpleColorMap<Color>(SwingFactory.getInstance(), interval, palette);
	}

	@Override
	public void addColorMapListener(ColorMapListener listener) {
		colorMap.addColorMapListener(listener);
	}

	@Override
	public CPColor<Color> getColor(Object value) {
		// Non-numbers and NaN are gray and never reach the palette.
		if (!(value instanceof Number) || Double.isNaN(((Number) value).doubleValue())) {
			return SwingFactory.getInstance().getGray();
		}
		// Only an exact zero is white, and only while useWhites is set; any other value goes
		// through the palette.
		if (useWhites && ((Number) value).doubleValue() == 0) {
			return SwingFactory.getInstance().getWhite();
		}
		return colorMap.getColor(value);
	}

	@Override
	public MutableInterval getInterval() {
		return colorMap.getInterval();
	}

	@Override
	public void removeColorMapListener(ColorMapListener listener) {
		colorMap.removeColorMapListener(listener);
	}
}
