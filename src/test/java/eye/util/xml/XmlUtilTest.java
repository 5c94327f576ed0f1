/*
 * Checks that XmlUtil.toString renders an element together with its children, without an XML
 * declaration in front.
 */
package eye.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XmlUtilTest {

	@Test
	void anElementIsWrittenWholeWithoutTheDeclaration() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element order = doc.createElement("order");
		doc.appendChild(order);
		order.appendChild(doc.createElement("ticker")).setTextContent("GE");

		// All whitespace is stripped before the comparison, so indentation or line breaks in the
		// output don't affect the result.
		assertEquals("<order><ticker>GE</ticker></order>", XmlUtil.toString(order).replaceAll("\\s", ""));
	}
}
