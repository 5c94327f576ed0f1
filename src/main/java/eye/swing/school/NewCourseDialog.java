/*
 * Creates a course from a typed course code and opens it on the course page. run rejects codes
 * that are empty or have no period, then calls CourseDataService.create in a background worker. A
 * non-null message, from the result or from an Interupt's cause, keeps the dialog open for another
 * try.
 */
package eye.swing.school;

import eye.page.stock.NavService;
import eye.service.ServiceEnv;
import eye.swing.EyeWorker;
import eye.swing.FieldView;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.ScaledDim;
import eye.swing.common.AbstractNameDialog;
import eye.transfer.EyeRecord;
import eye.util.Interupt;
import eye.util.StringUtil;
import eye.vodel.school.CourseDataService;
import eye.vodel.school.CoursePage;
import eye.vodel.school.CourseSummaryVodel;

public final class NewCourseDialog extends AbstractNameDialog {
	private final CourseView courseView;

	public NewCourseDialog(CourseView courseView) {
		super("Create Course", "emory.b.econ304", 
				"<HTML>Create your unique course code. " +
						"<br>Note, the code should start with your school's identify and must contain at least one period.");
		this.courseView = courseView;
		setPreferredSize(new ScaledDim(700, 400));
	}

	/**
	 * Cancelling also steps the course page's breadcrumbs back, so the user leaves the course
	 * page.
	 */
	@Override
	public void callCancel() {
		super.callCancel();
		((CoursePage)courseView.vodel).crumbs.goBack();
	}
	
	@Override
	protected boolean run() {
		// For example, a code with no period fails here, and run returns false without any server
		// call.
		if(StringUtil.isEmpty(name.getText()) || !name.getText().contains(".")) {
			report(name.getText() + " must contain at least one period.");
			return false;
		}
		new EyeWorker() {
			public String message;

			@Override
			protected void doInBackground() {
				try {
					EyeRecord result = CourseDataService.get().create(name.getText().trim());
					Long id = result.getLong("id");					
					message = (String) result.get("message");

					// Only a non-null id loads the new course body, points the page at that record
					// and marks navigation for update.
					if(id != null) {
						CourseDataService.get().populateBody(result);
						((CoursePage)courseView.vodel).setRecordId(id);
						CourseSummaryVodel summary = (CourseSummaryVodel)((CoursePage)courseView.vodel).summary;
						assert summary.pageName.getValue().equals(name.getText());
						NavService.get().needsUpdate = true;
					}
				} catch (Interupt e) {
					this.message = e.getCause().getMessage();
				}
			}

			@Override
			protected void done() {
				if(message==null) {
					cleanup();
					courseView.afterWizard();

					new LazyAction(300) {

						@Override
						public void run() {
							FieldView labelField = (FieldView) ((CourseSummaryVodel)((CoursePage)courseView.vodel).summary).labelBox.getWidget();
							if (labelField != null)
								S.setEditor(labelField.getDisplay());
						}};
				} else {
					report(message);
					name.selectAll();
					name.requestFocus();					 
				}
			}

			// An unexpected failure cancels the dialog, which also steps the breadcrumbs back, and
			// then reports the error.
			@Override
			protected void handleThrowable(Throwable e) {
				callCancel();
				ServiceEnv.report(e);
			}}.execute();
		// This is always false because the worker closes the dialog through cleanup, and only
		// after a successful create.
		return false;
	}
}
