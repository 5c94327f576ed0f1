/*
 * Checks how exceptions become unchecked ones and how messages are found. Unchecked ones pass
 * through, checked ones are wrapped, a reflection wrapper gives up its target, and errors are
 * rethrown. The message falls back to the root cause's message and then to the class's simple
 * name.
 */
package eye.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class ExceptionUtilTest {

	@Test
	void wrapKeepsUncheckedWrapsCheckedUnwrapsTargetsAndRethrowsErrors() {
		IllegalStateException unchecked = new IllegalStateException("state");
		assertSame(unchecked, ExceptionUtil.wrap(unchecked));
		IOException io = new IOException("disk");
		RuntimeException wrapped = ExceptionUtil.wrap(io);
		assertTrue(wrapped instanceof UtilException);
		assertSame(io, wrapped.getCause());
		assertSame(unchecked, ExceptionUtil.wrap(new InvocationTargetException(unchecked)));
		AssertionError error = new AssertionError("bug");
		// An Error is not wrapped: wrap throws that same object, which assertThrows hands back.
		assertSame(error, assertThrows(AssertionError.class, () -> ExceptionUtil.wrap(error)));
		assertThrows(UnsupportedOperationException.class, () -> ExceptionUtil.throwUnsupported("mode"));
	}

	@Test
	void rootCauseAndMessageComeFromTheDeepestCauseThatHasThem() {
		IOException root = new IOException("root cause");
		Exception top = new Exception(new RuntimeException(root));
		assertSame(root, ExceptionUtil.getRootCause(top));
		assertSame(root, ExceptionUtil.getRootCause(root));
		// The top exception keeps its own message, which Exception(Throwable) builds from the
		// cause's toString, so it is not null.
		assertEquals(top.getMessage(), ExceptionUtil.getMessage(top));
		assertEquals("root cause", ExceptionUtil.getMessage(new RuntimeException((String) null, root)));
		assertEquals("NullPointerException", ExceptionUtil.getMessage(new NullPointerException()));
		assertTrue(ExceptionUtil.toHTMLWithStackTrace(new Exception("a<b")).contains("a&lt;b"));
	}
}
