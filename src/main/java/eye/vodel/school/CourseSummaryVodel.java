/*
 * Summary panel of a course page holding the course name, the homework table and an account tree
 * for importing homeworks. When the page is browsed, the panel and its description are read-only.
 * Every child that holds a value saves lazily on user edits, and the course name is appended to
 * the panel label.
 */
package eye.vodel.school;

import eye.page.stock.HasAccountTreeVodel;
import eye.vodel.HasValueVodel;
import eye.vodel.Vodel;
import eye.vodel.common.StringVodel;
import eye.vodel.common.TableVodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.page.Env;
import eye.vodel.term.PageSummaryVodel;

public class CourseSummaryVodel extends PageSummaryVodel {

  public StringVodel pageName;
  public CourseHomeworksVodel homeworks;
  public TableVodel homeworkGradingSummary;
  public HasAccountTreeVodel importHomework;



  public CourseSummaryVodel(String title) {
    super(title);

    if (Env.getPage().browsing) {
    setReadOnly(true);
    description.setReadOnly(true);
    }
    pageName = add(new TextBoxVodel("course-name"));
    homeworks=  add(new CourseHomeworksVodel());
    importHomework = add(new HasAccountTreeVodel() {

      @Override
      protected ControlNode getParent(String name) {
        // Import entries are placed under an "Account" action root.
        return ensureActionRoot(name, "Account");
      }
    });


    // save lazily whenever the user edits any child value
    for (Vodel child : this) {
      // Only user-input events save, so values set by code while loading don't trigger saves;
      // children added after this loop get no handler.
      if (child instanceof  HasValueVodel)
        ((HasValueVodel)child).addValueChangeHandler(event -> {
          if (event.userInput)
            Env.getDataService().lazySave();
        });

    }
  }

  @Override
  protected String formatLabel(String label) {
    // No space is inserted: label "My Course" with name "Algebra" gives "My Course(Algebra)".
    return label + "(" + pageName.getValue() + ")";
  }

}
