// Stands in for JIDE Grids' DateChooserPanel (commercial, not served): a month calendar to pick a day
// in, with previous and next month buttons and optional Today and None buttons.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DateChooserPanel extends JPanel {

	private final DateModel dateModel;
	private Date selectedDate;
	private final Calendar displayed = Calendar.getInstance();
	private boolean shortWeekLabels;
	private final JLabel month = name(new JLabel("", SwingConstants.CENTER));
	private final JPanel days = name(new JPanel(new GridLayout(0, 7)));
	private final JButton today = name(new JButton("Today"));
	private final JButton none = name(new JButton("None"));

	public DateChooserPanel() {
		this(new DefaultDateModel());
	}

	public DateChooserPanel(DateModel dateModel) {
		super(new BorderLayout());
		name(this);
		this.dateModel = dateModel;
		JButton previous = name(new JButton("<")), next = name(new JButton(">"));
		previous.addActionListener(e -> moveMonth(-1));
		next.addActionListener(e -> moveMonth(1));
		JPanel top = name(new JPanel(new BorderLayout()));
		top.add(previous, BorderLayout.WEST);
		top.add(month);
		top.add(next, BorderLayout.EAST);
		JPanel bottom = name(new JPanel(new FlowLayout(FlowLayout.CENTER)));
		bottom.add(today);
		bottom.add(none);
		today.addActionListener(e -> setSelectedDate(new Date()));
		none.addActionListener(e -> setSelectedDate(null));
		add(top, BorderLayout.NORTH);
		add(days);
		add(bottom, BorderLayout.SOUTH);
		dateModel.addChangeListener(e -> updateCalendar());
		updateCalendar();
	}

	public DateModel getDateModel() {
		return dateModel;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	/** Selects the day (null: none) and shows its month. */
	public void setSelectedDate(Date date) {
		Date old = selectedDate;
		selectedDate = date;
		if (date != null) {
			displayed.setTime(date);
		}
		updateCalendar();
		firePropertyChange("selectedDate", old, date);
	}

	/** A calendar in the month shown, on the selected day of the month where the month has it. */
	public Calendar getDisplayedCalendar() {
		return (Calendar) displayed.clone();
	}

	public void setShowShortWeekLabels(boolean shortWeekLabels) {
		this.shortWeekLabels = shortWeekLabels;
		updateCalendar();
	}

	public void setShowTodayButton(boolean show) {
		today.setVisible(show);
	}

	public void setShowNoneButton(boolean show) {
		none.setVisible(show);
	}

	/** Draws the month shown: week day labels (short ones of one letter), then a button per day, days out of the model's range disabled. */
	public void updateCalendar() {
		month.setText(new SimpleDateFormat("MMMM yyyy", getLocale()).format(displayed.getTime()));
		days.removeAll();
		String[] weekdays = DateFormatSymbols.getInstance(getLocale()).getShortWeekdays();
		int first = displayed.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			String label = weekdays[(first - 1 + i) % 7 + 1];
			days.add(name(new JLabel(shortWeekLabels ? label.substring(0, 1) : label, SwingConstants.CENTER)));
		}
		Calendar day = (Calendar) displayed.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		for (int blank = (day.get(Calendar.DAY_OF_WEEK) - first + 7) % 7; blank > 0; blank--) {
			days.add(name(new JLabel()));
		}
		Calendar selected = Calendar.getInstance();
		if (selectedDate != null) {
			selected.setTime(selectedDate);
		}
		int count = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= count; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			final Date date = day.getTime();
			JButton b = name(new JButton(String.valueOf(d)));
			b.setMargin(new Insets(1, 1, 1, 1));
			b.setEnabled(dateModel.isValidDate(day));
			if (selectedDate != null && selected.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& selected.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				b.setForeground(Color.white);
				b.setBackground(Color.darkGray);
			}
			b.addActionListener(e -> setSelectedDate(date));
			days.add(b);
		}
		days.revalidate();
		days.repaint();
	}

	private void moveMonth(int by) {
		displayed.add(Calendar.MONTH, by);
		updateCalendar();
	}

	/**
	 * Names the part after this class, so that a mouse event's component says it came from a date
	 * chooser (Component.toString shows the name).
	 */
	private static <C extends Component> C name(C c) {
		c.setName("DateChooserPanel");
		return c;
	}
}
