/*
 * Builds HTML fragments for info tables, extracts text from HTML and checks whether a URL answers.
 * Row backgrounds alternate between two colours. The emitRow overload without a flag keeps that
 * alternation per thread in toggle, so consecutive calls on one thread continue the stripe pattern
 * across tables.
 */
package eye.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlUtil {

public static DecimalFormat format= new DecimalFormat("###,###,###,###,###.##");

/**
 * Per-thread stripe state for the three-argument emitRow. Null means this thread has emitted no
 * row yet, and its first row then gets the #DEF0DA colour.
 */
public static ThreadLocal<Boolean> toggle = new ThreadLocal();

public static String convertToText(String html) {
	Document parse = Jsoup.parse(html);
	return parse.text();
}

public static String createInfoTable(List<String> labels, List cols) {
	StringBuilder build = new StringBuilder();
	boolean b = true;
	build.append(" ");
	
	build.append("<div>");
	build.append("<table cellspacing=0 cellpadding=5 border=0 width='" +  "100%" + "''>");
	// Each label gives one row, and every row receives the same cols. The flag b starts true and
	// flips after each row, so the stripes alternate.
	for (int i = 0; i < labels.size(); i++) {
		String s = labels.get(i);
		emitRow(s, build, b, cols);
		b = !b;
	}
	build.append("</div>");
	build.append("</table>");
	build.append("<p>&nbsp;</p>");
	build.append("</html");
	return build.toString();
}

public static void emitRow(String where, String unit, String color, StringBuilder b,
		Object... cols) {
	// Every "plot_" is removed and underscores become spaces, so "plot_max_yield" shows as "max
	// yield".
	if (where != null)
		where = where.replace("plot_", "").replace("_", " ");
	if (color == null)
		b.append("<tr><td>" + where + "</td>");
	else
		b.append("<tr bgcolor=" + color + "><td>" + where + "</td>");
	for (Object o : cols) {
		String s = ObjectUtil.format(o);
		b.append(" <td>" + s + unit + "</td>");
	}
	b.append("</tr>");
}

public static void emitRow(String where, StringBuilder b, Boolean flag, Object... cols) {
	if (where != null)
		where = where.replace("plot_", "").replace("_", " ");
	if(flag==null)
		b.append("<tr><td>" + where + "</td>");
	else if (flag)
		b.append("<tr bgcolor=#DEF0DA><td>" + where + "</td>");
	else
		b.append("<tr bgcolor=#D5E8E8><td>" + where + "</td>");
	if (cols != null)
		for (Object o : cols) {
			String s = ObjectUtil.format(o);
			b.append(" <td>" + s + "</td>");
		}
	b.append("</tr>");
}

public static void emitRow(String where, StringBuilder b, Object... cols) {
	 // Defaults to true on the first use in this thread. The flipped value is stored afterwards,
	 // so the next call on the same thread uses the other colour.
	 Boolean flag = toggle.get();
	if (flag==null){
		flag=true;
		toggle.set(flag);
	}
	emitRow(where, b, flag, cols);
	toggle.set(!flag);
}

public static void emitTableHeader(StringBuilder b, Object... cols) {
	 b.append("<table width=100%><tr><td/>");
	 for (Object o : cols) {
		 // Null headers are skipped entirely and produce no empty cell. The leading empty cell
		 // sits above the label column.
		 if(o==null)
			 continue;
		 String s = ObjectUtil.format(o);
		 b.append("<td><b>"+s+"</b></td>");
	}
	 b.append("</tr>");
}

public static boolean exists(String url) {		
	try {
		URL u = new URL(url);
		HttpURLConnection huc = (HttpURLConnection) u.openConnection();
		int responseCode = huc.getResponseCode();
		// Any code other than 404, including server errors, counts as existing. A malformed URL, a
		// non-HTTP URL or a failed connection falls into the catch and returns false.
		return responseCode != 404;
	} catch (Exception e) {
		return false;
	}
}
}
