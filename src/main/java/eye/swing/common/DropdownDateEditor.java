/*
 * Edits a DateVodel with a JIDE DateComboBox. The constructor builds the combo and makes any
 * hiding of its popup call finish. configureInput loads the vodel's value and maximum date, then
 * opens the popup. doFinish writes the chosen date back, and doCleanup shows the north label
 * again.
 */
package eye.swing.common;

import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DefaultDateModel;

import eye.swing.FieldEditor;
import eye.swing.LazyAction;
import eye.swing.Sizes;
import eye.util.DateUtil;
import eye.vodel.FieldVodel;
import eye.vodel.common.DateVodel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DropdownDateEditor extends FieldEditor<DateVodel, DateComboBox> {

	/**
	 * Created in createInput and reused by configureInput to set the maximum date, so createInput
	 * must run first.
	 */
	private DefaultDateModel dateModel;

	public DropdownDateEditor(){
		
		setInput(createInput());
		
		input.addPopupMenuListener(new PopupMenuListener(){

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				finish();
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}});
	}
	
	/**
	 * True when the event has no component, or when the component's toString text contains
	 * "DateChooserPanel".
	 */
	public static boolean isDatePopup(MouseEvent e){
		Component c = e.getComponent();
		return c == null || c.toString().contains("DateChooserPanel");
	}
	
	@Override
	public void checkLeftClick(MouseEvent e){
		// Clicks inside the calendar popup skip the base class's left-click handling.
		if (!isDatePopup(e)){
			super.checkLeftClick(e);
		}
	}
	
	public DateComboBox createInput() {
		dateModel = new DefaultDateModel();
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 1960);
		// The earliest selectable date is January 1, 1960, because the smallest DAY_OF_YEAR is 1.
		// The time of day stays at the current time.
		c.set(Calendar.DAY_OF_YEAR, c.getActualMinimum(Calendar.DAY_OF_YEAR));
		dateModel.setMinDate(c);
		
		DateComboBox jideCheckboxes = new DateComboBox(dateModel);
		jideCheckboxes.setMinimumSize(new Dimension(Sizes.DATE_BOX_WIDTH, Sizes.DATE_BOX_HEIGHT));
		c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2000);
		c.set(Calendar.MONTH, Calendar.SEPTEMBER);
		c.set(Calendar.DAY_OF_MONTH, 30);
		// The box's size is worked out as if it showed September 30, 2000.
		jideCheckboxes.setPrototypeDisplayValue(c);
		jideCheckboxes.setCalendar(Calendar.getInstance());
		jideCheckboxes.setLocale(Locale.getDefault());
		jideCheckboxes.setShowOKButton(true);
		jideCheckboxes.setShowNoneButton(false);
		// Removes every focus listener registered on the combo at this point.
		FocusListener[] fa = jideCheckboxes.getFocusListeners();
		for (FocusListener cb: fa){
			jideCheckboxes.removeFocusListener(cb);
		}
		return jideCheckboxes;
	}


	/**
	 * True only when the view has a label and the vodel puts it North.
	 */
	public boolean isNorthLabel(){
		return view.getLabel() != null &&
				vodel.labelPos == FieldVodel.LabelPos.North;
	}
	
	@Override
	protected void configureInput() {
		// The north label is hidden while editing and shown again in doCleanup. Its text moves
		// into the top of the popup instead.
		if (isNorthLabel()){
			view.getLabel().setVisible(false);
			input.setShowOKButton(true);
		}
		
		input.setDate(vodel.getValue());
		Calendar c = null;
		// With no vodel max, there is no latest date.
		if (vodel.max != null){
			c = Calendar.getInstance();
			c.setTime(vodel.max);
		}
		// A null calendar clears any earlier maximum.
		dateModel.setMaxDate(c);
		
		new LazyAction() {
			public void run() {
				input.showPopup();
				if (isNorthLabel()){
					// This runs after showPopup, so getPopupPanel is read only once the popup has
					// been shown.
					input.getPopupPanel().add(new JLabel(vodel.getLabel()), BorderLayout.NORTH);
				}
			}
		};
	}

	@Override
	protected void doCleanup() {
		if (isNorthLabel()){
			view.getLabel().setVisible(true);
		}
		super.doCleanup();
		
	}

	@Override
	protected void doFinish() {
		// A null date leaves the vodel unchanged. Otherwise the date goes through
		// DateUtil.makePure and is stored with save set to true.
		if (input.getDate() != null){
			DateUtil.makePure(input.getDate());
			vodel.setValue(input.getDate(), true);
		}
	}
}
