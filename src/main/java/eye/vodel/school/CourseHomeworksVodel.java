/*
 * Read-only table of a course's homeworks whose actions depend on whether the current page is
 * being browsed, which this code treats as a student viewing it. For teachers, addActions adds row
 * buttons that open the selected homework in a HomeworkFilterPage, either for editing or flagged
 * as a fake student. For students, selecting a row fetches a working record from CourseDataService
 * on a background worker and then opens it. getDefaultSelectedRow preselects the first unfinished
 * homework for students.
 */
package eye.vodel.school;

import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.swing.EyeWorker;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTableModel;
import eye.util.LinkedEyeMap;
import eye.util.StringUtil;
import eye.vodel.common.TableVodel;
import eye.vodel.common.screen.ButtonVodel;
import eye.vodel.page.Env;

public class CourseHomeworksVodel extends TableVodel {
  public CourseHomeworksVodel() {
    super("homeworks");
    setReadOnly(true);
  }


  /**
   * fakeStudent lets the homework page tell that the teacher, not an enrolled student, is taking
   * it.
   */
  public static void gotoStuartStudent(long homeworkId) {
    HomeworkFilterPage dest = new HomeworkFilterPage();
    dest.setRecordId(homeworkId );
    // let stuart student know its not a real student.
    dest.fakeStudent = true;
    NavService.get().goForward(dest);
  }

  public void addActions() {

    if (!isStudent()) {
      ButtonVodel editHomework = new ButtonVodel("Edit");
      editHomework.addClickVodelHandler(event -> {
        HomeworkFilterPage dest = new HomeworkFilterPage();
        // The selected row is a LinkedEyeMap whose "id" may be any Number type, so it is widened
        // to long.
        long sel = ((Number) ((LinkedEyeMap) getValue()).require("id")).longValue();
        dest.setRecordId(sel  );
        NavService.get().goForward(dest);
      });
      rowButtons.add(editHomework);

      ButtonVodel stuartStudent = new ButtonVodel("Take as Stuart Student");
      stuartStudent.addClickVodelHandler(event -> {
        long sel = ((Number) ((LinkedEyeMap) getValue()).require("id")).longValue();
        gotoStuartStudent(sel);

      });
      rowButtons.add(stuartStudent);

    }

    else {
      // students open the selected homework once the server has prepared their record
      rowSelectedAction = new Runnable() {
        @Override
        public void run() {
          Number selId = (Number)( (LinkedEyeMap) getValue()).require("id");
          // The server call runs in doInBackground, off the UI thread; navigation waits for done,
          // so the page opens only once the record has arrived.
          new EyeWorker() {
            EyeRecord record;
            @Override
            protected void doInBackground() {
              record = CourseDataService.get().workOnHomework(selId);
            }
            @Override
            protected void done() {
              PickFilterPage dest = new HomeworkFilterPage();
              dest.recordData = record;
              // The page's record id comes from the returned record, not from the selected row's
              // id.
              dest.setRecordId(dest.recordData.getId());
              NavService.get().goForward(dest);
            }
          }.execute();

        }
      };
    }
    normalize();

  }

  @Override
  public int getDefaultSelectedRow() {
    if (isStudent())
      return getNextHomework();
    else
      return -1;
  }

  public int getNextHomework() {
    EyeTableModel source = getSource();
    if (source == null)
      return -1;
    value = getValue();


    // i starts at -1 and the post-increment in the condition makes it run 0 to rowCount-1; with 3
    // rows it checks 0, 1 and 2, then 2 < 2 ends the loop. An empty table returns -1.
    for (int i = -1; (i++ < source.getRowCount() - 1);) {
      // first homework that is not started or still in process
      if ( StringUtil.isIn((String) source.getValueAt(i, "homework status"), "not started", "in process"))
          return i;
    }
    return -1;
  }

  /**
   * A browsed page is the read-only view, treated here as the student view.
   */
  private boolean isStudent()  {
    return Env.getPage().browsing;
  }

}
