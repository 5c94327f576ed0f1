package eye.vodel.term;

import eye.prop.OpType;
import eye.swing.ColorService;
import eye.vodel.page.Env;

import java.util.ArrayList;
import java.util.Stack;

/**
 * sequential Operators all have the same layout and the actual arguments do not matter
 * (like + - or <)
 */
public abstract class AbstractSeqOp extends SubRoutineOp {

    public String verticalLabel;

    public OpType argType;

    /**
     * Padding target in onBecome; subclasses may lower it, as ClassifyOp sets 1.
     */
    public int minArgs = 2;


    public AbstractSeqOp(String name, OpType returnType, OpType argType, String alias, String verticalLabel) {
        super(name, returnType, alias);
        this.argType = argType;
        setAlias(alias);
        this.verticalLabel = verticalLabel;
    }


    /**
     * Adds a new child after the given one.
     */
    @Override
    public TermVodel addArg(TermVodel host, TermVodel args) {
        TermVodel newVodel = createChild();
        // Inserts right after the given sibling, then relayouts since the child count changed.
        host.addAfter(args, newVodel);
        checkForVerticalLayout(host);
        return newVodel;
    }

    /**
     * do not go crazy out here - this is just about how to translate portions into html
     */
    @Override
    public void checkForVerticalLayout(TermVodel host) {
        // Local hosts are always horizontal.
        if (!host.isLocal()) {
            if (host.getChildCount() < 3) {
                // Up to two children are vertical only when the host name ends in "_list" or
                // "_score".
                host.verticalLayout = host.getName() != null && (host.getName().endsWith("_list") || host.getName().endsWith("_score"));
            } else if (host.getChildCount()==3) { // for 3, if math simple, put horizontal, if not put vertical
                ArrayList all  = new ArrayList();
                // With three children, more than six dumped nodes in total counts as too complex
                // for one line, so it goes vertical.
                host.getChildren().dump(all);
                if (all.size() > 6) {
                    host.verticalLayout = true;
                } else {
                    host.verticalLayout = false;
                }
            } else {
                // Four or more children are always vertical.
                host.verticalLayout = true;
            }
        } else {
            host.verticalLayout = false;
        }
    }

    public TermVodel createChild() {
        ValueTermVodel vodel = new ValueTermVodel();
        vodel.becomeOp(Ops.getValueFor(argType));
        return vodel;
    }

    /**
     * only allow if it could be the same op.
     */
    @Override
    public boolean isCompatibleSignature(Operator op, TermVodel strategyVodel) {
        // The op's result type must accept this op's type before anything else is checked.
        if (!op.opType.accepts(opType)) {
            return false;
        }
        if (strategyVodel.getChildCount() == 0) {
            return true;
        }
        // A two-child numeric sequence may become a numeric template with exactly two numeric
        // args.
        if (argType == OpType.numOp && op instanceof TemplateOp && strategyVodel.getChildCount() == 2) {
            TemplateOp tOp = (TemplateOp) op;
            if (tOp.childArgs.size() == 2) {
                for (TemplateOp.Arg arg : tOp.childArgs) {
                    if (arg.argType != OpType.numOp) {
                        return false;
                    }
                }
                return true;
            }
        }

        if (!(op instanceof AbstractSeqOp)) {
            return false;
        }
       AbstractSeqOp sOp = (AbstractSeqOp) op;
        // Sequence ops are compatible only with the same minArgs, and only if their arg type
        // accepts the first child's type.
        if (sOp.minArgs != minArgs) {
            return false;
        }
        OpType otherType = strategyVodel.getChild(0).getCurrentType();
        return sOp.argType.accepts(otherType);
    }

    @Override
    public boolean isVarArg() {
        return true;
    }

    /**
     * all children must accept the type
     */
    @Override
    public boolean matchesAnyChild(OpType argType2) {
        return argType.accepts(argType2);
    }

    /**
     *
     * Will only request horizontal layout if the last append was made to the last line.
     *
     * The decision is made by 'addArg' not here, because it is more efficient
     */
    @Override
    public final void toPrettyString(TermVodel host, String indent, StringBuilder sb, Stack<TermVodel> errors) {
        // Vertical if flagged, or if the builder ends right at the indent with more than two
        // children.
        if (host.verticalLayout ||
            (sb.lastIndexOf(indent) == sb.length() - 1 && host.getChildCount() > 2)) {
            if (TermVodel.USE_HTML_PRETTY_PRINT) {
                ColorService.wrap(sb, verticalLabel, ColorService.op);
            } else {
                sb.append(verticalLabel);
            }

            // Children are printed three spaces deeper than the host.
            String inDoubt = indent + "   ";
            for (TermVodel t : host.iter()) {
                sb.append(inDoubt);
                t.toPrettyString(inDoubt, sb, errors);
            }
        } else {
            toPrettyHString(host, indent, sb, errors);
        }
    }

    protected abstract void toPrettyHString(TermVodel t, String indent, StringBuilder sb, Stack<TermVodel> errors);

    @Override
    public void typeCheck(TermVodel host) {
        for (TermVodel v : host.iter()) {
            v.checkType(argType);
        }
    }

    /**
     * Coerces the children to the argument type, moving those that cannot be coerced to the
     * clipboard, and pads up to minArgs.
     */
    @Override
    protected TermVodel onBecome(TermVodel strategyVodel) {
        // Walks backwards because children may be removed from the parent during the loop.
        for (int i = strategyVodel.getChildCount() - 1; i >= 0; i--) {
            TermVodel child = strategyVodel.getChild(i);
            // Value children are retyped in place if they accept argType, otherwise moved to the
            // page clipboard.
            if (child.op instanceof ValueOp) {
                if (child.accepts(argType)) {
                    child.becomeOp(Ops.getValueFor(argType));
                } else {
                    child.removeFromParent();
                    StrategyVodel.get().clipboard.addClip(child);
                }
                continue;
            }
            if (!child.op.opType.accepts(argType)) {
                // Non-value children that cannot become argType are removed; without a strategy to
                // hold the clip, an admin report is raised.
                if (child.become(argType) == null) {
                    child.removeFromParent();
                    if (child.strategy != null) {
                        child.strategy.clipboard.addClip(child);
                    } else {
                        Env.adminReport("while loading " + child + " in " + Env.getPage().toHandle() + " does not accept " + argType) ;
                    }
                }
            }
        }


        // Pads with fresh value children up to minArgs, so the result never has fewer.
        while (strategyVodel.getChildCount() < minArgs) {
            strategyVodel.add(createChild());
        }
        return strategyVodel;
    }


}
