package eye.vodel.common.graph;

import eye.client.yaml.TimeOffsetTableModel;

import java.awt.Color;

/**
 * Periods marked on a time chart, such as the periods a security was held, from one column of a
 * table of date ranges.
 */
public class TimeIndicator {
	public String label;
	public String description;
	public Color color;
	public TimeOffsetTableModel source;
	/**
	 * The column of source whose date ranges give the periods marked.
	 */
	public String column;
}
