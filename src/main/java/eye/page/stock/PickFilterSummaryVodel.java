/*
 * Passes only its default content text up to FilterSummaryVodel to make the summary shown on
 * PickFilterPage.
 */
package eye.page.stock;

public class PickFilterSummaryVodel extends FilterSummaryVodel {

	public PickFilterSummaryVodel(String name, String defaultContent) {
		super(defaultContent);
	}

}
