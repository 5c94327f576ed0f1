/*
 * Base for every term operator. It holds an op's return type, label, signature and aliases, plus
 * links to cousin ops of other types, and declares the hooks subclasses implement for adding
 * arguments, printing, type checking and validation. become is the path that turns a TermVodel
 * into a term of this op: subclass onBecome may restructure children first, then the op is stamped
 * and layout, verification, the local flag and normalization are applied in that order. setOwner
 * files the op into a PropMap by type, and getNamedMap later reads back the map for that type.
 */
package eye.vodel.term;

import eye.client.service.stock.EqClientAuthService;
import eye.page.stock.EyeRef;
import eye.prop.OpType;
import eye.prop.Prop;
import eye.prop.PropMap;
import eye.swing.ColorService;
import eye.swing.Sizes;
import eye.util.ExceptionUtil;
import eye.util.HasAliases;
import eye.util.HasType;
import eye.util.NamedMap;
import eye.util.StringUtil;
import eye.util.charactoristic.Transformable;

import java.util.Stack;

import org.apache.commons.lang3.StringEscapeUtils;

/** all operators */
public abstract class Operator extends Prop implements  HasAliases, HasType, Cloneable {

   public TemplateOp opWithin;

   public TemplateOp opSince;

   /**
    * setAlias keeps the raw comma-separated string here and the split form in aliases.
    */
   public String syn; // internal version of aliases;

   /** companion ops of other types. */
   public Operator numCousin, dateCousin, boolCousin, wildcardCousin,stringCousin;

   /** special hint for writing out the handle of a term. */
   public Transformable<String, TermVodel> toHandle;

   /**
    * Three states: null leaves a term's local flag untouched in become, while TRUE or FALSE is
    * forced onto every term that becomes this op.
    */
   public Boolean mustBeLocal;

   public EyeRef example;

   public String[] getAliases() {
      return aliases;
   }

   protected String[] aliases;

   private String signature;

   /**
    * Keywords accumulate comma-separated, so adding "a" then "b" gives "a, b".
    */
   public void addKeyword(String keywords) {
      if (this.keywords == null)
         this.keywords = keywords;
      else
         this.keywords += ", " + keywords;
   }

   public static String createOpSignature(Operator op) {
      // The signature is padded with spaces so the " A " and " B " patterns also match at its
      // ends, and it is escaped before any colour markup is added so those tags stay intact.
      final String sig = StringEscapeUtils.escapeHtml4(" " + op.getSignature() + " ");
      String opSig = TermSuggestor.color(sig, " A ", ColorService.editorPropRef);
      opSig = TermSuggestor.color(opSig, " B ", ColorService.editorPropRef);
      opSig = TermSuggestor.color(opSig, "within", ColorService.decorative);
      opSig = TermSuggestor.color(opSig, "since", ColorService.decorative);
      opSig = TermSuggestor.color(opSig, "days", ColorService.decorative);
      opSig = TermSuggestor.color(opSig, op.getLabel(), ColorService.op);
      return "<HTML><FONT>" + opSig + "</FONT></HTML>";
   }

   public int rank;

   public Operator() {

   }

   public Operator(final String handle, OpType opType) {
      super(handle, opType);
      setName(handle);
      this.opType = opType;
      String label = handle;
      // Example: "cross-above-2" has its last dash before "2", giving label "cross above"; "rsi"
      // has no dash and stays whole, and a handle starting with a dash also stays whole because i
      // must be above zero.
      int i = handle.lastIndexOf("-");
      if (i > 0)
         label = handle.substring(0, i).replace("-", " ");
      setLabel(label.replace("_", " "));
   }

   protected String getTypeSuffix() {
      return "Op";
   }

   final public boolean accepts(OpType childType) {
      // Acceptance is decided entirely by the OpType rules; the TermVodel overload uses the child
      // term's op type.
      return opType.accepts(childType);
   }

   final public boolean accepts(TermVodel term) {
      return accepts(term.op.opType);
   }

   public abstract TermVodel addArg(final TermVodel sibling, final TermVodel item);


   public void checkForVerticalLayout(final TermVodel me) {
      me.verticalLayout = false;
   }

   public abstract void toPrettyString(final TermVodel term, String prefix, StringBuilder buildup,
         Stack<TermVodel> parenStack);

   public abstract void typeCheck(final TermVodel tv);

   public abstract String toString(final TermVodel term);

   public  boolean verify(final TermVodel me) {
      assert me.op == this;
      return true;
   }

   public Operator copy() {
      try {
         return (Operator) this.clone();
      } catch (CloneNotSupportedException e) {
         throw ExceptionUtil.wrap(e);
      }
   }

   /** for determining if an op can also be used as a member */
   public boolean isCompatibleSignature(Operator mem, final TermVodel us) {
      // Besides a compatible type, the term being filled must still be empty.
      return opType.accepts(mem.opType) && us.isEmpty();
   }

   public <O extends Operator> O getCousin(final OpType op) {
      // Each of the five types maps to its own cousin field, which may be null if unset; any other
      // type falls through to the exception.
      switch (op) {
         case wildcardOp:
            return (O) wildcardCousin;
         case boolOp:
            return (O) boolCousin;
         case numOp:
            return (O) numCousin;
         case dateOp:
            return (O) dateCousin;
         case stringOp:
            return (O) stringCousin;
      }
      throw new IllegalStateException(op + "not legal");
   }

   public OpType getCurrentType(final TermVodel term) {
      return opType;
   }

   /** just for the handle hint */
   public String getHandle(final TermVodel term) {
      // The toHandle hook is used only when both a term and a hook are present.
      if (term != null && toHandle != null)
         return toHandle.transform(term);
      return getLabel() == null ? getLabel() : getName();
   }

   public String getLabel() {
      String s = super.getLabel();
      // In HTML pretty-print mode every caller gets the coloured label, including getSignature's
      // fallback and createOpSignature.
      if (TermVodel.USE_HTML_PRETTY_PRINT)
         return ColorService.wrap(s, ColorService.op);
      return s;
   }

   public NamedMap<Operator> getNamedMap() {
      if (owner == null)
         throw new IllegalStateException("how did " + this +
            " not get included in any named maps?");

      return owner.getMap(opType);
   }

   public OpType getReturnType() {
      return opType;
   }

   /**
    * short term signature; falls back to the label
    */
   public String getSignature() {
      if (signature != null)
         return signature;
      return getLabel();
   }

   public String getToolTip() {
      if (description != null) {
         String s = description;
         s = StringUtil.substring(s, null, "<h");
         String msg = "";
         // Institutional ops get an extra heading whose text depends on whether the current client
         // is institutional.
         if (isInstitutional) {
            if (EqClientAuthService.get().isInstitutional()) {
               msg = "<h2>Institutional Operator </h2>";
            }
            else {
               msg = "<h3>Only available for Institutional clients. Please upgrade your membership to gain access </h3>";
            }
         }
         return Sizes.wrapInHtml(400, s + msg);
      }
      // With no description, the tooltip is the coloured signature plus mouse hints.
      return createOpSignature(this) + " <br>Left click to edit. <br> Right click for other options";
   }

   public boolean isCousin(final Operator op) {
      assert(wildcardCousin !=null);
      return op == wildcardCousin || op == boolCousin || op == numCousin || op == dateCousin;
   }

   public boolean isLocalAllowed() {
      // isLocalAllowed is true for null and TRUE, isLocalForbidden only for FALSE, so the two are
      // always opposites.
      return mustBeLocal != Boolean.FALSE;
   }

   public boolean isLocalForbidden() {
      return mustBeLocal == Boolean.FALSE;
   }

   public boolean isUserOp() {
      // Value ops, root ops, the shared placeholder and hidden ops are excluded.
      return !(this instanceof ValueOp) && !(this instanceof RootOp) && (this != Ops.PLACEHOLDER)
         && !isHidden();
   }

   public boolean isVarArg() {
      return false;
   }

   public boolean isWild() {
      return opType == OpType.wildcardOp;
   }

   public <O extends Operator> O label(final String label1) {
      setLabel(label1);
      return (O) this;
   }

   public abstract boolean matchesAnyChild(OpType type);

   public void setAlias(final String alias) {
      if (alias != null) {
         this.syn = alias;
         // Splits on commas with any surrounding spaces, so "gt , above,over" gives "gt", "above"
         // and "over".
         aliases = alias.split(" *, *");
      }
   }

   public void setSignature(String s) {
      signature = s;
   }

   protected void setOwner(PropMap map) {
      // An op whose wildcard cousin is another op is left out of allProps. A wildcard op goes into
      // each typed map only where it has no dedicated cousin; for example, one with numCousin set
      // lands in the bool and date maps but not the num map.
      if (wildcardCousin == null || wildcardCousin == this)
         map.allProps.put(this);
      // stringOp and any other type go into no typed map.
      switch (opType) {
         case wildcardOp:
            if (numCousin == null)
               map.numProps.put(this);
            if (boolCousin == null)
               map.boolProps.put(this);
            if (dateCousin == null)
               map.dateProps.put(this);
            return;
         case boolOp:
            map.boolProps.put(this);
            return;
         case numOp:
            map.numProps.put(this);
            return;
         case dateOp:
            map.dateProps.put(this);
            return;
      }
   }

   protected TermVodel onBecome(final TermVodel vodel) {
      return vodel;
   }

   /**
    * validate a local problem, case by case
    */
   protected String validate(final TermVodel me) {
      return null;
   }

   final TermVodel become(final TermVodel term) {
      // onBecome may return a different term, so every later step works on result rather than
      // term.
      TermVodel result = onBecome(term);
      result.op = this;
      checkForVerticalLayout(result);
      verify(result);
      if (mustBeLocal != null)
         result.setLocal(mustBeLocal);
      // normalize runs again only on terms that are already marked normalized.
      if (result.isNormalized())
         result.normalize();
      return result;
   }

   @Override public String toHtml() {
      return getToolTip();
   }

   @Override public void toPrettyString(String tabs, StringBuilder buf) {
      buf.append(StringUtil.pad(getName(), 20) + StringUtil.pad(opType.toString(), 20));
   }

   @Override public String toString() {
      // The signature falls back to the label, so the name is used only when the label is null as
      // well.
      return getSignature() == null ? getName() : getSignature();
   }

}
