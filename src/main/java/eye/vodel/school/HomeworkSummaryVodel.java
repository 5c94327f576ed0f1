/*
 * Builds the homework summary. Start and end date boxes form a date range whose upper bound is the
 * current time, shown in an Evaluation Period section. A two-column Settings section holds four
 * checkboxes, and a requirements panel follows. All three are grouped in one section set as
 * eastFields. The meta- names match the ones HomeworkFilterPage looks up and locks for students.
 */
package eye.vodel.school;

import eye.page.stock.PickFilterSummaryVodel;
import eye.vodel.common.CheckBoxVodel;
import eye.vodel.common.DateBoxVodel;
import eye.vodel.common.DateRangeVodel;
import eye.vodel.common.screen.SectionVodel;

import java.util.Date;

/**
 * Summary view for Homework.
 */
public class HomeworkSummaryVodel extends PickFilterSummaryVodel {
	public DateRangeVodel range;
	public CheckBoxVodel hideTradingRules;
	public CheckBoxVodel hideCriteria;
	public CheckBoxVodel hideHomework;
	public CheckBoxVodel allowExport;
	SectionVodel settings;
	
	HomeReqsVodel performance;
	
	public HomeworkSummaryVodel(final String name, final String description) {
		super(name, description);		
	
		DateBoxVodel start = (DateBoxVodel) add(new DateBoxVodel("meta-start-date", new Date("1/1/2017")));
		start.setLabel("Start Date: ");
		
		DateBoxVodel end = (DateBoxVodel) add(new DateBoxVodel("meta-end-date", new Date("1/1/2020")));
		range = new DateRangeVodel(start, end);
		// The upper bound is the time at which this vodel is constructed.
		range.setValidRange(new Date("1/1/1990"), new Date());
		
		SectionVodel era = new SectionVodel();
		era.setLabel("Evaluation Period");
		era.add(range);
		
		settings = new SectionVodel();
		settings.grid = 2;
		settings.setLabel("Settings");
		
		hideHomework = new CheckBoxVodel("meta-hide-homework", "Hide Homework");
		hideHomework.setToolTip("Hide the homework from the students");
		settings.add(hideHomework);
		
		hideTradingRules = new CheckBoxVodel("meta-hide", "Hide Trading Rules");
	    // Three of the four settings start checked, while hideHomework keeps its default.
	    hideTradingRules.setValue(true, false);
		settings.add(hideTradingRules);
		
		allowExport= new CheckBoxVodel("meta-public-homework", "Allow import");
		allowExport.setToolTip("Allow this homework to be imported by other professors");
		allowExport.setValue(true, false);
		settings.add(allowExport);
		
		hideCriteria = new CheckBoxVodel("meta-hide-criteria", "Hide Grading Criteria");
		hideCriteria.setValue(true, false);
		settings.add(hideCriteria);
		
		SectionVodel connections = new SectionVodel();
		connections.add(era);
		connections.add(settings);
	
		performance = new HomeReqsVodel();
		connections.add(performance);
		
		eastFields = add(connections);

	}
	
	/**
	 * Hides the settings section and passes the student setup on to the requirements panel.
	 */
	public void configureForStudent() {
		// students never see the settings
		settings.setNeverRendered(true);
		performance.configureForStudent();
	}
	
	@Override
	protected String formatLabel(final String label) {
		// A label "Week 1" with hideHomework checked becomes "Week 1(hidden)", with no space
		// added.
		if (hideHomework.isTrue()) {
			return label + "(hidden)";
		} else {
			return label;
		}
	}
}
