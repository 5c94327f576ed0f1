/*
 * Builds prop entries that stand for formulas imported from saved records. importRef sends macro
 * records to the navigation service and wraps every other record in an ImportProp named "Import_"
 * plus the record id. importSavedFormula parses that name back into an id, looks up the load node
 * and rebuilds the prop through importRef. When the node is gone it falls back to a prop labelled
 * hidden on the homework filter page, and in tests it returns a wildcard mock. The return type is
 * guessed from the label's wording.
 */
package eye.vodel.term;

import eye.page.stock.EyeRef;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.prop.OpType;
import eye.prop.Prop;
import eye.service.ServiceEnv;
import eye.transfer.EyeType;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.vodel.page.Env;
import eye.vodel.school.HomeworkFilterPage;

public class ImportProp extends Prop {

    public EyeRef ref;

    private ImportProp(EyeRef ref) {
        this.ref = ref;
        String label = ref.recordLabel;
        // importSavedFormula depends on this exact name format to recover the record id.
        setName("Import_" + ref.getRecordId());
        opType = guessType(label);
        String desc = ref.recordDescription.replace("<HTML>", "");
        setDescription("---Imported Formula---<br>" + desc);
        setLabel(label);
    }

    public static OpType guessType(String label){
        // Only trimmed here; the prefix check lowercases it, so "IsRising" and "Price up?" give
        // boolOp while "Price" gives numOp.
        String lowerCase = label.trim();
        if (StringUtil.startsWith(lowerCase.toLowerCase(), "is,high,low,rebalance,not,has".split(",")) || lowerCase.endsWith("?"))
            return OpType.boolOp;
        return OpType.numOp;
    }

    @Override
    public boolean isImport() {
        return true;
    }

    public static Prop importRef(EyeRef ref) {
        if (ref.recordName.contains("macro:"))
            return NavService.get().ensureImportOp(ref);
        return new ImportProp(ref);
    }

    public static Prop importSavedFormula(String importId) {
        // Example: "Import_42" gives 42; a name without digits after the prefix makes parseLong
        // throw NumberFormatException.
        Long id = Long.parseLong(importId.substring("Import_".length()));
        if (!ServiceEnv.TESTING) {
            LoadTreeVodel.LoadNode node = NavService.get().getLoadNode(id, EyeType.macro);
            if (node == null) {
                // On the homework filter page a missing macro yields a prop labelled hidden whose
                // description carries the id; anywhere else the lookup failure becomes a
                // UserException.
                if (Env.getPage() instanceof HomeworkFilterPage) {
                    // someone deleted a macro while a hw is still open. homework
                    // filter must be on the screen.
                    EyeRef ref = new EyeRef(EyeType.macro);
                    ref.recordId = id;
                    ref.recordLabel = "hidden";
                    ref.recordDescription = "Formula " + ref.recordId + " is either hidden or was deleted";
                    return new ImportProp(ref);
                }
                throw new UserException("Referencing a formula that has already deleted(" + id + ")", true);
            }
            return importRef(NavService.get().ensureRef(node));
        }
        else {
            // In tests no service lookup happens; the id only feeds the mock's "Mock_" name.
            Prop p = new Prop("Mock_" + id, OpType.wildcardOp);
            p.setLabel("Mocked formula");
            return p;
        }
    }

}
