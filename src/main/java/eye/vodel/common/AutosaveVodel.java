/*
 * Lists the autosave files for the current page type as a control tree. Files live under the eq
 * directory in autosave/ plus the page's data path and are scanned newest first. Files older than
 * 90 days are moved to an "archive" subfolder. Each remaining file is grouped under a root named
 * after the part of its file name before the first "-". Each file becomes an AutosaveNode labeled
 * with its modification time and described by its saved strategy text.
 */
package eye.vodel.common;

import eye.EyeConstants;
import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.util.StopWatch;
import eye.util.StringUtil;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.page.Env;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.lang3.ArrayUtils;

public class AutosaveVodel extends ControlTreeVodel {

  public AutosaveVodel() {
    setName("autosave");
  }

  public void addListings() {
    StopWatch sw = new StopWatch("autosave");
    reset();
    sw.report("reset");

    String eqDir = EyeConstants.getEqDir();
    String pathStart = eqDir + "/autosave/" + Env.getPage().dataPath;
    File dir = new File(pathStart);
    if (!dir.exists())
      return;
    File[] listFiles = dir.listFiles();
    if (listFiles == null || listFiles.length == 0)
      return;
    // Sorting oldest first and then reversing puts the newest files first, so the 400-file limit
    // below keeps the most recent ones.
    Arrays.sort(listFiles, new LastModifiedFileComparator());
    ArrayUtils.reverse(listFiles);
    Style style = Style.valueOf(Env.getPage().getRecordType().name());
    // The cutoff is 90 days before the start of today.
    Date cutOff = DateUtil.addDays(DateUtil.getPureDate(), -90);
    int count = 0;
    for (File listFile : listFiles) {
      // Only plain files are archived; archived files skip the limit count.
      if (listFile.lastModified() < cutOff.getTime() && listFile.isFile()) {
        FileUtil.moveToSubDir(listFile, "archive");
        continue;
      }
      // The count includes files later skipped for having no "-". For example, "My_Screen-17.txt"
      // passes and is grouped under "My Screen".
      if (count++ >= 400)
        continue;
      String name = listFile.getName();
      int ix = name.indexOf("-");
      if (ix == -1)
        continue;
      name = name.substring(0, ix).replaceAll("_", " ");
      ControlNode folder = ensureActionRoot(name, "All " + Env.getPage().getRecordType().shortLabel() + "s that were autosaved under the given name");
      folder.add(new AutosaveNode( style, name ,listFile));

    }

  }

  public class AutosaveNode extends ControlNode {

    public final File file;

    public AutosaveNode(Style style, String label, File file) {
      super(style);
      this.file = file;
      String name = file.getName();
      int start = name.indexOf("-") + 1;
      name.substring(start ,name.indexOf('.'));
      Date date = new Date(this.file.lastModified());
      // The node name is the modification time, for example "03:15 PM on Jan 05".
      setName(new SimpleDateFormat("hh:mm aaa 'on' MMM dd").format(date));
      setLabel(label);
      // The description is the file text from the "strategy:" marker onward, shown inside a pre
      // block.
      String content = StringUtil.substring(FileUtil.load(this.file), "strategy:", null);
      setDescription("<HTML><pre>" +
          content);
    }
  }
}
