/*
 * Builds EyeTable instances from HTML tables fetched through FetchService and converts cell text
 * into typed values. createFromHtml takes column names from the first row's th cells and lets the
 * table infer the column types. It then parses each td row with parseValue after normalising
 * spaces with trim.
 */
package eye.transfer;

import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TransferUtil {

	
	public static DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The element with the given id must exist and have rows; otherwise table or first is null and
	 * the call fails.
	 */
	public static EyeTable createFromHtml(String url, String id) {
		Document doc = FetchService.get().getDoc(url);
		Element table = doc.getElementById(id);

		EyeTable rtn = new EyeTable();
		Elements rows = table.select("tr");
		Element first = rows.first();
		for (Element n : first.select("th")) {
			String name = trim(n.text());
			rtn.addColumnNames(name);
		}
		rtn.inferColumnTypes();
		List<EyeType> types = rtn.getColumnTypes();
		int size = rtn.getColumnCount();
		// Rows without td cells, such as the header row, are skipped. Cells beyond the column
		// count trigger a warning and are dropped, and missing cells stay null.
		for (Element tr : rows) {
			Elements sq = tr.select("td");
			if (sq.size() == 0) {
				continue;
			}

			if (sq.size() > size) {
				Log.warning(sq + " has too many columns");
			}
			Object[] row = new Object[size];
			Iterator<Element> rowIt = sq.iterator();
			for (int i = 0; i < size; i++) {
				if (rowIt.hasNext()) {
					Element c = rowIt.next();

					String raw = trim(c.text());
					Object oo = parseValue(raw, types.get(i));
					row[i] = oo;
				}
			}

			rtn.addRow(row);
		}

		return rtn;
	}

	/**
	 * Empty text gives a default per type: NaN for Float and Percent, Integer 0 for Long, false
	 * for Boolean, null otherwise. Date yields epoch milliseconds, DateOnly a Date, and DateTime
	 * reads raw milliseconds. List types split on "##", so "a##b" gives ["a", "b"].
	 */
	public static Object parseValue(String raw, EyeType type) {
		Object oo = null;
		try {
			if (raw.length() == 0) {
				if (type == EyeType.Float) {
					oo = Double.NaN;
				} else if (type == EyeType.Percent) {
					oo = Double.NaN;
				
				} else if (type == EyeType.Long) {
					oo = 0;
				} else if (type == EyeType.Boolean) {
					oo = Boolean.valueOf(false);
				} else {
					oo = null;
				}
			} else {
				switch (type) {

				case Float:
				case Percent:
					if ("nan".equals(raw)) {
						oo = Double.NaN;
					} else {
						oo = Double.parseDouble(raw);
					}
					break;
				case Long:
					oo = Long.parseLong(raw);
					break;
				case Integer:
					oo = Integer.parseInt(raw);
					assert oo != null;
					break;
				case String:
					oo = raw;
					break;
				case DateTime: {
					long time = Long.parseLong(raw);
					oo = new Date(time);
				}
					break;
				case Date: {
					Date d = format.parse(raw);
					DateUtil.makePure(d);
					oo = d.getTime();
				}
					break;
				case DateOnly:
					Date d = format.parse(raw);
					DateUtil.makePure(d);
					oo = d;
					break;
				case Boolean: {

					String lower = raw.toLowerCase();
					// Accepted values are true, t, yes, 1 and false, f, no, 0 in any case;
					// anything else throws.
					if (lower.equalsIgnoreCase("true") || lower.equals("t")
							|| lower.equals("yes") || lower.equals("1")) {
						oo = Boolean.TRUE;
					} else if (lower.equals("false") || lower.equals("f")
							|| lower.equals("no") || lower.equals("0")) {
						oo = Boolean.FALSE;
					} else {
						throw new RuntimeException("Bad boolean value " + raw);
					}

				}
					break;
				case StringList: {
					if (StringUtil.isEmpty(raw)) {
						oo = null;
					} else {
				

						oo = raw.split("##");
					}
				}
					break;
				case DateList: {
					if (StringUtil.notEmpty(raw)) {
						String[] ds = raw.split("##");
						List<Date> dds = new ArrayList();
						for (String dd : ds) {
							dds.add(format.parse(dd));
						}
						oo = dds;
					} else {
						oo = null;
					}
				}
					break;

				default:
					throw ExceptionUtil.throwUnsupported(type);

				}

			}
		} catch (ParseException pe) {
			// Date parse failures are rethrown unchecked, carrying the raw text.
			throw new RuntimeException("Error while parsing " + raw, pe);
		}
		return oo;
	}

	/**
	 * Every Unicode space character, such as a non-breaking space, is replaced by a plain space
	 * before trimming, so a cell padded with non-breaking spaces around 42 becomes "42".
	 */
	public static String trim(String text) {
 		return text.replaceAll("\\p{javaSpaceChar}"," ").trim();
	}

}
