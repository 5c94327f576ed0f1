/*
 * Reads values out of HTML or XML bodies with Jsoup. The parse methods select elements by tag or
 * class. The require methods take a child tag's text and convert it, throwing UserException when
 * the tag is missing or its text is empty.
 */
package eye.transfer;

import eye.service.EyeService;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.NumberUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;

import java.text.ParseException;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class RestXmlService extends EyeService {
	protected RestXmlService() {
		globalService = true;
	}

	/**
	 * True when at least one descendant element has the tag.
	 */
	protected boolean contains(Element fx, String e) {
		Elements n = fx.getElementsByTag(e);
		return n != null && n.size() > 0;
	}

	/**
	 * Exactly one match is required; zero or several matches throw IllegalStateException with the
	 * count.
	 */
	protected Element getByTag(Element element, String tag) {
		Elements tds = element.getElementsByTag(tag);
		if (tds.size() != 1) {
			throw new IllegalStateException(
					element.tagName()
							+ " should have only one "
							+ tag + " not " + tds.size());
		}
		return  tds.first();

	}

	/**
	 * Uses the first matching tag. A missing tag throws UserException, while a tag with empty text
	 * returns null, which requireText then rejects.
	 */
	protected String getText(Element child, String e) {
		Elements x = child.getElementsByTag(e);
		if (x == null || x.size() == 0) {

			Log.warning("Could not find " + e
					+ " in " + child);
			throw new UserException("Could not find " + e, false);
		}
		try {
			String text = x.get(0).text();

			if (StringUtil.isEmpty(text)) {
				return null;
			} else {
				return text;
			}
		} catch (Throwable t) {
			Log.warning(t);

			throw new UserException("Trouble parsing, when searching for " + e
					+ "\n\n------source-------\n" + child, false);
		}

	}

	@Override
	protected void init() {
	}

	/**
	 * Returns the first element with the tag; a body with no such element fails on get(0).
	 */
	protected Element parse(String body, String tagName) {
		Document cl = null;
		try {
			cl = Jsoup.parse(body);
		} catch (Throwable t) {
			Log.warning(body + " could not be parsed");
			throw ExceptionUtil.wrap(t);
		}
		return cl.getElementsByTag(tagName).get(0);
	}

	protected Elements parseList(String body, String tagName) {
		Document cl = null;

			cl = Jsoup.parse(body);

		return cl.getElementsByTag(tagName);
	}

	protected Elements parseListWithClass(String body, String tagName) {
		Document cl = null;

		cl = Jsoup.parse(body);

		return cl.getElementsByClass(tagName);
	}

	/**
	 * Boolean.parseBoolean yields false for any text other than "true", ignoring case.
	 */
	protected boolean requireBoolean(Element xml, String child) {
		String val = requireText(xml, child);
		return Boolean.parseBoolean(val);
	}

	protected String requireCash(Element x, String string) {
		return NumberUtil.formatCash(requireDouble(x, string));
	}

	/**
	 * The text is cut at "T" with StringUtil.substring, parsed with the server format and passed
	 * to makePure; a parse failure is wrapped.
	 */
	protected Date requireDate(Element xml, String e) {
		String val = requireText(xml, e);
		assert val != null;
		val = StringUtil.substring(val, null, "T");
		Date rtn;
		try {
			rtn = DateUtil.serverFormat.parse(val);
		} catch (ParseException pe) {
			throw ExceptionUtil.wrap(pe);
		}
		DateUtil.makePure(rtn);
		return rtn;
	}

	/**
	 * A malformed number surfaces as NumberFormatException, not UserException.
	 */
	protected double requireDouble(Element xml, String child) {
		return Double.parseDouble(requireText(xml, child));
	}

	protected int requireInt(Element xml, String child) {

		String text = requireText(xml, child);

		return Integer.parseInt(text);
	}

	protected String requireText(Element child, String e) {
		String rtn = getText(child, e);

		if (rtn == null) {

			throw new UserException("Could not find " + e, false);
		}

		return rtn;

	}

}
