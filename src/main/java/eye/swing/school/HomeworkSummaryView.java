/*
 * Sets up the homework summary layout and then runs the shared summary layout. Student pages get
 * the vodel's student setup; for other users, each change to hideHomework re-fires a labelBox
 * value change.
 */
package eye.swing.school;

import eye.swing.strack.PageSummaryView;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.ValueChangeEvent.ValueChangeHandler;
import eye.vodel.page.Env;
import eye.vodel.school.HomeworkFilterPage;
import eye.vodel.school.HomeworkSummaryVodel;

public class HomeworkSummaryView extends PageSummaryView<HomeworkSummaryVodel> {

	@Override
	protected void doLayoutSummary() {
		nameCC.width("300px:50%:800px");
		descCC.width("300px:50%:800px");
		// The cast requires the current page to be a HomeworkFilterPage; any other page type
		// throws ClassCastException.
		if (((HomeworkFilterPage) Env.getPage()).isStudent()) {
			vodel.configureForStudent();
		} else {
			vodel.hideHomework.addValueChangeHandler(new ValueChangeHandler() {
				@Override
				public void onVodelChange(ValueChangeEvent e) {
					vodel.labelBox.fireEvent(new ValueChangeEvent(false));
				}
			});
		}		
		super.doLayoutSummary();
	}

}
