/*
 * Passes its type string unchanged to the page summary.
 */
package eye.page.stock;

import eye.vodel.term.PageSummaryVodel;

public class FilterSummaryVodel extends PageSummaryVodel {

	public FilterSummaryVodel(String type) {
	    super(type);
    }
}
