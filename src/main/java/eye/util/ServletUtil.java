/*
 * Builds an HTML page as text in an internal buffer and writes it to a file under logs. Callers
 * open the page with emitBegin, which also opens a table; emitStartEntry and emitEndEntry bracket
 * each table row with a bold label cell and a content cell, and the list-box methods build select
 * controls inside such rows. Every emit method only appends to the same buffer, so output order is
 * call order, and end closes the table and page, saves the text and clears the buffer for reuse.
 */
package eye.util;

import eye.util.collection.ListUtil;

import java.util.Iterator;
import java.util.List;

/* -------------------------------------------------------------------------
 * Used for outputting html/JavaScript in an Artistically pleasing manner.
 ------------------------------------------------------------------------- */
public class ServletUtil {
    /**
     * Prefix for each opened element, so every tag starts on its own line; it is shared by all
     * instances.
     */
    static String START_ENTRY = "\r\n<";
	/**
	 * Holds all output of one page; toString reads it without clearing it, and only end empties
	 * it.
	 */
	StringBuffer buf = new StringBuffer();

	/** -------------------------------------------------------------------------
	 * Test code
	 -------------------------------------------------------------------------*/
	public static void main(String a[]) {
		// Writes a one-field page, saved as logs/./temp.html by the path rule in end.
		ServletUtil tester = new ServletUtil();
		tester.emitBegin("Test Page", "../html/javaScripts/CDC.js",null);
		tester.emitTextBox("test", "defaultValue");
		tester.end("./temp");
	}

	public void emit(Object s) {
		buf.append(s);
	}

	/** -------------------------------------------------------------------------
	 * Formatted code to start display
	 *
	 * @param pageTitle
	 * @param jScript
	 * @param style
	-------------------------------------------------------------------------*/
	public void emitBegin(String pageTitle, String jScript,String style) {
    	// emitBegin and end must each be called once around all other content, since the header
    	// and table are opened only here and closed only in end.
    	buf.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
		buf.append("<html> <head>");
       this.emit(wrap("title", pageTitle));
		// Script and stylesheet links are optional; a null argument leaves the tag out.
		if (jScript != null) {
			this.emit("<script language='JavaScript1.3' src='");
			this.emit(jScript + "'>//fobar</script>");
		}
        if(style != null){
        	this.emit("<link rel='stylesheet' type='text/css' href='" + style +"' />");
        }
		buf.append("</head><body>");
		this.emitElement("table");
	}

	public void emitElement(String name) {
		buf.append(START_ENTRY + name + ">");
	}

	/**
	 * nameValuePairs alternate attribute name and value, e.g. ["valign","top"] gives "<tr  valign
	 * = "top">"; each loop step takes two entries, so an odd count makes the second next() throw
	 * NoSuchElementException.
	 */
	public void emitElement(String name, List nameValuePairs){
		buf.append(START_ENTRY + name + " ");
		for (Iterator it = nameValuePairs.iterator(); it.hasNext();){
			setAttr(it.next(), it.next());
		}
		buf.append(">");
	}

	public void emitElement(String name, Object attr1, Object value1) { emitElement(name, attr1, value1, null, null); }

	public void emitElement(String name, Object attr1, Object value1,
							Object attr2, Object value2) {
		buf.append(START_ENTRY + name + " ");
		setAttr(attr1, value1);
		// Only the second key is checked here; a null first key is still skipped inside setAttr,
		// and a null value is written as an empty string.
		if (attr2 != null)
			setAttr(attr2, value2);
		buf.append(">");
	}

	public void emitEndElement(String name) {
		buf.append("</" + name + ">");
	}

	public void emitHidden(String name, String defaultValue) {
		// Passing four string pairs makes this call resolve to the private nine-argument overload;
		// its null last pair is skipped by setAttr.
		this.emitElement("input", "name", name, "value", defaultValue, "type", "hidden", null, null);
		this.emitEndElement("input");
	}

	public void emitListBox(String label, String name, List lbls, List values) {
		emitListBox(label, ListUtil.create("name", name), lbls, values, null);
	}

	/** -------------------------------------------------------------------------
	 * Emits a list box with a specific name using the provided labels and values
	 *
	 * @param label
	 * @param name
	 * @param jScript
	 * @param lbls
	 * @param values
	 * @param defaultValue
	-------------------------------------------------------------------------*/
	public void emitListBox(String label, String name, String jScript,
							List lbls, List values, String defaultValue) {
		// A null jScript still writes onChange = "" because setAttr only skips null keys.
		emitListBox(label, ListUtil.create("name", name, "onChange", jScript), lbls, values, defaultValue);
	}

	/** -------------------------------------------------------------------------
	 * Emits List of entries
	 *
	 * @param title
	 * @param valueSets
	 * @param descriptions
	 * @param labels
 	 * @param valueSetClasses
	-------------------------------------------------------------------------*/
	public void emitListOfEntries(String title, List valueSets,
								  List descriptions, List labels, List valueSetClasses) {
		// descriptions and labels are advanced in step with valueSets, so each must have at least
		// as many entries; valueSetClasses is read only in the second pass.
		this.emit(title);
		this.emitElement("ul");
		Iterator vsets = valueSets.iterator();
		Iterator descrs = descriptions.iterator();
		Iterator lbels = labels.iterator();
		Iterator vset_classes = valueSetClasses.iterator();
		StringBuffer nolables = new StringBuffer();
		while (vsets.hasNext()) {
			String vset = (String) vsets.next();
			String descr = (String) descrs.next();
			String label = (String) lbels.next();
			// A label that is null or the text "null" keeps the set out of the linked list and
			// adds it to the note about missing labels instead.
			if (label != null && !label.equals("null")) {
				// refLink points at "#" plus the set name, the anchor that namedLink writes for
				// the same set in the second pass.
				this.emit(wrap("li", wrap("b", refLink(vset, vset))
						+ wrap("CREATE_PREPARED_REGEX", descr)));
			} else
				nolables.append(wrap("small", "(" + vset + "," + descr + ")"));
		}
		this.emitEndElement("ul");
		// Any appended note is far longer than one character, so this is true exactly when some
		// set lacked a label.
		if (nolables.length() > 1) {
			String m = " The following value sets were not included due to "
					+ "missing labels: " + nolables;
			this.emitNode("br");
			this.emit(wrap("blockquote", m));
		}
		this.emitNode("CREATE_PREPARED_REGEX");
		this.emitNode("CREATE_PREPARED_REGEX");
		// Fresh iterators restart valueSets and labels; vset_classes needs none because the first
		// pass never advanced it.
		vsets = valueSets.iterator();
		lbels = labels.iterator();
		while (vsets.hasNext()) {
			String vset = (String) vsets.next();
			String lable = (String) lbels.next();
			String classF = (String) vset_classes.next();
			// Same label test as the first pass, so only labelled sets get a section, matching the
			// links written above.
			if (lable != null && !lable.equals("null")) {
				this.emitNode("hr");
				this.emit(namedLink(vset, wrap("h2", vset)));
				this.emit(lable);
				this.emit("<br>");
				this.emit("Based on Family: " + classF);
			}
		}
	}

	/** -------------------------------------------------------------------------
	 * Emits a list box with a specific name, using the provided labels and values
	 *
	 * @param title
	 * @param name
	 * @param labels
	 * @param values
	 * @param defaultValue
	 * @param height
	 * @param groups
	-------------------------------------------------------------------------*/
	public void emitMultiListBox(String title, String name, List labels,
			List values, List types, String defaultValue, int height,
			boolean groups) {
		// All three lists must be the same length, e.g. two labels with three values throws before
		// anything is emitted.
		if (labels.size() != values.size() | values.size() != types.size()) {
			throw new RuntimeException("Bad input: " + "\n\tnames" + labels
					+ "\n\tvalues:" + values + "\n\t" + types);
		}
		// An empty list produces a table row with a message instead of an empty select control.
		if (labels.size() == 0) {
			this.emitStartEntry(title);
			this.emit("<h5>No " + title + " matching your criteria were found</h5>");
			this.emitEndEntry();
			return;
		}
		List attributes = ListUtil.create("multiple", "multiple", "size", ""
				+ height, "name", name);
		this.emitStartListBox(title, attributes);
		for (int i = 0; i < labels.size(); i++) {
			String label = (String) labels.get(i);
			String value = (String) values.get(i);
			String type = (String) types.get(i);

			// With groups on, each option sits in its own optgroup named by its label and shows
			// only the type; otherwise the text reads label, " -- ", type, e.g. "Red -- color".
			if (groups) {
				this.emitElement("optgroup", "label", label);
			}

			// Only the option whose value equals defaultValue gets selected; a null default
			// selects none.
			if (isDefault(defaultValue, value))
				this.emitElement("OPTION", "value", value, "selected", "true");
			else
				this.emitElement("OPTION", "value", value);

			if (!groups) {
				this.emit(label + " -- ");
			}
			this.emit(type);
			this.emitEndElement("OPTION");
			if (groups) {
				this.emitEndElement("optgroup");
			}

		}

		this.emitEndListBox();
	}

	/**
	 * Writes a self-closing tag, e.g. "br" gives "\r\n<br/>".
	 */
	public void emitNode(String entry) {
		buf.append(START_ENTRY + entry + "/>");
	}

	public void emitTextBox(String name, String defaultValue) {
		if (defaultValue == null)
			defaultValue = "";
		this.emitElement("input", "name", name, "value", defaultValue,
				"onsubmit", "return false", null, null);
		this.emitEndElement("input");
	}

	/** -------------------------------------------------------------------------
	 * Write everything to a file
	 *
	 * @param file
	-------------------------------------------------------------------------*/
	public void end(String file) {
		// Closes the table opened by emitBegin before the body and html end tags.
		this.emitEndElement("table");
		buf.append("</body></html>");
	
		// The file argument is a name without extension placed under logs relative to the working
		// directory, e.g. "report" saves to logs/report.html.
		FileUtil.saveFile("logs/" + file + ".html", buf.toString());
		// Clearing the buffer lets the same instance build another page starting again with
		// emitBegin.
		buf.setLength(0);
	}

	/** -------------------------------------------------------------------------
	 * Table entry label, in boldface.
	 *
	 * @param label
	-------------------------------------------------------------------------*/
	public void label(String label) {
		// Writes a right-aligned, non-wrapping bold cell with a trailing colon; emitStartEntry
		// follows it with the content cell.
		buf.append("<td nowrap='nowrap' align='right' valign='top'><b>" + label
				+ ":</b> </td>");

	}

	/** -------------------------------------------------------------------------
	 * Adds a key value pair to the buffered output
	 *
	 * @param key - name of key to set
	 * @param value - value to assign to the key
	-------------------------------------------------------------------------*/
	public void setAttr(Object key, Object value) {
		// A null key writes nothing; a null value is written as an empty quoted string, e.g.
		// ("size", null) appends size = "".
		if (key != null) {
			String s = "";
			if (value != null) {
				s = value.toString();
			}
			buf.append(" " + key + " = \"" + s + "\"");
		}
	}

	/** -------------------------------------------------------------------------
	 * returns the output generated as a string
	 *
	 * @return output
	-------------------------------------------------------------------------*/
	@Override
	public String toString() {
		return buf.toString();
	}

	/** -------------------------------------------------------------------------
	 * Returns the html for d wrapped in a tag s.
	 *
	 * @param s
	 * @param d
	 * @return
	-------------------------------------------------------------------------*/
	public String wrap(String s, String d) {
		// Only the first word of s names the closing tag, so attributes may ride in s: wrap("a
		// href='#x'", "X") gives "\r\n<a href='#x'>X</a>".
		String tag = s.split(" ")[0];
		return START_ENTRY + s + ">" + d + "</" + tag + ">";
	}

	/** -------------------------------------------------------------------------
	 * Returns an anchor link with the specified reference string and name
	 *
	 * @param name
	 * @return
	-------------------------------------------------------------------------*/
	String namedLink(String name, String labelName) {
		return wrap("a name = '" + name + "'", labelName);
	}

	/* ------------------------------------------------------------------------
	 * Returns an anchor link to the specified reference
	 *
	 * @param ref
	 * @param labelName
	 * @return
	------------------------------------------------------------------------*/
	String refLink(String ref, String labelName) {
		return wrap("a href='#" + ref + "'", labelName);
	}
	
	/**
	 * Takes four attribute pairs; any pair with a null key is left out by setAttr.
	 */
	private void emitElement(String name, String attr1, String value1,
			String attr2, String v2, String attr4, String v4, String attr5,
			String v5) {
		buf.append(START_ENTRY + name + " ");
		setAttr(attr1, value1);
		setAttr(attr2, v2);
		setAttr(attr4, v4);
		setAttr(attr5, v5);
		buf.append(">");
	}

	/**
	 * Closes the cell and row that emitStartEntry opened; the two must be used as a pair to keep
	 * the table well formed.
	 */
	private void emitEndEntry() {
		this.emitEndElement("td");
		this.emitEndElement("tr");

	}

	private void emitEndListBox() {
		this.emitEndElement("SELECT");
		this.emitEndEntry();
	}

	private void emitListBox(String label, List attributes, List lbls,
							 List values, String defaultValue) {
		// Checked only when assertions are enabled; otherwise fewer values than labels throws from
		// values.get, and extra values are ignored.
		assert (lbls.size() == values.size());
		this.emitStartListBox(label, attributes);
		boolean found = false;
		for (int i = 0; i < lbls.size(); i++) {
			String value = (String) values.get(i);
			// isDefault is false for a null default, so no option is selected then.
			if (isDefault(value, defaultValue)) {
				found = true;
				this.emitElement("OPTION", "value", value, "selected", "true");
			} else
				this.emitElement("OPTION", "value", value);

			this.emit(lbls.get(i));
			this.emitEndElement("OPTION");
		}
		// The check runs after all options are appended, so a thrown UtilException leaves a partly
		// written select in the buffer.
		if (!found && defaultValue != null)
			throw new UtilException(defaultValue + " never appeared in "
					+ ListUtil.toString(values, ","));
		this.emitEndListBox();
	}

	private void emitStartEntry(String entryName) {
		// Opens a top-aligned row, its label cell and a content cell that emitEndEntry later
		// closes.
		this.emitElement("tr", ListUtil.create("valign", "top"));
		this.label(entryName);
		this.emitElement("td");
	}

	private void emitStartListBox(String label, List attributes) {
		this.emitStartEntry(label);
		// The select opened here is closed by emitEndListBox, which also closes the row.
		this.emitElement("SELECT", attributes);
	}

	private boolean isDefault(String s, String defaultValue) {

		// Calling equals on defaultValue copes with a null s and treats a null default as no
		// match.
		return defaultValue != null && defaultValue.equals(s);
	}

}
