/*
 * Operator whose arguments come from a template string, which setTemplate parses into words, typed
 * Arg slots and a marker for the operator itself. childArgs and childDefaults are parallel lists
 * indexed by child position. onBecome reshapes a term's children to fit those slots, and the rest
 * use the same index mapping: typeCheck checks against it, toPrettyString prints through it, and
 * isCompatibleSignature compares it with another operator's slots. The name must be set before
 * setTemplate runs, because the op handle is derived from it.
 */
package eye.vodel.term;

import eye.prop.OpType;
import eye.swing.Styles;
import eye.util.StringUtil;
import eye.vodel.term.userparser.ValueParserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Represents operators that require named arguments described by a template. As such, it is an
 * Nary tree with mixed types for children.
 */
public class TemplateOp extends SubRoutineOp {

    /**
     * Mixed list in template order: String words, Arg slots, and this operator itself where the op
     * handle appears.
     */
    public List<Object> template;
    /**
     * Arg slots only, in template order; a term's child i fills childArgs[i].
     */
    public List<Arg> childArgs;
    /**
     * Parallel to childArgs: the raw third colon part of each argument token, or null.
     */
    private List<String> childDefaults;
    /**
     * leadingArgs and trailingArgs count the slots before and after the op handle in the template.
     */
    public int leadingArgs;
    public int trailingArgs;

    public TemplateOp() {
    }

    public TemplateOp(String name, OpType nToM, String template, String signature) {
        // The template is parsed here instead of being passed up, once the name that getOpHandle
        // needs has been set.
        super(name, nToM, null);
        setTemplate(template);
        OpService.register(this);
        setSignature(signature);
    }

    public TemplateOp(String name, OpType nToM, String template, String signature, String alias) {
        this(name, nToM, template, signature);
        setAlias(alias);
    }

    public final TermVodel createChildForArg(TermVodel vodel, int index) {
        // Uses the parallel lists at the same index to pick the slot and its raw default.
        return createChildForArg(vodel, childArgs.get(index), childDefaults.get(index));
    }

    @Override
    public OpType getCurrentType(TermVodel term) {
        // For AS_OF the type follows the first child, so a numeric first child makes the term
        // numeric; with no children it falls back to opType.
        if (this.equals(Ops.AS_OF) && term.getChildCount() > 0) {
            return term.getChild(0).getCurrentType();
        } else {
            return opType;
        }
    }

    public String getOpHandle() {
        // The name is cut at its last dash, or at "-item" if that occurs. For example,
        // "price-item-x" gives "price" and "moving-avg" gives "moving". A name with no dash, or
        // whose only dash is at index 0, is returned whole.
        int i = getName().lastIndexOf("-");
        if (i < 1) {
            return getName();
        }
        int i2 = getName().indexOf("-item");
        if (i2 > -1) {
            i = i2;
        }
        return getName().substring(0, i);
    }

    @Override
    public boolean isCompatibleSignature(Operator tmpl, TermVodel context) {
        // tmpl is the operator being switched to, and its type must accept ours. A two-slot
        // template can switch to a numeric sequence only if both slots are numeric. Otherwise tmpl
        // must be a template with the same slot count, where each of our slots accepts the
        // matching slot's type.
        if (!tmpl.opType.accepts(opType)) {
            return false;
        }
        if (childArgs.size() == 2 && tmpl instanceof AbstractSeqOp
                && ((AbstractSeqOp) tmpl).argType == OpType.numOp) {
            for (int i = 0; i < childArgs.size(); i++) {
                if (childArgs.get(i).argType != OpType.numOp) {
                    return false;
                }
            }
        } else if (!(tmpl instanceof TemplateOp)) {
            return false;
        } else {
            //template we are flipping too has same exact signature (or can auto coerce)
            TemplateOp tmplOp = (TemplateOp) tmpl;
            if (tmplOp.childArgs.size() != childArgs.size()) {
                return false;
            }
            for (int i = 0; i < childArgs.size(); i++) {
                Arg targ = childArgs.get(i);
                Arg tmplArg = tmplOp.childArgs.get(i);
                if (!targ.argType.accepts(tmplArg.argType)) {
                    return false;
                }
            }
        }
        return true;

    }

    public boolean isFunction() {
        // True when the op handle is the first template entry, that is, when the operator word
        // precedes every argument.
        return template.get(0) instanceof TemplateOp;
    }

    /**
     * checks whether any argument of the template accepts the given type
     */
    @Override
    public boolean matchesAnyChild(OpType type) {
        for (Arg arg : childArgs) {
            if (arg.argType.accepts(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * format: space separated words and arguments of the form name:type[-default][:childDefault]
     *
     * @param template
     */
    public void setTemplate(String template) {
        // Derived from the name, so the name must already be set.
        String opHandle = getOpHandle();
        this.template = new ArrayList<Object>();
        childArgs = new ArrayList<Arg>();
        childDefaults = new ArrayList<String>();
        // Tokens split on single spaces. A token with no colon is a word, or this operator when it
        // equals the handle; two or three colon parts make a slot. For example, "len:num-14:20"
        // gives slot len of numOp with parsed default 14 and childDefault "20".
        String[] tokens = template.split(" ");
        boolean seenName = false;
        leadingArgs = 0;
        trailingArgs = 0;
        for (String option : tokens) {
            String[] parts = option.split(":");
            if (parts.length == 1) {
                if (parts[0].trim().equals(opHandle)) {
                    seenName = true;
                    this.template.add(this);
                } else {
                    this.template.add(parts[0]);
                }
            } else if (parts.length == 2 || parts.length == 3) {

                String typeString = parts[1];
                String defaultVal = null;
                if (typeString.contains("-")) {
                    // Only the first two dash pieces are used; anything after a second dash is
                    // dropped.
                    String[] typeParts = typeString.split("-");
                    typeString = typeParts[0];
                    defaultVal = typeParts[1];
                }
                // Template type names omit the "Op" suffix, so "num" resolves to numOp.
                OpType opType = OpType.valueOf(typeString + "Op");
                assert opType != null : typeString + " should be a real type";
                Arg arg = new Arg(parts[0], opType);
                if (defaultVal != null) {
                    arg.defaultValue = ValueParserService.parse(defaultVal, opType);
                }
                // Slots seen after the handle count as trailing, all earlier ones as leading.
                if (seenName) {
                    trailingArgs++;
                } else {
                    leadingArgs++;
                }

                this.template.add(arg);
                childArgs.add(arg);
                if (parts.length == 3) {
                    childDefaults.add(parts[2]);
                } else {
                    childDefaults.add(null);
                }
            } else {
                // Tokens with four or more colon parts are rejected.
                throw new IllegalArgumentException("Unrecognized type of template argument");
            }
        }

        // A numeric slot followed by a word starting with "day", as in "n:num days", gets the day
        // formatter.
        for (int i = 0; i < (this.template.size() - 1); i++) {
            if (this.template.get(i) instanceof Arg && this.template.get(i + 1) instanceof String) {
                Arg arg = (Arg) this.template.get(i);
                String next = (String) this.template.get(i + 1);
                if (arg.argType == OpType.numOp && next.startsWith("day")) {
                    arg.formatter = new DaysCode.DayFormatter();
                }
            }
        }
        // A slot preceded by a word containing "across" gets the across formatter; this pass runs
        // second, so it overrides the day formatter when both apply.
        for (int i = 1; i < this.template.size(); i++) {
            if ((this.template.get(i) instanceof Arg) && (this.template.get(i - 1) instanceof String)) {
                Arg arg = (Arg) this.template.get(i);
                String before = (String) this.template.get(i - 1);
                if (before.contains("across")) {
                    arg.formatter = new AcrossCode.AcrossFormatter();
                }
            }

        }
        // The handle must appear in the template, or isFunction and the printed form lose the
        // operator word.
        assert seenName : template + " did not include '" + opHandle + "'";
    }

    @Override
    public void toPrettyString(TermVodel term, String tab, StringBuilder buffer, Stack<TermVodel> recur) {
        boolean needSpace = false;
        // Entries are joined by single spaces. A slot prints the child at its childArgs index, or
        // <missing> when the term has too few children, and an operator entry prints its label.
        for (Object o : template) {
            if (!needSpace) {
                needSpace = true;
            } else {
                buffer.append(" ");
            }
            if (o instanceof String) {
                // In HTML mode each word is wrapped in a font tag.
                if (TermVodel.USE_HTML_PRETTY_PRINT) {
                    buffer.append(Styles.Fonts.emitFont(2));
                }
                buffer.append(o);
                if (TermVodel.USE_HTML_PRETTY_PRINT) {
                    buffer.append("</font>");
                }
            } else if (o instanceof Arg) {
                Arg arg = (Arg) o;
                int index = childArgs.indexOf(arg);
                if (term.getChildCount() <= index) {
                    buffer.append("<missing>");
                } else {
                    term.getChild(index).toPrettyString(tab, buffer, recur);
                }
            } else {
                buffer.append(((Operator) o).getLabel());
            }

        }
    }

    @Override
    public String toString() {
        // Padded to 20 characters so lists of signatures line up.
        return StringUtil.pad(getSignature(), 20);
    }

    @Override
    public void typeCheck(TermVodel termVodel) {
        // Child i is checked against the type of childArgs[i]; onBecome keeps the two counts
        // equal.
        for (int i = 0; i < termVodel.getChildCount(); i++) {
            termVodel.getChild(i).checkType(childArgs.get(i).argType);
        }
    }

    @Override
    protected TermVodel onBecome(TermVodel term) {
        int i = 0, templSize = childArgs.size();
        // Walks slots and children in step. A child that fails its slot is removed and the next
        // child slides into the same slot, since i does not advance. Take slots (num, X) and
        // children (num, num, num) where num does not fit X: child 0 is kept, the next two are
        // each removed at index 1, and then slot 1 gets a new child.
        while (i != templSize && i != term.getChildCount()) {
            TermVodel exist = term.getChild(i);
            Arg arg = childArgs.get(i);
            if (!arg.accepts(exist)) {
                term.remove(i);
            } else {
                //retype accepted value children to the value op of the argument
                if (exist.op instanceof ValueOp) {
                    // An accepted value child is retyped to the slot's value op and takes its
                    // formatter.
                    exist.op = Ops.getValueFor(arg.argType);
                    if (arg.formatter != null) {
                        ((ValueTermVodel) exist).codedFormatter = arg.formatter;
                    }
                }
                i++;
            }
        }
        // If slots remain, new children are created from i onward. Otherwise i already equals the
        // slot count, so removing at i trims the surplus tail.
        if (templSize > term.getChildCount()) {
            for (; i < childArgs.size(); i++) {
                createChildForArg(term, childArgs.get(i), childDefaults.get(i));
            }
        } else {
            while (templSize != term.getChildCount()) {
                term.remove(i);
            }
        }
        assert term.getChildCount() == childArgs.size();
        return term;
    }

    private TermVodel createChildForArg(TermVodel term, Arg arg, String defaultVal) {
        TermVodel val;
        // Without a childDefault the slot builds its own term, carrying the parsed defaultValue if
        // one exists. Otherwise the raw default string is parsed into a value term.
        if (defaultVal == null) {
            val = arg.createTerm();
        } else {
            ValueTermVodel value = new ValueTermVodel();
            value.codedFormatter = arg.formatter;
            value.populateValue(defaultVal, false);
            val = value;
        }

        if (arg.formatter != null && val instanceof ValueTermVodel) {
            ((ValueTermVodel) val).codedFormatter = arg.formatter;
        }
        // Inserted at the slot's position. onBecome calls this in increasing index order, so every
        // earlier slot already has a child.
        term.add(arg.getIndex(), val);
        return val;
    }

    /**
     * One typed argument slot. defaultOp is the value op for its type, and defaultValue and
     * formatter are filled during template parsing.
     */
    public class Arg {

        public String argName;
        public OpType argType;
        public ValueOp defaultOp;
        public Object defaultValue;
        public ValueFormatter formatter;

        public Arg(String argName, OpType argType) {
            this.argName = argName;
            this.argType = argType;
            this.defaultOp = Ops.getValueFor(argType);
        }

        public boolean accepts(TermVodel term) {
            // Judged by the term's current type, so an AS_OF term counts as its first child's
            // type. On acceptance a value term also takes this slot's formatter, so the check
            // changes the term.
            assert term.op.opType != null : "All term vodels should have a return type"+term+" does not";
            OpType argument = term.getCurrentType();
            boolean got = argType.accepts(argument);
            if (got && term instanceof ValueTermVodel && formatter != null) {
                ((ValueTermVodel) term).setCodedFormatter(formatter);
            }
            return got;
        }

        public TermVodel createTerm() {
            // New value terms carry the slot's value op, formatter and any parsed default.
            ValueTermVodel vodel = new ValueTermVodel();
            vodel.op = defaultOp;
            vodel.codedFormatter = formatter;
            if (defaultValue != null) {
                vodel.setValue(defaultValue, false);
            }
            return vodel;
        }

        public int getIndex() {
            // Arg does not override equals, so this finds this exact instance, or -1 if it is not
            // in the list.
            return TemplateOp.this.childArgs.indexOf(this);
        }

        @Override
        public String toString() {
            return argName + ":" + argType;
        }
    }

}
