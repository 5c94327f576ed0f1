/*
 * Template operator flagged as a choice, with mustBeLocal cleared so it need not be local.
 */
package eye.vodel.term;

import eye.prop.OpType;

public class TemplateChoiceOp extends TemplateOp implements IsChoice {
    public TemplateChoiceOp(String name, OpType nToM, String template, String signature) {
        super(name, nToM, template, signature);
        mustBeLocal = false;
    }
}
