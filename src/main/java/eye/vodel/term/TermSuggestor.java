package eye.vodel.term;

import eye.page.stock.EyeRef;
import eye.page.stock.NavService;
import eye.prop.OpType;
import eye.prop.Prop;
import eye.prop.PropLookupService;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.util.ObjectUtil;
import eye.util.charactoristic.Filter;
import eye.util.logging.Log;
import eye.vodel.Vodel;
import eye.vodel.page.Env;
import eye.vodel.term.userparser.ValueParserService;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/** given a prefix, generates suggestions */
public class TermSuggestor extends ArrayList {
  private int max;
  private TermVodel target;
  /**
   * Builds hover text for one suggestion entry. Props and refs get an HTML body 300px wide so long
   * descriptions wrap. Operators and unknown objects give null, meaning no tooltip.
   */
  static public String getToolTip(Object obj) {
    if (obj instanceof Prop) {
      Prop p = (Prop) obj;
      return "<HTML><body width=300px>" + p.getDescription();
    } else if (obj instanceof EyeRef) {
      EyeRef p = (EyeRef) obj;
      return "<HTML><body width=300px>" + p.getPrettyDescription();
    } else if (obj instanceof TickerService.Ticker) {
      return ((TickerService.Ticker) obj).getCompany();
    } else if (obj.equals("true") || obj.equals("false")) {
      return "Boolean: " + obj;
    } else if (obj instanceof Operator) {
      // The signature result is thrown away, so an operator still gets no tooltip.
      Operator.createOpSignature(((Operator) obj));
      return null;
    } else {
      return null;
    }
  }

  public TermSuggestor() {
  }

  public TermSuggestor(String prefix, TermVodel vodel) {
    this(prefix, vodel, 100);
  }

  /**
   * Fills the list by trying sources in order and stops at the first one that settles the prefix.
   * Any Throwable is logged and whatever was added before it stays in the list. A null prefix or
   * vodel ends up in the catch.
   */
  public TermSuggestor(String prefix, TermVodel vodel, int max) {
    try {
      this.max = max;
      prefix = prefix.trim();
      if (vodel instanceof ValueTermVodel) {
        final ValueFormatter formatter = ((ValueTermVodel) vodel).codedFormatter;
        // A value term with a coded formatter can claim the prefix entirely. When it returns true,
        // no other source is consulted.
        if (formatter != null && formatter.addSuggestions(this, prefix)) {
          return;
        }
      }
      if (prefix.length() == 0) { // every conditional term needs a subject.
        if (vodel instanceof ValueTermVodel) {
          return;
        }
        // An empty prefix lists every non-institutional operator of the term's own type. A value
        // term gets nothing.
        addOpSuggestions("", vodel.op.opType, false);
        return;
      }
      if (prefix.startsWith("import ") || prefix.equals("import")
              || prefix.startsWith("$")) {
        NavService.get().addFormulaSuggestions(this, prefix);
        return;
      }
      if (vodel.op.getReturnType() != OpType.stringOp) {  // if you are a string, you cannot be an expression
        OpType context = vodel.getOpType();
        this.target = vodel;
        // A leading digit can only be a literal, so name lookups are skipped. The classify and
        // formula fallbacks are skipped as well.
        if (Character.isDigit(prefix.charAt(0))) {
          return;
        }
        addSuggestions(prefix, context);
      }
      // Classify codes are only tried when there are few matches and the prefix is all letters. A
      // prefix like "ab1" never reaches them.
      if ((size() < 5) && StringUtils.isAlpha(prefix)){
      addClassify(prefix);
      }
      if ((size() < 3) && NavService.get().isReady()) {
        NavService.get().addFormulaSuggestions(this, prefix);
      }
      // note that importing EyeRefs is done in import ops.

      if (size() == 0) { // no dice. hail mary time.  see if the value parser has an answer.
        // Used only when every earlier source came up empty. The parsed value itself becomes the
        // single suggestion.
        Object val = ValueParserService.get().hailMaryParse(vodel, prefix, false);
        if (val != null) {
          add(val);
        }
      }
    }
    catch (Throwable t) {
      Log.warning(t);
    }
  }

  /** show the type ahead name in a different color so we can see where we are */
  static String color(String all, String current, Color color) {
    // Only every occurrence of current is wrapped, case-sensitively. With a current of "ab" and an
    // all of "tab ab", both "ab"s are colored.
    if (all.contains(current)) {
      return all.replace(current, "<FONT COLOR=" + ColorService.getHTML(color) + ">" + current + "</FONT>");
    } else {
      return all;
    }
  }

  @Override
  public boolean add(Object object) {
    // The cap is checked before adding, so the list can reach max+1 entries. With max 100, 101
    // items fit. Callers use the false return to stop early.
    if (size() > max) {
      return false;
    }
    return super.add(object);
  }

  /**
   * Adds operators of type ot whose names start with prefix, up to max. Only those whose
   * institutional flag equals the argument are added.
   */
  public final void addOpSuggestions(String prefix, final OpType ot, final boolean institutional) {
    OpService.get().subroutines.getMap(ot).fillPrefixKeys(prefix, this, max,new Filter<Operator>(){
           @Override
           public boolean include(Operator op) {
             return op.isInstitutional == institutional;
           }
         });
  }

  public void addSuggestions(String str, OpType ot) {
    str = str.trim();
    // A capitalized prefix skips the operator and variable lookups. It still gets bools, props and
    // institutional ops. Also, str must be non-empty or charAt throws.
    final boolean capitalizedSuggest = Character.isUpperCase(str.charAt(0));
    final String lowerCase = str.toLowerCase();
    if (!capitalizedSuggest) {
      if (ot == OpType.boolOp) {  // boolOps can take nums (but this is only in institutional version
        ot = OpType.wildcardOp;
      }
      addOpSuggestions(lowerCase, ot, false);
      addVarSuggestions(lowerCase, ot);
    }
    addBoolSuggestions(lowerCase);
    addPropSuggestions(lowerCase, ot);
    if (AuthService.get().isInstitutional()) {
      // Institutional ops are matched with the original case, not lowercase.
      addOpSuggestions(str, ot, true);
    }
    // put anything explicitly named with this prefix before the other matches.
    for (int idx = 0; idx < size(); idx++) {
      final Object o = get(idx);
      if (o instanceof Prop) {
        final Prop prop = (Prop) o;
        if (str.equalsIgnoreCase(prop.getLabel())
                || str.equalsIgnoreCase(prop.getName())) {
          this.remove(idx);
          this.add(0, o);
        }
      } else if (o instanceof ValueFormatter.CodedValue){
        if (str.equalsIgnoreCase(((ValueFormatter.CodedValue)o).getLabel())){
           this.remove(idx);
           this.add( 0, o);
        }
      } else if (o instanceof TermVodel) {
        if (str.equalsIgnoreCase(((TermVodel) o).getHandle())) {
          this.remove(idx);
          this.add(0, o);
        }
      }
    }
  }
  // next we need to add environment vars, and export-to-server names.

  protected void addBoolSuggestions(String prefix) {
    // this could be done by prefixmapped params, but who's counting?
    if ("true".startsWith(prefix)) {
      // An empty prefix matches "true" only, because of the else.
      add("true");
    } else if ("false".startsWith(prefix)) {
      add("false");
    }
  }

  protected void addClassify(String prefix) {
    ClassifyService.get().addSuggestions(this, prefix);
  }

  protected void addPropSuggestions(String prefix, OpType ot) {
    PropLookupService ps  = PropLookupService.get();
    ps.addSuggestions(this, prefix,ot);
    // Numeric props are offered in a boolean context as well. populateUserValue wraps such a value
    // in a greater-than.
    if (ot == OpType.boolOp) {  // boolOps can take nums (but this is only in institutional version
      ps.addSuggestions(this, prefix, OpType.numOp);
    }
  }

  /**
   * create a list of vars that are valid and that either start with the prefix or contain it (if its 3 characters.  TODO, use some variation of speedmode
   */
  protected void addVarSuggestions(final String prefix, final OpType ot) {
    // Terms are collected first so they can be sorted by name before the cap is applied.
    final ArrayList<TermVodel> matches = new ArrayList<TermVodel>();
    // now we do a linear search through all the env vars, since we don't have a separate lookup table.
    for (final Vodel allVar : Env.getVodels()) {
      try {
      if (!(allVar instanceof TermVodel)) {
        continue;
      }
      assert allVar.isLive();
      // When a dead vodel is found, it is deregistered and the whole search ends at once. Matches
      // already collected are dropped, since sorting and adding are skipped.
      if (!allVar.isLive()) {
        Env.get().deregister(allVar);
        return;
      }

      final TermVodel var = (TermVodel) allVar;
      // Excludes local and system vars, and any var that contains the target, since offering those
      // would make the term refer to itself. It also needs target to be set, which the constructor
      // does before calling this.
      boolean match = !var.isLocal() && !var.isSystemVar() && !target.isDescendantOf(allVar)
              && (var.getName() != null);
      if (match) {
        String s2 = var.getName();
        // A prefix of 3 or more characters matches anywhere in the full name. Shorter ones must
        // start the simple name, so "ab" matches "abc" but "abc" also matches "xabcy".
        if (prefix.length() > 2) {
          match = s2.contains(prefix);
        } else {
          match = var.getSimpleName().startsWith(prefix);
        }
      }
      if (match) {
        // lower case and upper case are different sets!
        final OpType varType = var.getCurrentType();
        boolean addIt = ot.accepts(varType);
        if (!addIt) {
          // Numeric vars are also allowed where a boolean is expected.
          addIt = ot == OpType.boolOp && varType == OpType.numOp;
        }
        if (addIt) {
          matches.add(var);
        }
      }
      } catch (Throwable t){
        // A failure on one var is reported and skipped, and the scan goes on.
        ServiceEnv.adminReport(t);
      }
    }
    // sort the list
    if (matches.size() > 0) {
      matches.sort(new Comparator<TermVodel>() {
        @Override
        public int compare(TermVodel term1, TermVodel term2) {
          return ObjectUtil.compare(term1.getName(), term2.getName());
        }
      });
      for (final TermVodel match : matches) {
        // Stops once the capped add refuses an item.
        if (!add(match)) {
          break;
        }
      }
    }
  }
}
