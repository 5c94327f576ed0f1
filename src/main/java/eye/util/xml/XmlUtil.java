/*
 * Static helpers over the W3C DOM. They build empty documents, parse XML text with external
 * entities turned off, and turn a string map into a flat document of child elements. They also
 * read and write an element's single text value, serialize any node to indented text, and hand
 * each direct child element to a visitor. Checked parser and transformer exceptions are rethrown
 * unchecked, so callers never handle them. The element helpers create nodes through the parent's
 * owner document, so new nodes belong to the same tree.
 */
package eye.util.xml;

import eye.util.ExceptionUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XmlUtil {
	/**
	 * Callback for visit, which passes it one child element at a time.
	 */
	public static abstract class XmlVisitor {
		public abstract void visit(Element e);
	}

	/**
	 * Builds an empty document with a default factory; a parser configuration failure becomes a
	 * RuntimeException.
	 */
	public static Document create() {
		Document doc;
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder docBuilder = dbfactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);

		}
		return doc;
	}

	/**
	 * Creates an element named element in parentEl's document, appends it as the last child and
	 * returns it, so callers can keep building below it.
	 */
	public static Element create(Element parentEl, String element) {
		Document doc = parentEl.getOwnerDocument();
		Element newEl = doc.createElement(element);
		parentEl.appendChild(newEl);
		return newEl;
	}

	public static Document create(String xml) {
		Document doc;
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();

		try {
			// Do not resolve external entities from the parsed text
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dbfactory.newDocumentBuilder();
			// Malformed text or any other parse failure is rethrown as a RuntimeException wrapping
			// the cause.
			doc = docBuilder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return doc;
	}

	/**
	 * Builds a root named center with one child element per map entry, in the map's iteration
	 * order; e.g. {name=Bob, age=null} under "person" gives a person root with a name child
	 * holding Bob and an age child holding empty text. Keys must be legal element names or
	 * createElement throws.
	 */
	public static Document create(String center, Map<String, String> json) {
		Document doc = create();
		Element root = doc.createElement(center);
		doc.appendChild(root);
		for (Entry<String, String> attEntry : json.entrySet()) {
			Element att = doc.createElement(attEntry.getKey());
			Node value;
			// A null value still gets an empty text node, so the child element exists but has no
			// content.
			if (attEntry.getValue() == null) {
				value = doc.createTextNode("");
			} else {
				value = doc.createTextNode(attEntry.getValue());
			}
			att.appendChild(value);
			root.appendChild(att);
		}
		return doc;
	}

	/**
	 * Expects exactly one text or CDATA child; the assertions check this only when assertions are
	 * enabled. An element with no children gives a null first child, which falls through to the
	 * IllegalStateException.
	 */
	public static String getValue(Element el) {
		assert el.getChildNodes().getLength() == 1;

		Node value = el.getFirstChild();
		assert value instanceof Text || value instanceof CDATASection;

		if (value instanceof Text) {
			return ((Text) value).getData();
		} else if (value instanceof CDATASection) {
			return value.getNodeValue();
		}
		throw new IllegalStateException("Cannot parse '" + value + "' as a value");
	}

	/**
	 * Appends a CDATA child rather than replacing existing content, so calling it twice leaves two
	 * sections.
	 */
	public static void setCData(Element el, String value) {
		el.appendChild(el.getOwnerDocument().createCDATASection(value));
	}

	/**
	 * Null writes nothing; otherwise the value's toString becomes a text child of an element
	 * expected to be empty.
	 */
	public static void setValue(Element el, Object value) {
		if (value != null) {
			assert el.getChildNodes().getLength() == 0;
			el.appendChild(el.getOwnerDocument().createTextNode(value.toString()));
		}
	}

	/**
	 * Serializes with indentation; for anything but a whole Document the XML declaration is
	 * dropped.
	 */
	public static String toString(Node n) {
		try {
			// Set up the output transformer
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			// Print the DOM node

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(n);
			trans.transform(source, result);
			// The StreamResult holds the same StringWriter, so this is the whole serialized
			// output.
			String xmlString = result.getWriter().toString();
			// The XML declaration is removed, e.g. "<?xml ...?><a/>" becomes "<a/>".
			if (!(n instanceof Document)) {
				xmlString = xmlString.substring(xmlString.indexOf("?>") + 2);
			}
			return xmlString;
		} catch (Exception e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	/**
	 * Goes one level only: each direct child element reaches v in document order, text and comment
	 * nodes are skipped, and grandchildren are visited only if the visitor calls visit itself.
	 */
	public static void visit(Element el, XmlVisitor v) {
		NodeList children = el.getChildNodes();
		for (int i = 0, len = children.getLength(); i < len; i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element childEl = (Element) node;
				v.visit(childEl);
			}
		}
	}
}
