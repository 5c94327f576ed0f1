/*
 * Checks that a tab-separated file is read row by row into a visitor. The header gives column
 * names, with an optional type after a colon. Lines starting with # and blank lines are skipped,
 * and a quoted field keeps its tab.
 */
package eye.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	@Test
	void tabFilesSkipCommentsAndKeepQuotedSeparatorsInOneEntry(@TempDir Path dir) throws Exception {
		File file = dir.resolve("rows.tsv").toFile();
		FileUtil.save(file, "symbol\tshares:int\n# a comment\nIBM\t10\n\"A\tB\"\t5\n\n");
		List<String> rows = new ArrayList<>();
		FileImportVisitor visitor = new FileImportVisitor() {
			@Override
			protected Object processRow() {
				rows.add(curRow[0] + "=" + curRow[1]);
				return null;
			}
		};
		FileUtil.processTabFile(file.getPath(), visitor);
		assertArrayEquals(new String[] { "symbol", "shares" }, visitor.getColNames());
		// The first header entry has no type suffix, so its type is null.
		assertArrayEquals(new String[] { null, "int" }, visitor.colTypes);
		assertEquals(List.of("IBM=10", "A\tB=5"), rows);
	}
}
