/*
 * The base for operators with a fixed shape. They refuse extra arguments, accept a child type only
 * if their own result type accepts it, and print as their name.
 */
package eye.vodel.term;

import eye.prop.OpType;
import eye.util.DataEntryException;

public abstract class CompoundOp extends Operator {
    public CompoundOp() {
    }

    public CompoundOp(String name, OpType resultType) {
        super(name, resultType);
    }

    /**
     * error by default
     */
    @Override
    public TermVodel addArg(TermVodel host, TermVodel arg) {
        // Always throws, so the user gets a data-entry error rather than a changed term.
        throw new DataEntryException("Cannot add extra arguments to " + getLabel());
    }


    /**
     * The check uses this op's own result type, not a separate argument type.
     */
    @Override
    public boolean matchesAnyChild(OpType argType2) {
        return opType.accepts(argType2);
    }



    /**
     * Prints just the op name, without the host term's children.
     */
    @Override
    public String toString(TermVodel t) {
        return getName();
    }

}
