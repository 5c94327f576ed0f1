/*
 * Builds the docked panels of a saved course page: a summary frame created before data arrives and
 * filled once it does, plus three docks (students, homework grades, portfolios) that are created
 * only when the page is not browsing. Homework and portfolio tables are fetched off the event
 * thread by the two EyeWorker inner classes. Their done() methods clear the old widgets, bind the
 * fresh table to the page vodel, render it and replace the dock's content. resetHomeworks pops up
 * one reset button per started homework, and each button deletes that record and reloads the
 * grades.
 */
package eye.swing.school;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.popup.JidePopup;

import eye.page.stock.EyeRef;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.EyeWorker;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.common.table.TableView;
import eye.swing.folio.CourseReportDialog;
import eye.swing.menu.EqMenuBar;
import eye.swing.stock.HasAccountView;
import eye.swing.strack.EyeToolBar;
import eye.swing.strack.RefView;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.LinkedEyeMap;
import eye.util.StringUtil;
import eye.util.swing.EyeLabel;
import eye.vodel.page.Env;
import eye.vodel.school.CourseDataService;
import eye.vodel.school.CoursePage;
import eye.vodel.school.CourseSummaryVodel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.VerticalLayout;

public class CourseView extends HasAccountView<CoursePage> implements CoursePage.Widget {

	/**
	 * Created in doRenderBeforeData and filled in doRenderWithData, so the framework must call
	 * those two in that order.
	 */
	DockableFrame summary;
	/**
	 * These three docks are assigned only in doRenderWithData when the page is not browsing, so
	 * they stay null on browsed pages; each is handed a Runnable that builds its content.
	 */
	EyeDock studentDock;
	EyeDock homeworkDock;
	EyeDock portfolioDock;

	@Override
	public void addMenuBarItems(EqMenuBar bar) {
	}
	@Override
	public void customizeToolBar(EyeToolBar bar) {
		// The refresh button sits after a separator, with no other course-specific tools.
		bar.split();
		bar.add(createRefreshButton());		
	}
	@Override
	public void doRestorePage() {
		super.doRestorePage();
		// A visible portfolio dock is refetched with a new worker; otherwise, including when the
		// docks were never created, the page is refreshed through updatePage(true).
		if (portfolioDock !=null && portfolioDock.isVisible()) {
			new PortfolioWorker().execute();
		} else {
			updatePage(true);
		}
	}

	@Override
	public void resetHomeworks() {
		MigPanel panel = new MigPanel();
		// Only entries whose value is an EyeRef produce a button; other values are skipped and
		// leave empty set to true.
		LinkedEyeMap homeworks = vodel.studentHomeworks.getValue();
		final JidePopup tip = new JidePopup();
		int index = 0;
		boolean empty = true;
		for(final Map.Entry entry : (Set<Map.Entry>) homeworks.entrySet()) {
			final Object ref = entry.getValue();
			if (ref instanceof EyeRef) {
				// The label is built from the map key cut at ':' by StringUtil.substring.
				EyeButton studentReset = new EyeButton("Reset  "+StringUtil.substring((String) entry.getKey(), null, ":")) {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Deletes the pickFilter record the ref points to, closes the popup and
						// starts a fresh grade fetch so the table no longer shows the reset
						// homework.
						CourseDataService.get().deleteItem(EyeType.pickFilter, ((EyeRef)ref).getRecordId(), null);
						tip.hidePopup();
						new StudentHomeWorker().execute();
					}
				};
				studentReset.asRaised();
				empty = false;
				index++;
				// index is incremented first, so a vertical separator is added before buttons 3,
				// 6, 9 and so on; with five buttons the row is b1 b2 | b3 b4 b5.
				if (index > 0 && index %3 ==0) {
					panel.addVerticalSep();
				}
				panel.add(studentReset);
			}
		}
		// The panel is installed before its labels are added; they are added to that same panel
		// object afterwards.
		tip.setContentPane(panel);
		if (empty) {
			panel.add(new JLabel("No homeworks started"));
		} else {
			panel.add(new JLabel("<HTML>After resetting all homeworks, remember to click on <b>Reload Homework </b>"), new CC().dockNorth());

		}
		// The popup is shown relative to this view.
		tip.showPopup(0, this);	
	}

	protected void createGrades() {
		new StudentHomeWorker().execute();
	}

	protected void createPortfolios() {
		new PortfolioWorker().execute();
	}

	@Override
	protected void doRenderBeforeData() {
		super.doRenderBeforeData();
		// New courses never reach here; doWizard sends them to NewCourseDialog instead.
		assert vodel.isNewRecord() == false;
		summary = S.docker.south("Course", null);
		
	}
	@Override
	protected void doRenderWithData() {
		super.doRenderWithData();
		CourseSummaryVodel vod = vodel.summary;
		// Actions are added to the homeworks vodel before the summary is rendered.
		vod.homeworks.addActions();
		summary.setContentPane(renderChild(vod));
		// Browsing pages get only the summary frame, without the student, homework and portfolio
		// docks.
		if (vodel.browsing == false) {
			studentDock = S.root.docker.south("Students", "students", new Runnable() {
				public void run(){ 
					createStudentTable();
				}});
			homeworkDock = S.root.docker.south("Student Homeworks", "course", new Runnable() {
				public void run(){ 
					createGrades();
				}});

			portfolioDock = S.root.docker.south("Student Portfolios", "portfolio", new Runnable() {
				public void run(){ 
					createPortfolios();
				}});
		}
	}

	@Override
	protected void doWizard() {	
		if (vodel.isNewRecord()) {
			new NewCourseDialog(this).display();
		} else {
			super.doWizard();
		}
	}

	
	private void createStudentTable() {

		// Runs on the event thread when the students dock invokes its Runnable; the header shows
		// the source row count, e.g. "Students:12".
		TableView table = (TableView) render(vodel.students);

		MigPanel panel = new MigPanel(new LC().fillX().fillY());
		panel.setUI(ColorService.editorUI.copy());
		EyeLabel head = new EyeLabel("Students:"+vodel.students.getSource().getRowCount(), Styles.Fonts.sectionLabel);
		panel.add(head, new CC().gapBefore("20px").dockNorth());
		panel.add(table, new CC().newline().growX().growY().spanY().pushY());
		studentDock.setContentPane(panel);		
	}

	/** Loads the student portfolios and renders them into the portfolio dock */
	public final class PortfolioWorker extends EyeWorker {

		EyeTable portTable;

		public EyePanel createPortEval() {

			// Groups the start and end date pickers, the instructions and the report button into
			// one titled panel.
			EyePanel portSubmit = new EyePanel(new MigLayout(MigPanel.layoutLC()), "Evaluate Student Portfolios");
			EyePanel dates = new EyePanel(new VerticalLayout());
			dates.add(render(vodel.startPortEval));
			dates.add(render(vodel.endPortEval));
			dates.add(new JLabel("<HTML>Evaluate portfolios from the close of the <b>Start Date </b> "
					+ "to the close of the <b>Eval Date.</b> <br> You must set <b> Start Date</b> before you can evaluate any student "
					+ "portfolio. "),
					new CC().newline().alignY("top"));
			portSubmit.add(dates);

			portSubmit.add(new EyePanel(new EyeButton("Create Student Portfolio Report") {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The button reads the current page from Env; the three checks run in order
					// (unsaved course, no start date, no portfolio rows), and each reports and
					// returns before any dialog opens.
					CoursePage page = (CoursePage)Env.getPage();
					if (page.isNewRecord()) {
						Env.report("You must save your course before running all portfolios");
						return;
					}
					if (page.startPortEval.getValue() == null) {
						Env.report("<HTML> You must set <b>Start Date </b> before evaluating all portfolios <br> "
								+ "(Look above for <font color=red>Click to Set </font>)");	
						
						return;
					}

					if (page.portfolios.getSource().getRowCount() ==0) {
						Env.report("<HTML>You must have students with portfolios to run this report");
						return;
					}
					// The report dialog gets the table this worker fetched in doInBackground.
					new CourseReportDialog(page.courseReport, portTable).display();
				}
			}), new CC().newline().dockSouth());
			return portSubmit;

		}

		@Override
		protected void doInBackground() {
			// Runs off the event thread; portTable is read only in done() and by the report
			// button.
			portTable = CourseDataService.get().getPortfolios();
		}

		@Override
		protected void done() {
			
			// Every vodel rendered again below is cleared first, because Reload Portfolios runs
			// this method again on the same vodels.
			vodel.portfolios.clearWidget();
			vodel.startPortEval.clearWidget();
			vodel.endPortEval.clearWidget();
			vodel.defaultOutlawed.clearWidget();

			// The table must be bound before render so the view is built from the new rows.
			vodel.portfolios.setTable(portTable);
			TableView table = (TableView) render(vodel.portfolios);

			MigPanel panel = new MigPanel(MigPanel.layoutLC().fillX());
			EyeLabel lab = new EyeLabel("Student Portfolios", Styles.Fonts.sectionLabel).color(Color.BLACK);
			panel.add(lab, new CC().gap("20px"));
			// Each click starts a new PortfolioWorker instead of reusing this one.
			panel.add(new EyeButton("Reload Portfolios") {
				public void actionPerformed(ActionEvent e) {
					new PortfolioWorker().execute();
				}
			}, new CC().alignX("right").spanX().growY(0f));

			EyePanel portSubmit = createPortEval();
			panel.add(portSubmit, new CC().growY(0f).gap("20px"));
			
			// defaultOutlawed is rendered as a ref view filtered to outlawed entries
			RefView refView = (RefView) render(vodel.defaultOutlawed);			
			refView.setFilter("Outlawed");
			panel.add(refView, new CC().spanY().alignY("top").width("50%"));
			
			EyeBorderPanel portLayout = new EyeBorderPanel();

			portLayout.north(panel);
			portLayout.setUI(ColorService.editorUI.copy());
			portLayout.center(table);

			// The scroller is removed, and the new layout puts the table in the center of an
			// EyeBorderPanel.
			portfolioDock.removeScroller();

			portfolioDock.setContentPane(portLayout);		

		}
	}

	/**
	 * Fetches homework grades off the event thread, then rebinds studentHomeworks and rebuilds the
	 * homework dock; the reload and reset buttons each start a new instance.
	 */
	public final class StudentHomeWorker extends EyeWorker {
		EyeTable homeworkTable;

		@Override
		protected void doInBackground() {
			homeworkTable = CourseDataService.get().getHomeworkGrades();
		}

		@Override
		protected void done() {
			vodel.studentHomeworks.clearWidget();
			vodel.studentHomeworks.setTable(homeworkTable);
			TableView table = (TableView) render(vodel.studentHomeworks);

			MigPanel rhs = new MigPanel(new LC().fillX().fillY());

			EyeLabel lab = new EyeLabel("<HTML><h1>Student Homeworks </h1> Right click on header to configure the visible columns");
			rhs.add(lab, new CC().gapBefore("20px"));
			rhs.setUI(ColorService.editorUI.copy());
			rhs.add(new EyeButton("Reload homeworks") {
				public void actionPerformed(ActionEvent e) {
					new StudentHomeWorker().execute();
				}
			},new CC().alignX("right").spanX());

			// The table starts a new row, spans all columns and takes 80% of the height.
			rhs.add(table, new CC().newline().growX().growY().height("80%").spanX());
			
			homeworkDock.setContentPane(rhs);
		}
	}
}
