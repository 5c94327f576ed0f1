/*
 * An operator over one or more classification codes. It lays out like a sequence op but parses and
 * suggests values through the ClassifyService. Each value child it creates or adopts gets this op
 * as its coded formatter. In horizontal form it joins the children with "or".
 */
package eye.vodel.term;

import eye.prop.OpType;
import eye.vodel.Vodel;

import java.util.List;
import java.util.Stack;

/**
 *
 * This will look just like a sequential op as it is rendered, but it will use the finder directly to
 * accept any of the possible values
 */
public class ClassifyOp extends AbstractSeqOp implements ValueFormatter<ClassifyCode> {

    /**
     * With minArgs set to 1, onBecome pads to a single child, not two.
     */
    public ClassifyOp(String name, OpType resultType, OpType argType, String alias, String verticalLabel) {
        super(name, resultType, argType, alias, verticalLabel);
        minArgs = 1;
        OpService.register(this);
    }

    /**
     * Delegates to the classification service and always returns true.
     */
    @Override
    public boolean addSuggestions(List names, String arg2) {
        ClassifyService.get().addSuggestions(names, arg2);
        return true;
    }

    /**
     * This replaces the child-count and name rules of the base class. Any non-local host with two
     * or more children is laid out vertically.
     */
    @Override
    public void checkForVerticalLayout(TermVodel host) {
        if (host.isLocal() || host.getChildCount() <= 1) {  // do not force for only one child, that is too ugly
            host.verticalLayout = false;
        } else {
            host.verticalLayout = true;
        }
    }

    /**
     * Gives each new value child this op as its formatter, so parsing and suggestions for that
     * child go through classification codes.
     */
    @Override
    public TermVodel createChild() {
        ValueTermVodel v =  (ValueTermVodel) super.createChild();
        v.codedFormatter = this;
        return v;
    }

    @Override
    public ClassifyCode get(Object key) {
        return ClassifyService.get().get(key);
    }


    public String getSep() {
        return "as";
    }

    /**
     * Accepts any input; parse and get decide whether it matches a code.
     */
    @Override
    public boolean handles(Object arg) {
        return true;
    }

    @Override
    public List<ClassifyCode> parse(String unk) {
        return ClassifyService.get().parse(unk, true);
    }

    /**
     * The base call coerces the children and pads them. This loop then also sets the formatter on
     * value children that were already present, not only on padded ones.
     */
    @Override
    protected TermVodel onBecome(TermVodel host) {
        TermVodel result = super.onBecome(host);
        for (int i = result.getChildCount() - 1; i >= 0; i--) {
            TermVodel child = result.getChild(i);
            if (child instanceof ValueTermVodel) {
                ((ValueTermVodel) child).codedFormatter = this;
            }
        }
        return result;
    }

    /**
     * For example, a host with children a and b prints as "<label> a or b".
     */
    @Override
    protected void toPrettyHString(TermVodel t, String indent, StringBuilder sb, Stack<TermVodel> errors) {
        sb.append(getLabel() + " ");
        boolean first = true;
        for (Vodel v : t) {
            if (!first) {
                sb.append(" or ");
            } else {
                first = false;
            }
            v.toPrettyString(indent, sb);
        }
    }
}
