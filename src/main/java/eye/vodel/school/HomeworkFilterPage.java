/*
 * Homework page built on the pick-filter page. Its scaffold adds course and homework references,
 * ties the backtest chart range to the summary's meta start and end dates, and adds grade and
 * submission fields. A new record is linked to the parent course page and seeded with a
 * placeholder filter and an AND of two grading terms. A loaded record is locked down when
 * isStudent holds. Both paths end in customize, which sets the score and filter dates from the
 * meta end date and the rebalance choice. Fields are found by name through the shared Env
 * registry.
 */
package eye.vodel.school;

import eye.page.stock.EyeRef;
import eye.page.stock.HomeworkDataService;
import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.page.stock.PickFilterSummaryVodel;
import eye.page.stock.RefVodel;
import eye.prop.Prop;
import eye.prop.PropLookupService;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.StringUtil;
import eye.vodel.DataVodel;
import eye.vodel.FieldVodel;
import eye.vodel.Vodel;
import eye.vodel.VodelVisitor;
import eye.vodel.common.CheckBoxVodel;
import eye.vodel.common.DateBoxVodel;
import eye.vodel.common.DateVodel;
import eye.vodel.common.DoubleVodel;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;
import eye.vodel.term.userparser.TermParserService;

import java.util.Date;
import java.util.concurrent.Future;

/**
 * Stock(?) investment homework page, which carries trading rules etc
 */
public class HomeworkFilterPage extends PickFilterPage {
	RefVodel masterCourse;	
	RefVodel masterHomework;
	public DoubleVodel homeworkScore;
	public DateVodel submittedOn;
	/**
	 * When set, the page is shown as a student's view and is never dirty; newInstance carries it
	 * over.
	 */
	public boolean fakeStudent;		
	/**
	 * Written only by customizeForStudent, from whether the grade is above zero.
	 */
	private boolean complete;


	public HomeworkFilterPage() {
		setName("HomeworkFilter");
		setType("HomeworkFilter");
	}

	@Override
	public void doFirstUpdate(final Future e) {
	}

	@Override
	public String getBlankLabel() {
		return "My " + getRecordType().shortLabel();
	}

	@Override
	public EyeType getRecordType() {
		return EyeType.homework;
	}
	
	public boolean isComplete() {
		return complete;
	}
	
	/**
	 * A fake student's page is never considered dirty
	 */
	@Override
	public boolean isDirty() {
		if (fakeStudent) {
			return false;
		}
		return super.isDirty();
	}
	
	public boolean isStudent() {
		Long recordId = masterCourse.getValue().getRecordId();
		// Student view applies when faked, when the course reference has no record id, or when the
		// parent page is a different record than the master course; only the course's own page
		// gets the teacher view.
		return fakeStudent || (recordId == null) || !recordId.equals(NavService.get().getParentPage().getRecordId());
	}
	
	@Override
	public HomeworkFilterPage newInstance() {
		// Copies fakeStudent onto the instance returned by the superclass.
		HomeworkFilterPage deepCopy = (HomeworkFilterPage) super.newInstance();
		deepCopy.fakeStudent = fakeStudent;
		return deepCopy;
	}

	@Override
	public void onLoadRecord() {
		super.onLoadRecord();

		// Students get meta fields, the summary and trading settings locked; a fake student's
		// label is also prefixed with red HTML text.
		if (isStudent()) {
			customizeForStudent();
		
			if (fakeStudent) {
				setLabel("<HTML> <font color=red size=20px>Stuart Student's </font>" + getLabel());
			} else {
				assert masterHomework.getValue() != null;
			}

		} else if (fakeStudent) {
			customizeForStudent();
		
		} else {
			assert masterCourse.getValue() != null;
		}
		
		// customize runs after any lockdown so the dates follow the loaded meta end date; clearing
		// dirty afterwards keeps these programmatic changes from marking the page dirty.
		customize();
		setDirty(false);
	}

	/** 
	 * Use a customized data service
	 */
	@Override
	protected void conf(final Env env, final PageVodel.Mode mode) {
		super.conf(env, mode);
		// Set after super.conf so this data service replaces any that the superclass set.
		env.setDataService(new HomeworkDataService());
	}
	
	@Override
	protected void createScaffold() {
		super.createScaffold();
		
		// onLoadRecord, isStudent and onNewRecord all read or set these references, so they are
		// created here.
		masterCourse  = add(new RefVodel("master-course", EyeType.course));		
		masterHomework = add(new RefVodel("master-homework", EyeType.homework));

		backtest.setType("HomeworkBacktest");
		
		// The data and display low bounds of the chart become slaves of the meta start date, and
		// the high bounds slaves of the meta end date.
		DateVodel startDate = (DateVodel) Env.require("meta-start-date");		
		startDate.addSlave(backtest.chart.range.dataLow);
		startDate.addSlave(backtest.chart.range.low);
		DateVodel endDate = (DateVodel) Env.require("meta-end-date");
		endDate.addSlave(backtest.chart.range.dataHigh);
		endDate.addSlave(backtest.chart.range.high);	
		// The displayed range and its high and low are read-only, while the data bounds stay
		// writable.
		backtest.chart.range.setReadOnly(true);
		backtest.chart.range.high.setReadOnly(true);
		backtest.chart.range.low.setReadOnly(true);
		backtest.chart.range.dataHigh.setReadOnly(false);
		backtest.chart.range.dataLow.setReadOnly(false);
		backtest.chart.range.setLabel("Evaluation Period");
		
		// Grade defaults to zero, which customizeForStudent reads as not yet graded.
		homeworkScore = add(new DoubleVodel("meta-homework-grade", "Grade", 0d));
	    submittedOn = add(new DateBoxVodel("meta-homework-submitted", new Date("1/1/1990")));
		
		setInitialDocks("Overview Tools");
	}
	
	@Override
	protected PickFilterSummaryVodel createSummary() {
		header.setLabel("homework:Homework");
		return new HomeworkSummaryVodel("summary", 
          "<HTML>Add a description of your  homework <b>here</b>. <br/> Please read our <a href=" + 
		  "QuickStart/university/homework> quick start guide </a> to learn how to create homework <br> and turn in completed assignments </HTML>" );
	}
	
	/**
	 * Every non-local field whose name starts with meta- becomes read-only, and the DataVodels
	 * among them are marked saved.
	 */
	protected void customizeForStudent() {
		for (final Vodel vodel : Env.getVodels()) {
			if (vodel instanceof FieldVodel && !vodel.isLocal()
					&& StringUtil.hasContent(vodel.getName())
					&& vodel.getName().startsWith("meta-")) {
				vodel.setReadOnly(true);
				if (vodel instanceof DataVodel) {
					((DataVodel) vodel).saved = true;
				}
			}
		}

		// a positive grade means the homework has been graded
		complete = homeworkScore.getValue() > 0d;
		
		summary.setReadOnly(true);
		// Only named summary fields are marked saved; the summary as a whole is already read-only.
		for (final FieldVodel field : summary.getChildren().fields()) {
			if (field.getName() != null) {
				field.saved = true;
			}
		}
		
		// students may not change these
		trading.rebalance.saved = true;
		trading.rebalance.setReadOnly(true);
		
		trading.tradingCost.saved = true;
		trading.tradingCost.setReadOnly(true);
	
		// Looked up by the name given in onNewRecord; the criteria are locked and hidden, and when
		// meta-hide-criteria is checked their whole root term is hidden too.
		TermVodel grading_criteria = (TermVodel) Env.require("grading_criteria");
		grading_criteria.setReadOnly(true);
		grading_criteria.setNeverRendered(true);
		
		if (((CheckBoxVodel) Env.require("meta-hide-criteria")).getValue()) {
			((RootTermVodel) grading_criteria.getParent()).setNeverRendered(true);
		}
		
		if (isComplete()) {
			String DONE = "Completed:";
			// The contains check adds the prefix only once, so a label "Week 1" becomes
			// "Completed:Week 1" and stays that way on later loads.
			if (!((PickFilterSummaryVodel) summary).labelBox.getValue().contains(DONE)) {
				((PickFilterSummaryVodel) summary).labelBox
						.setValue(DONE + ((PickFilterSummaryVodel) summary).labelBox.getValue(), false);
			}
			
			((PickFilterSummaryVodel) summary).description.setValue("<b>Submitted on " + DateUtil.displayFormat.format(submittedOn.getValue())
					+ emitSummary(homeworkScore) + "<hr/>" + ((PickFilterSummaryVodel) summary).description.getValue(),
					false);			
		}
		
		
		// Filter terms still holding either placeholder prop are cleared to a null value.
		final Prop booleanPlaceHolder = PropLookupService.get().getProp("IsPlaceholder");
		final Prop numberPlaceHolder = PropLookupService.get().getProp("Placeholder");
		Env.require("filter")
			.getChildren()
			.visit(new VodelVisitor<ValueTermVodel>(ValueTermVodel.class) {
				@Override
				public boolean beginVisit(final ValueTermVodel term) {
					if (booleanPlaceHolder.equals(term.getValue())
							|| numberPlaceHolder.equals(term.getValue())) {
						term.setValue(null, false);
					}
					return false;
				}
			});
	}
	
	@Override
	protected void onNewRecord() {
		super.onNewRecord();

		// The cast requires the new homework to be opened from a CoursePage.
		CoursePage course = (CoursePage) crumbs.getParentPage();
		masterCourse.setValue(new EyeRef(course), false);		
		ValueTermVodel filterVodel = (ValueTermVodel) Env.require("filter");
		Prop isPlaceholder = PropLookupService.get().getProp("IsPlaceholder");
		assert isPlaceholder != null;
		// The filter starts on the IsPlaceholder prop, which customizeForStudent later clears for
		// students.
		filterVodel.setValue(isPlaceholder, true);

		RootTermVodel root = new RootTermVodel();
		
		// The criteria name must be grading_criteria, since customizeForStudent requires it by
		// that name; non-local marks it for serialization.
		TermVodel criteria = new TermVodel();	
		criteria.setName("grading_criteria");
		criteria.setLocal(false);  //serialize it
		criteria.setNailedDown(true); //student must always use defaults
		
		TermVodel term1 = TermParserService.parse("NumMatched > 5");
		term1.setName("affirm_matches"); 
		term1.setLocal(false);
		criteria.add(term1);
		
		TermVodel term2 = TermParserService.parse("MarketCap > 0");
		term2.setName("affirm_market_cap");
		term2.setLocal(false);
		criteria.add(term2);
		
		// Joins the two parsed terms, NumMatched > 5 and MarketCap > 0, with AND.
		criteria.becomeOp(Ops.AND);
	
		root.add(criteria);		
		strategy.add(root);
		customize();
	}

	/**
	 * Sets score-date to the meta end date and filter-date to an earlier date. The gap is one
	 * month when the rebalance label is null or contains "Rebalance Monthly", six months when it
	 * contains "Rebalance Semi", and three months otherwise. For example, a label of "Rebalance
	 * Quarterly" sets the start to three months before the end.
	 */
	private void customize() {
		
		DateVodel dateEnd = (DateVodel) Env.require("score-date");
		DateVodel dateStart = (DateVodel) Env.require("filter-date");

		Date end = ((DateVodel) Env.require("meta-end-date")).getValue();
		dateEnd.setValue(end, false);
		
		Date start;
		String freq =((EyeRef) ((RefVodel) Env.require("ref-rebalance")).getValue()).recordLabel;
		if (freq != null && ! freq.contains("Rebalance Monthly")) {
			if (freq.contains("Rebalance Semi")) {
				start = DateUtil.addMonths(end, -6);
			} else {
			    start = DateUtil.addMonths(end, -3);
			}
		} else {
			start = DateUtil.addMonths(end, -1);
		}
		dateStart.setValue(start, false);
	
		resetCuz();
	}
	
	private String emitSummary(DoubleVodel score) {
		// A score of 0.85 labelled Grade yields "<br>Grade: " followed by the formatAsPercent text
		// for 0.85.
		return  "<br>" + score.getLabel() + ": " + NumberUtil.formatAsPercent(score.getValue());
	}	
}
