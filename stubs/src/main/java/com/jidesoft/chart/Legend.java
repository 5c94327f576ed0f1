// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lists the items added to it, then the models of its charts (less the excluded ones), each as a
 * marker and a label, in a row (horizontal), a column, or a grid of the given number of columns.
 */
public class Legend extends JPanel {

	private final boolean horizontal;
	private final List<Chart> charts = new ArrayList<Chart>();
	private final List<LegendItem<?, ?>> items = new ArrayList<LegendItem<?, ?>>();
	private final Set<ChartModel> excluded = new HashSet<ChartModel>();

	public Legend() {
		this(true, 0);
	}

	public Legend(boolean horizontal, int columns) {
		this.horizontal = horizontal;
		setColumns(columns);
	}

	public void addChart(Chart chart) {
		charts.add(chart);
		updateLegend();
	}

	public void addExcludedModels(ChartModel model) {
		excluded.add(model);
	}

	public void addLegendItem(LegendItem<?, ?> item) {
		items.add(item);
		updateLegend();
	}

	/** 0 lays the entries out in one row or column. */
	public void setColumns(int columns) {
		setLayout(columns > 0 ? new GridLayout(0, columns)
				: horizontal ? new FlowLayout(FlowLayout.LEFT) : new BoxLayout(this, BoxLayout.Y_AXIS));
		revalidate();
	}

	/** Rebuilds the entries. */
	protected void updateLegend() {
		removeAll();
		for (LegendItem<?, ?> item : items) {
			addEntry(item.getComponent(), createLegendLabel(item.getLabel()));
		}
		for (Chart chart : charts) {
			for (ChartModel model : chart.getModels()) {
				if (!excluded.contains(model)) {
					addEntry(createModelLegendItem(model, chart).getComponent(), createLegendLabel(model));
				}
			}
		}
		revalidate();
		repaint();
	}

	/** The label of a model's entry. */
	protected JLabel createLegendLabel(ChartModel model) {
		return new JLabel(model.getName());
	}

	/** The label of an added item's entry. */
	protected JLabel createLegendLabel(String title) {
		return new JLabel(title);
	}

	/** A model's entry, marked by a swatch of its colour in the chart. */
	@SuppressWarnings("rawtypes")
	protected LegendItem createModelLegendItem(final ChartModel model, final Chart chart) {
		ChartStyle style = chart.getStyle(model);
		final JPanel swatch = new JPanel();
		swatch.setPreferredSize(new Dimension(12, 12));
		swatch.setBackground(style == null ? Color.black
				: style.isLinesVisible() ? style.getLineColor() : style.getColor());
		return new LegendItem<ChartModel, Chart>() {
			@Override
			public Component getComponent() {
				return swatch;
			}

			@Override
			public ChartModel getItem() {
				return model;
			}

			@Override
			public String getLabel() {
				return model.getName();
			}

			@Override
			public Chart getSource() {
				return chart;
			}
		};
	}

	private void addEntry(Component marker, JLabel label) {
		JPanel entry = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		entry.setOpaque(false);
		entry.add(marker);
		entry.add(label);
		add(entry);
	}
}
