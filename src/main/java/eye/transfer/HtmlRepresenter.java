package eye.transfer;

import eye.EyeConstants;
import eye.data.stock.StockData;
import eye.service.ServiceEnv;
import eye.service.stock.TickerService;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.util.FileUtil;
import eye.util.JSoupUtil;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Builds an HTML document out of EyeTables.
 */
public class HtmlRepresenter {

	public static class EyeTableFormatter {
		/**
		 * Final so subclasses change formatting only through formatObject; null cells always
		 * render as an empty string.
		 */
		public final String format(EyeTable source, int row, int column) {
			Object object = source.getValueAt(row, column);
			if (object == null) {
				return "";
			}
			return formatObject(source, object, row, column);
		}

		// override to change formatting behavior if desired
		protected String formatObject(EyeTable source, Object object, int row, int column) {
			// A formatting error is reported and shown as text inside the cell instead of aborting
			// the whole table.
			try {
				if (source.getColumnTypes() == null) {
					return ObjectUtil.format(object);
				}
				else {
					return ((EyeType) source.getColumnTypes()
							.get(column))
							.format(object);
				}
			}
			catch (Throwable e) {
				ServiceEnv.adminReport(e);
				return "error:" + e.getMessage();
			}
		}
	}

	public static class TickerFormatter extends EyeTableFormatter {

		TickerFormatterData data = new TickerFormatterData(TickerService.get());

		@Override
		public String formatObject(EyeTable source, Object object, int row, int column) {
			// Column 0 holds ticker ids, rendered as the symbol followed by the company name
			// styled in #333333; an unknown id renders "Missing ticker" plus the id.
			if (column == 0) {
				TickerService.Ticker ticker = data.tickerService.getTickerById((String) object);
				if (ticker == null) {
					return "Missing ticker" + object;
				}
				return ticker.getSymbol() +
						Styles.Fonts.s1(
								ticker.getCompany(),
								"#333333");
			}
			else {
				return super.formatObject(source, object, row, column);
			}
		}
	}

	/**
	 * Placeholder text put in the head style element at construction and replaced by the real CSS
	 * only in toHtml's output.
	 */
	private static final String CSS_TOKEN = "THIS_IS_REPLACED_BY_REAL_CSS";
	public static boolean DEBUG = false;

	EyeTable source;

	private final Document doc;

	public EyeTableFormatter formatter = new EyeTableFormatter();

	private Element target;

	/**
	 * Starts with the default story template
	 */
	public HtmlRepresenter() {
		this("default");

	}

	public HtmlRepresenter(Document doc) {
		this.doc = doc;
		Element cssElement = elem("style");
		cssElement.html(CSS_TOKEN);
		doc.head()
				.appendChild(cssElement);

		target = doc.body();
	}

	public HtmlRepresenter(String templateName) {
		// Loads the template resource named templateName + ".story.html", so the default
		// constructor uses "default.story.html".
		this(Jsoup.parse(StockData.getResource(templateName + ".story.html")));
	}

	public static String tableCss() {
		String text = StockData.getResource("table.css");
		// Base font size in pixels, rescaled by Sizes.scale only when the environment is an Env.
		int body = 14;

		ServiceEnv env = ServiceEnv.get();
		if (env instanceof Env) {
			body = Sizes.scale(body);
		}
		String change = "body{font-size: " + body + "px!important;overflow:visible;}";
		return text + change;
	}

	public void append(Element element, String target) {
		if (target == null) {
			this.target.appendChild(element);
		}
		else {
			Element targetElement = doc.getElementById(target);
			// The id must exist; with assertions disabled a missing id fails on the next line with
			// NullPointerException.
			assert (targetElement != null) : target + " should be in " + doc;
			targetElement.appendChild(element);
		}
	}

	public Element append(EyeTable source) {
		return append(source, (String) null);
	}

	/**
	 * Append this table as a new element at the end of the given element
	 */
	public Element append(EyeTable source, Element parent) {
		// Remembers the last appended table; the parent gets class "data-table" and the new table
		// is added as its last child.
		this.source = source;

		Element elem = elem("table");

		elem.addClass("zebra");

		parent.addClass("data-table");
		parent.appendChild(elem);

		Element tbody = elem.appendElement("tbody");
		Element headRow = tbody.appendElement("tr");

		for (int c = 0; c < source.getColumnCount(); c++) {
			String name = (String) source.getColumnNames()
					.get(c);
			String text = getHtmlHandle(source, c);

			// Header HTML is built as raw text, so labels and descriptions can carry markup such
			// as the nobr wrapper.
			String content = "<th class=tooltip>" + text;
			String desc = source.getColumnDescription(name);
			if (StringUtil.hasContent(desc)) {
				content += "<span class=tooltiptext>" + desc + "</span>";
			}
			content += "</th>";
			headRow.append(content);
		}
		for (int r = 0; r < source.getRowCount(); r++) {
			Element row = tbody.appendElement("tr");

			Object object = source.getValueAt(r, 0);
			// Copies a title attribute found in the first cell onto the row. For "<a title='Up
			// 5%'>X</a>", first points past "title='", last is the next quote, and the row gets
			// title "Up 5%". If "title" appears without "title='", first is -1 + 7 = 6, below 7,
			// so nothing is set.
			if (object instanceof String && ((String) object).contains("title")) {
				String fullValue = (String) object;
				String start = "title='";
				int first = fullValue.indexOf(start) + start.length();
				int last = fullValue.indexOf("'", first);
				if (first >= start.length() && last >= 0) {
					row.attr("title", fullValue.substring(first, last));
				}
			}

			for (int c = 0; c < source.getColumnCount(); c++) {
				row.append(formatCell(source, r, c));
			}
		}
		return elem;
	}

	public Element append(EyeTable source, String target) {
		this.source = source;

		Element elem = elem("table");
		elem.addClass("zebra");

		Element targetElement;
		// A null target or unknown id falls back to a new div appended to the current target; the
		// assert flags the unknown id only when assertions are on.
		if (target != null) {
			targetElement = doc.getElementById(target);
			if (targetElement == null) {
				assert (false) : target + " should be a known id";
				targetElement = doc.createElement("div");
				this.target.appendChild(targetElement);
			}
		}
		else {
			targetElement = doc.createElement("div");
			this.target.appendChild(targetElement);
		}
		return append(source, targetElement);
	}

	public void append(String html) {
		target.append(html);
	}

	/**
	 * targetId must name an existing element.
	 */
	public void append(String html, String targetId) {
		doc.getElementById(targetId)
				.append(html);

	}

	public void appendAsKeyValueSet(String targetId, EyeTable... sources) {
		append(formatAsKeyValueMap(sources), targetId);
	}

	public Element elem(String name) {
		return doc.createElement(name);
	}

	public Element elem(String name, String className) {
		Element element = elem(name);
		element.attr("class", className);
		return element;
	}

	public String getHtmlHandle(EyeTable source, int col) {
		// An explicit label wins. Otherwise the name is reduced to text, and text shorter than 10
		// characters is wrapped so it cannot break. For example "PE" becomes "<nobr>PE </nobr>".
		String label = source.getLabel(col);
		if (label != null) {
			return label;
		}
		String src = source.getName(col);
		String text = JSoupUtil.toText(src);
		EyeTableUtil.getNameAsLabel(src);
		// stop columns from stretching too much
		if (text.length() < 10) {
			text = ("<nobr>" + text + " </nobr>");
		}
		return text;
	}

	public void h1(String string) {
		target.append("<h2>" + string + "</h2>");
	}

	public void h2(String string) {
		target.append("<h2>" + string + "</h2>");
	}

	/**
	 * row is a child index within the current target, not a table row; the table is built inside a
	 * new div placed there.
	 */
	public Element insert(EyeTable source, int row, String style) {
		Element nested = doc.createElement("div");
		nested.attr("style", style);
		target.insertChildren(row, ListUtil.create(nested));
		return append(source, nested);
	}

	public void insert(String html) {
		Element content = doc.createElement("div");
		content.html(html);
		// Places the html as the first child of the current target, ahead of any existing content.
		target.insertChildren(0, content);
	}

	/**
	 * This stores the referred to Element as the new target of methods that work directly on the DOM
	 * like append. Only use for such methods.
	 */
	public void setTarget(Element element) {
		target = element;

	}

	/**
	 * Each call appends another style element with the CSS, so calling it twice adds the CSS
	 * twice.
	 */
	public Document toDoc() {

		Element cssElement = elem("style");
		cssElement.html(tableCss());
		doc.head()
				.appendChild(cssElement);

		if (DEBUG) {
			File f = new File(EyeConstants.getEqDir() + "./temp.html");
			FileUtil.save(f, doc.html());
			Log.warning("Saved temporary html in " + f.getAbsolutePath());
		}
		return doc;
	}

	public String toHtml() {
		// Replacement happens on the output string only, so the document keeps the placeholder and
		// toHtml can be called repeatedly.
		String result = doc.toString();
		result = result.replace(CSS_TOKEN, tableCss());

		if (DEBUG) {
			File f = new File(EyeConstants.getEqDir() + "./temp.html");
			FileUtil.save(f, result);
			Log.warning("Saved temporary html in " + f.getAbsolutePath());
		}
		return result;
	}

	/**
	 * Lays out every column of the given tables as a label/value row, taking the values from the
	 * first row of each table.
	 */
	private Element formatAsKeyValueMap(EyeTable... sources) {

		Element elem = elem("table");
		elem.addClass("zebra");
		Element tbody = elem.appendElement("tbody");
		// A header row with empty cells comes first; each column then becomes one row of bold
		// label and value.
		tbody.appendElement("tr")
				.append("<th>&nbsp</th><th></th>");

		for (EyeTable source : sources) {
			for (int col = 0; col < source.getColumnCount(); col++) {
				String text = getHtmlHandle(source, col);

				Element row = tbody.appendElement("tr");

				String content = "<td class=tooltip> <b>" + text;
				String desc = source.getColumnDescription(col);
				if (StringUtil.hasContent(desc)) {
					content += "<span class=tooltiptext>" + desc + "</span>";
				}
				content += "</b></td>";
				row.append(content);

				row.append(formatCell(source, 0, col));
			}
		}
		return elem;
	}

	private String formatCell(EyeTable source, int r, int c) {
		return "<td>" +
				formatter.format(source, r, c) +
				"</td>";
	}

}
