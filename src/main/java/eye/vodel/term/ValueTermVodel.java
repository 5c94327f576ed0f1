package eye.vodel.term;

import eye.page.stock.EyeRef;
import eye.prop.OpType;
import eye.prop.Prop;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.util.DataEntryException;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.UserException;
import eye.util.charactoristic.HasValue;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;
import eye.vodel.term.userparser.TermParserService;
import eye.vodel.term.userparser.ValueParserService;

import java.util.Date;
import java.util.List;

// this might be better to model as a param tree node, (although that is largely undocumented.)
public class ValueTermVodel extends TermVodel implements HasValue<Object> {
  // should this value be formatted or unformatted?
  private Object value;
  private String formattedValue;

  public ValueTermVodel(OpType type, String s) { // used when we call in with a proposed  token
    // The string goes through the user parse path, so it may become an expression or an operator.
    super(Ops.VALUE.getCousin(type));
    populateUserValue(s);
  }

  public ValueTermVodel(OpType type, Object lowerV) {
    super(Ops.VALUE.getCousin(type));
    setValue(lowerV, false);
  }

  public ValueTermVodel(String lowerV) {
    this(OpType.wildcardOp, lowerV);
  }

  public ValueTermVodel() {
    super(Ops.VALUE.wildcardCousin);
  }

  public ValueTermVodel(OpType type) {
    super(Ops.VALUE.getCousin(type));
  }

  public ValueTermVodel(Object lowerV) {
    this();
    setValue(lowerV, false);
  }

  @Override
  protected void checkCanReplace(Operator with) {
    // special case -- you run max of a boolean, you got max of a number.
    if (getOpType() == OpType.boolOp &&
          with.opType == OpType.numOp) {
      return;
    }
    super.checkCanReplace(with);
  }

  /**
   * like a normal removeCallback -- this replaces the current term with the child,
   * taking all actions associated with removeCallback.
   * the difference is, this splices the child in *exactly* where the parent was
   * whereas removeCallback shuffles the term up the layers to fill in a gap.
   */
  public void callInline() {
    // This takes a snapshot before the splice. The value must be a TermVodel, or the cast fails.
    takeSnapshot();
    TermVodel child = (TermVodel) getValue();
    TermVodel par = (TermVodel) child.getParent();
    // A child that is loose or directly under the root replaces this term outright. Otherwise it
    // is swapped into this term's slot in the parent's children.
    if (par == null || par.isRootTerm()) {
      replaceWith(child, false);
    } else {
      getParent().getChildren().swapRemote(this, child);
    }
  }

  @Override
  public TermVodel callSetValue(Object val) {
    if (val instanceof String) {
      return callSetValue((String) val);
    } else {
      takeSnapshot();
      return populateUserValue(val);
    }
  }

  /**
   * For processing UI updates ONLY -- this is where the value-into-vodel  transform begins.
   */
  public TermVodel callSetValue(String sval) {
    if (codedFormatter != null) {
      // Coded ids skip the parse path entirely and take their own snapshot.
      if (codedFormatter.handles(sval)) {
        return callSetCodedValue(sval);
      }
    }

    takeSnapshot();
    assert (sval == null) || sval.equals(sval.trim());
    // special for expression grammar  $z
    TermVodel tv;
    // has an expr been set via a value?  use a term parser to turn into a term vodl;
    if ((this.getOpType() != OpType.dateOp) && (TermParserService.isExpr(sval))) {
      tv = TermParserService.parse(sval);
      // if the call fails (broken callback)
      if (tv == null) {
        return this;
      }
      // get the parent.
      TermVodel parent = getParent();
      if (parent != null) {
        // When the infix is rewritten in place, the parent is returned instead of the new term.
        if (maybeRewriteInfix(tv)) {
          return parent;
        }
        replaceWith(tv, true);
      }
      assert tv.op != null;
    } else {
      // was this op pasted??
      tv = checkForOp(sval);
      if (tv == null) {
        // does it match a wildcard operator?  TODO: Make this unnecessary by matching all classify() names
        Object obj = ValueParserService.get().parseValue(this, sval);
        if (obj instanceof Operator) {
          // careful!  this call will take a snapshot!  
          return callSetValue(((Operator) obj).getName());
        }
        tv = populateUserValue(obj);
      }
    }
    becomeDirty();
    return tv;
  }

  /** set the "value", that is what your term should return -- this may be a term vodel so you have
   * an internal expression tree as opposed to a static number.
   * When a value-vodel is set to a term vodel, you don't get transparent eval of the
   * contained term, you get a recursive call to eval. (which will be manageable if you then
   * save the recursive defn - that allows the formatters to check for stop-things-from-goign-crazy
   * semantics quite reasonably.
   */
  public void setValue(Object v, boolean userSet) {
    // Any new value clears a pending cut term left over from convertToExpr.
    replaced = null;
    // Identity comparison, so an equal but distinct object still fires a change event.
    if (v != value) {
      // checks coded value first
      if ((codedFormatter != null) && (v != null) && codedFormatter.handles(v)) {
        setCodedValue(v);
      } else {
        assert !(v instanceof Operator);
        doSetValue(v);
      }
      assert (value == null) || (formattedValue != null) :
          v + " of type " + v.getClass().getSimpleName() + "  should not have a null formatted value";

      new ValueChangeEvent(userSet).fireOn(this);
      if (userSet) {
        becomeDirty();
      }
    }
  }

  /** short hand for when we know our type */
  public void doSetValue(Object val) {
    // The type check runs before any state changes. A rejected value leaves both value and
    // formattedValue as they were.
    final OpType t = getValueType(val);
    typeCheck(t, val);
    if (val == null) {
      setFormattedValue(null);
    } else if (val instanceof Number) {
      setFormattedValue(NumberUtil.formatWithUnits(((Number) val).doubleValue()));
    } else if (val instanceof Prop) {
      setFormattedValue(((Prop) val).getFormattedValue());
    } else if (val instanceof TermVodel) {
      setFormattedValue(((TermVodel) val).getSimpleName());
    } else if (val instanceof Boolean) {
      setFormattedValue(val.toString());
    } else if (val instanceof Date) {
      setFormattedValue(DateUtil.displayFormat.format(val));
    } else if (val instanceof String) {
      setFormattedValue((String) val);
    } else {
      // Unsupported types already throw in getValueType, which is called before this branch.
      throw new IllegalStateException("We do not currently support type " + val);
    }
    this.value = val;
  }

  public OpType getCurrentType() {
    if (current != null) {
      return current;
    } else {
      return getOpType();
    }
  }

  /** A formatted value is a String (possibly rich html) that represents the value.
   * A null formatted value is bad, as you cannot do any validation, so an empty value
   * term should return ticker or something (?) */
  public String getFormattedValue() {
    return formattedValue;
  }

  public String getHandle() {
    try {
      if (isLocal() || (getName() == null)) {
        final Object o = getValue();
        if (o != null) {
          // HTML-formatted values fall back to toString. The name outranks the value only when the
          // term is not local.
          if ((formattedValue != null) && (!formattedValue.startsWith("<HTML>"))) {
            return formattedValue;
          } else {
            return value.toString();
          }
          // are we a value in a tree of values? that indicates we are an wildcard operator child
        } else if (!isNormalized()) {
          return "?";
        } else {
          if (getParent() == null) {
            return "orphaned value term";
          }
          // Shows a 1-based position, so index 0 reads "argument 1 of ...".
          return "argument " + (1 + getIndex()) + " of " + getParent().getHandle();
        }
      } else { // if you have a name, that is a better handle than any value.
        return getName();
      }
    } catch (Exception e) {
      ServiceEnv.report(e);
      return "ERROR";
    }
  }

  @Override
  public TermVodel getParent() {
    return (TermVodel) super.getParent();
  }

  public String getToolTip() {
    String tt = super.getToolTip();
    if (tt == null) {
      if (value instanceof Prop) {
        return ((Prop) value).getToolTip();
      } else if (value instanceof ValueTermVodel) {
        return ((ValueTermVodel) value).getFormattedValue();
      } else if (value instanceof TermVodel) {
        return ((TermVodel) value).toPrettyString();
      } else if (value instanceof ValueFormatter.CodedValue) {
        return ((ValueFormatter.CodedValue) value).getDescription();
      }
    }
    return tt;
  }

  /**
   * return the raw value, not the pretty one.
   */
  public Object getValue() {
    return value;
  }

  /**
   * the unformatted value to return in the edit field.
   */
  public String getValueToEdit() {
    Object o = getValue();
    // Returns the text a user could type back in, so coded strings show their label and imports
    // get the "import" prefix.
    if (o instanceof Date) {
      return DateUtil.editFormat.format(o);
    } else if (o instanceof String) {
      if (codedFormatter != null) {
        if (codedFormatter.handles(o)) {
          ValueFormatter.CodedValue coded = codedFormatter.get(o);
          if (coded != null) {
            return coded.getLabel();
          }
        }
      }
      return (String) o;
    } else if (o instanceof Prop && !(o instanceof Operator)) {
      final Prop value1 = (Prop) o;
      if (value1.isImport()) { // TODO: put in brackets?
        return ("import " + value1.getLabel());
      } else {
        return (value1.getName());
      }
    } else if (o instanceof Double) {
      return NumberUtil.formatWithUnits(((Double) o).doubleValue(), false);
    } else {
      return this.getFormattedValue();
    }
  }

  /**
   * Does this value represent an actual value??
   */
  @Override
  public boolean isEmpty() {
    return (value == null);
  }

  /**
   * Used by integration tests (perhaps of no one else - yet it would be used THE UI - if someone could actually
   * get the UI to work)
   */
  public void populate(String value) {
    Object val = ValueParserService.get().parseValue(this, value);
    setValue(val, true);
  }

  // turn a user value into a localized jsonable object
  public TermVodel populateUserValue(Object val) {
    if (val instanceof String) {
      // any op  chosen by user should not be indirected, especially not
      val = ValueParserService.get().parseValue(this, (String) val);
      assert !(val instanceof ValueFormatter.CodedValue);
    } else if (val instanceof EyeRef) {
      val = ImportProp.importRef(((EyeRef) val));
    } else if (val instanceof ClassifyCode) {
      // EVENTUALLY -- just return ClassifyCode objects.
      // for now, package/repackage. This is the one exception -- we still pack classify codes.
      ClassifyCode code = (ClassifyCode) val;
      val = ValueParserService.get().checkForClassify(code.getName());
    }
    // support anonymous args that require instantiating operators.
    final OpType tp = getValueType(val);
    // A number given where a boolean is expected turns this term into a greater-than with the
    // number as the first argument.
    if ((tp == OpType.numOp) && (getOpType() == OpType.boolOp)) {
      TermVodel comp = convertToExpr(Ops.GREATER_THAN, false);  // LATER -- view and alter.
      ValueTermVodel arg1 = (ValueTermVodel) comp.getChild(0);
      arg1.populateUserValue(val);
      return comp;
    } else if (val instanceof TermVodel) {
      TermVodel tv = (TermVodel) val;
      // Only a loose term is adopted. One that already has a parent falls through to setValue as a
      // plain value.
      if (tv.getParent() == null) {
        // we are replacing this with term vodl
        tv = (TermVodel) val;
        String oldName = null;
        if (getParent() != null) {
          // A nailed-down name must survive the replacement, and the assert checks that it does.
          if (isNailedDown()) {
            oldName = getName();
          }
          replaceWith(tv, true);
          if (oldName != null) {
            assert oldName.equals(tv.getName()) : tv + " should have name " + oldName;
          }
        }
        return tv;
      }
    } else if (val instanceof Operator) {
      return convertToExpr((Operator) val, false);
    }
    setValue(val, true);
    return this;
  }

  // turn a user value into a localized structure that has jsonable object
  public void populateValue(String value, boolean normalized) {
    Object val = ValueParserService.get().parseValue(this, value);
    setValue(val, normalized);
  }

  /**
   * This sets the template validator and
   * if there is a value, replaces it with one from the coded set,
   * or chokes and sets it to null if there is not.
   */
  public void setCodedFormatter(ValueFormatter formatter) {
    codedFormatter = formatter;
    // Existing values are re-coded when the formatter is set. Values it does not handle are kept
    // as they are.
    if ((codedFormatter != null) && (getValue() != null) && codedFormatter.handles(getValue())) {
      setCodedValue(getValue());
    }
  }

  /**
   * set the pretty formatted value to be displayed in the UI in "unfocused" mode.
   * This may be a complex Safely'ified string.
   */
  public void setFormattedValue(String s) {
    formattedValue = s;
  }

  @Override
  public String toString() {
    return getHandle();
  }

  /**
   * a validator for the user -- in this case make sure the value is not null
   */
  @Override
  public String validate() {
    // any value needs to be commmited. if it is pending event, ask to loads us off.
    if (getValue() == null) {
      String target = getHandle();
      return "<HTML> You cannot have <b color='red'>?</b>s when saving.   You need to specify the value of " + target;
    } else if ((getValue() instanceof Prop) && (((Prop) getValue()).isInstitutional)) {
      Prop refed = (Prop) getValue();
      if (!AuthService.get().isInstitutional()) {
        return "Cannot use " + refed + " as you are not an institutional level member. Please upgrade your account to get access";
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  protected final TermVodel convertToExpr(Operator op, boolean onlyCurrentOp) {
    // A rejected operator throws before the snapshot is taken.
    checkCanReplace(op);
    takeSnapshot();
    TermVodel tv = new TermVodel();
    tv.op = op;
    if (getValue() != null) {
      // Coded values are not carried over into the new expression. An empty argument is added in
      // their place.
      if (getValue() instanceof ValueFormatter.CodedValue) {
        tv.add(new ValueTermVodel());
      } else {
        tv.add(new ValueTermVodel(getValue()));
      }
    }
    // Only normalized terms are swapped into the tree. Otherwise the new term is just returned.
    if (isNormalized()) {
      // this needs a union type.
      tv.becomeOp(op);   // be fooled once, be fooled tw.. NO- only once.
      replaceWith(tv, true);
      // if we are being set by a program, we may have a parameter set and a vodel cut.
      if (replaced != null && strategy.clipboard.removeClip(replaced)) {
        tv.add(replaced);
        replaced = null;
      }
    }
    return tv;
  }

  public ValueFormatter codedFormatter;
  public TermVodel replaced;
  public OpType current;

  /** a template validator has told us to set the tempalte value. null means failed the check, so
   * we simply set the value to null and complain */
  protected void setCodedValue(Object v) {
    if (!codedFormatter.handles(v)) {
      doSetValue(v);
      return;
    }
    ValueFormatter.CodedValue cval;
    if (v instanceof ValueFormatter.CodedValue) {
      cval = (ValueFormatter.CodedValue) v;
    } else {
      cval = codedFormatter.get(v);
      // An id the formatter handles but cannot resolve is reported, and the value is cleared.
      if (cval == null) {
        Env.report("Sorry, cannot set " + getHandle() + " to " + ObjectUtil.format(v));
        doSetValue(null);
        return;
      }
    }
    // This sets the fields directly, with no type check and no change event. setValue fires the
    // event itself.
    formattedValue = cval.getLabel();
    value = cval;
    assert formattedValue != null;
  }

  private TermVodel callSetCodedValue(String codedId) {
    takeSnapshot();
    List codes = codedFormatter.parse(codedId);
    if ((codes != null) && (codes.size() > 0)) {
      // The first code goes here. Each further code becomes a sibling value under the classify
      // parent, and that parent is then returned.
      setValue(codes.get(0), true);
      if (codes.size() > 1) {
        TermVodel parent;
        parent = getParent();
        assert parent.op instanceof ClassifyOp;
        for (int q = 1; q < codes.size(); q++) {
          Object cnb = codes.get(q);
          ValueTermVodel child = new ValueTermVodel();
          child.codedFormatter = codedFormatter;
          child.setCodedValue(cnb);
          parent.add(child);
        }
        return parent;
      }
      return this;
    } else {
      throw new UserException("<HTML>Cannot encode <b>" + codedId + "</b>", true);
    }
  }

  private TermVodel checkForOp(String sval) {
    // An exact operator name typed as a value turns the term into that operator.
    final Operator opo = (Operator) OpService.get().subroutines.getMap(OpType.wildcardOp).get(sval);
    // should only match on equal ones.
    if (opo != null) {
      // add a variable node sibling to a +. example (a + x_ + b)
      final TermVodel parent1 = getParent();
      // Typing the parent's own infix op, such as "+", inserts a new empty operand after this one
      // instead of nesting.
      if ((parent1 != null) && (opo == parent1.op) && (opo instanceof InfixOp)) {
        parent1.addAfter(this, ((InfixOp) opo).createChild());
        parent1.normalize();
        return getParent();
      }
      // otherwise, we chokeop op node, right here, converting to an op
      return convertToExpr(opo, false);
    }
    return null;
  }

  private OpType getValueType(Object val1) {
    if (val1 == null) {
      // this is a wildcard, note. I wonder if this is the right thing to do.
      return OpType.wildcardOp;
    } else if (val1 instanceof Number) {
      return OpType.numOp;
    } else if (val1 instanceof Prop) {
      return ((Prop) val1).opType;
    } else if (val1 instanceof TermVodel) {
      return ((TermVodel) val1).getCurrentType();
    } else if (val1 instanceof Boolean) {
      return OpType.boolOp;
    } else if (val1 instanceof Date) {
      return OpType.dateOp;
    } else if (val1 instanceof String) {
      // this with a codedFormatter means it is from the list -- otherwise ?
      return OpType.stringOp;
    } else {
      throw new IllegalStateException("We do not currently support type " + val1 + " of type " + val1.getClass().getSimpleName());
    }
  }

  private void typeCheck(OpType valueType, Object val) {
    if (!this.getOpType().accepts(valueType)) {
      if (val instanceof TermVodel) {
        val = ((TermVodel) val).getHandle();
      }
      throw new DataEntryException(val + " is supposed to be a " + getOpType().getLabel() + " not a " +
                                        valueType.getLabel());
    }
    // Records the actual value type. getCurrentType returns it in place of the declared type.
    current = valueType;
  }
}
