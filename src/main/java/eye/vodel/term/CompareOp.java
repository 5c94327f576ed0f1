/*
 * A sequence operator written as "<label> of a, b, ...", with name + " of " as its vertical label.
 */
package eye.vodel.term;

import eye.prop.OpType;
import eye.vodel.Vodel;

import java.util.Stack;

public class CompareOp extends AbstractSeqOp {

    public String firstSep;

    public CompareOp(String name, OpType resultType, OpType argType, String alias) {
        super(name, resultType, argType, alias, name + " of ");
        OpService.register(this);
    }

    /**
     * The base layout rule runs only when firstSep is null; otherwise verticalLayout keeps its
     * current value.
     */
    @Override
    public void checkForVerticalLayout(TermVodel host) {


        if (firstSep == null) {
            super.checkForVerticalLayout(host);
        }
    }

    /**
     * For example, children x and y print as "<label> of x, y".
     */
    @Override
    public void toPrettyHString(TermVodel t, String indent, StringBuilder sb, Stack<TermVodel> errors) {
        sb.append(getLabel() + " of ");
        boolean first = true;
        for (Vodel v : t) {
            if (!first) {
                sb.append(", ");
            } else {
                first = false;
            }
            v.toPrettyString(indent, sb);
        }
    }
}
