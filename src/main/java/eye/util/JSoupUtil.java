/*
 * Wraps jsoup to reformat HTML, reduce it to text, count enclosing tags and load an HTML table
 * into an EyeTable. getTable treats the first row that yields any td cells as the column names and
 * every later row as data.
 */
package eye.util;

import eye.transfer.EyeTable;
import eye.transfer.EyeType;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Document.OutputSettings;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JSoupUtil {

public static String cleanAndCompress(String html) {
	Document doc = Jsoup.parse(html);
	OutputSettings settings = doc.outputSettings();
	settings.indentAmount(0);
	settings.prettyPrint(false);
	return doc.html();
}

/**
 * Starts at e itself and walks up, counting each element tagged ancestorName. It stops after the
 * first element tagged boundary, and that element also counts if it matches. For example, a td in
 * two nested tables counts 2 for "table" with boundary "body".
 */
public static int getAncestorCount(Element e, String ancestorName, String boundary) {
	int count = 0;
	while (e != null) {
		if (e.tagName().contentEquals(ancestorName))
			count++;
		if (e.tagName().contentEquals(boundary))
			return count;
		e = e.parent();
	}
	return count;
}

public static EyeTable getTable(String tableID, Document doc) {

	EyeTable table = new EyeTable();
	Element tableElement = doc.getElementById(tableID);

	if (tableElement == null)
		throw new UserException(tableID + " not found\n\n" + doc, false);

	Elements rows = tableElement.select("tr");
	for (Element row : rows) {
		ArrayList cols = new ArrayList();
		Elements tableDatas = row.select("td");
		for (Element td : tableDatas) {
			String text = td.text().trim();
			// Blank cells are stored as null rather than as empty text.
			if (StringUtil.hasContent(text))
				cols.add(text);
			else
				cols.add(null);
		}
		// column names
		if (table.getColumnNames().size() == 0) {
			for (Object col : cols) {
				assert col != null;
				table.addColumn((String) col, EyeType.String);
			}
		} else {
			table.addRow(cols.toArray());
		}
	}

	return table;
}


public static String toPrettyString(String htmlString) {
	Document doc = Jsoup.parse(htmlString);
	String string = doc.toString();
	return string;
}

public static String toText(String html) {
	Document doc = Jsoup.parse(html);
	String string = doc.text();
	return string;
}

}
