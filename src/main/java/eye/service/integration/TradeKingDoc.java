/*
 * Builds FIXML order messages for one account. The constructor creates a document with a FIXML
 * root. createOrder appends an Order element with side, time-in-force, type and price attributes
 * plus Instrmt and OrdQty children, then serializes the whole document. Because the root is
 * shared, each later createOrder call adds another Order to the same document and returns all of
 * them together.
 */
package eye.service.integration;

import eye.util.ExceptionUtil;
import eye.util.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TradeKingDoc {
	private Document doc;
	private final String account;
	private final Element root;

	public TradeKingDoc(String account) {
		this.account = account;
		root = createDoc();
	}

	public static void main(String... args) {

	}

	public String createOrder(RequestOrder order) {

		String ticker = order.ticker;
		int quantity = order.getQuantity();

		Element el = doc.createElement("Order");
		el.setAttribute("Acct", account);
		String side;
		// Buy and Cover share side "1" and are the only types that get AcctTyp. Any order type not
		// listed throws.
		switch (order.getOrderType()) {
		case Sell:
			// Sell
			side = "2";
			break;
		case Buy:
		case Cover:
			// Buy
			side = "1";
			el.setAttribute("AcctTyp", "5");
			break;
		case BuyShort:
			side = "5";
			break;
		default:
			throw ExceptionUtil.throwUnsupported(order.getOrderType());
		}

		el.setAttribute("Side", side);
		// A positive limit makes a limit order with Px set. A zero or negative limit leaves the
		// price off.
		if (order.limit > 0) {
			el.setAttribute("TmInForce", "1");
			el.setAttribute("Px", order.limit + "");
			el.setAttribute("Typ", "2");
		} else {
			el.setAttribute("TmInForce", "0");
			el.setAttribute("Typ", "1");
		}
		root.appendChild(el);
		createTicker(ticker, el);
		createQuant(quantity, el);
		return XmlUtil.toString(doc);
	}

	private Element createDoc() {
		// Also assigns doc, which createOrder and both helpers use, so the constructor must call
		// this before anything else.
		doc = XmlUtil.create();
		Element el = doc.createElement("FIXML");
		el.setAttribute("xmlns", "http://www.fixprotocol.org/FIXML-5-0-SP2");
		doc.appendChild(el);
		return el;

	}

	private void createQuant(int quantity, Element parent) {
		Element el = doc.createElement("OrdQty");
		el.setAttribute("Qty", quantity + "");
		parent.appendChild(el);
	}

	private void createTicker(String ticker, Element parent) {
		Element el = doc.createElement("Instrmt");
		el.setAttribute("SecTyp", "CS");
		el.setAttribute("Sym", ticker);
		parent.appendChild(el);
	}

}
