/*
 * Renders tear sheets as HTML from a template string and a map of values. emitTearSheet writes a
 * flags table first, then copies the template token by token, replacing detail tokens with
 * formatted map values or a missing marker. emitFlags collects plot-green_ and plot-red_ entries
 * into two coloured side-by-side tables whose rows come from emitFlag. The instance side only
 * caches pick-filter descriptions by record name.
 */
package eye.client.service.stock;

import eye.page.stock.EyeRef;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.swing.Sizes;
import eye.transfer.EyeType;
import eye.util.EyeMap;
import eye.util.ObjectUtil;
import eye.util.logging.Log;
import eye.vodel.term.TermInfo;
import eye.vodel.term.TermVodel;

import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

public class TearSheetService extends EyeService {
	
	/**
	 * Maps a record name to its description; an empty string marks a lookup that found no node, so
	 * that lookup is not repeated.
	 */
	HashMap<String,String> cached=new HashMap();

	/**
	 * The red table is started on the first plot-red_ key whatever its value, while the green
	 * table starts only on a TRUE value or an error. Values are compared with == against
	 * Boolean.TRUE.
	 */
	public static void emitFlags(EyeMap<Object> map, StringBuilder sb) {
		Set<String> keySet2 = map.keySet();
		StringBuilder greenFlags = null;
		StringBuilder redFlags= null;
		for (String key : keySet2) {
			if (key.startsWith("plot-red_")) {
				if (redFlags==null) redFlags = ensureFlag("red");
				Object object = map.get(key);
				if (Boolean.TRUE==(object)) {
					emitFlag(redFlags, key);
					// red flag
				}

			}
			if (key.startsWith("plot-green_")) {
				try {
					Object object = map.get(key);
					if (Boolean.TRUE==(object)) {
						if (greenFlags==null) greenFlags = ensureFlag("green");
						emitFlag(greenFlags, key);
						// green flag
					} 
				}
				catch (Throwable e) {
					if (greenFlags==null) greenFlags = ensureFlag("green");
					greenFlags.append("Failed because:"+e.getMessage());
					Log.warning(e);
				}
			}
		}
		if (greenFlags!=null || redFlags!=null)
		sb.append("<table width=100%><tr>");
		// Each coloured table was opened by ensureFlag; its closing tag is appended here along
		// with the cell.
		if (greenFlags!=null) {
			sb.append("<td>");
			sb.append(greenFlags);
			sb.append("</table></td>");

		}
		if (redFlags!=null) {
			sb.append("<td>");
			sb.append(redFlags);
			sb.append("</table></td>");

		}
		sb.append("</tr></table>");
	}
	public static void emitTearSheet(EyeMap map, StringBuilder sb, EyeRef page,
			String suffix) {
		emitTearSheet(map, sb, page.recordDescription, suffix);
	}

	public static void emitTearSheet(EyeMap map, StringBuilder sb, String str) {
		emitTearSheet(map, sb, str, null);
	}

	public static void emitTearSheet(EyeMap map, StringBuilder sb, String str,
			String suffix) {
		// A null suffix means none, so detail tokens are looked up unchanged.
		if (suffix==null) suffix="";

		// With no template, only a placeholder is written and no flags are emitted.
		if (str == null) {
			sb.append("<i>No tear sheet selected</i>");
		} else {
			emitFlags(map, sb);
			// Delimiters are returned as tokens, so spaces and the < > $ ~ characters pass
			// straight into the output; only the words between them can be substituted.
			StringTokenizer st = new StringTokenizer(str, " <>$~", true);
			while (st.hasMoreElements()) {
				String word = st.nextToken();
				// If isDetail accepts pe, suffix _2 makes it look up pe_2. A token it rejects that
				// starts with detail_, such as detail_pe, is looked up as pe without the suffix.
				// Absent values become missing plus the key.
				if (TermInfo.isDetail(word)) {
					word = word + suffix;
					// look it up
					Object object = map.get(word);
					if (object == null) {
						word = "missing " + word;
					} else
						word = ObjectUtil.format(object);
				} else if (word.startsWith("detail_")) {
					word = word.substring("detail_".length());
					Object object = map.get(word);
					if (object == null) {
						word = "missing " + word;
					} else
						word = ObjectUtil.format(object);
				}
				sb.append(word);
			}
		}
	}

	public static TearSheetService get() {
		return ServiceUtil.requireService(TearSheetService.class);
	}

	protected static void emitFlag(StringBuilder sb, 
			String flag) {
		// The label comes from TermVodel, with a small-font note added for flags ending in -filter
		// or -score.
		String msg=TermVodel.getLabel(flag);
		if (flag.endsWith("-filter"))
			msg=msg+Sizes.scaleHtmlFont(2,"when bought");
		else if (flag.endsWith("-score"))
			msg+=Sizes.scaleHtmlFont(2,"when scored");
		sb.append("<tr><td><font color=white><p title=\"hello\">"+msg+"</div></font></td></tr>");
	}

	/**
	 * Opens a table with the given background colour; emitFlags appends the closing tag.
	 */
	private static StringBuilder ensureFlag(String color) {

		StringBuilder sb=new StringBuilder();		
		sb.append("<table bgcolor="+color+">");
		return sb;
	}


	/**
	 * Cached per record name: the description of the pick-filter load node, or an empty string
	 * when NavService has no such node.
	 */
	protected String checkForTitle(String recordName) {
		String out=cached.get(recordName);
		
		if (out==null) {
			LoadTreeVodel.LoadNode node = NavService.get().getLoadNode(recordName, EyeType.pickFilter);
			if (node!=null) {
				out = node.getDescription();
				}
			else out="";
			cached.put(recordName, out);
		}
		return out;
	}


	@Override
	protected void init() {

	}

}
