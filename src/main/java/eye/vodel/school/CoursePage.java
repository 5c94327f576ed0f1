/*
 * Course page that builds the course's vodels and wires their events: the student list, a
 * per-student grade table, a portfolio list with an evaluation start and end date, a course
 * report, a default outlawed filter and a reset-homeworks button. conf installs a
 * CourseDataService, so the actions here and in the homework table reach the course endpoints.
 * When the page is browsed rather than edited, it loads read-only and never reports itself dirty.
 * Picking a portfolio row opens a PortfolioPage in professor mode over the chosen date window.
 */
package eye.vodel.school;

import eye.page.folio.CourseReportVodel;
import eye.page.folio.PortfolioPage;
import eye.page.stock.HasAccountPage;
import eye.page.stock.NavService;
import eye.page.stock.RefVodel;
import eye.service.integration.SimBrokerageService;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.util.HtmlUtil;
import eye.util.LinkedEyeMap;
import eye.util.NumberUtil;
import eye.vodel.FieldVodel;
import eye.vodel.VodelUtil;
import eye.vodel.common.DateBoxVodel;
import eye.vodel.common.TableVodel;
import eye.vodel.common.screen.ButtonVodel;
import eye.vodel.event.ClickVodelEvent;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.service.RenderingService;

import java.util.Date;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Information about a course we teach.
 */
public class CoursePage extends HasAccountPage<CourseSummaryVodel> {

  public TableVodel students;
  public TableVodel studentHomeworks;
  public TableVodel portfolios;
  /**
   * Start of the portfolio evaluation window. A portfolio cannot be opened until this has a value,
   * and new courses default it to today.
   */
  public DateBoxVodel startPortEval;
  /**
   * End of the evaluation window; when it is empty, the current date is used.
   */
  public DateBoxVodel endPortEval;
  public CourseReportVodel courseReport;
  public RefVodel defaultOutlawed;
  /**
   * Row button on the grade table that asks the page's widget, through the Widget interface, to
   * open its reset dialog.
   */
  public ButtonVodel resetHomeworks;


  public CoursePage() {
    setName("Course");
    setType("Course");
    dataPath = "Course";

    setInitialDocks("Course");
  }

  @Override
  public EyeType getRecordType() {
    return EyeType.course;
  }

  @Override
  public boolean isDirty() {
    // A browsed page can't be edited, so it always reports clean and no save is triggered for it.
    if (browsing)
      return false;

    return super.isDirty();
  }

  @Override
  public void onLoadRecord() {
    super.onLoadRecord();
    // Applied after the superclass load, so the read-only state also covers the values just
    // loaded.
    if (browsing)
      setReadOnly(true);
  }

  @Override
  protected void conf(Env env, PageVodel.Mode mode) {
    super.conf(env, mode);
    // CourseDataService.get() casts the environment's service to this class, so every course
    // action depends on this line.
    env.setDataService(new CourseDataService());

  }

  @Override
  protected CourseSummaryVodel createSummary() {
    return new CourseSummaryVodel("My Course");
  }

  @Override
  protected void createVodel() {
    super.createVodel();

    students = add(new TableVodel("student-table"));
    students.rowButtons.add(new ButtonVodel("remove student", new ClickVodelEvent.ClickVodelHandler() {

      @Override
      public void onVodelClick(ClickVodelEvent event) {
        // Null when no row is selected, and then the button does nothing.
        LinkedEyeMap sel = (LinkedEyeMap) students.getValue();
        if (sel != null) {
          String student = (String) sel.require("owner");
          int option = JOptionPane.showConfirmDialog(eye.swing.S.root, "Remove student from course? All current homeworks will be deleted");
          if (option == JOptionPane.YES_OPTION) {
            // Removing a student also deletes their homeworks, hence the confirmation; update on
            // the same service follows the removal.
            CourseDataService.get().removeStudent(student);
            CourseDataService.get().update();
          }
        }

      }
    }));


    studentHomeworks = add(new TableVodel("grade-table") {
      @Override
      public String getValueAsHtml() {
        // Builds an HTML summary of the selected student row: the label as a heading, then email,
        // last login when present, and each column whose key ends in "grade" and whose value is
        // not NaN.
        LinkedEyeMap sel = (LinkedEyeMap) getValue();
        StringBuilder accum = new StringBuilder();
        accum.append("<HTML><h2>" + sel.require("label") + "</h2> <table width=100%>");
        HtmlUtil.emitRow("email", accum, sel.get("email"));
        {
          Object lastLogin = sel.get("last login");
          if (lastLogin != null)
            HtmlUtil.emitRow("last login", accum, DateUtil.format(lastLogin));
        }

        for (String key : (Set<String>) sel.keySet()) {
          // this logic depends on the exact way homeworks labels are generated.
          if (key.endsWith("grade")) {
            // Grade columns hold Doubles; NaN marks an ungraded homework, and such homeworks are
            // left out of the summary.
            Double num = (Double) sel.get(key);
            if (!num.isNaN())
              HtmlUtil.emitRow(key, accum, num);
          }

        }
        return accum.toString();
      }
    });


    portfolios = add(new TableVodel("portfolios") {
      @Override
      public String getValueAsHtml() {
        // Fixed text in place of a row summary; portfolio details open on their own page instead.
        return "Cannot evaluate student portfolios before setting Start Date";
      }
    }
    );
    this.courseReport = add(new CourseReportVodel());
    {
      startPortEval = add(new DateBoxVodel("meta-eval-start-date", null));
      startPortEval.setDefaultContent("<HTML><font color=red>Click to set");
      portfolios.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {

        @Override
        public void onVodelChange(ValueChangeEvent event) {
          // A null value means nothing is selected, so there is nothing to open.
          if (portfolios.getValue() == null)
            return;
          SimBrokerageService.require();
          if (startPortEval.getValue() == null) {

            // Without a start date the selection is dropped, so the same row can be picked again
            // once the date is set.
            portfolios.setValue(null, false);

            return;
          }

          PortfolioPage dest = new PortfolioPage("Student Portfolio");
          // Only rows with a positive id open a page. The id may be any numeric type, hence
          // NumberUtil.toLong.
          long maybePort = NumberUtil.toLong(((LinkedEyeMap) portfolios.getValue()).require("id"));
          if (maybePort > 0) {
            dest.professor = true;
            dest.requestedPort = maybePort;
            dest.requestedStart = startPortEval.getValue();
            dest.requestedEnd = endPortEval.getValue();
            // An open-ended window ends today; with a start date set and no end date, the
            // evaluation runs up to the current date.
            if (dest.requestedEnd == null)
              dest.requestedEnd = DateUtil.getPureDate();

            // The selection is cleared before navigating, so picking the same row later counts as
            // a change again.
            portfolios.setValue(null, false);
            portfolios.selectedRow = -1;

            NavService.get().goForward(dest);
          }
        }
      });

      startPortEval.labelPos = FieldVodel.LabelPos.West;
      startPortEval.setLocal(false);

    }
    {
      endPortEval = add(new DateBoxVodel("meta-eval-end-date", null));
      endPortEval.setDefaultContent("<HTML> Current Date");
    }
    {
      startPortEval.setLabel("<HTML><table width=100px>Start Date: </table>");
      endPortEval.labelPos = FieldVodel.LabelPos.West;
      endPortEval.setLabel("<HTML><table width=100px>Eval Date: </table>");

      defaultOutlawed = add(new RefVodel("defaultOutlawed", EyeType.pickFilter));
      defaultOutlawed.setLabel("Default Outlawed Stocks");
      defaultOutlawed.setDefaultContent("Allow All");

      // Edits to the two dates and to the outlawed filter are saved through a lazy save.
      VodelUtil.addLazySave(startPortEval, endPortEval, defaultOutlawed);
      defaultOutlawed
        .setInstructions("<HTML>Set the default outlawed stocks "
          + "for portfolios created by students. <br> "
          + "<br><b color='red'>"
          + " You must use a system outlawed term, not one from your own account!</b> "
          + "<br>"
          + "Please contact support@stocklab.example if you want an outlawed term that is not currently available for your students. <br/> "
          + "<br/>Any stock that matches the outlawed filter cannot be bought. "
          + "You can use plotted variables to explain why a stock was outlawed.  " + "<br> "
          + "<br> <b>Note:</b> Will only apply to portfolios created AFTER the student is enrolled in the class.  ");
    }
    resetHomeworks = new ButtonVodel("Open Reset Dialog");
    studentHomeworks.rowButtons.add(resetHomeworks);
    resetHomeworks.addClickVodelHandler(new ClickVodelEvent.ClickVodelHandler() {
      @Override
      public void onVodelClick(ClickVodelEvent event) {
        // The widget exists only once the page is rendered; the reset call goes to the rendering
        // thread because it acts on that widget.
        Widget widget = (Widget) getWidget();
        if (widget != null)
          RenderingService.get().runOnRenderingThread(() ->  widget.resetHomeworks() );
      }
    });


  }

  @Override
  protected void onNewRecord() {
    super.onNewRecord();
    // A new course starts its evaluation window on the current date.
    startPortEval.setValue(new Date(), false);
  }

  /**
   * Implemented by the page's rendered widget, so the button can open the reset dialog without
   * knowing the widget's type.
   */
  public interface Widget {
    void resetHomeworks();
  }
}
