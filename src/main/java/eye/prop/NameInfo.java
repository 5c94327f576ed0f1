package eye.prop;

import eye.service.ServiceEnv;
import eye.util.StringUtil;
import eye.util.logging.Log;

import jregex.Pattern;

/**
 * processes Names - tries to handle things well for Eye.
 * 
 * 
 * in general, works like this
 * 
 * type - detail - plot time compare 
 * 
 * prop normal normal normal normal 
 * prop normal detail normal normal 
 * prop normal normal plot normal 
 * prop normal normal plot monte 
 * ref* normal detail normal plot* 
 */
public class NameInfo {

	public static final int MAX_AUTO_SUGGEST = 100;

	public static Pattern numberPart;

	public static Pattern var;
	public static Pattern varRef;
	public static Pattern varBody;

	public static Pattern prop;
	public static Pattern number;
	public static Pattern bool;

	public static Pattern date;
	public static Pattern percent;
	public static Pattern basePoints;

	static {
		// Runs once when the class loads, so the patterns are ready before any static method uses
		// them.
		init();
	}
	private static String varContent;

	public static String getAdminPrefix(String s) {
		return "(" + s + "-" + varContent + ")";
	}

	/** returns base name, w/o leading prefix or trailing postfix */
	public static String getBaseName(String source) {
		// Strips at most one leading "detail_" first, so "detail_plot_x" ends as "plot_x" and the
		// later replaces still see it.
		String s = source;
		if (s.startsWith("detail_"))
			s = s.substring("detail_".length());
		// For "plot-<tag>_name" everything up to the first underscore goes, e.g. "plot-red_ROE"
		// gives "ROE"; without an underscore the name is reported and returned as is.
		if (s.startsWith("plot-")) {
			int x = s.indexOf("_");
			if (x == -1) {
				ServiceEnv.get().report("Bad variable:" + s + " needs an _");
				return s;
			} 
			s = s.substring(x + 1);
		} else
			s = s.replace("plot_detail_", "").replace("plot_", "");
		s = s.replace("-score", "");
		s = s.replace("-filter", "");
		return s;
	}

	/** for getting screen label */
	public static String getLabel(String s0) {
		try {
			String s = getBaseName(s0);
			// && binds tighter than ||, so a var match alone is enough to try the prop lookup.
			if (StringUtil.isJavaNormalForm(s) && prop.matches(s)
					|| var.matches(s)) {
				Prop prop = PropLookupService.get().getProp(s);
				if (prop != null) {
					return prop.getLabel();
				}

			}
			return s.replace("_", " ");
		} catch (Throwable e) {
			Log.warning(e);
			// Any failure in lookup falls back to the raw input, not the stripped name.
			return s0;
		}

	}

	public static void init() {
		// Must be set before getAdminPrefix is called below, since the admin patterns embed it.
		varContent = "[A-Za-z0-9_%]*";
		String varString = "([a-z]" + varContent + ")" + "|"
				+ getAdminPrefix("plot") + "|" + getAdminPrefix("assert") + "|"
				+ getAdminPrefix("plot-[a-z0-9]");
		var = new Pattern(varString);
		varBody = new Pattern(varContent);

		number = new Pattern(
				"[-]?([." + "]|[0-9]|[,])+[kmbtq]?");
		percent = new Pattern("[0-9,]+[%]");
		basePoints = new Pattern("[0-9,]+bp");
		numberPart = new Pattern("(-|[,]|[0-9]|[.])*");
		// Accepts an optional owner or "B1".."B9" prefix ending in ":", then a name starting with
		// a capital.
		prop = new Pattern("(([A-Z]*)|(B[1-9])[:])?[A-Z]+[A-Za-z0-9.a_]*");
		bool = new Pattern("(true)|(false)");
		date = new Pattern("[0-9]{1,2}[/][0-9]{1,2}[/][0-9]{1,4}");	
	}

	/** is it a detail? */
	public static boolean isDetail(String s) {
		// "plot-red" has no trailing underscore while "plot-green_" does, so "plot-redX" also
		// counts as a detail.
		return s.startsWith("detail_") || s.startsWith("plot_detail_")
				|| s.startsWith("plot-red") || s.startsWith("plot-green_");
	}

	public static boolean isPlotted(String s) {
		return s.startsWith("plot_") || s.startsWith("plot-")
				|| s.startsWith("monte-");
	}

	public static boolean isRef(String v) {
		return v.startsWith("ref-") || v.startsWith("meta-ref-");
	}

}
