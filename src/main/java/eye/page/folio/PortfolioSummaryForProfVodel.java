/*
 * Professor version of the portfolio summary with an added Grade field. A grade typed by the user
 * is saved through PortfolioDataService, and the parent page is marked to update on reload.
 */
package eye.page.folio;

import eye.page.stock.NavService;
import eye.vodel.FieldVodel;
import eye.vodel.common.DoubleVodel;
import eye.vodel.event.ValueChangeEvent;

public class PortfolioSummaryForProfVodel extends PortfolioSummaryVodel {
	public DoubleVodel grade;

	public PortfolioSummaryForProfVodel () {
		super();
		grade= add(new DoubleVodel("grade", "Grade"));
		grade.labelPos = FieldVodel.LabelPos.Section;
		grade.setLabel("Grade");
		grade.setDefaultContent("Set numeric grade");
		grade.setInstructions("Grade for the portfolio");
		grade.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler(){

			
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				// Only user edits are saved, so values set by code send no grade.
				if (event.userInput) {
					PortfolioDataService.get().saveGrade(grade.getValue());
					// the parent page has to refresh to show the new grade
					NavService.get().getParentPage().updateOnReload=true;
				}
				
			}});
	}
}
