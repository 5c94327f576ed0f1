/*
 * Shows a date range as one row: a low date box, a "to" button and a high date box, with
 * back/forward link buttons on each side when the range is editable. display builds the row in
 * order and fills the low, high and toButton fields. Clicking an editable date box triggers
 * toButton, and toButton opens a DateRangePopup anchored on the parent. The arrow buttons call
 * moveMonth or moveInterval on the vodel. onVodelChange does nothing.
 */
package eye.swing.common;

import eye.swing.CCUtil;
import eye.swing.AbstractView;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.FieldView;
import eye.swing.JLabelDisplay;
import eye.swing.LazyAction;
import eye.swing.Styles;
import eye.swing.widget.LinkButton;
import eye.vodel.common.DateRangeVodel;
import eye.vodel.common.DateVodel;
import eye.vodel.event.ValueChangeEvent;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class DateRangeView extends AbstractView<DateRangeVodel> implements ValueChangeEvent.ValueChangeHandler {

	/**
	 * Read by the date-box click listeners at click time, so display must assign it before a date
	 * can be clicked.
	 */
	EyeButton toButton;
	FieldView low;
	FieldView high;
	int temp = 100;
	
	public DateRangeView(){
	}

	/**
	 * Links the two date displays: low's next is high, and high's next and previous are both low.
	 * Both boxes must already exist and their displays must be JLabelDisplay instances, or the
	 * casts fail.
	 */
	public void addKeyboardNav(){
		JLabelDisplay highDisplay = (JLabelDisplay) high.getDisplay();
		JLabelDisplay lowDisplay = (JLabelDisplay) low.getDisplay();
		lowDisplay.next = highDisplay;
		highDisplay.next = lowDisplay;
		highDisplay.previous = lowDisplay;
	}

	
	/**
	 * Gets the FieldView for the date through ensureWidget and styles it: the value is top-aligned
	 * in the given colour, and any label is tiny and bottom-aligned. Read-only dates get no click
	 * listener.
	 */
	public FieldView createDateBox(DateVodel v, Color c){
		FieldView fv = (FieldView)ensureWidget(v);
		JLabel dis = (JLabel) fv.getDisplay();
		dis.setFont(Styles.Fonts.input);
		dis.setForeground(c);
		dis.setVerticalAlignment(SwingConstants.TOP);
		dis.setVerticalTextPosition(SwingConstants.TOP);
		fv.setAlignmentX(CENTER_ALIGNMENT);

		assert(Styles.Fonts.tiny!=null);
		if (fv.getLabel() != null) {
			fv.getLabel().setFont(Styles.Fonts.tiny);
			fv.getLabel().setVerticalAlignment(SwingConstants.BOTTOM);
			fv.getLabel().setVerticalTextPosition(SwingConstants.BOTTOM);
			fv.getLabel().setForeground(Color.decode(ColorService.mapToolbarLabel));
		}

		if (!v.isReadOnly()) {
			((JComponent) fv.getDisplay()).addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseClicked(MouseEvent e) {

					// clicking a date opens the range popup
					new LazyAction(){
						public void run(){
							toButton.actionPerformed(null);
						}
					};
					
				}
				
			});
		}
		
		return fv;
	}
	
	@Override
	public void display() {

		// Zero gaps and insets make the parts sit flush; the only spacing comes from the 10-pixel
		// left and right border on toButton.
		setLayout(new MigLayout( new LC().gridGap("0","0")
				.noVisualPadding()
				.insets("0", "0", "0", "0")));
		
		boolean canEdit = !vodel.isReadOnly();
		CC cc = new CC();
		
		Color c = Color.blue;
		
		if (canEdit){
			LinkButton fd = new LinkButton("<<", new Runnable(){
				@Override
				public void run() {
					// Twelve months back, matching the one-year tooltip.
					vodel.moveMonth(-12);
				}});
			fd.setToolTipText("Go back one year");
			add(fd, CCUtil.copy(cc));
			
			LinkButton lb = new LinkButton("<", new Runnable(){
				@Override
				public void run() {
					vodel.moveInterval(-1);
				}});
			lb.setToolTipText("Go back one interval  F3");

			lb.setForeground(c);
			fd.setForeground(c);
			add(lb, cc);
		}		
				
		// The low date is drawn in filteredOnColor and the high date in scoredOnColor.
		low = createDateBox(vodel.low, Color.decode(ColorService.filteredOnColor));
		add(low , cc);		
		
		toButton = new EyeButton("to") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				showPopup();
			}
		};
		
		toButton.setButtonStyle(3);
		toButton.setVerticalAlignment(SwingConstants.BOTTOM);
		toButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toButton.setFont(Styles.Fonts.addUnderline(Styles.Fonts.h3));
		toButton.setBorder(new EmptyBorder(0, 10, 0, 10));
		toButton.setForeground(Color.blue);
		// When read-only, the button is drawn black and disabled.
		if (!canEdit){
			toButton.setForeground(Color.black);
			toButton.setEnabled(false);
		}
		add( toButton, cc );

		high = createDateBox(vodel.high, Color.decode(ColorService.scoredOnColor));
		// Must run after both low and high are created, because it dereferences both.
		addKeyboardNav();

		add(high, cc);
		
		if (canEdit){
			LinkButton lb = new LinkButton(">", new Runnable(){
					@Override
					public void run() {
						vodel.moveInterval(1);					
						
					}});
			lb.setToolTipText("Go forward one interval   F4");
			add(lb, cc );
			
			LinkButton fd = new LinkButton(">>", new Runnable(){
				@Override
				public void run() {
					vodel.moveMonth(12);
				}});
			fd.setToolTipText("Go forward one year");
			add(fd, cc);
			lb.setForeground(c);
			fd.setForeground(c);
		}

	}

	@Override
	public void onVodelChange(ValueChangeEvent event) {
		
	}

	/**
	 * Passes both dates and the save flag straight to the vodel.
	 */
	public void setDisplayRange(Date low, Date high, boolean save) {
		vodel.setValue(low, high, save);		
	}

	public void showPopup() {
		DateRangePopup popup = new DateRangePopup(this);
		// Anchors the popup on the parent container, which must be a JComponent for the cast to
		// succeed.
		popup.show((JComponent) getParent());
	}
	
}
