/*
 * Draws a choice between terms as "one of" followed by the children inside braces with commas
 * between them, so three children a, b and c show as one of { a , b , c }.
 */
package eye.swing.term;

import eye.swing.term.widget.TermView;
import eye.swing.widget.DecorativeLabel;
import eye.vodel.term.TermVodel;

public class SeqChoiceOpJ extends SeqOpJ {

   @Override
   public void addHChildren(TermView panel) {
        TermVodel vodel = panel.vodel;
        addOperator(vodel, "one of", panel);
       addLeftSep("{", panel);
       // The flag puts a comma before every child except the first; with no children only the
       // braces appear.
       boolean first = true;
       for (TermVodel child : vodel.iter()) {
            if (first) {
                first = false;
            }
            else {
                DecorativeLabel decor = new DecorativeLabel(",");
                panel.add(decor);
            }
            renderChild(child, panel);
        }
       addRightSep("}", panel);
       panel.checkStructure();
    }



}
