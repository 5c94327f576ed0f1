/*
 * Builds the legend strip above a TimeChartView's chart and drives the balloon tip for each line.
 * During addChart, createLegendLabel gives each TimeChartModel a label in its line color that is
 * underlined on hover. Pressing a label calls showLegend, which fills the tip with the line's
 * description and buttons to hide it, drop outliers or change its color. init must run before
 * addChart, because the labels need the view, and it sets up the wrapper panel and the indicator
 * legend. Only the single-argument constructor places the wrapper on the chart panel; the other
 * can leave unscaled lines out when the chart is normalized.
 */
package eye.swing.common.graph;

import eye.swing.CCUtil;
import com.jidesoft.chart.Chart;
import com.jidesoft.chart.Legend;
import com.jidesoft.chart.LegendItem;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.swing.StyledLabel;

import eye.client.yaml.TimeTableModel;
import eye.page.stock.StockPickPage;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.GradientPanelUI;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.widget.EyePanel;
import eye.swing.widget.LinkButton;
import eye.swing.widget.MigPanel;
import eye.util.StringUtil;
import eye.util.swing.EyeBalloonTip;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

import org.jdesktop.swingx.JXEditorPane;

// create the legend that sits above the Chart
// it has color squares and hyperlinks when you click a line, you get a tip

// it also can add the indicator legend
public class TimeChartLegend extends Legend {

	/**
	 * Both are set in init from the view before any label is created.
	 */
	TimeChartView	view;
	XYChart			chart;

	/**
	 * Filled in model order by createLegendLabel; showLegend(int) fetches the label at the same
	 * index as the chart model.
	 */
	private final List<JLabel>	legendLabels	= new ArrayList<JLabel>();
	/**
	 * Created only when the vodel has indicators, otherwise it stays null.
	 */
	public IndicatorLegend	indicatorLegend;
	public JLabel			chartLabel;								// not implemented

	/**
	 * A MigPanel with a gradient UI that holds this legend at full width.
	 */
	public EyePanel			wrapper;

	public TimeChartLegend(TimeChartView view) {
		// init runs before addChart because addChart creates the labels, and createLegendLabel
		// reads the view.
		super(true, 0);
		init(view);
		addChart(view.chart);
		view.chartPanel.add(wrapper, BorderLayout.NORTH);
	}

	/**
	 * Leaves placing the wrapper to the caller. When normalized, models of unscaled columns are
	 * excluded before addChart, so they get no label.
	 */
	public TimeChartLegend(TimeChartView view, boolean thisIsNormalized) {
		init(view);
		if (thisIsNormalized) {
			TimeTableModel model = view.vodel.getSource();

			for (int i : view.vodel.getColumns()) {
				String column = view.vodel.getSource().getColumnName(i);
				ChartModel chartModel = view.chart.getModel(column);
				boolean scaled = model.isScaled(i);
				if (scaled == false) {
					super.addExcludedModels(chartModel);
				}
			}
			addChart(view.chart);
		}
		else {
			addChart(view.chart);
		}
	}

	/**
	 * used for screenshots
	 */
	public void configureForScreenshot() {
		// Replaces the gradient with a plain EyePanel UI on a transparent background and hides
		// labels of hidden lines.
		wrapper.setUI(new EyePanel().getUI());
		wrapper.setBackground(ColorService.transparent);

		for (TimeChartModel hidden : view.hidden) {
			hidden.legendLabel.setVisible(false);
		}
		updateLegend();
	}

	@Override
	public void setFont(Font font) {
		// Superclass construction can call setFont before this class's field initializers run, so
		// legendLabels may still be null. The legend's own font is not changed.
		if (legendLabels != null) { // sometimes super calls before we have a
									// chance to make this
			for (JLabel label : legendLabels) {
				label.setFont(font);

			}
		}
	}

	/**
	 * shows the description of a line in the tip, with buttons to manage the line
	 */
	public void showLegend(EyeBalloonTip tip, ChartModel nearest, JLabel legendLabel, String prefix) {

		EyePanel panel = tip.panel;
		ChartStyle style = chart.getStyle(nearest);
		if (style == null) {
			style = new ChartStyle();
		}

		Color lineColor = style.getLineColor();
		tip.panel.removeAll();

		String desc = chart.getColumnDescription(nearest.getName());

		String extra = null;
		// Plain descriptions are cut at 180 characters; for HTML, the cut falls 300 characters
		// past "<body". A 500-character plain description shows its first 180 characters plus
		// "...", and the full text goes to the editor's tooltip.
		int showCutoff = 180;
		if (desc.startsWith("<HTML>")) {
			showCutoff = desc.indexOf("<body") + 300;
		}
		if (desc.length() > showCutoff) {
			extra = desc;
			desc = desc.substring(0, showCutoff);
			desc += "...";
		}

		desc = Sizes.addSizesToHtml(prefix + desc);
		JEditorPane editor = new JXEditorPane("text/html", desc);
		if (extra != null) {
			editor.setToolTipText(extra);
		}
		panel.add(editor);

		// On a StockPickPage, lines named "Best..." apply choice 0 and lines named "Worst..."
		// apply choice 1.
		if (Env.getPage() instanceof StockPickPage) {
			// XXX AS-PAGE pages should not be keyed like this. make generic
			if (nearest.getName().startsWith("Best")) {
				stockPickApplyButton(nearest, panel, 0);
			}
			else if (nearest.getName().startsWith("Worst")) {
				stockPickApplyButton(nearest, panel, 1);
			}
		}

		// Buttons are only added for TimeChartModel lines while the view's dock is showing.
		if (nearest instanceof TimeChartModel && view.getDock().isShowing()) {
			EyeButton button = view.createHideLineButton(nearest);
			final TimeChartModel tcm = ((TimeChartModel) nearest);

			MigPanel buttonPanel = new MigPanel();
			buttonPanel.add(button);

			CC gapAfter = new CC().gapAfter("10px");
			buttonPanel.add(new EyeButton("Hide All Lines") {
				@Override
				public void actionPerformed(ActionEvent e) {
					for (ChartModel c : view.chart.getModels()) {
						if (c instanceof TimeChartModel) {
							view.hideLine((TimeChartModel) c);
						}
					}
				}
			}, gapAfter);

			// A hidden line gets only the hide button and "Hide All Lines"; the outlier and color
			// buttons are for visible lines.
			if (!view.hidden.contains(tcm)) {
				buttonPanel.add(new EyeButton("Remove Outliers",
					"<HTML>If you have more then 100 unique returns, removes 1% of them. <br>Otherwise, removes 1 of them at a time.") {
					@Override
					public void actionPerformed(ActionEvent e) {
						view.setIgnoreOutliers(tcm, true);
					}
				}, gapAfter);

				buttonPanel.add(new EyeButton("Include all points",
					"<HTML>Restores all returns removed by <b>Remove Outliers</b>") {
					@Override
					public void actionPerformed(ActionEvent e) {
						view.setIgnoreOutliers(tcm, false);
					}
				}, gapAfter);

				buttonPanel.add(new EyeButton("Pick color") {
					@Override
					public void actionPerformed(ActionEvent paramActionEvent) {
						Color selectedColor = ColorChooserPanel.showColorChooserDialog(S.frame,
							"Chose line color for " + nearest.getName(), Color.white);
						// Any result other than the Color.white instance sets the line's style and
						// stores the color under the line name. Otherwise the stored color is
						// cleared, and either way the view is updated.
						if (selectedColor != Color.white) {
							chart.getStyle(nearest).setLineColor(selectedColor);
							ColorService.get().setColor(nearest.getName(), selectedColor);
							view.doUpdate();
						}
						else { // user hit cancel
							ColorService.get().setColor(nearest.getName(), null);
							view.doUpdate();
						}

					}
				}, CCUtil.copy(gapAfter).newline());
				
				buttonPanel.add(new EyeButton("Reset color") {
					@Override
					public void actionPerformed(ActionEvent paramActionEvent) {
						ColorService.get().setColor(nearest.getName(), null);
						view.doUpdate();
					}
				}, gapAfter);

			}
			panel.add(buttonPanel, new CC().dockSouth());

		}

		tip.setColor(lineColor);

		// The tip is placed 60 pixels in for the first model and 20 pixels for the others.
		if (chart.getModel(0) == nearest) {
			tip.show(legendLabel, 60, 0);
		}
		else {
			tip.show(legendLabel, 20, 0);
		}

	}

	public void showLegend(int index, String prefix) {
		ChartModel model = view.chart.getModel(index);
		showLegend(view.chart.tip, model, legendLabels.get(index), prefix);
	}

	/**
	 * creates a hyperlink label, which does the job of launch tooltip when you click
	 */
	@Override
	protected JLabel createLegendLabel(final ChartModel model1) {

		final TimeChartModel model = (TimeChartModel) model1;
		final StyledLabel label = new StyledLabel();
		label.setForeground(view.getStyle(model.getName()).getLineColor());

		label.setTruncated(false);
		// Labels of 100 characters or more are shortened with StringUtil.cutOff, and the full text
		// goes to the tooltip.
		final String labelText = StringUtil.cutOff(model.label, 100);

		if (model.label.length() >= 100) {
			label.setToolTipText(model.label);
		}

		legendLabels.add(label);
		model.legendLabel = label;
		label.setFont(Styles.Fonts.lineLabel);
		label.setText("<HTML>" + labelText);

		label.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				label.setText("<HTML><u>" + labelText + "</u></HTML>");
			}

			@Override
			public void mouseExited(MouseEvent e) {
				label.setText("<HTML>" + labelText + "</HTML>");
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// The tip opens on press rather than click; releasing the button restores the
				// plain text.
				showLegend(view.chart.tip, model, label, "");
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				label.setText("<HTML>" + labelText);
			}
		});
		return label;

	}

	@Override
	protected JLabel createLegendLabel(String title) {
		// Relies on indicatorLegend being set, because these title labels are styled by it.
		JLabel createLegendLabel = (JLabel) super.createLegendLabel(title);
		indicatorLegend.customizeLabel(createLegendLabel);
		return createLegendLabel;
	}

	@Override
	protected LegendItem createModelLegendItem(ChartModel model, Chart chart) {
		LegendItem item = super.createModelLegendItem(model, chart);

		return item;
	}

	@Override
	protected void updateLegend() {
		// XXX does this ever do anything anyway?
		if (legendLabels == null || legendLabels.size() == 0) {
			super.updateLegend();
		}
	}

	private void createLegend() {
		// Clears old labels and adds the indicator legend item, if there are indicators, before
		// addChart adds the line labels.
		legendLabels.clear();
		if (view.getVodel().indicators.size() > 0) {
			indicatorLegend = new IndicatorLegend(view);
			addLegendItem(indicatorLegend);
		}
		wrapper = new MigPanel();
		wrapper.add(this, new CC().width("100%:100%:100%"));

		wrapper.setUI(new GradientPanelUI(ColorService.mapToolbarUI.getBottomColor(),
			ColorService.controlBody.brighter()));

		chartLabel = new JLabel();
		chartLabel.setHorizontalAlignment(JLabel.CENTER);
		chartLabel.setFont(Styles.Fonts.lineLabel);

		ColorService.makeTransparent(this);
	}

	private void init(TimeChartView view) {
		this.view = view;
		chart = view.chart;
		createLegend();
		setColumns(0);
		setBorder(null);
	}

	/**
	 * Adds a link that applies the given choice index through the vodel and then closes the
	 * chart's tip.
	 */
	private void stockPickApplyButton(final ChartModel nearest, EyePanel panel, final int chosen) {
		LinkButton linkButton = new LinkButton("Apply choices to Model", new Runnable() {
			@Override
			public void run() {
				view.vodel.applyChoices(chosen);
				chart.tip.hide();
			}
		});

		panel.add(linkButton);
	}
}
