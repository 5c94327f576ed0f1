/*
 * Lists saved HTML table reports from the report directory as a tree of comparison nodes, grouped
 * by the save name encoded in each file name. The constructor replaces any existing "time-report"
 * instance registered in Env, so that only one is live at a time. addListings sorts files newest
 * first, moves files older than 31 days into an "old" subfolder and builds one CompareNode per
 * remaining file. Each CompareNode loads the whole file text as its description.
 */
package eye.vodel.common.graph;

import eye.service.stock.report.TableReportService;
import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.page.Env;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class TableReportCompareVodel extends ControlTreeVodel {

	public String currentReport;

	public TableReportCompareVodel() {
		TableReportCompareVodel old = (TableReportCompareVodel) Env.get("time-report");
		if (null != old)
			old.kill(false);

		setName("time-report");
		setLocal(false);
	}

	public int addListings() {
		String dirName = TableReportService.get().getReportDir();
		int count = 0;
		List<File> files = FileUtil.getFiles(dirName, "html");
		if (files.size() < 1)
			return count;
		// Newest first, so once one file is past the cutoff every later file is too.
		Collections.sort(files, new LastModifiedFileComparator().reversed());
		Style defaultStyle = Style.valueOf(Env.getPage().getRecordType().name());
		// The cutoff counts back 31 days from the start of today, so it does not depend on the
		// current time of day.
		Date cutoff = DateUtil.addDays(DateUtil.getPureDate(), -31);
		for (File file : files) {
			if (file.lastModified() < cutoff.getTime()) {
				FileUtil.moveToSubDir(file, "old");
				continue;
			}
			String name = file.getName();

			int fromIndex = name.indexOf("-from-");
			int beginToIndex = name.indexOf("-to-");
			// stop listing at the first file that does not follow the naming scheme
			if (fromIndex == -1 || beginToIndex == -1)
				return count;

			// For "My_Screen-from-A-to-B.html", the save name is "My_Screen", which becomes "My
			// Screen".
			String saveName = name.substring(0, fromIndex);
			saveName = saveName.replaceAll("_", " ");

			// Files with the same save name share one action root.
			ControlNode actionRoot = ensureActionRoot(saveName, "All " + Env.getPage().getRecordType().shortLabel() + "s that were saved under the given name");
			CompareNode node = new CompareNode(defaultStyle, file, fromIndex, beginToIndex);
			actionRoot.add(node);
			count++;
		}
		return count;
	}

	public class CompareNode extends ControlNode {
		public final File file;
		public boolean showingDetails;
		public String fromFile;

		public CompareNode(Style defaultStyle, File file, int beginFromIndex, int beginToIndex) {
			super(defaultStyle);
			this.file = file;
			String name = file.getName();
			// Takes the text from "-from-" up to the first "." after "-to-". For
			// "My_Screen-from-A-to-B.html" that is "-from-A-to-B", which becomes the node name "A
			// to B".
			int streamEnd = name.indexOf(".", beginToIndex);
			name = name.substring(beginFromIndex, streamEnd);
			name = name.replace("-from-", "");
			name = name.replace("-to-", " to ");

			Date date = new Date(file.lastModified());

			DateFormat format = new SimpleDateFormat("hh:mm aaa 'on' MMM dd");
			setName(name);
			setLabel(format.format(date));
			fromFile = FileUtil.load(this.file);
			setDescription(fromFile);
		}
	}

}
