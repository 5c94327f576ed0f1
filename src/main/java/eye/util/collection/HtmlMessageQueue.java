/*
 * Holds at most limit HTML fragments, newest first: emit inserts at index 0 and, when the list is
 * full, drops its last and oldest entry. Throwables become their message or an HTML stack trace,
 * and toString joins the entries in list order while holding the list's lock.
 */
package eye.util.collection;

import eye.util.ExceptionUtil;
import eye.util.UserException;

import java.util.Vector;

public class HtmlMessageQueue {
    public Vector<CharSequence> list = new Vector();
    public int limit = 100;

    public void clear() {
        list.clear();
    }

    // thread safe
    public synchronized void emit(CharSequence st) {
        if (list.size() == limit) {
            list.remove(list.size() - 1);
        }
        list.add(0, st);
    }

    public void emit(Throwable e) {
        if (e instanceof UserException) {
            emit(e.getMessage());
        } else {
            emit(ExceptionUtil.toHTMLWithStackTrace(e));
        }
        // Since each emit goes to the front, this "<hr>" comes before the message in the joined
        // text.
        emit("<hr>");
    }

    public void emitLine(CharSequence txt) {
        emit(txt + "</br>");
    }

    public int size() {
        return list.size();
    }

    public String toString(String string) {
        StringBuilder sb = new StringBuilder();
        synchronized (list) {
            for (CharSequence cs : list) {
                sb.append(cs);
            }
        }
        return sb.toString();
    }

}
