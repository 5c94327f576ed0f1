/*
 * Lays out the account summary: name and description, a website-login button, the email and
 * brokerage fields, a course management panel and the default tear sheet. Edits to the listed
 * fields are passed to saveOnChange, and brokerage or label changes mark the home view to reload
 * on restore. The Join Course button fetches the course list in the background and hands it, along
 * with this vodel, to a JoinCourseDialog.
 */
package eye.swing.stock;

import eye.swing.CCUtil;
import eye.client.connection.ClientConnectionService;
import eye.page.stock.AccountDataService;
import eye.page.stock.AccountSummaryVodel;
import eye.page.stock.NavService;
import eye.swing.EyeButton;
import eye.swing.EyeWorker;
import eye.swing.Styles;
import eye.swing.pick.HoldingView;
import eye.swing.school.JoinCourseDialog;
import eye.swing.strack.PageSummaryView;
import eye.swing.strack.RefView;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeTable;
import eye.util.swing.EyeTitledBorder;
import eye.util.swing.ImageUtil;
import eye.vodel.FieldVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.ValueChangeEvent.ValueChangeHandler;
import eye.vodel.school.CoursePage;

import java.awt.event.ActionEvent;

import net.miginfocom.layout.CC;

import org.jdesktop.swingx.VerticalLayout;

public class AccountSummaryView extends PageSummaryView<AccountSummaryVodel> {
	
	@Override
	protected void doLayoutSummary() {
		children.add(name, nameCC.gapBefore("20px").alignX("left"));
		children.add(description, descCC.gapBefore("20px").alignX("left").spanX(2));
		children.addSep();
		EyeButton logo = new EyeButton("Log into online account to change your user name, password, or email") {
			@Override
			public void actionPerformed(ActionEvent e) {
				ClientConnectionService.get().websiteLogin("account-summary");
			}
		};
		logo.setFont(Styles.Fonts.fieldLabel);
		logo.setButtonStyle(3);
		CC wrap = new CC().newline().gapBottom("20px").gapBefore("20px");
		// CC setters change and return the same object, so wrap is copied before spanX or width is
		// added; otherwise later rows that use wrap would inherit them.
		children.add(logo, CCUtil.copy(wrap).spanX(2));
		children.add(render(vodel.sendEmail), wrap);
		children.add(render(vodel.brokerage), wrap);
		EyePanel courseMgmt = createCourseManagement();
		// Places the panel at column 1, row 4, spanning two columns and two rows, aligned to the
		// top right.
		children.add(courseMgmt, CCUtil.copy(wrap).width("200px").cell(1, 4, 2, 2).alignX("right").alignY("top").wrap());
		children.addVerticalSep();
		RefView tearSheet = (RefView) renderChild(vodel.tearSheet);
		tearSheet.setFilter("tear sheet");
		tearSheet.setBorder(new EyeTitledBorder("Default Tear Sheet"));
		children.add(tearSheet, new CC().gapTop("0:20:40"));
		// studentId is listed even though it is not rendered here; JoinCourseDialog renders it
		// from this same vodel.
		HasAccountView.saveOnChange(
				vodel.labelBox,
				vodel.description, 
				vodel.tearSheet, 
				vodel.sendEmail, 
				vodel.brokerage, 
				vodel.studentId);
		reloadHomeOnChange(vodel.brokerage, vodel.labelBox);
	}

	private EyePanel createCourseManagement() {
		EyeButton create = new EyeButton("Create Course") {
			@Override
			public void actionPerformed(ActionEvent e) {
				NavService.get().goForward(new CoursePage());
			}
		};
		EyeButton join = new EyeButton("Join Course") {
			// The table is cached per button and fetched only while it is null or empty, so later
			// clicks reuse a loaded list.
			private EyeTable courses;

			@Override
			public void actionPerformed(ActionEvent e) {
				new EyeWorker() {
					@Override
					protected void doInBackground() {
						if(courses==null || courses.getRowCount()==0)
							courses = AccountDataService.get().getCourses();						
					}

					@Override
					protected void done() {
						JoinCourseDialog dialog = new JoinCourseDialog();
						dialog.courses = courses;
						dialog.summary = vodel;
						dialog.display();
					}
				}.execute();
			}
		};
		join.setIcon(ImageUtil.getScaledIcon("lib/images/course.png", 25, 25));
		join.setFont(Styles.Fonts.deriveSystem(25f)); 
		EyePanel panel = new EyePanel(new VerticalLayout(), join, create);
		panel.setBorder(new EyeTitledBorder("Course Management"));
		return panel;
	}

	/**
	 * Each listed field gets a handler that, on every change, sets reloadOnRestore on the home
	 * page's widget, cast to HoldingView.
	 */
	private void reloadHomeOnChange(FieldVodel ... vodels) {
		for (FieldVodel vodel: vodels) {
			vodel.addValueChangeHandler(new ValueChangeHandler() {
				@Override
				public void onVodelChange(ValueChangeEvent e) {
					((HoldingView)NavService.get().getHome().getWidget()).reloadOnRestore = true;
				}
			});
		}
	}
}
