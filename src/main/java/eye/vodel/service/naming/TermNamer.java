/*
 * Proposes variable names for non-local terms. A name comes from the term's handle or its
 * operator, is lowercased and trimmed of period suffixes, and is then made unique against names
 * the env already holds. A term with no usable stem gets a counter name var0, var1 and so on,
 * skipping any name already taken.
 */
package eye.vodel.service.naming;

import eye.prop.Prop;
import eye.vodel.page.Env;
import eye.vodel.term.ImportProp;
import eye.vodel.term.TermInfo;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

public class TermNamer extends VodelNamer<TermVodel> {

    public int nonLocalCount;

    /**
     * Finds the naming service's namer under the key "Term" and casts it, so that entry must be a
     * TermNamer.
     */
    public static TermNamer get() {
        return (TermNamer) Env.getNamingService().namers.require("Term");
    }

    /**
     * Resets the counter to -1, so the helper tries "var0" first.
     */
    public String createName() {
        nonLocalCount = -1;
        String s = createNameHelper();
        assert s != null;
        return s;
    }

    @Override
    public void createName(TermVodel vodel) {
        if (vodel.isLocal()) {
            return;
        }
        vodel.setName(genName(vodel));
    }

    /**
     * Raises the counter, then recurses until it reaches a free name. Without a reset through
     * createName(), the counter carries on from the last call.
     */
    public String createNameHelper() {
        nonLocalCount++;
        String s = "var" + nonLocalCount;
        if (Env.get().contains(s)) {
            return createNameHelper();
        }
        return s;
    }

    /**
     * Value terms use their handle, with "_ref" added for imported props. Any other value gives no
     * stem and falls back to a counter name. Operator terms use the op name plus "_term", or the
     * op's first alias when the name is a single character.
     */
    public String genName(TermVodel vodel) {

        String stem = null;
        if (vodel instanceof ValueTermVodel) {
            Object value = vodel.getValue();
            if (value instanceof ImportProp) {
                stem = vodel.getHandle() + "_ref";
            } else if (value instanceof Prop) {
                stem = vodel.getHandle();
            }
        } else {
            String opName = vodel.op.getName();
            if (opName.length() == 1 && vodel.op.getAliases() != null) {
                opName = vodel.op.getAliases()[0];
            }
            stem = opName + "_term";
        }

        if (stem != null) {
            return normalize(stem);
        }
        return createNameHelper();
    }

    /**
     * For example, "Sales Q1" is lowercased to "sales q1", becomes "sales_q1", and loses "_q1" to
     * give "sales". If "sales" is taken, it becomes "sales_2", then "sales_3". A result that fails
     * the TermInfo.var pattern becomes "var1" before the uniqueness check.
     */
    public String normalize(String s) {
        String s2 = s.toLowerCase();
        s2 = s2.replaceAll("[^a-z0-9_]+", "_");
        s2 = s2.replaceAll("_q[0-8]", "");
        s2 = s2.replaceAll("_t12m", "");
        s2 = s2.replaceAll("_y[0-8]", "");
        if (!TermInfo.var.matches(s2)) {
            s2 = "var1";
        }
        String base = s2;
        int count = 1;
        while (Env.get().contains(s2)) {
            s2 = base + '_' + ++count;
        }
        return s2;
    }
}
