/*
 * Checks that log events reach a registered handler only when their category's level allows them.
 * A lazily built message is not built while its level is off, and a logged exception's message and
 * throwable travel with its event.
 */
package eye.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class LogTest {
	/** a category with a level of its own */
	static class Charting {
	}

	@Test
	void eventsReachTheHandlerOnlyAtOrAboveTheirCategorysLevel() {
		List<LogEvent> seen = new ArrayList<>();
		LogHandler handler = seen::add;
		Log.addHandler(handler);
		try {
			// The level is set by class, while the events below use the category string
			// "Charting", which the assertions expect to get that level.
			Log.setLevel(Charting.class, Level.FINE);
			Log.config("hidden", "server");
			Log.fine(() -> {
				throw new AssertionError("built although FINE is off");
			}, "server");
			Log.fine("shown", "Charting");
			IOException io = new IOException("disk full");
			Log.warning(io);
			Log.info("general");

			assertFalse(Log.isConfig("server"));
			assertTrue(Log.isFine("Charting"));
			assertEquals(3, seen.size());
			assertEquals("Charting", seen.get(0).getCategory());
			assertEquals(Level.FINE, seen.get(0).getLevel());
			assertEquals("disk full", seen.get(1).getMessage());
			assertEquals(io, seen.get(1).getThrown());
			// An event logged with no category is expected under the category "eye".
			assertEquals("eye", seen.get(2).getCategory());
			assertNull(seen.get(2).getThrown());
		} finally {
			Log.removeHandler(handler);
		}
	}
}
