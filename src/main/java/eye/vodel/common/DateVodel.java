package eye.vodel.common;

import eye.util.DateUtil;
import eye.vodel.FieldVodel;

import java.util.Date;

/**
 * A field Vodel that wraps a java Date. Can have Min/Max dates associated with the model.
 * 
 */
public abstract class DateVodel extends FieldVodel<Date> {
	public Date max;

	public Date min;
	
    /** By default, make the dates just a date without HR/Min/Sec */
    public boolean dateOnly = true;
    
	@Override
	public void setValue(Date newDate, boolean fire) {
	    // Time is stripped before clamping, so max and min are compared against a pure date; max
	    // is checked before min.
	    if(dateOnly && newDate != null)
	        newDate = DateUtil.getPure(newDate);
		if (newDate != null) { // null check
		    if(dateOnly)
		        DateUtil.makePure(newDate);
			if (max != null && max.before(newDate)) { // first, check the max.
				super.setValue(max, fire);
				return;
			} else if (min != null && min.after(newDate)) { // second, check the min
				super.setValue(min, fire);
				return;
			}
		}
		super.setValue(newDate, fire);
	}

}
