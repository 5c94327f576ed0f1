/*
 * Supplies a report-link column. With name "-1y", setup names the column report-1y and labels it
 * with the formatted to and from dates. addEntry then links to report-1y.html, using the same
 * dates as the link text.
 */
package eye.swing.pick.capture.feature;

import eye.transfer.EyeType;
import eye.util.DateUtil;

import java.util.Date;

public class ReportFeature extends CaptureFeature {

    @Override
    public String addEntry() {
        Date end = cur.requireDate("to");
        Date begin = cur.requireDate("from");
        String name = "report" + timeCode;
        return "<a href='" + name + ".html'> report " + DateUtil.format(end , begin) + "</a>";
    }

    @Override
    protected void setup() {
        Date end = cur.requireDate("to");
        Date begin = cur.requireDate("from");
        setName("report" + timeCode);
        setLabel(DateUtil.format(end , begin) + ":" + getName());
        type = EyeType.String;
        description = "Report on backtest for the given time period";
    }
}
