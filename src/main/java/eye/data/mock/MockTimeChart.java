package eye.data.mock;

import java.util.Calendar;
import java.util.Date;

import eye.client.yaml.HasAccountDataService;
import eye.client.yaml.TimeChartDatum;
import eye.service.ConnectionService;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.vodel.common.graph.TimeChartVodel;

public class MockTimeChart {

    public static TimeChartVodel createTimeChart() {
        return createYamlTimeChart();
    }

    /**
     * The data, and the range they cover, come from the YAML resource.
     */
    public static TimeChartVodel createYamlTimeChart() {

        TimeChartVodel graph = TimeChartVodel.createGraph("example",
			    "My Example", DateUtil.getPureDate(), DateUtil.getPureDate());
        graph.xLabel = "Example numeric axis";
        graph.yLabel = "Example time axis";

        graph.setLabel("Mock Time Chart");
        graph.setName("mockTimeChart");

        TimeChartDatum widgetDatum = new TimeChartDatum();

        String yaml = FileUtil.loadResource("MockTimeChartData.txt");

        // Called only for its side effect, before the YAML is loaded.
        HasAccountDataService.get();

        // The "TimeChart" entry must be an EyeTable, or the cast fails.
        EyeTable table = (EyeTable) ConnectionService.loadYaml(yaml).get("TimeChart");
        // The chart holds all its data and fetches none: it shows their last year and moves
        // within them. As the program's charts, they run up to today: the month ends move to end
        // at the last one before today.
        table.init();
        Calendar end = DateUtil.toCal(DateUtil.roundDownToEndOfMonth(DateUtil.getPureDate()));
        Calendar data = DateUtil.toCal(new Date((Long) table.getValueAt(table.getRowCount() - 1, 0)));
        int months = 12 * (end.get(Calendar.YEAR) - data.get(Calendar.YEAR)) + end.get(Calendar.MONTH) - data.get(Calendar.MONTH);
        for (int row = 0; row < table.getRowCount(); row++)
            table.setValueAt(DateUtil.addMonths(new Date((Long) table.getValueAt(row, 0)), months).getTime(), row, 0);
        Date last = end.getTime();
        Date first = new Date((Long) table.getValueAt(0, 0));
        graph.range.setValue(first, last, false);
        graph.range.replaceDataRange();
        // going back, the range stops at their first year, as going forward at their last
        graph.range.low.min = first;
        graph.range.high.min = DateUtil.addMonths(first, 12);
        graph.range.setValue(DateUtil.addMonths(last, -12), last, false);
        graph.allowDataFetch = false;
        widgetDatum.load(graph, table);

        return graph;
    }
}
