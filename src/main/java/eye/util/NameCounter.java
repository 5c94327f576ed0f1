package eye.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Totals integer counts per name. The report lists names above a threshold in sorted order, with a
 * null name first.
 */
public class NameCounter {
	private final HashMap<String, Integer> map = new HashMap();

	public void add(Namable string, int i) {
		// A null Namable is ignored, but a Namable whose name is null is counted under the null
		// key.
		if (string != null)
			add(string.getName(), i);
	}

	public void add(String string, int i) {
		Integer integer = map.get(string);
		if (integer == null)
			map.put(string, i);
		else
			map.put(string, integer + i);
	}

	public String report(int threshold) {
		StringBuilder b = new StringBuilder();
		Integer missing;
		List arrayList = new ArrayList();
		arrayList.addAll(map.keySet());
		// Null is taken out before sorting, since comparing strings with null throws, and is put
		// back at the front. Each reported name starts on a new line, and counts stay hidden while
		// showCount is false.
		boolean hasNull = arrayList.remove(null);
		Collections.sort(arrayList);
		if (hasNull)
			arrayList.add(0, null);

		boolean showCount =false; //debug
		for (Object o : arrayList) {
			String s = (String) o;
			missing = map.get(s);
			// Strictly greater, so threshold 0 leaves out names whose total is 0.
			if (missing > threshold) {
				b.append("\n").append(s);
				if (showCount != false)
					b.append("(" + missing + ")");
			}
		}
		return b.toString();
	}

}
