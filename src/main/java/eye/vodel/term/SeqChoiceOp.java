/*
 * Sequence operator flagged as a choice, needing at least three arguments, using the given
 * signature, and not required to be local.
 */
package eye.vodel.term;

import eye.prop.OpType;

public class SeqChoiceOp extends SeqOp implements IsChoice {
    public SeqChoiceOp(String name, OpType nToM, OpType opType, String sig, String label) {
        super(name, nToM, opType, label, name + " of");
        minArgs = 3;
        setSignature(sig);
        mustBeLocal = false;
    }
}
