/*
 * Checks that the disk cache keeps an entry's earlier value when a later write to the same key
 * fails, and that a URL ending in a slash is stored and read back like any other.
 */
package eye.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiskCacheServiceTest {

	@Test
	void aWriteCutShortByItsTasksCancelKeepsTheEntryThatWasThere(@TempDir Path dir) {
		DiskCacheService cache = new DiskCacheService();
		cache.setCachePath(dir + "/");
		cache.put("fetch", "http://localhost:1/tickers.txt", "the day's tickers");
		// a cancelled task's thread is interrupted: the file channel closes in the middle of the write
		Thread.currentThread().interrupt();
		try {
			assertThrows(RuntimeException.class, () -> cache.put("fetch", "http://localhost:1/tickers.txt", "the new tickers"));
		} finally {
			// Thread.interrupted() clears the flag, so the get below and any later test on this
			// thread do not run interrupted.
			Thread.interrupted();
		}
		assertEquals("the day's tickers", cache.get("fetch", "http://localhost:1/tickers.txt", null));
	}

	@Test
	void aSitesHomePageIsCachedLikeAnyOtherPage(@TempDir Path dir) {
		DiskCacheService cache = new DiskCacheService();
		cache.setCachePath(dir + "/");
		cache.put("fetch", "http://localhost:1/", "the home page");
		assertEquals("the home page", cache.get("fetch", "http://localhost:1/", null));
	}
}
