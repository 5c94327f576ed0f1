package eye.vodel.term;

import eye.prop.OpType;
import eye.vodel.Vodel;

import java.util.Stack;

/**
 * Represents an operator that takes N arguments, rather than a fixed number of arguments.
 * As such, it is an Nary tree with a restriction to a single type of children.
 */
public class SeqOp extends AbstractSeqOp {

    public String leadingSep = "of";
    public String middleSep = ",";


    public SeqOp(String name, OpType nToM, OpType opType, String lbl, String alias) {
        super(name, nToM, opType, lbl, alias);
        // Registration happens before setSignature, so the registered op starts with the inherited
        // signature until the next line replaces it.
        OpService.register(this);
        // Default signature shows the variable-length form, e.g. a label "max" gives "max x, y,
        // ...".
        setSignature(getLabel() + " x, y, ...");

    }


    @Override
    public void toPrettyHString(TermVodel termVodel, String s, StringBuilder stringBuilder, Stack<TermVodel> stack) {
        stringBuilder.append(getLabel() + " ");
        // The first child gets no separator; each later child is preceded by ", ". The leadingSep
        // and middleSep fields are not used here.
        boolean needComma = false;
        for (Vodel child : termVodel) {
            if (!needComma) {
                needComma = true;
            } else {
                stringBuilder.append(", ");
            }

            child.toPrettyString(s, stringBuilder);


        }
    }


}
