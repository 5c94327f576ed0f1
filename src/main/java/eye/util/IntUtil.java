/*
 * Integer helpers that hand their work to ListUtil and NumberUtil, adding no logic of their own.
 */
package eye.util;

import eye.util.collection.ListUtil;

import java.util.ArrayList;

public class IntUtil {

	public static int[] asArray(ArrayList<Integer> list) {
		return ListUtil.toIntArray(list);
	}

	/**
	 * Accepts grouping commas, so "1,200" gives 1200.
	 */
	public static int parseInt(String s) {
		return NumberUtil.parseInt(s);
	}
}
