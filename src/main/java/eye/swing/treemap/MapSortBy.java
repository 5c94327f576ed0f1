/*
 * Pick button for the map's sort order, bound to TickerMapVodel.sortBy, with the sector grouping
 * shown under the view's default label. Opening the dialog or running a choice first requires
 * S.setEditor to return true. Running a choice sorts the view and records the choice with its
 * sortByList value through TickerSorterService.addToDefault. Selecting a key loads that key's
 * saved list on a worker and writes it to sortByList when done; the dialog places the sortByMax
 * and sortByList fields beside the options.
 */
package eye.swing.treemap;

import eye.EyeConstants;
import eye.client.service.stock.TickerSorterService;
import eye.page.stock.FilterPage;
import eye.swing.EyeWorker;
import eye.swing.FieldView;
import eye.swing.S;
import eye.swing.ScaledDim;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.common.OptionButton;
import eye.swing.pick.PickButton;
import eye.swing.widget.EyePanel;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.common.IntBoxVodel;
import eye.vodel.common.TextAreaVodel;
import eye.vodel.common.TickerMapVodel;

import java.awt.GridLayout;

import javax.swing.JComponent;

class MapSortBy extends PickButton {

	private final IntBoxVodel sortByMax;
	TickerMapVodel treeMap;

	private final TextAreaVodel sortByList;

	public MapSortBy(TickerMapView view) {
		super(((TickerMapVodel) view.vodel).sortBy, view, "Sorted by");
		treeMap = (TickerMapVodel) view.vodel;
		this.sortByMax = treeMap.sortByMax;
		this.sortByList = treeMap.sortByList;
	}

	@Override
	public String getOptionLabel(String field) {
		// On a holdings map this makes the sector grouping read as Watchlist.
		if (StringUtil.equals(field, EyeConstants.CUSTOM_GROUP_SECTOR)) {
			return view.getDefaultSortByLabel();
		} else
			return super.getOptionLabel(field);
	}

	@Override
	public boolean run(String selected) {

		// When setEditor returns false the choice is abandoned and false is returned.
		if (!S.setEditor(null, false)) {
			return false;
		}

		view.sortBy(selected);
		TickerSorterService.get().addToDefault(vodel.getValue(), sortByList.getValue());
		return true;
	}

	@Override
	protected boolean isOnlyCombo() {
		return false;
	}

	@Override
	protected void onAction(FilterPage page) {

		if (!S.setEditor(null, true)) {
			return;
		}

		if (options.size() == 0) {
			SwingRenderingService.get()
					.report("You must have a plotted variable before you can define a custom sort order");
			return;
		}

		// The sector grouping is offered first in the dialog.
		options.add(0, EyeConstants.CUSTOM_GROUP_SECTOR);
		new Dialog().display(this);
	}

	@Override
	protected void onSelected(final String key) {
		Log.config("Selected key " + key, "treeMap.sorting");
		// The lookup runs in doInBackground, and done writes the result into sortByList; a failure
		// while setting the value is only logged.
		new EyeWorker() {
			String value;

			@Override
			protected void doInBackground() {
				value = TickerSorterService.get().getDefaultSort(key);
			}

			@Override
			protected void done() {
				try {
					sortByList.setValue(value, false);
				} catch (Throwable t) {
					Log.warning(t);
				}
			}
		}.execute();
	}

	@Override
	protected void updateLabel() {

		String option = vodel.getValue();
		// A null sort is labelled as Sector.
		if (option == null) {
			option = "Sector";
		}
		String option2 = getOptionLabel(option);
		setToolTipText("<HTML>Companies are sorted by <br><b>" + getOptionLabel(option2));
		setText("<HTML>" + option2);
	}

	protected class Dialog extends OptionButton.PickDialog {
		@Override
		protected JComponent createContent() {
			// The preferred size is set before the superclass builds the content, and both fields
			// share one row of a two-column grid.
			setPreferredSize(new ScaledDim(600, 500));
			super.createContent();
			EyePanel left = new EyePanel(new GridLayout(1, 2));
			cur.add(left);

			FieldView sortByMaxView = (FieldView) SwingRenderingService.get().ensureWidget(sortByMax);
			left.add(sortByMaxView);
			sortByMaxView.setFont(Styles.Fonts.subSectionLabel);

			FieldView sortByListView = (FieldView) SwingRenderingService.get().ensureWidget(sortByList);
			sortByListView.setFont(Styles.Fonts.input);
			left.add(sortByListView);
			return cur;
		}

		protected Dialog() {
		}
	}

}
