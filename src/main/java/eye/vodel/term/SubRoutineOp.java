package eye.vodel.term;

import eye.prop.OpType;

/**
 * Base class of compound operators whose arguments are described by a template.
 */
public abstract class SubRoutineOp extends CompoundOp {
    public SubRoutineOp() {
    }

    /**
     * The template argument is not used here; subclasses parse it.
     */
    public SubRoutineOp(String name, OpType opType, String template) {
        super(name, opType);
    }

}
