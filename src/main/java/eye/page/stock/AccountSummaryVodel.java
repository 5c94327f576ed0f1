/*
 * Account summary form: the constructor adds as children an email-alert checkbox, an admin
 * section, a default tear sheet reference, a brokerage chooser and course-joining fields. A tear
 * sheet change made by the user is saved to the auth service and copied to the home page, which is
 * flagged to update on its next reload.
 */
package eye.page.stock;

import eye.client.service.stock.EqClientAuthService;
import eye.transfer.EyeType;
import eye.util.NamedObject;
import eye.vodel.FieldVodel;
import eye.vodel.common.CheckBoxVodel;
import eye.vodel.common.ComboBoxVodel;
import eye.vodel.common.StringVodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.term.PageSummaryVodel;

public class AccountSummaryVodel extends PageSummaryVodel  {

	/**
	 * Initialised before the constructor body, which then checks it by default.
	 */
	public CheckBoxVodel sendEmail = add(new CheckBoxVodel("sendEmail", "Email me buy/sell alerts?")); 
	public AdminVodel admin;
	public RefVodel tearSheet;
	public ComboBoxVodel<String> brokerage;
	public StringVodel studentId;
	public ComboBoxVodel<NamedObject> courses;
	public StringVodel privateCourse;
	
	public AccountSummaryVodel(String label) {
		super(label);
		sendEmail.setValue(true, false);
		admin = add(new AdminVodel());
		createBrokerage();
		tearSheet = add(new RefVodel("tearSheet", EyeType.macro));
		tearSheet.setDefaultContent("Use Default Tear Sheet");
		tearSheet.setLabel("Default tear sheet");
		tearSheet.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				EyeRef ref = tearSheet.getValue();
				// Only user edits are acted on; value changes made by code pass through untouched.
				if (event.userInput) {
					// An empty or missing choice falls back to the synopsis reference from
					// NavService before it is saved.
					if (ref == null || ref.isEmpty()) {
						ref = NavService.get().ensureSynopsisRef();
					}
					EqClientAuthService.get().setTearSheet(ref);
					HoldingPage page = NavService.get().getHome();
					page.updateOnReload = true;
					page.tearSheet.setRawValue(tearSheet.getValue());
				}
			}
			
		});
		
		// The course list gets a section label here, but no options.
		courses = add( new ComboBoxVodel<NamedObject>());
		courses.setLabel("Join Sample Trader Tutorial");
		courses.labelPos = FieldVodel.LabelPos.Section;
		
		studentId = add(new TextBoxVodel("studentId", null));
		studentId.setLabel("Student Id: ");
		studentId.labelPos = FieldVodel.LabelPos.West;
		studentId.setDefaultContent("Enter student id:");
		
		privateCourse = add(new TextBoxVodel());
		privateCourse.setLabel("Course Id: ");
		privateCourse.labelPos = FieldVodel.LabelPos.West;
		privateCourse.setDefaultContent("Enter Course Id:");
		privateCourse.setInstructions("<HTML>Please enter class code (ex: school.econ304.b).  <br> Contact your professor if you don't have one.");
	}

	/**
	 * The first brokerage entry means none is selected; for students the source is replaced by a
	 * single-entry list holding only the simulator.
	 */
	protected void createBrokerage() {
		brokerage = add( new ComboBoxVodel<String>());
		brokerage.setName("brokerage");
		brokerage.setSource(new String[] { "not selected", "Interactive Brokers", "Ally Invest", "Tradier", "Simulator" });
		brokerage.setLabel("Connect to brokerage");
		brokerage.labelPos = FieldVodel.LabelPos.Section;
		if (EqClientAuthService.get().isStudent()) {
			// force simulator for student
			brokerage.setSource(new String[]{"Simulator"});
		}
	}
}
