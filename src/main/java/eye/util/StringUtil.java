package eye.util;

import eye.util.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class StringUtil extends StringUtils {

	public static void addComma(StringBuilder buf) {
		if (buf.length() > 0)
			buf.append(", ");
	}

	/**
	 * Split a JavaCamelCaseStyleName at capitals. A run of capitals such as ETA
	 * is only split before a capital that starts a new lower case word.
	 */
	public static String addSepToJavaNormalFormName(String s, String c) {
		StringBuffer buf = new StringBuffer();
		boolean doUpper = false;
		int lastCapAt = -1, lastNumAt = -1, lastSep = -1;
		assert (c.length() == 1);
		for (int i = 0; i < s.length(); i++) {
			boolean moreChars = i < s.length() - 1;
			char ch = s.charAt(i);
			// A capital right after a separator gets no extra separator, because the separator
			// branch already wrote one.
			if (Character.isUpperCase(ch) && i != 0 && lastSep != i - 1) {
				if (lastCapAt == i - 1) {
					// inside a run of capitals, split only before a new word
					if (moreChars && Character.isLowerCase(s.charAt(i + 1)))
						buf.append(c);
				} else
					buf.append(c);
				lastCapAt = i;
			} else if (Character.isDigit(ch)) {
				if (lastNumAt != i - 1)
					buf.append(c);
				lastNumAt = i;
			}

			// A separator character upper cases the next character, so "foo_bar" with "." becomes
			// "foo.Bar".
			if (doUpper) {
				ch = Character.toUpperCase(ch);
				doUpper = false;
			}

			// '_', '-' and ' ' are replaced by c, not kept.
			if (ch == '_' || ch == '-' || ch == ' ') {
				buf.append(c);
				doUpper = true;
				lastSep = i;
			} else
				buf.append(ch);
		}
		return buf.toString();
	}

	public static String addSpacesToJavaNormalFormName(String s) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);

			if (i > 0) {
				char lastCh = s.charAt(i - 1);
				if (Character.isUpperCase(ch) && !Character.isUpperCase(lastCh)) {
					buf.append(" ");
				} else if (Character.isDigit(ch) && !Character.isDigit(lastCh))
					buf.append(" ");
			}
			buf.append(ch);
		}
		return buf.toString();
	}

	public static String blankNull(Object value)
	{
		if (value == null)
			return "";

		return value.toString();
	}

	public static String clean(String pStr)
	{
		return pStr.trim();
	}

	public static String column(int width, Object o) {
		String s = null;

		if (o == null)
			s = "";
		else
			s = o.toString();

		// width must be at least 10 for a long value; with width 20 a 30 character value becomes
		// 10 characters plus "...", padded to 20.
		if (s.length() > width)
			s = s.substring(0, width - 10) + "...";
		int num = width - s.length();
		s += repeat(" ", num);

		return s;

	}

	public static String columns(int width, Iterable report) {
		String s = "";
    for (Object o : report)
		  s += column(width, o);
		return s;
	}

	public static String columns(int width, Object... args) {
		String s = "";
		for (Object o : args) {
			String next = ObjectUtil.format(o);
			if (next.length() > width)
				next = next.substring(0, width - 10) + "...";
			int num = width - next.length();
			next += repeat(" ", num);
			s += next;
		}
		return s;
	}

	public static String columns(int width, String... args) {
		return columns(width, (Object[])args);
	}

	public static Action concatAction(final String joiner_in) {
		return new Action() {
			String joiner = joiner_in;
			StringBuffer out = new StringBuffer();

			public Object act(Object obj) {
				if (out.length() > 0)
					out.append(joiner);
				out.append(obj);
				return obj;
			}

			public String toString() {
				return out.toString();
			}
		};
	}

	public static boolean containsAll(String string, String... subs) {
		for (String sub : subs) {
			if (!containsIgnoreCase(string, sub))
				return false;
		}
		return true;

	}

	public static boolean containsAllWords(String string, String... words) {
		for (String word : words) {
			int i = indexOfIgnoreCase(string, word);
			while (i >= 0) {
				// A match counts as a word when it starts at 0, after a non-letter, or on a
				// character that is not lower case, and ends at the string end or before a
				// character that is not lower case.
				boolean startsWord = !Character
						.isLowerCase(string.codePointAt(i)) || i == 0
						|| !Character.isAlphabetic(string.codePointAt(i-1));
				boolean endsword = word.length()
						+ i == string.length()
						|| !Character.isLowerCase(string.codePointAt(i
								+ word.length()));
				if (startsWord && endsword)
					break;
				// Searching again from i+1 finds overlapping matches too.
				i = indexOfIgnoreCase(string, word, i+1);
			}
			// i stays -1 only when no match was a whole word; a break leaves i at a match.
			if (i==-1) return false;
		}
		return true;
	}

	public static boolean containsAny(String string, String... subs) {
		for (String sub : subs) {
			if (containsIgnoreCase(string, sub))
				return true;
		}
		return false;
	}

	/**
	 * Unzip a string.
	 * 
	 * @param pStr
	 *          - string to unzip
	 * @return unzipped version
	 * @exception RuntimeException
	 *              if string doesn't contain a valid zipped version.
	 */
	public static String convertFromCompressedString(String pStr) // zipped as a string
	{
		try {
			// One char per gzip byte (ISO-8859-1), as convertToCompressedString writes them.
			InputStream bis = new ByteArrayInputStream(pStr.getBytes("ISO-8859-1"));
			GZIPInputStream gis = new GZIPInputStream(bis);

			StringBuffer buffer = new StringBuffer();

			// Reading stops at the end of the stream.
			int c;
			while ((c = gis.read()) != -1) {

				buffer.append((char) c);
			}

			// close streams
			gis.close();
			bis.close();

			return buffer.toString();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Zip a string into a gzipped compressed string
	 * 
	 * @param pStr
	 *          - string to zip
	 * @return zipped version.
	 */
	public static String convertToCompressedString(String pStr) // returns as a zipped string
	{
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStream out = new GZIPOutputStream(bos);
			out.write(pStr.getBytes());

			out.close();
			bos.close();

			// One char per compressed byte (ISO-8859-1), so every byte reads back.
			return bos.toString("ISO-8859-1");

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	

	// Words that convertToTitleCase leaves in lower case.
	private static String STOP_WORDS = " and  but for  nor  or  so  yet  " +
	    "Articles - a  an  the  " +
	    "about  above  across  after  against  among  around  at  before  behind  below  beside  between  by  down  during  for  from  in  inside  into  near  of  off  on  out  over  through  to  toward  under  up  with  " +
	    "aboard  along  amid  as  beneath  beyond  but  concerning  considering  despite  except  following  like  minus  next  onto  opposite  outside  past  per  plus  regarding  round  save  since  than  till  underneath  unlike  until  upon  versus  via  within  without ";
	
	public static String convertToTitleCase(String text) {
  	try {
  		boolean skip = true;
  		StringBuilder output = new StringBuilder();
  		for (int i = 0; i < text.length(); i++) {
  			char ch = text.charAt(i);
  			if (skip) {
  				int nextSpace = text.indexOf(" ",i);
  				if (nextSpace==-1) nextSpace = text.length();
  				
  				skip = false;
  				// The first word and the last word are always capitalised; only words with a space
  				// after them are checked against STOP_WORDS.
  				if (i!=0 && text.indexOf(" ",i)!=-1) {
	  				String word = text.substring(i, nextSpace);
	  				// The padded " word " check stops a fragment such as "ab" matching inside a
	  				// longer stop word.
	  				if (STOP_WORDS.contains(word) &&
	  						STOP_WORDS.contains(" "+word+" "))
	  					skip = true;
  				}
  				if (!skip)
  					ch = Character.toUpperCase(ch);
  			}
  			output.append( ch );
  			// A letter after any non-letter, such as "x-ray" to "X-Ray", starts a new word that
  			// may be capitalised.
  			skip = !Character.isLetter(ch);
  		}
  		return output.toString();
		} catch (Throwable e) {
			Log.severe(e);
			return text;
		}
  }

	public static int countOf(String string, String s) {
		int i = 0;
		int j = -1;
		while (i != -1) {
			// The search starts at 1, so a match at index 0 is not counted; "aXa" with "a" gives
			// 1.
			i = string.indexOf(s, i + 1);
			j++;
		}
		return j;
	}

	/**
	 * Do what substring does, but first make sure there is enough space.
	 * 
	 * @param o
	 *          - object whose string to cut off
	 * @param maxLength
	 *          - length desired
	 * @return new cut off string
	 */
	public static String cutOff(Object o, int maxLength) {
		if (o == null)
			return "";
		return cutOff(o.toString(), maxLength);
	}

	public static String cutOff(String pStr, int maxLength) {
		if (pStr == null)
			return null;

		// A string of exactly maxLength still gets "..." added, so the result can be maxLength + 3
		// long.
		if (pStr.length() < maxLength)
			return pStr;

		pStr = pStr.substring(0, maxLength);
		pStr = pStr + "...";
		return pStr;
	}

	public static String decode(String what) throws UtilException {
		try {
			return URLDecoder.decode(what, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new UtilException("shouldn't see this exception");
		}
	}

	public static String encode(String what) {
		try {
			return URLEncoder.encode(what, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unexpected StringUtil exception: ", e);
		}
	}

	public static boolean equals(String a, String b)
	{
		if (a == b)
			return true; // handles null-null case

		if (a == null || b == null)
			return false;

		a = a.trim();
		b = b.trim();

		return a.equals(b);
	}

	// fix the length of a string by cutting off or adding spaces
	public static String fixedLength(String pStr, int length)
	{
		int l = pStr.length();

		if (l <= length) {
			for (int i = l; i < length; i++)
				pStr += " ";
		} else
			pStr = length < 3 ? pStr.substring(0, length) : pStr.substring(0, length - 3) + "...";

		return pStr;
	}

	public static String getFirstWord(String s) {
		s = s.trim();
		int i = s.indexOf(" ");
		if (i == -1)
			return s;
		return s.substring(0, i);
	}

	public static String getPrefix(String pStr, int length) {
		return pStr.substring(0, pStr.length() - length);
	}

	public static String getPrefix(String str, String find) {
		int i = str.indexOf(find);
		if (i == -1)
			return str;
		return str.substring(0, i);
	}

	public static String getSuffix(String pStr, String delimiter) {
		int pos = pStr.lastIndexOf(delimiter);
		if (pos == -1)
			return pStr;

		// lastIndexOf never returns length(), so this branch never runs.
		if (pos == pStr.length())
			return getSuffix(pStr.substring(0, pStr.length() - 1), delimiter);

		// The whole delimiter is skipped after pos.
		return pStr.substring(pos + delimiter.length());
	}

	public static boolean hasContent(String str) {
		return !isEmpty(str);
	}

	public static boolean hasSubstring(String str, String s) {
		if (null != str) {
			return 0 <= str.indexOf(s);
		}
		return false;
	}

	public static int ignoreCaseIndexOf(ArrayList<String> list, String s) // case independent indexOf
	{
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equalsIgnoreCase(s))
				return i;
		}
		return -1;
	}

	public static int indexOf(String pStr, String substring) {
		if (isEmpty(pStr))
			return -1;

		return pStr.indexOf(substring);
	}

	public static String intern(String name)
	{
		if (name != null)
			name = name.intern();

		return name;
	}

	public static boolean isBlank(String attr) {
		return org.apache.commons.lang3.StringUtils.isEmpty(attr);
	}

	public static boolean isEmpty(String pStr) {
		return pStr == null || pStr.length() == 0;
	}

	public static boolean isFirstLetterLowerCase(String s) {
		return Character.isLowerCase(s.charAt(0));
	}

	public static boolean isFirstLetterUpperCase(String s) {
		return Character.isUpperCase(s.charAt(0));
	}

	public static boolean isIn(String s, String... args) {
		for (String arg : args)
			if (s.equalsIgnoreCase(arg))
				return true;
		return false;
	}

	public static boolean isJavaNormalForm(String s) {
		boolean any = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isUpperCase(c) && any)
				return true;
			any = Character.isLetter(c);
			if (!any && !Character.isJavaIdentifierPart(c))
				return false;
		}
		return false;
	}

	public static boolean isNumeric(CharSequence cs) {
		// isEmpty(CharSequence) comes from the inherited StringUtils.
		if (isEmpty(cs)) {
			return false;
		}
		int sz = cs.length();
		boolean dot = false;
		for (int i = 0; i < sz; i++) {
			// At most one '.' is allowed; commas may appear any number of times.
			if (cs.charAt(i) == '.') {
				if (dot)
					return false;
				dot = true;
				continue;
			}
			if (!Character.isDigit(cs.charAt(i)) && cs.charAt(i) != '.'
					&& cs.charAt(i) != ',') {
				return false;
			}
		}
		if (cs.length() == 1 && !Character.isDigit(cs.charAt(0)))
			return false;
		return true;
	}

	/**
	 * Return a string in Java camel-case as one word.
	 * 
	 * @param s
	 *          - given string in a method or component
	 * @return a string with out any spaces and capitalized words.
	 */
	public static String javaNormalForm(String s) {
		if (s != null) {

			String[] list = s.split(" ");
			StringBuffer result = new StringBuffer();

			for (String item : list) {
				if (hasContent(item))
					result.append(upperCaseFirstLetter(item));
			}
			// replaceAll removes every non-word character after joining, so "a-b c" becomes "a-bC"
			// then "abC".
			s = lowerCaseFirstLetter(result.toString()).replaceAll("\\W", "");
		}
		return s;
	}

	// convert a list of objects to a string with a delimter as a char
	public static String join(Iterable values, char delimiter)
	{
		return join(values, String.valueOf(delimiter), false);
	}

	// convert a list of objects to a string with a delimter as a char
	public static String join(Iterable values, char delimiter,
			boolean skipNulls)
	{
		return join(values, String.valueOf(delimiter), skipNulls);
	}

	// convert a list of objects to a string with a delimter as a string
	public static String join(Iterable values, String delimiter)
	{
		return join(values, delimiter, false);
	}

	// convert a list of objects to a string with a delimter as a string
	public static String join(Iterable values, String delimiter,
			boolean skipNulls)
	{
		boolean first = true;
		StringBuilder out = new StringBuilder();
		// Each null still gets a delimiter unless skipNulls is set, so [a, null, b] gives "a,,b".
		if (TypeUtil.hasContents(values)) {
			for (Object s : values) {
				boolean hasContent = (s != null);
				if (first)
					first = false;
				else if (hasContent || !skipNulls)
					out.append(delimiter);
				if (hasContent)
					out.append(s.toString());
			}
		}
		return out.toString();
	}

	// convert a list of objects to a string with a delimter as a string
	public static String join(Iterator values, String delimiter)
	{
		StringBuffer str = new StringBuffer();
		// Here first means "already wrote one", the reverse of the Iterable version.
		boolean first = false;

		while (values.hasNext()) {
			if (first)
				str.append(delimiter);
			else
				first = true;

			str.append(values.next().toString());
		}
		return str.toString();
	}

	// convert a list of objects to a string with a delimter as a string
	public static String join(List pParts, String delimiter)
	{

		return StringUtils.join(pParts.iterator(), delimiter);
	}

	/**
	 * Convert a list of strings to a single string seperated by a delimiter
	 * 
	 * @param pParts
	 *          - parts to join.
	 * @param delimiter
	 *          - delimiter to use.
	 */
	public static String join(String[] pParts, String delimiter) {
		StringBuffer str = new StringBuffer();

		for (int i = 0; i < pParts.length; i++) {
			if (i > 0)
				str.append(delimiter);

			str.append(pParts[i]);
		}
		return str.toString();
	}

	/**
	 * Return the longest string in a list.
	 * 
	 * @param list
	 *          - array of strings to search
	 * @return longest string - empty only if list is empty.
	 */
	public static String longest(List list) {
		String longest = "";

		for (int i = 0; i < list.size(); i++) {
			if (((String) list.get(i)).length() > longest.length())
				longest = (String) list.get(i);
		}
		return longest;
	}

	public static String longest(String[] list) {
		String longest = "";

		for (String next : list) {
			if (next.length() > longest.length())
				longest = next;
		}
		return longest;
	}

	/**
	 * Lower case the first letter of a string.
	 * 
	 * @param s
	 *          - string to lower case.
	 * @return lower case version.
	 */
	public static String lowerCaseFirstLetter(String s) {
		String s1 = s.substring(0, 1);
		return s1.toLowerCase() + s.substring(1);
	}

	public static void map(StringBuffer s, String find, String replace) {
		if (s == null || find == null || replace == null)
			return;
		int i = s.indexOf(find);
		while (i != -1) {
			s.replace(i, i + find.length(), replace);
			// Searching restarts after the replacement text, so a replacement that contains find
			// is not replaced again.
			i = s.indexOf(find, i + replace.length());
		}
	}

	public static int maxLength(String[] list) {
		int i = 0;
		for (String s : list)
			i = Math.max(i, s.length());
		return i;
	}

	public static boolean notEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Pad the data objects with spaces to get the size.
	 * 
	 * @param data
	 *          one line of data.
	 * @param size
	 *          required size.
	 * @return data padded with spaces.
	 */
	public static String pad(Object data, int size) {
		// pad the data with spaces
		StringBuilder line = new StringBuilder(ObjectUtil.format(data) + "");

		while (line.length() < size)
			line.append(" ");

		return line.toString();

	}

	public static String prepend(Object data, int size) {
		StringBuilder line = new StringBuilder();

		// pad the data with spaces
		String item = data.toString();
		// Data longer than size is returned unpadded and whole.
		while (line.length() < size - item.length())
			line.append(" ");
		line.append(item);

		return line.toString();

	}

	/**
	 * Wrap a string in single quotes and make sure the string is trimed.
	 * 
	 * @param s
	 *          - string to trim and wrap.
	 * @return new quoted version.
	 */
	public static String quoteAndTrim(String s) {
		return "'" + s.trim() + "'";
	}

	public static String quoteAndWrapSymmetric(String symbol, String what) {
		// symbol is used as a regular expression, so a symbol such as "." or "*" matches more than
		// itself.
		return symbol + what.replaceAll(symbol, symbol + symbol) + symbol;
	}

	public static boolean related(String a, String b) {
		return (a.indexOf(b) >= 0 || b.indexOf(a) >= 0);

	}

	public static String removeExcelFormatting(String s)
	{
		s = s.trim();
		// An all blank input gives null, not an empty string.
		if (s.isEmpty())
			return null;

		if (s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * Repeat the given string.
	 * 
	 * @param pStr
	 *          - base string to repeat
	 * @param times
	 *          - number of times to repeat
	 * @return long repeated string.
	 */
	public static String repeat(String pStr, int times) {
		StringBuffer reps = new StringBuffer();

		for (int i = 0; i < times; i++)
			reps.append(pStr);

		return reps.toString();
	}

	public static void repeat(String pStr, int times, StringBuffer reps) {
		reps.append(repeat(pStr, times));
	}
	public static void replace(StringBuffer s, String find, String replace) {
		int i = s.indexOf(find);
		while (i != -1) {
			s.replace(i, i + find.length(), replace);
			i = s.indexOf(find, i + replace.length());
		}
	}
	
	/**
   * Case insensitive containment check
   * @param container string to search, may be null
   * @param containee string to look for
   * @return true if container holds containee, ignoring case
   */
  public static boolean safeContains(String container, String containee) {
    if (container == null)
      return false;
    return container.toLowerCase().contains(containee.toLowerCase());
  }

	public static boolean startsWith(String s, String... args) {
		return startsWithAny(s, args);
	}

	public static boolean startsWord(String str, String find) {
		int i = str.indexOf(find);
		while (i != -1) {
			if (i == 0)
				return true;
			if (!Character.isAlphabetic(str.charAt(i - 1)))
				return true;
			i = str.indexOf(find, i + 1);
		}
		return false;
	}

	/**
	 * Strip surrounding quotes from the given string
	 * 
	 * @param item
	 *          - string to remove quotes
	 * @param quotes
	 *          - list of quotes that are acceptable
	 * @return new string.
	 */
	public static String stripQuotes(String item, String quotes) {
		if (item.length() < 1)
			return item;

		if (quotes.indexOf(item.substring(0, 1)) != -1
				&& quotes.indexOf(item.substring(item.length() - 1, item.length())) != -1)
			item = item.substring(1, item.length() - 1);

		return item;
	}

	/**
	 * Return a subset of the string value of the object.
	 * 
	 * @param value
	 *          - object to pull the sub string from
	 * @param begin
	 *          - begin string or null
	 * @param end
	 *          - end string or null
	 * @return value of a subset
	 */
	public static String substring(String value, String begin, String end) {
		return substring(value, begin, end, false);
	}

	/**
	 * Return a subset of the string value of the object.
	 * 
	 * @param input
	 *          - input string to pull the sub string from
	 * @param begin
	 *          - begin string or null
	 * @param end
	 *          - end string or null
	 * @param first
	 *          - get first end, or end last end
	 * @return value of a subset
	 */
	public static String substring(String input, String begin, String end,
			boolean first) {
		int beginIndex = -1;
		if (begin != null)
			beginIndex = input.indexOf(begin);
		// A missing begin starts the result at 0; a missing end, or an end before beginAt, runs to
		// the end of input.
		int beginAt = beginIndex == -1 ? 0 : beginIndex + begin.length();
		int endIndex = -1;
		if (end != null) {
			if (first)
				endIndex = input.indexOf(end, beginAt);
			else
				endIndex = input.lastIndexOf(end);
		}

		if (endIndex == -1 || endIndex < beginAt)
			endIndex = input.length();
		return input.substring(beginAt, endIndex);
	}
	public static String template(String template, List replaceItems) {
		return template("#", template, replaceItems);
	}

	/**
	 * Fill in a tempalte with the list of Strings.
	 */
	@SuppressWarnings("unchecked")
	public static String template(String macro, String template, List replaceItems) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < replaceItems.size(); i++) {
			Object o = replaceItems.get(i);
			// This changes the caller's list, replacing nulls with "" and Elements with their
			// text.
			if (o == null)
				replaceItems.set(i, "");
			else if (o instanceof Element) { // first convert element
				replaceItems.set(i, o.toString());
			}
		}

		try {
			for (int i = 0; i < template.length();) {
				int k = template.indexOf(macro, i);
				// A macro at the very end of the template is copied as literal text.
				if ((k == -1) || (k + macro.length() == template.length())) {
					result.append(template.substring(i));
					return result.toString();
				}

				result.append(template.substring(i, k));
				// Only one digit follows the macro, so "#1".."#9" work; "#0" or a non-digit writes
				// the macro itself.
				int which = Character.digit(template.charAt(k + macro.length()), 10) - 1;

				if (which >= 0) {
					if (replaceItems.size() > which)
						result.append(replaceItems.get(which));
					else
						throw new UtilException("Template given " + replaceItems.size() + " wants  "
								+ (1 + which));

					i = k + macro.length() + 1;
				} else {
					result.append(macro);
					i = k + macro.length();
				}
			}
		} catch (IndexOutOfBoundsException e) {
			throw new UtilException(e.getLocalizedMessage() + " during processing of "
					+ replaceItems + " on template \n" + template.substring(100) + "...", e);
		}

		return result.toString();
	}
	public static String toFileName(String s) {
		return toRestrictedAscii(s).toLowerCase();
	}

	public static String toHtml(String s) {
		return ("<HTML>" + s + "</HTML>").replace("\n", "<BR/>").replace("\r",
				"");
	}

	/**
	 * Safe version of toLowerCase(), because there might be nulls.
	 * 
	 * @param obj object to convert, may be null
	 * @return lower case string, or null for null
	 */
	public static String toLowerCase(Object obj) {
		if (obj == null)
			return null;
		return obj.toString().toLowerCase();
	}

	/**
	 * Replace characters that are unsafe in file names; runs of :?"| ._ become
	 * a single underscore.
	 * 
	 * @return restricted name, or "unnamed" for null
	 */
	public static String toRestrictedAscii(String s) {
		if (s == null)
			return "unnamed";
		return s.trim().replace("*", "X").replace("<", "_less_").replace(">", "_more_")
		    .replaceAll("[:?\"| ._]+", "_");
	}

	public static String trim(Object object) {
		if (object == null)
			return null;
		String string = object.toString();
		if (string.trim().length() == 0)
			return null;
		return string;
	}

	public static String upperCaseFirstLetter(String s) {
		String s1 = s.substring(0, 1);
		return s1.toUpperCase() + s.substring(1);
	}

	public static String wordWrap(String s, int maxlen) {
		StringBuffer sb = new StringBuffer(s);
		if (sb.length() > maxlen) {
			for (int i = maxlen; i < sb.length(); i += maxlen) {
				// The scan moves on to the next space, so no word is split; each break is then at
				// least maxlen after the last one.
				while (i < sb.length() && sb.charAt(i) != ' ')
					i++;
				if (i < sb.length())
					sb.setCharAt(i, '\n');
			}
		}
		return sb.toString();

	}

	public static Action wrapAction(final String begin, final String end) {
		return new Action() {
			public Object act(Object object) {
				return begin + object + end;
			}
		};
	}

	/**
	 * Returns a property Action that escapes single quote and surrounds the strings with single quote
	 */
	public static final Action escapeAndWrapWithSingleQuotes = new Action() {
	  public Object act(Object obj) {
	    return (obj != null) ?
	        StringUtil.quoteAndWrapSymmetric("'", obj.toString()) :
	          "\' \'";
	  }
	};

	/** 
	 * Returns a property Action that escapes single quote 
	 */
	public static final Action escapeQuotes = new Action() {
    public Object act(Object obj) {
      return (obj != null) ?
          obj.toString().replaceAll("'", "''") :
            "\' \'";
    }
  };

	/* 
	 * Returns a property Action that trims the spaces surrounding the string
	 */
	public static final Action trimSpaces = new Action() {
    public Object act(Object obj) {
      return (obj != null) ?
          ((String)obj).trim() :
            "";
    }
  };
}
