// Stands in for JIDE Grids' DefaultDateModel (commercial, not served): a date range with optional
// limits.
package com.jidesoft.combobox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultDateModel implements DateModel {

	private Calendar min, max;
	private final List<ChangeListener> listeners = new ArrayList<>();

	@Override
	public void setMinDate(Calendar min) {
		this.min = min;
		changed();
	}

	@Override
	public void setMaxDate(Calendar max) {
		this.max = max;
		changed();
	}

	@Override
	public boolean isValidDate(Calendar day) {
		return (min == null || !day(day).before(day(min))) && (max == null || !day(day).after(day(max)));
	}

	@Override
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	private void changed() {
		for (ChangeListener l : listeners) {
			l.stateChanged(new ChangeEvent(this));
		}
	}

	/** The start of the calendar's day, so limits compare by day whatever their time. */
	private static Calendar day(Calendar c) {
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d;
	}
}
