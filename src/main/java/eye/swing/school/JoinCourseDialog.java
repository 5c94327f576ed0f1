/*
 * Builds a dialog for joining a course in one of two ways: picking a listed tutorial, or entering
 * a private class code with a student id. The rows of the courses table become named combo entries
 * on summary.courses, so both public fields must be set before display. Each join button checks
 * its input and then calls AccountDataService.joinCourse in a background worker. On success the
 * dialog closes, navigation is refreshed, a message is shown and a jump to the joined course page
 * is queued.
 */
package eye.swing.school;

import com.jidesoft.dialog.JideOptionPane;

import eye.page.stock.AccountDataService;
import eye.page.stock.AccountSummaryVodel;
import eye.page.stock.NavService;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.EyeWorker;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.common.ComboBoxView;
import eye.swing.common.TextBoxView;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.util.NamedObject;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.page.Env;
import eye.vodel.school.CoursePage;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class JoinCourseDialog extends EyeDialog {
	// set by the caller before display
	public AccountSummaryVodel summary;
	public EyeTable courses;

	@Override
	protected JComponent createContent() {
		setTitle("Join Class");
		summary.courses.clearWidget();
		MigPanel panel = new MigPanel();
		// This is the shared constraint for each row of the private-course panel: every field
		// starts a new line, is 600 wide and wraps after itself.
		CC cc = new CC().newline().width("600").wrap();

		int nameIndex= courses.findColumn("name");
		int labelIndex= courses.findColumn("label");
		// hide the ok button
		okButton.setVisible(false);

		// copy into list of named objects
		ArrayList<NamedObject> list = new ArrayList<NamedObject>();
		// Each table row becomes one NamedObject built from its name cell, and its getLabel
		// returns the row's label cell; both cells are cast to String.
		for (int i = 0; i < courses.getRowCount(); i++) {
			final String rhs = (String) courses.get(i, nameIndex);
			final String label = (String) courses.get(i, labelIndex);
			list.add(new NamedObject(rhs) {

				@Override
				public String getLabel() {
					return label;
				}});
		}

		summary.courses.setSource(list);
		// The combo view's layout is replaced with MigLayout so the Join Tutorial button can sit
		// on its own row inside the same view, under the combo.
		ComboBoxView tutorials = (ComboBoxView) render(summary.courses);
		tutorials.setLayout(new MigLayout());
		tutorials.add(new EyeButton("Join Tutorial") {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				tutorialSubmit();

			}
		}.asRaised(), new CC().newline().wrap());
		tutorials.combo.setFont(Styles.Fonts.h3);
		// Each entry's label is shown as a tooltip. The cast holds because the source list holds
		// only NamedObjects, and a null value clears the tooltip.
		tutorials.combo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				JLabel ret = (JLabel) super.getListCellRendererComponent(list,
						value, index, isSelected, cellHasFocus);
				ret.setToolTipText(value == null ? null : ((NamedObject) value).getLabel());
				return ret;
			}
		});

		CC wrap = new CC().wrap().newline()
				.gap("10px", "10px", "10px", "10px").growX();
		panel.add(tutorials, wrap);
		panel.addLine(new JSeparator());
		panel.add(createPrivateCourse(cc), wrap);

		return panel;
	}

	/**
	 * Builds the bordered private-course panel, where the student id and class code fields each
	 * take a full row from cc and the join button comes after them.
	 */
	protected MigPanel createPrivateCourse(CC cc) {
		MigPanel ret = new MigPanel();
		EyeTitledBorder border = new EyeTitledBorder("Join private course");

		border.setTitleColor(Color.DARK_GRAY);
		border.setTitleFont(Styles.Fonts.subSectionLabel);
		ret.setBorder(new CompoundBorder(border, 
				new EmptyBorder(5,10,5,10)));
		
		ret.add(render(summary.studentId), cc);
		ret.add(render(summary.privateCourse), cc);
		ret.add(new EyeButton("Join Private Course") {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				S.setEditor(null);
				privateSubmit();
			}}.asRaised());
		return ret;
	}

	// not used
	@Override
	protected boolean run() {
		return false;
	}

	/**
	 * The student id is checked first, so a missing id is reported even when the class code is
	 * also empty; the join request runs only when both values are present.
	 */
	private void privateSubmit() {
		final String value = summary.privateCourse.getValue();
		final String studentId = summary.studentId.getValue();
		if (StringUtil.isEmpty(studentId)) {
			report("must enter your student id");
			return;
		}
		if (StringUtil.hasContent(value)) {
			new EyeWorker() {
				EyeRecord record;
				@Override
				protected void doInBackground() {
					record = AccountDataService.get().joinCourse(value, studentId);					
				}
				
				@Override
				protected void done() {
					cleanup();
					// NavService is marked for update before update is called, so the refresh
					// picks up the new course; the jump to the course page is queued with
					// addPending rather than made at once.
					NavService.get().needsUpdate = true;
					NavService.get().update();
					JideOptionPane.showMessageDialog(S.root, "You have joined " + record.getLabel()
								+ ". Your course will appear in your explorer tab in a few seconds");
					NavService.get().addPending(new Runnable() {

						@Override
						public void run() {						
							CoursePage page = new CoursePage();
							page.setRecordId(record.getId());
							NavService.get().teleportTo(page);
						}});					
				}
			}.execute();
		} else {
			report("must provide the class code");
			// After the report, a deferred action moves the editor onto the class-code text box
			// and gives it focus so the user can type the code.
			new LazyAction() {
				@Override
				public void run() {
					S.setEditor(((TextBoxView) summary.privateCourse.getWidget()).getDisplay());
					summary.privateCourse.requestFocus();
				}
			};
		}
	}

	private void tutorialSubmit() {
		// The name is read from the selected NamedObject, or is null when no tutorial is selected.
		final String value = summary.courses.getValue() == null ? null : summary.courses.getValue().getName();
		if(StringUtil.hasContent(value)) {
			new EyeWorker() {
				EyeRecord record;
				
				@Override
				protected void doInBackground() {
					// Tutorial joins send no student id, unlike the private-course path.
					record = AccountDataService.get().joinCourse(value, null);					
				}
				
				@Override
				protected void done() {
					cleanup();
					NavService.get().needsUpdate = true;
					NavService.get().update();
					JideOptionPane.showMessageDialog(S.root, "You have joined " + record.getLabel()
							+ ". Your course will appear in your explorer tab in a few seconds");
					NavService.get().addPending(new Runnable() {

						@Override
						public void run() {						
							CoursePage page = new CoursePage();
							page.setRecordId(record.getId());
							NavService.get().teleportTo(page);
						}});					
				}
				
				@Override
				protected void handleThrowable(Throwable e) {
					// A UserException message goes to this dialog's report, while any other error
					// goes to Env.report.
					if (e instanceof UserException) {
						report(e.getMessage());
					} else {
						Env.report(e);
					}
				}
			}.execute();
		} else {
			report("must select a tutorial");
		}
	}
}
