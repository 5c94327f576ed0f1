/*
 * Adapts the backtest view to homework filters. A student's click uses the chart's data range and
 * starts the backtest, while a teacher is offered a save and a jump to a dummy student account.
 * When the backtest finishes, the positions table is captured and a dialog grades the run. It
 * reports chart statistics against the home-reqs thresholds, counts the affirm_ criteria and
 * scores the share passed. Its submit button stores the score and submission time, saves, and
 * navigates back.
 */
package eye.swing.school;

import eye.client.yaml.TimeTableModel;
import eye.page.stock.BacktestVodel;
import eye.page.stock.EditorDataService;
import eye.page.stock.NavService;
import eye.service.ServiceEnv;
import eye.service.stock.report.AbsoluteDailyStory;
import eye.service.stock.report.SummaryMonthlyStory;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.EyeWorker;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.ServerWorker;
import eye.swing.stock.BacktestView;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.VodelVisitor;
import eye.vodel.page.Env;
import eye.vodel.school.CourseHomeworksVodel;
import eye.vodel.school.HomeReqsVodel;
import eye.vodel.school.HomeworkFilterPage;
import eye.vodel.term.TermVodel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

/**  
 * Backtest view for a homework filter: evaluates the homework against the
 * grading criteria and lets a student submit the result.
 */
public class HomeworkBacktestView extends BacktestView {

	/**
	 * Set in onBacktaskFinish before the dialog opens; checkForFailure reads its column names.
	 */
	private EyeTable positions;
	
	public EyeButton createBacktestButton() {
		// Assigns the inherited button field as well as returning it.
		button = new EyeButton() {
			
			public void actionPerformed(ActionEvent event) {
				callBacktestAction();
			}

			private void callBacktestAction() {
				final HomeworkFilterPage page = (HomeworkFilterPage) Env.getPage();	
				if (page.isStudent()) {
					((BacktestVodel) HomeworkBacktestView.this.vodel).chart.range.useDataRange();

					new EyeWorker(){
						protected void doInBackground() {
							EditorDataService.get().save();
						}
						protected void done() {
						}};
					HomeworkBacktestView.this.startBacktest(true);
				} else {
					// A teacher proceeds only on YES: the page is saved in the background, then
					// the dummy-student navigation runs with this page's record id.
					if (JOptionPane.showConfirmDialog(this, "As a teacher you cannot evaluate homework. \n" +
							"Do you want to save and test  using a dummy student account?")== JOptionPane.YES_OPTION) {					
						new EyeWorker(){
							protected void doInBackground() {
								EditorDataService.get().save();
							}
							protected void done() {
								CourseHomeworksVodel.gotoStuartStudent(page.getRecordId());
							}}.execute();
					}
				}
			}

		};
		
		ImageIcon icon = ImageUtil.getScaledIcon("backtest.png", 30, 30);
		button.setIcon(icon);
		button.setToolTipText("Evaluate homework");
		return button;
	}

	public void saveHomework() {
		final HomeworkFilterPage page = (HomeworkFilterPage) Env.getPage();	
		// Only a real, non-browsing student with unfinished homework triggers a save; fake
		// students, teachers, browsers and completed homework are left unsaved.
		if (page.fakeStudent == false && page.isStudent() && page.browsing==false && page.isComplete() == false) {					
			 new EyeWorker(){
				protected void doInBackground() {
					EditorDataService.get().save();
				}
				protected void done() {
				}}.execute();
		}
	}
	

	@Override
	protected void onBacktaskFinish() {
		// The check is deferred through LazyAction; a null or empty positions table reports a
		// message and opens no dialog.
		new LazyAction(100) { 
			public void run() {	
				positions = ((BacktestVodel) HomeworkBacktestView.this.vodel).map.getSource().getTable();
				if (positions == null || positions.getRowCount() ==0) {
					ServiceEnv.report("Must have at least one stock match before we can generate a report");
					return;
				}
				new HomeworkSubmitDialog().display();
			}
		};
	}

	@Override
	protected void onShowDialog() {
		saveHomework();
	}
	
	private class HomeworkSubmitDialog extends EyeDialog {
		
		/**
		 * Accumulates the HTML text plus the numCriteria and failed counters that createContent
		 * updates.
		 */
		HomeReqsVodel.HomeworkReport report;
		
		public HomeworkSubmitDialog() {
			report = new HomeReqsVodel.HomeworkReport();
		}
		
		SummaryMonthlyStory story;
		
		@Override
		protected JComponent createContent() {
			setTitle("Homework report");
			
			MigPanel panel = new MigPanel();
			// Only the OK button stays, labelled Keep Working.
			super.cancelButton.setVisible(false);	
			super.okButton.setText("Keep Working");
			TermVodel gc = (TermVodel) Env.require("grading_criteria");
			TimeTableModel table = ((BacktestVodel) HomeworkBacktestView.this.vodel).chart.getSource();			
			// The report opens with the chart's first-to-last date range.
			report.append(DateUtil.format(table.getFirstDate(),table.getLastDate()));

			
			story = new SummaryMonthlyStory();
			story.setSource(((BacktestVodel) HomeworkBacktestView.this.vodel).chart.getSource());
			// Average and std come from monthly statistics over the chart source; both are also
			// passed to the submit button.
			double myAvg = story.getAverage();
			double myStd = story.getStd();

			
			HomeReqsVodel reqs = (HomeReqsVodel) Env.require("home-reqs");
			
			// Each requirement appends its own line comparing the measured value.
			reqs.minScore.report(myAvg, report);
			reqs.std.report(myStd, report);
			reqs.maxCvar.report(story.getCvar(), report);
			reqs.beta.report(story.getBeta(), report);
			// Drawdown is taken from a daily story over the same chart table.
			AbsoluteDailyStory dd = new AbsoluteDailyStory();
			dd.setSource(table);
			double drawdown = dd.getDrawdown();			
			reqs.drawdown.report(drawdown, report);
			// Unnamed vodels and names without the affirm_ prefix return true; an affirm_ vodel is
			// checked and returns false.
			gc.getChildren().visit(new VodelVisitor<TermVodel>() {
				public boolean beginVisit(TermVodel vodel) {
					if (vodel.getName() == null) {
						return true;
					}
					
					// only criteria named affirm_* are checked
					if (vodel.getName().startsWith("affirm_") == false) {
						return true;
					}
					checkForFailure(vodel);
					return false;
				}

				private void checkForFailure(TermVodel vodel) {
					// Every affirm_ criterion counts, whether or not it fails.
					report.numCriteria++;
					
					// A criterion fails when the positions table has a column with its name; the
					// label drops "affirm" from the name.
					if (HomeworkBacktestView.this.positions.getColumnNames().indexOf(vodel.getName()) >-1
							|| HomeworkBacktestView.this.positions.getColumnNames().indexOf(vodel.getName()) >-1) {
						report.failed++;
						report.emitFailed("Failed homework " + TermVodel.getLabel(vodel.getName().replace("affirm", ""))+" criteria");
					}	else {
						// Otherwise, names containing "matches" fail when the chart table has that
						// column; any error is logged and the criterion counts as passed.
						if (vodel.getName().contains("matches")) {
							try {
								HomeworkFilterPage fpage = (HomeworkFilterPage)Env.getPage();
								if (fpage.backtest.chart.getSource().getTable().getColumnNames().indexOf(vodel.getName()) > -1) {
									report.failed++;
									report.emitFailed("Failed homework " + TermVodel.getLabel(vodel.getName().replace("affirm", ""))+" criteria");
								}	
							}
							catch(Throwable t) {
								Log.severe(t);
							}
						}
					}
				}});
			
		
			// the score is the percentage of criteria passed
			int succ = report.numCriteria - report.failed;
			// E.g. 3 criteria with 1 failed gives 2/3*100 = 66.67, rounded to 67.
			double finalScore = Math.round(((double)succ/(double)report.numCriteria) * 100);
			// The hr divider is added only when the report text is over 100 characters.
			if (report.accum.length() >100) {
				report.append("<hr>");
			}
			report.emitLine(succ + " out of "+report.numCriteria + " criteria passed: " + NumberUtil.formatAsPercent(finalScore));
			JEditorPane text = new JEditorPane("text/html", report.toString());
			text.setBackground(ColorService.alertBackground);
			text.setEditable(false);
			JScrollPane scroll = new JScrollPane(text);
			
			panel.add(scroll, new CC().maxHeight("500px").width("600px"));
			
			EyeButton submit = createSubmitButton(myAvg, myStd, finalScore);
			HomeworkFilterPage page = (HomeworkFilterPage) Env.getPage();
			// Submit stays enabled only for a non-browsing student with unfinished homework;
			// everyone else gets a grey disabled button and OK becomes Try Again.
			if (page.isStudent() && page.browsing == false) {
				if (page.isComplete()) {
					submit.setText("Already completed. Cannot resubmit.");
					submit.setToolTipText("Already submitted");
					submit.setEnabled(false);
				}
			} else {
				submit.setEnabled(false);
				submit.setText("Browsing,Cannot Submit");
				submit.setButtonStyle(2);
				submit.setBackground(Color.gray);
				submit.setToolTipText("As the teacher, you cannot submit homeworks");
				super.okButton.setText("Try Again");
				
			}
			return panel;		
		}
		
		protected EyeButton createSubmitButton(final double myAvg,final double myStd,final double finalScore) {
			EyeButton submit = new EyeButton("Submit homework") {
				public void actionPerformed(ActionEvent e) {
					
					final HomeworkFilterPage page = (HomeworkFilterPage) Env.getPage();	
					// A score of 0 is refused, a score under 100 needs confirmation and exactly
					// 100 submits at once; browsing users get a message and go back without
					// saving.
					if (finalScore == 0) {
						HomeworkSubmitDialog.this.cleanup();
						ServiceEnv.report("Cannot submit a homework where you got nothing correct");
						
						return;
					}
					if ((finalScore < 100) && JOptionPane.showConfirmDialog(this, "Are you sure you want to submit your homework?") != JOptionPane.YES_OPTION) {
						HomeworkSubmitDialog.this.cleanup();
						return;
					}
					if (page.browsing) {
						ServiceEnv.report("If you were a student, you would have submitted the homework");
						
						HomeworkSubmitDialog.this.goToNext();
						
						return;
					}
					
					// Score and timestamp are set before the save; dateOnly false keeps the time
					// of day.
					page.homeworkScore.setValue(finalScore, true);
					page.submittedOn.dateOnly = false;
					page.submittedOn.setValue(new Date(), true);
					// After the server save, the dialog is cleaned up at once and the back
					// navigation is deferred through LazyAction.
					S.root.doWaitingForServer(new ServerWorker(){	
						@Override
						protected void doInBackground() {
							EditorDataService.get().save();
						}
						protected void done() {
							new LazyAction() {
								@Override
								public void run() {
									HomeworkSubmitDialog.this.goToNext();
								}
							};
							HomeworkSubmitDialog.this.cleanup();
						}});
					
				}
				
			};				
			submit.asRaised();
			// Adds the button to the dialog's button panel, so each call adds one more button.
			buttonPanel.add(submit);
			return submit;
		}	
		
		
		protected void goToNext() {
			NavService.get().goBack();	
		}

		@Override
		protected boolean run() {
			return true;
		}
		
		
		
	}
}
