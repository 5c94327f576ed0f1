package eye.swing.treemap;

import eye.client.service.stock.EqClientAuthService;
import eye.swing.LazyAction;
import eye.swing.common.DataSlave;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.vodel.common.TickerMapVodel;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * A slave of a ticker map, showing its data in a dock of its own with a tool bar; it updates when
 * the map's data changes.
 */
@SuppressWarnings("serial")
public abstract class PickMapSlave extends DataSlave {

	public TickerMapView view;
	public TickerMapVodel vodel;
	public MigPanel header;
	/**
	 * Holds the map's shared controls while this slave is showing.
	 */
	public EyePanel sharedWrapper;

	public PickMapSlave(TickerMapView view, String title, String icon) {
		super(view.getSource(), title, icon);
		this.view = view;
		this.vodel = view.getVodel();
		view.getSource().addTableModelListener(e -> {
			// Always marked stale. The update is queued only while the dock shows, and checked
			// again when the queued action runs in case the dock was hidden meanwhile. Hidden
			// slaves stay marked.
			needsUpdate = true;
			if (dock.isShowing()) {
				new LazyAction() {
					@Override
					public void run() {
						if (dock.isShowing()) {
							startUpdate();
						}
					}
				};
			}
		});
	}

	/**
	 * Adds facts for debugging to the tool bar.
	 */
	public void addDebug() {
		header.add(new JLabel(model.getRowCount() + " rows, " + model.getColumnCount() + " columns"));
	}

	/**
	 * Whether debugging facts are shown, for debugging accounts.
	 */
	public boolean isDebug() {
		// Needs both the DEBUG flag and a debugging account.
		return DEBUG && EqClientAuthService.get().isDebuggingAccount();
	}

	@Override
	public abstract void update();

	@Override
	protected void init() {
		sharedWrapper = new EyePanel(new BorderLayout());
		header = TickerMapView.createDefaultToolbar(sharedWrapper);
		content = new EyeBorderPanel();
		content.north(header);
		add(content);
	}

	/**
	 * Takes the map's shared controls into this slave's tool bar.
	 */
	@Override
	protected void onSwitch() {
		// A Swing component has only one parent, so adding the shared controls here takes them out
		// of the map's tool bar.
		if (view.sharedContent != null) {
			sharedWrapper.removeAll();
			sharedWrapper.add(view.sharedContent);
		}
	}
}
