/*
 * Derives darker variants for rows and tabs, plus a fixed background, from a list of base colors,
 * and hands them out by even or odd index or in rotation. The even and odd getters only read the
 * first two entries, so at least two base colors are needed.
 */
package eye.swing;

import com.jidesoft.utils.ColorUtils;

import java.awt.Color;

/**
 * couples together 2 colors to use as a pair, eg for alternating table colors
 */
public class ColorGen {
	private final Color[] colors;
	private final Color[] dark;
	private final Color[] backgrounds;
	private final Color[] tabs;
	private final Color[] darkTabs;

	public ColorGen(Color... color) {
		this.colors = color;
		// Each derived array is a clone of the input, so it has the same length, and each entry is
		// then replaced by a color derived from the base color with the factor shown.
		dark = color.clone();
		for (int i = 0; i < dark.length; i++) {
			dark[i] = ColorUtils.getDerivedColor(colors[i], .44f);
		}

		tabs = color.clone();
		for (int i = 0; i < dark.length; i++) {
			tabs[i] = ColorUtils.getDerivedColor(colors[i], .4f);
		}
		darkTabs = color.clone();
		for (int i = 0; i < dark.length; i++) {
			darkTabs[i] = ColorUtils.getDerivedColor(colors[i], .3f);
		}

		backgrounds = color.clone();
		for (int i = 0; i < dark.length; i++) {
			// Every background slot gets the same decoded color, so genVerticalBackground returns
			// it for any index.
			backgrounds[i] = Color.decode("#E1DDED");
		}
	}

	public Color genDarkEvenOdd(int index) {
		// Index 4 gives entry 0 and index 5 gives entry 1; a negative odd index leaves a remainder
		// of -1 and also gives entry 1.
		if (index % 2 == 0) {
			return dark[0];
		}
		return dark[1];
	}

	public Color genDarkTabEvenOdd(int index) {
		if (index % 2 == 0) {
			return darkTabs[0];
		}
		return darkTabs[1];
	}

	public Color genEvenOdd(int index) {
		if (index % 2 == 0) {
			return colors[0];
		}
		return colors[1];
	}

	public Color genTabEvenOdd(int index) {
		if (index % 2 == 0) {
			return tabs[0];
		}
		return tabs[1];
	}

	public Color genVerticalBackground(int index) {
		if (index % 2 == 0) {
			return backgrounds[0];
		}
		return backgrounds[1];
	}

	private int next = 0;
	private Object lastUsed;

	/**
	 * restarts at the first color when called with a different object than
	 * last time
	 */
	public Color next(Object lastUsed) {
		// Compared by identity, not by equals.
		if (lastUsed != this.lastUsed) {
			next = 0;
			this.lastUsed = lastUsed;
		}
		if (next < colors.length) {
			return colors[next++];
		}
		// all colors used, start over
		next = 0;
		// Once all colors are used, the counter is reset and the recursive call returns the first
		// color.
		return next(lastUsed);
	}
}
