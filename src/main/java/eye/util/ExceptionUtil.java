package eye.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

/**
 * Helpers to rethrow, describe and unwrap throwables.
 */
public class ExceptionUtil {

	/**
	 * Walks down the causes to the first throwable; a throwable without a cause is its own root.
	 */
	public static Throwable getRootCause(Throwable t) {
		// The self check stops at a throwable that names itself as its cause.
		while (t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return t;
	}

	/**
	 * The message of the throwable, or of the first cause that has one; when none has a message,
	 * the name of the throwable's class.
	 */
	public static String getMessage(Throwable t) {
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c.getMessage() != null) {
				return c.getMessage();
			}
		}
		return t.getClass().getSimpleName();
	}

	/**
	 * Always throws; it is declared to return so that callers can write
	 * "throw ExceptionUtil.throwUnsupported()" where the compiler needs a throw.
	 */
	public static RuntimeException throwUnsupported() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Always throws, naming the value (a type, a mode ...) that is not handled.
	 */
	public static RuntimeException throwUnsupported(Object what) {
		throw new UnsupportedOperationException(what + " is not supported");
	}

	/**
	 * Rethrows t only when assertions are on (development and tests); otherwise nothing happens.
	 */
	public static void throwWhenAssert(Throwable t) {
		boolean asserts = false;
		// The assignment runs only when assertions are enabled. With them off, the whole statement
		// is skipped and asserts stays false.
		assert asserts = true;
		if (asserts) {
			throw wrap(t);
		}
	}

	public static String toHTMLWithStackTrace(Throwable t) {
		// Escaped before toHtml, so the trace's own angle brackets (as in <init>) show as text.
		// The & goes first so the other entities are not escaped twice.
		String text = toStringWithStackTrace(t).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return StringUtil.toHtml(text.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;"));
	}

	public static String toStringWithStackTrace(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	/**
	 * For "throw ExceptionUtil.wrap(e)": unchecked exceptions come back as they are, errors are
	 * thrown as they are, the target of an InvocationTargetException is unwrapped, and other
	 * checked exceptions are wrapped in a UtilException.
	 */
	public static RuntimeException wrap(Throwable t) {
		// Unwrapped first, so the reflected method's own exception goes through the checks below.
		// Only one level is unwrapped.
		if (t instanceof InvocationTargetException && t.getCause() != null) {
			t = t.getCause();
		}
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}
		if (t instanceof Error) {
			// Thrown here rather than returned, since the return type can only carry a
			// RuntimeException.
			throw (Error) t;
		}
		return new UtilException(t);
	}
}
