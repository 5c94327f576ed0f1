/*
 * Rewrites the terms of the open strategy so that AAII props, classify codes and some plain
 * numbers use Morningstar equivalents. Before any conversion, init builds the lookup tables from
 * mapping tables on fetched wiki pages and from the computed-property formulas. convert then
 * visits each value term: coded values are replaced through the classify table, props through the
 * name and formula tables or a derived expression, and some numbers are rescaled. Problems are
 * collected in the shared errors buffer and reported at the end; testMapping runs the same lookups
 * over every AAII prop to list the ones that cannot be resolved.
 */
package eye.page.stock;

import eye.prop.MorningstarPropService;
import eye.prop.Prop;
import eye.prop.PropLookupService;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.swing.term.StrategyView;
import eye.transfer.EyeType;
import eye.transfer.FetchService;
import eye.util.StringUtil;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;
import eye.vodel.term.ClassifyCode;
import eye.vodel.term.ClassifyOp;
import eye.vodel.term.ImportProp;
import eye.vodel.term.InfixOp;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.ValueTermVodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * upgrades the AAII props of the open strategy to their Morningstar replacements
 */

public class MorningstarUpgrade extends EyeService {

  private static final String FORMULA_PREFIX = "Formula:";
  /**
   * Primary AAII name (without any auto suffix) to Morningstar prop name, from the second column
   * of the mappings table.
   */
  HashMap<String, String> mapping;
  /**
   * Full AAII name to an imported formula prop, filled from "Formula:" rows and then from the
   * computed-property formulas.
   */
  HashMap<String, Prop> formulaMapping;
  /**
   * Classify code name to a comma-separated list of replacement code names.
   */
  HashMap<String,String> codedMapping;
  private final List<String> qsMapping = Arrays.asList("1Q 2Q 3Q 4Q 5Q 6Q 7Q 8Q T12M".split(" "));
  private final List<String> yearMapping = Arrays.asList("1Y 2Y 3Y 4Y 5Y 6Y 7Y".split(" "));
  private ArrayList<String> autoSuffixes;
  /**
   * Collects messages across one run; convert and testMapping start it empty and report it at the
   * end.
   */
  StringBuilder errors = new StringBuilder();

  public static void checkConvertAndSave() {
  }

  public static MorningstarUpgrade get() {
    return ServiceUtil.requireService(MorningstarUpgrade.class);
  }

  public void convert() {
    init();
    errors = new StringBuilder();
    // Assumes the current page is an EditorPage, or the cast fails.
    StrategyVodel s = ((EditorPage) Env.getPage()).strategy;
    for (ValueTermVodel v : s.getValueTerms()) {
      Object value = v.getValue();
      if (value instanceof ClassifyCode)
        convertCoded(v, (ClassifyCode) value);
      // A number in (100, 1000000) under an infix operator is multiplied by a million, e.g. 500
      // becomes 5.0E8.
      if (value instanceof Double) {
        double d = (double) value;
        if (d > 100 && d < 1000000)
          if (v.getParent().op instanceof InfixOp) {
            double D = d * 1e6;
            v.setValue(D, false);
            errors.append("\n Added 1m to " + D);
          }
      }
      if (value instanceof Prop) {
        convertProp(v, (Prop) value);
      }
    }
    if (errors.length() > 0)
      ServiceEnv.report(errors.toString());

    ((StrategyView) s.getWidget()).refresh();
  }

  public void convertProp(ValueTermVodel vodel, Prop prop) {
    // Only AAII props are replaced; with no replacement the term keeps its old prop.
    if (prop.isAAII()) {
      Object replacement = getReplacement(prop);
      if (replacement == null) {
        return;
      }
      else
        vodel.callSetValue(replacement);
    }
  }

  /**
   * Strips a trailing auto suffix, e.g. "Sales_5Y" gives "Sales". A name with no underscore, a
   * name containing "Q_to_", or a name whose last segment is not in autoSuffixes is returned
   * whole.
   */
  public String getPrimaryName(String s) {
    int ilast = s.lastIndexOf("_");
    if (ilast == -1)
      return s;
    if (s.contains("Q_to_"))
      return s; // 1Q_to_1Q props cannot be auto

    String substring = s.substring(ilast + 1);
    if (autoSuffixes.contains(substring)) {
      String substring1 = s.substring(0, ilast);
      return substring1;
    }
    return s;
  }

  /**
   * Gives a Prop from the mapping tables, or else a String expression from transform, or null.
   */
  public Object getReplacement(Prop prop) {
    Prop replacementProp = getReplacementProp(prop.getName());
    if (replacementProp!=null)
      return replacementProp;
    return transform(prop);
  }

  /**
   * Returns the underscore and suffix that getPrimaryName would strip, e.g. "_5Y" for "Sales_5Y",
   * or "" when nothing is stripped.
   */
  public String getSuffix(String s) {
    if (getPrimaryName(s).equals(s))
      return "";
    return s.substring(s.lastIndexOf("_"));
  }

  @Override
  public boolean isCritical() {
    return false;
  }

  public void loadClasifyMapping() {
    Document doc = FetchService.get().getDoc("https://www.wiki-host.example/wiki/admin/morningstar-classify");
    Element mapping = doc.getElementById("mapping-table");
    // Only rows with at least three cells are used: column 0 maps to column 2, so header rows
    // without td cells are skipped.
    Elements attributes = mapping.select("tr");
    codedMapping = new HashMap<>();
    for (Element attribute : attributes) {
      Elements td = attribute.select("td");
      if (td.size()>2) {
        String p = BrowserUtil.trim(td.get(0).text());
        String n = BrowserUtil.trim(td.get(2).text());
        codedMapping.put(p, n);
      }
    }
  }

  public void loadMapping() {
    Document doc = FetchService.get().getDoc("https://www.wiki-host.example/wiki/admin/morningstarmappings");
    Element mapping = doc.getElementById("mapping-table");
    Elements attributes = mapping.select("tr");
    // Both tables are rebuilt here, so loadComputedMapping must run after this method or its
    // entries would be lost.
    this.mapping = new HashMap<>();
    formulaMapping = new HashMap<>();
    for (Element attribute : attributes) {
      Elements td = attribute.select("td");
      if (td.size()>1) {
        String p = BrowserUtil.trim(td.get(0).text());
        String n = BrowserUtil.trim(td.get(1).text());
        // Formula rows are imported immediately; a formula that cannot be found is left out of
        // formulaMapping.
        if (n.startsWith(FORMULA_PREFIX)) {
          Prop replacement = importReplacement(n);
          if (replacement!=null)
            formulaMapping.put(p, replacement);
        }
        else
          this.mapping.put(p, n);
      }
    }
  }

  public void testMapping() {
    init();
    errors = new StringBuilder();
    ValueTermVodel vodel = new ValueTermVodel();
    vodel.setName("test");
    for (Prop prop : PropLookupService.get().getThisEntity().allProps) {
      if (!prop.isAAII())
        continue;
      if (StringUtils.startsWith(prop.replacedWith, "#retired"))
        continue;
      if (PropLookupService.get().isAuto(prop.getName()))
        continue;
      // Props with no entry in the name table are skipped, so only mapped names that fail to
      // resolve are reported.
      if (getValue(prop)==null) {
        continue;
      }


      Object replacement = getReplacement(prop);
      if (replacement==null) {
        String basic = getValue(prop);
        // Mapped values starting with "#" are left out of the report.
        if (basic.startsWith("#"))
          continue;
        errors.append("\n" + prop + " not mapped");
      }
      else {
        // A throwaway term named "test" is used to check that each replacement can be set on a
        // term.
        vodel.callSetValue(replacement);
      }
    }

    ServiceEnv.report(errors.toString());
  }

  @Override protected void init() {
    // autoSuffixes must be filled before the tables load, because getPrimaryName depends on it.
    autoSuffixes = new ArrayList<>();
    autoSuffixes.addAll(qsMapping);
    autoSuffixes.addAll(yearMapping);
    loadMapping();
    loadClasifyMapping();
    loadComputedMapping();
  }

  /**
   * For each suffix the name ends with, the name cut by StringUtil.substring is looked up; the
   * first hit wins, so the order of the suffixes matters.
   */
  Prop getRoot(Prop prop, String... suffixes) {
    String name = prop.getName();
    for (String s : suffixes) {
      if (name.endsWith(s)) {

        Prop replacementProp = getReplacementProp(StringUtil.substring(name, null, s));
        if (replacementProp!=null)
          return replacementProp;
      }
    }
    return null;
  }

  private void convertCoded(ValueTermVodel vodel, ClassifyCode value) {
    String v = value.getName();
    String conv = codedMapping.get(v);
    if (conv!=null) {
      int count = 0;
      // Splits on commas with optional spaces around them. The first code replaces this term's
      // value, and each later code becomes a new sibling term that shares the same formatter.
      // Nothing changes unless the formatter is a ClassifyOp.
      for (String s : conv.split(" *, *")) {
        if (!StringUtil.isEmpty(s))
          if (vodel.codedFormatter instanceof ClassifyOp) {
            ClassifyCode code = (ClassifyCode) vodel.codedFormatter.get(s);
            assert code!=null:  s + " should be associated with a formatted value";
            if (count++ == 0) {
              vodel.setValue(s, false);
            }
            else {
              ValueTermVodel copy = new ValueTermVodel();
              copy.codedFormatter = vodel.codedFormatter;
              copy.setValue(s, false);
              vodel.getParent().add(copy);
            }

          }
      }
    }
  }

  /**
   * Turns a suffix into a year count: "_5Y" gives 5, "_T12M" or "_12M" or no suffix gives 1, and
   * any other suffix, e.g. "_1Q", logs an error and gives 1.
   */
  private int convertSuffix(String s) {
    String suffix = getSuffix(s);

    if (StringUtil.isBlank(suffix))
      return 1;
    if (suffix.endsWith("Y")) {
      assert suffix.length()>2 : suffix + " is not long enough";
      return Integer.parseInt(suffix.substring(1, 2));
    } if (suffix.endsWith("T12M")|| suffix.endsWith("12M")) {
      return 1;
    }
    else
      errors.append("\n" +suffix + " not supported for " + s+"  convert to years, using 1");

    return 1;
  }

  private String emit(String prefix, Prop prop) {
    int suffix = convertSuffix(prop.getName());

    return prefix + prop.getName() + " " + suffix;
  }

  private String emit(String prefix, Prop prop, int suffix) {
    return prefix + prop.getName() + " " + suffix;
  }

  /**
   * Tries the mapped name with the original suffix, then without it, then with "_1Q". For example,
   * "Sales_3Y" mapped to "Revenue" tries "Revenue_3Y", "Revenue" and "Revenue_1Q". If none exists,
   * the full name is looked up in formulaMapping.
   */
  private Prop getReplacementProp(String name) {
    String s = getPrimaryName(name);
    String v = mapping.get(s);
    if (!StringUtil.isEmpty(v)) {
      String suffix = getSuffix(name);
      Prop prop = PropLookupService.get().getProp(v + suffix);
      if (prop==null)
        prop = PropLookupService.get().getProp( v);
      if (prop==null)
        prop = PropLookupService.get().getProp( v+"_1Q");
      if (prop!=null)
        return prop;
    }
    Prop prop =  formulaMapping.get(name);
    if (prop != null)
      return prop;
    return null;
  }

  private String getValue(Prop prop) {
    String s = getPrimaryName(prop.getName());
    String v = mapping.get(s);
    return v;
  }

  private Prop importReplacement(String n) {
    // Drops the "Formula:" prefix and finds a macro load node with the remaining name.
    String name = n.substring(FORMULA_PREFIX.length()).trim();
    LoadTreeVodel.LoadNode loadNode = NavService.get().getLoadNode(name, EyeType.macro);
    if (loadNode==null) {
      errors.append("\n" + name + " formula is not found");
      return null;
    }
    return ImportProp.importRef(loadNode.createRef());
  }

  /**
   * maps each computed-property formula by its label, also under the _1Q and _T12M suffixes
   */
  private void loadComputedMapping() {
    // AAII hiding is turned off while the Morningstar prop service starts and the formulas are
    // imported, then turned back on.
    Prop.HIDE_AAII = false;
    Env env = Env.get();
    new MorningstarPropService().start(env);
    NavService navService = NavService.get();
    for (EyeRef ref : navService.ensureFormulaMap()) {
      if (!ref.recordName.contains("Computed Properties:"))
        continue;
      // Labels become keys by turning dashes and spaces into underscores, e.g. "Net Margin"
      // becomes "Net_Margin".
      String v = ref.getLabel().trim().replaceAll("[- ]", "_");
      Prop prop = ImportProp.importRef(ref);
      formulaMapping.put(v, prop);
      formulaMapping.put(v+"_1Q", prop);
      formulaMapping.put(v+"_T12M", prop);
    }
    Prop.HIDE_AAII = true;
  }

  /**
   * Checks are ordered so longer suffixes come first: a name ending in "_MR_Avg" also ends in
   * "_Avg", and "_MR_Avg_3Y" also ends in "_Avg_3Y", so the market-rank checks must run before the
   * plain ones.
   */
  private String transform(Prop prop) {
    Prop root = getRoot(prop, "_MR", "_MR_1Q");
    if (root!=null)
      return "market-rank " + root.getName();

    root = getRoot(prop, "_MR_Gwth", "_MR_Gwth_12M", "_Growth_MR_12M");
    if (root!=null)
      return emit("growth-yearly market-rank ", root);

    root = getRoot(prop, "_MR_Avg");
    if (root!=null)
      return emit("average-yearly market-rank ", root);

    root = getRoot(prop, "_MR_Avg_3Y");
    if (root!=null)
      return emit("average-yearly market-rank ", root, 3);

    root = getRoot(prop, "_Gwth", "_Gwth_12M");
    if (root!=null)
      return emit("growth-yearly ", root);

    root = getRoot(prop, "_Avg");
    if (root!=null)
      return emit("average-yearly ", root, 1);

    // Covers "_Avg_1Y" to "_Avg_7Y", using the digit as the year count for emit.
    for (int i = 1; i < 8; i++) {
      String s = "_Avg_" + i + "Y";
      root = getRoot(prop, s);
      if (root!=null)
        return emit("average-yearly ", root, i);
    }

    return null;
  }

}
