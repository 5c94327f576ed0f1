/*
 * Client-side calls for a course page. Each method packs its arguments with createLocalArgs, sends
 * a named action through doEagerAction and, where a table is expected, pulls it out of the reply
 * with require. Methods that need the course id read it from the current page through Env, so they
 * only work while a CoursePage is showing. getPortfolios instead puts that page's student table to
 * a remote path over HttpConnectionService.
 */
package eye.vodel.school;

import eye.client.yaml.HasAccountDataService;
import eye.service.ServiceEnv;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.HttpConnectionService;
import eye.vodel.page.Env;

public class CourseDataService extends HasAccountDataService<CoursePage> {


  /**
   * Casts the environment's data service, which CoursePage.conf installs as a CourseDataService;
   * under any other page the cast would fail.
   */
  public static CourseDataService get() {
    return (CourseDataService) Env.getDataService();
  }


  public EyeRecord create(String name) {
    EyeRecord rec = doEagerAction("createCourse", null, createLocalArgs("name", name));
    return rec;
  }

  /**
   * The reply's "grade-table" entry holds the homeworks of the course on the current page.
   */
  public EyeTable getHomeworkGrades() {
    EyeRecord rec = doEagerAction("getHomeworks", null,
        createLocalArgs("courseId", Env.getPage().getRecordId()));
    return (EyeTable) rec.require("grade-table");
  }

  public EyeTable getHomeworksForImport() {
    EyeRecord rec = doEagerAction("getHomeworksForImport", null, null);
    return (EyeTable) rec.require("listings");
  }

  public EyeTable getPortfolios() {

    // Sends the student table already loaded in the page's students vodel, so the request covers
    // exactly the rows the user sees.
    EyeTable table = ((CoursePage)Env.getPage()).students.getSource().getTable();

    // the student table is sent wrapped in a record
    EyeRecord request = new EyeRecord();
    request.add(table);

    EyeRecord rec = HttpConnectionService.get().put("PortfolioWorld/retrieveCourseOverview", request,
        null);
    return (EyeTable) rec.require("course-overview");
  }

  public EyeRecord importHomework(Long homeworkId) {
    CoursePage page = (CoursePage) Env.getPage();
    // A new record has no server id yet, so the course id sent below would not name a saved
    // course.
    if (page.isNewRecord()) {
      Env.get();
      ServiceEnv.report("Must save a course before you can add homeworks to it");
    }
    return doEagerAction("importHomework", null,
        createLocalArgs("homeworkId", homeworkId, "courseId", page.getRecordId()));
  }

  /**
   * CoursePage calls update on this service right after this to refresh.
   */
  public void removeStudent(String studentAccount) {
    long id = Env.getPage().getRecordId();
    doEagerAction("removeMember", null, createLocalArgs("courseId", id, "studentAccount", studentAccount));
  }

  /**
   * returns the stuarts student record.
   */
  public EyeRecord workOnHomework(Number homeworkId) {
    // Only the homework id is sent, with no course id; CourseHomeworksVodel hands the returned
    // record to HomeworkFilterPage as its record data.
    EyeRecord rec = doEagerAction("workOnHomework", null,
        createLocalArgs("homeworkId", homeworkId));
    return rec;
  }

}
