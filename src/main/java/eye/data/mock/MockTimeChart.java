package eye.data.mock;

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
     * The start and end dates are both today; the data comes from the YAML resource.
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
        widgetDatum.load(graph, table);

        return graph;
    }
}
