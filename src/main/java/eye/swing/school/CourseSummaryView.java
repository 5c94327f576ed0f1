/*
 * Lays out the course summary. When the page is not being browsed, it shows buttons for creating
 * or copying homework; otherwise it shows a heading. Below that, the homework table is docked at
 * the bottom. Creating homework opens a new homework page and registers a refresh handler that
 * removes itself and reloads the current page on its first refresh. Copying first loads the list
 * of candidate homeworks in the background, shows a picker, imports the choice in the background
 * and then opens the copy as an ImportedHomeworkPage.
 */
package eye.swing.school;

import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.swing.EyeButton;
import eye.swing.EyeWorker;
import eye.swing.Styles;
import eye.swing.stock.PageLoadDialog;
import eye.swing.strack.PageSummaryView;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;
import eye.vodel.school.CourseDataService;
import eye.vodel.school.CourseSummaryVodel;
import eye.vodel.school.HomeworkFilterPage;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public class CourseSummaryView extends PageSummaryView<CourseSummaryVodel> {
	protected void createHomework() {
		// create new homework
		EyeButton createNewButton = new EyeButton("Create new homework") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				HomeworkFilterPage page = (HomeworkFilterPage) NavService.get().createPage(EyeType.homework);
				// The handler unregisters itself before reloading, so it reloads only once.
				Env.getPage().addVodelRefreshHandler(new VodelRefreshEvent.VodelRefreshHandler() {
					@Override
					public void onRefresh(VodelRefreshEvent event) {
						Env.getPage().removeHandler(this, VodelRefreshEvent.VodelRefreshHandler.class);
						Env.getPage().reload();
					}
				});
				NavService.get().goForward(page);
			};
		};
		createNewButton.setFont(Styles.Fonts.subSectionLabel);
		children.add(createNewButton);

		// import/copy homework
		EyeButton importHomework = new EyeButton("Import/Copy homework") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Candidates are fetched only while the import tree is empty, so later clicks
				// reuse the tree already loaded.
				if (vodel.importHomework.root.getChildCount() == 0) {
					new EyeWorker() {
						EyeTable homeworks;

						@Override
						protected void doInBackground() {
							homeworks = CourseDataService.get().getHomeworksForImport();
						}

						@Override
						protected void done() {
							// Clears the tree before filling it, so no nodes are listed twice.
							vodel.importHomework.reset();
							vodel.importHomework.populate(homeworks);
							showImportHomework();
						}
					}.execute();
				} else {
					showImportHomework();
				}
			};
		};
		importHomework.setToolTipText("Copy homework from an existing one");
		importHomework.setFont(Styles.Fonts.subSectionLabel);
		children.add(importHomework, new CC().alignX("right"));
	}

	@Override
	protected void doLayoutSummary() {
		descCC.growY();
		// Uses MigLayout's min:preferred:max form for the gap below the description.
		descCC.gapBottom("0px:20px:40px");
		super.doLayoutSummary();
		// Browsing users get a heading instead of the create and import buttons.
		if (!Env.getPage().browsing) {
			createHomework();
		} else {
			children.add(new JLabel("<html><h1>Homeworks</h1> Click on homeworks below to work on assigments"));
		}
		children.add(new JScrollPane(renderChild(vodel.homeworks)), new CC().dockSouth());
	}

	/**
	 * Lets the user pick a homework to copy, then opens the copy once the
	 * import has finished.
	 */
	private void showImportHomework() {
		new PageLoadDialog(EyeType.homework, "Chose a homework to copy into your course") {
			@Override
			protected void createLoadTree() {
				// Uses the view's already populated import tree instead of building a new one.
				loadTree = vodel.importHomework;
			}

			@Override
			protected boolean onLoad(final LoadTreeVodel.LoadNode selected) {
				new EyeWorker() {
					EyeRecord record;

					@Override
					protected void doInBackground() {
						record = CourseDataService.get().importHomework(selected.id);
					}

					@Override
					protected void done() {
						HomeworkFilterPage page = new ImportedHomeworkPage();
						page.recordData = record;
						NavService.get().goForward(page);
					}
				}.execute();
				// Shown while the background copy runs. Returning true is passed back as onLoad's
				// result.
				report("Copying " + selected.getLabel() + ", you will be taken to your new homework after we are done");
				return true;
			}
		}.display();
	}

	private final class ImportedHomeworkPage extends HomeworkFilterPage {
		@Override
		public void onLoadRecord() {
			super.onLoadRecord();
			// Marks the loaded copy dirty, so it is treated as having unsaved changes.
			setDirty(true);
		}
	}
}
