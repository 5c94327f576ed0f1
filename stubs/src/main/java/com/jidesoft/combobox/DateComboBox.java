// Stands in for JIDE Grids' DateComboBox (commercial, not served): a date field with a button that
// drops down a DateChooserPanel, with optional OK and None buttons.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuListener;

public class DateComboBox extends JPanel {

	private Date date;
	private final JTextField field = new JTextField(10);
	private final DateChooserPanel chooser;
	private final JPanel popupPanel = new JPanel(new BorderLayout());
	private final JButton ok = new JButton("OK"), none = new JButton("None");
	private final JPopupMenu popup = new JPopupMenu();

	public DateComboBox(DateModel model) {
		super(new BorderLayout());
		chooser = new DateChooserPanel(model);
		chooser.setShowNoneButton(false);
		JButton drop = new JButton("\u25be");
		drop.setFocusable(false);
		drop.addActionListener(e -> showPopup());
		field.addActionListener(e -> parse());
		add(field);
		add(drop, BorderLayout.EAST);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(none);
		ok.setVisible(false);
		ok.addActionListener(e -> pick(chooser.getSelectedDate()));
		none.addActionListener(e -> pick(null));
		// without an OK button, picking a day is the choice
		chooser.addPropertyChangeListener("selectedDate", e -> {
			if (!ok.isVisible() && popup.isVisible() && e.getNewValue() != null) {
				pick((Date) e.getNewValue());
			}
		});
		popupPanel.add(chooser);
		popupPanel.add(buttons, BorderLayout.SOUTH);
		popup.add(popupPanel);
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
		field.setText(date == null ? "" : format().format(date));
		if (date != null) {
			chooser.setSelectedDate(date);
		}
	}

	public void setCalendar(Calendar calendar) {
		setDate(calendar == null ? null : calendar.getTime());
	}

	/** Makes the field wide enough for this date's text. */
	public void setPrototypeDisplayValue(Calendar prototype) {
		field.setColumns(format().format(prototype.getTime()).length());
	}

	public void setShowOKButton(boolean show) {
		ok.setVisible(show);
	}

	public void setShowNoneButton(boolean show) {
		none.setVisible(show);
	}

	public void showPopup() {
		popup.show(this, 0, getHeight());
	}

	/** The panel in the drop-down, in a BorderLayout with the calendar in its center. */
	public JPanel getPopupPanel() {
		return popupPanel;
	}

	public void addPopupMenuListener(PopupMenuListener l) {
		popup.addPopupMenuListener(l);
	}

	private void pick(Date picked) {
		setDate(picked);
		popup.setVisible(false);
	}

	/** A typed date is taken when it parses; otherwise the field shows the date again. */
	private void parse() {
		try {
			setDate(field.getText().trim().isEmpty() ? null : format().parse(field.getText().trim()));
		} catch (ParseException e) {
			setDate(date);
		}
	}

	private DateFormat format() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
	}
}
