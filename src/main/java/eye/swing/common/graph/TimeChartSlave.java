/*
 * Base for views that redraw when the TimeChartView's source table changes. Each table change sets
 * needsUpdate. When the dock is showing, a LazyAction is queued that calls startUpdate if the dock
 * is still showing when it runs; a hidden slave keeps needsUpdate for later. onSwitch moves the
 * view's shared component into this slave's sharedWrapper.
 */
package eye.swing.common.graph;

import eye.client.yaml.TimeTableModel;
import eye.swing.LazyAction;
import eye.swing.common.DataSlave;
import eye.swing.widget.EyePanel;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * superclass for content visualizations related to the TimeChartView, which
 * update when the chart's data changes
 * 
 */
public abstract class TimeChartSlave extends DataSlave {

	protected TimeChartView	view;
	/**
	 * The same TimeTableModel that is passed to DataSlave and listened to below.
	 */
	protected TimeTableModel	model;
	protected EyePanel			sharedWrapper;

	protected TimeChartSlave(TimeChartView view, String iconName, String title) {
		super(view.getVodel().getSource(), iconName, title);
		this.view = view;
		this.model = view.vodel.getSource();

		this.view.vodel.getSource().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				needsUpdate = true;
				if (dock.isShowing()) {
					new LazyAction() {
						@Override
						public void run() {
							// Visibility is checked again because the dock may be hidden before
							// the lazy action runs.
							if (dock.isShowing()) {
								startUpdate();
							}
						}
					};
				}
			}
		});
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onSwitch() {
		// A Swing component has only one parent, so adding view.shared here removes it from the
		// slave that showed it before.
		if (sharedWrapper != null) {
			sharedWrapper.removeAll();
			sharedWrapper.add(view.shared);
		}
	}
}
