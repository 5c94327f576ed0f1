/*
 * Applies a callback to each list element in index order by get(i): iterList discards the results,
 * iterListUpdate writes each result back at the same index with set, and map gathers them into a
 * new LinkedList, leaving the source unchanged.
 */
package eye.util;

import java.util.LinkedList;
import java.util.List;

public abstract class Action {
    public abstract Object act(Object o);

    public static void iterList(List list, Action action) {
        iterListMaybeUpdate(list, action, false);
    }

    public static void iterListUpdate(List list, Action action) {
        iterListMaybeUpdate(list, action, true);
    }

    public static List map(List list, Action action) {
        List newList = new LinkedList();
        for (int i = 0; i < list.size(); i++) {
            newList.add(action.act(list.get(i)));

        }
        return newList;
    }

    private static void iterListMaybeUpdate(List list, Action action, boolean update) {
        for (int i = 0; i < list.size(); i++) {
            Object newO = action.act(list.get(i));
            if (update) {
                list.set(i, newO);
            }
        }
    }
}
