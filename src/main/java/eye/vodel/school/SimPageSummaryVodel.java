/*
 * Page summary subclass that only passes its name to PageSummaryVodel.
 */
package eye.vodel.school;

import eye.vodel.term.PageSummaryVodel;

public class SimPageSummaryVodel extends PageSummaryVodel {

	public SimPageSummaryVodel(String name) {
		super(name);
	}
	

}
