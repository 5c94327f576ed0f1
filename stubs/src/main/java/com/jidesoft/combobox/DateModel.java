// Stands in for JIDE Grids' DateModel (commercial, not served): the range of dates a date chooser lets
// the user pick.
package com.jidesoft.combobox;

import java.util.Calendar;

import javax.swing.event.ChangeListener;

public interface DateModel {

	void setMinDate(Calendar min);

	void setMaxDate(Calendar max);

	/** True when the day lies within the range (the limits' days included). */
	boolean isValidDate(Calendar day);

	/** Told when the range changes. */
	void addChangeListener(ChangeListener l);
}
