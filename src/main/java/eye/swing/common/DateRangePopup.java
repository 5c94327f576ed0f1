/*
 * Balloon popup for editing a date range vodel with two date pickers and a row of preset range
 * buttons. The pickers are bounded by EyeConstants.firstDate and today, where today is the vodel's
 * dataHigh value when present. A preset button, or a picker's date selection while the popup
 * shows, writes both dates to the vodel at once; month navigation only sets changed, and the dates
 * are then taken when the popup hides. Writing goes through setValues, which clears changed,
 * stores the range, hides the popup and clears the current editor.
 */
package eye.swing.common;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateModel;
import com.jidesoft.popup.JidePopup;

import eye.EyeConstants;
import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.DateUtil;
import eye.util.swing.EyeBalloonTip;
import eye.vodel.common.DateBoxVodel;
import eye.vodel.common.DateRangeVodel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.layout.CC;

/** popup to select date range */
public class DateRangePopup extends EyeBalloonTip {

    DateRangeView view;
    DateRangeVodel vodel;
    DateChooserPanel start;
    DateChooserPanel end;
    private RangeButton todayButton;
    private Date minShown;
    public Date today;
    public boolean settingUp;  // set while the pickers are being initialized
    public boolean hasChanged;
    boolean changed;

    /**
     * Order matters: calcToday sets today before config uses it as the upper bound, and begin
     * needs the pickers that createPickers builds.
     */
    public DateRangePopup(DateRangeView view) {
        super(new MigPanel());
        this.view = view;
        vodel = view.getVodel();
        calcToday();
        addInterval();
        createPickers();
        begin();
        setColor(Color.black);
        this.setFocusable(false);

    }

    /** build row of range buttons */
    public void addInterval() {
        EyePanel panel = new EyePanel();
        // make button backgroud same color as panel
        panel.setBackground(ColorService.transparent);
        // All is handled by its own branch in actionPerformed, so its unit and amount are never
        // used.
        panel.add(new RangeButton("All", Calendar.YEAR, 10));
        panel.add(new RangeButton("10 years", Calendar.YEAR, 10));
        panel.add(new RangeButton("5 years", Calendar.YEAR, 5));
        panel.add(new RangeButton("1 year", Calendar.YEAR, 1));
        panel.add(new RangeButton("6 months", Calendar.MONTH, 6));
        panel.add(new RangeButton("3 months", Calendar.MONTH, 3));
        panel.add(new RangeButton("1 month", Calendar.MONTH, 1));
        // Today is offered only when the vodel allows a single-day range.
        if (vodel.supportsSingleDay) {
            todayButton = new RangeButton("Today", Calendar.DAY_OF_MONTH, 1);
            panel.add(todayButton);
        }
        this.add(panel, new CC().growX().newline().dockSouth());
    }

    public void createPickers() {
        start = config(vodel.low);
        end = config(vodel.high);
        EyePanel p1 = new EyePanel(start,vodel.low.getLabel());
        EyePanel p2 = new EyePanel(end, vodel.high.getLabel());
        // Each picker gets a fixed 300px width as min, preferred and max.
        this.panel.add(p1, new CC().gapRight("10px").width("300px:300px:300px"));
        this.panel.add(new JLabel("to"), new CC().gapRight("10px").alignY("center"));
        this.panel.add(p2, new CC().width("300px:300px:300px"));
    }

    @Override
    public void requestFocus() {
        start.requestFocus();
    }

    /**
     * begin runs from the constructor before the popup shows, so the overriding setSelectedDate in
     * config does not write these dates back to the vodel.
     */
    protected void begin() {
        settingUp = true;
        start.setSelectedDate(vodel.low.getValue());
        end.setSelectedDate(vodel.high.getValue());
        settingUp = false;
    }

    @Override
    protected void customizePopup(JidePopup popup) {
        super.customizePopup(popup);
        popup.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Pending month navigation is applied when the popup closes; the flag is reset
                // first.
                if (changed) {
                    changed = false;
                    setValueFromPickers();
                }
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }
        });
    }

    /**
     * Exceptions from reading or storing the dates are reported instead of escaping the picker or
     * popup callback.
     */
    protected void setValueFromPickers() {
        try {
            setValues(getSelectedDate(start), getSelectedDate(end));
        } catch (Exception ex) {
            ServiceEnv.report(ex);
        }
    }

    protected void setValues(Date s, Date e) {
        changed = false;
        vodel.setValue(s, e);
        hide();
        S.setEditor(null);
    }

    private class RangeButton extends EyeButton {

        int unit;
        int amount;

        // Calendar unit
        public RangeButton(String label, int unit, int amount) {
            setButtonStyle(0);
            setFont(Styles.Fonts.hyperlink);
            setText(label);
            this.unit = unit;
            // Stored negated so cal.add steps back from the end date; "6 months" adds -6 to MONTH.
            this.amount = -1 * amount;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            changed = true;

            Date newStart, newEnd;
            Calendar cal = Calendar.getInstance();
            cal.setTime(today);

            // Presets are told apart by their label text; Today gives a one-day range ending at
            // today.
            if (getText().equals("Today")) {
                newStart = today;
                newEnd = today;
            }
            else {
                if (getText().equals("All")) {
                    newStart = EyeConstants.FIRST_PUBLIC_DATE;
                    newEnd = today;
                }
                else {
                    // Other presets keep the current end (selected date or displayed month) and
                    // step back: an end on the 15th with "3 months" gives a start on the 15th
                    // three months earlier.
                    newEnd = getSelectedDate(end);
                    cal.setTime(newEnd);
                    cal.add(unit, amount);
                    // A start before minShown is clamped to minShown.
                    if (cal.getTime().before(minShown)) {
                        cal.setTime(minShown);
                    }

                    newStart = cal.getTime();
                }
            }
            setValues(newStart, newEnd);
        }
    }

    private void add(JComponent c, CC cc) {
        panel.add(c, cc);
    }

    /**
     * today comes from the vodel's data bound when there is one, else from the current date via
     * DateUtil.
     */
    private void calcToday() {
        if (vodel.dataHigh != null) {
            today = vodel.dataHigh.getValue();
        } else {
            today = DateUtil.getPureDate();
        }
    }

    private DateChooserPanel config(final DateBoxVodel var) {
        final DateChooserPanel p = new DateChooserPanel(){

            {  setShowShortWeekLabels(true);
            }
            @Override
            public void setSelectedDate(Date date) {
                super.setSelectedDate(date);
                 // Only when the picker is on screen does a selection write back, so the calls
                 // from config and begin leave the vodel alone.
                 if (isShowing()) {
                    setValueFromPickers();
                 }
            }
            /** only mark as changed; the value is taken when the popup hides */
            @Override
            public void updateCalendar() {
                super.updateCalendar();
                // Marks the change only while the picker is on screen; the popup listener applies
                // it when the popup hides.
                if (isShowing()) {
                changed = true;  
            }
                }
        };
        p.setSelectedDate(var.getValue());
        p.setBackground(Color.white);
        p.setShowTodayButton(false);
        p.setShowNoneButton(false);

        // Reassigned on each config call, always to the same constant.
        minShown = EyeConstants.firstDate;
        DateModel mod = p.getDateModel();
        mod.setMinDate(DateUtil.toCal(minShown));
        mod.setMaxDate(DateUtil.toCal(today));
        return p;
    }
    /** return the selected date, or the displayed calendar date when the panel
     * shows a different month than the selected one
     */
    private Date getSelectedDate(DateChooserPanel p) {
        // getMonth and getYear compare only month and year, so a selection in the displayed month
        // keeps its own day.
        Date x = p.getSelectedDate();
        Date y = p.getDisplayedCalendar().getTime();
        if (x.getMonth() == y.getMonth() && x.getYear() == y.getYear()) {
            return x;
        }
        else {
            return y;
        }
    }
}
