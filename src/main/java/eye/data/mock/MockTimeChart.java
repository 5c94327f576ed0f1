package eye.data.mock;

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
        // within them.
        table.init();
        Date last = new Date((Long) table.getValueAt(table.getRowCount() - 1, 0));
        graph.range.setValue(new Date((Long) table.getValueAt(0, 0)), last, false);
        graph.range.replaceDataRange();
        graph.range.setValue(DateUtil.addMonths(last, -12), last, false);
        graph.allowDataFetch = false;
        widgetDatum.load(graph, table);

        return graph;
    }
}
