/*
 * A template operator that reports itself as an import and can carry a reference to its source
 * record.
 */
package eye.vodel.term;

import eye.page.stock.EyeRef;
import eye.prop.OpType;

public class ImportOp extends TemplateOp {

    public ImportOp(String handle, OpType ret, String signature, String rawLabel, String alias) {
        super(handle, ret, signature, rawLabel, alias);
    }

    public EyeRef source;

    @Override
    public boolean isImport(){
        return true;
    }
}
