/*
 * Draws a template choice as the normal template output enclosed in braces, using the paren font
 * and paren borders on each side.
 */
package eye.swing.term;

import eye.swing.Styles;
import eye.swing.term.widget.TermView;
import eye.swing.widget.DecorativeLabel;

public class TemplateChoiceOpJ extends TemplateOpJ {
    @Override
    public void addChildren(TermView widget) {
        widget.add(new DecorativeLabel("{", Styles.Fonts.paren2)).setBorder(Styles.leftParen);
        super.addChildren(widget);
        widget.add(new DecorativeLabel("}", Styles.Fonts.paren2)).setBorder(Styles.rightParen);
        // The structure check follows the closing brace, so the check covers both braces.
        widget.checkStructure();
    }
}
