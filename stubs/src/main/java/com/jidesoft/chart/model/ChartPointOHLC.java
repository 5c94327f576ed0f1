// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

/**
 * A candle: its time, how wide it is drawn (in x units, centred on the time), and its open, high,
 * low and close prices. Its y position is the close.
 */
public class ChartPointOHLC extends ChartPoint {

	private final double width;
	private final double open;
	private final double high;
	private final double low;
	private final double close;

	public ChartPointOHLC(long x, double width, double open, double high, double low, double close) {
		super(new RealPosition(x), close);
		this.width = width;
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
	}

	public double getWidth() {
		return width;
	}

	public double getOpen() {
		return open;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public double getClose() {
		return close;
	}
}
