package eye.swing.pick;

import eye.service.stock.BacktestService;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.EyeWorker;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.table.EyeTableWidget;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.LinkedEyeMap;
import eye.vodel.backtest.ClientBacktestService;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import net.miginfocom.layout.CC;

/**
 * The dock listing the backtests run in the background on the server: a ready one opens with a
 * double click, and finished ones can be removed.
 */
public class BacktestListView {

	private static EyeTableWidget table;
	private static EyeDock dock;

	/**
	 * Makes the dock of the home page; the list loads when it is first shown.
	 */
	public static EyeDock createDock() {
		table = null;
		dock = S.docker.south("Background Backtests", "backtest.png", () -> {
			table = new EyeTableWidget(new EyeTableModel(ClientBacktestService.get()
					.createBacktestTable()), new ArrayList<String>(), null, "label");
			table.addButton(new EyeButton("Remove") {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeSelected();
				}
			}, new CC());
			table.addMouseListenerToBody(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						openSelected();
					}
				}
			});
			dock.setContentPane(table);
			updateData(null);
		});
		dock.setHelpText("<HTML>Backtests that run in the background. <br>Double click a ready one to open it.");
		return dock;
	}

	/**
	 * Shows the given backtest table, or the server's when null.
	 */
	public static void updateData(Object backtests) {
		if (table == null) {
			return;
		}
		if (backtests instanceof EyeTable) {
			table.setModel(new EyeTableModel((EyeTable) backtests));
			return;
		}
		EyeWorker worker = new EyeWorker() {
			EyeTable result;

			@Override
			protected void doInBackground() {
				result = ClientBacktestService.get().getTableForBacktestList();
			}

			@Override
			protected void done() {
				if (table != null) {
					table.setModel(new EyeTableModel(result));
				}
			}
		};
		worker.execute();
	}

	private static LinkedEyeMap selected() {
		int row = table.getBodyTable().getSelectedRow();
		if (row < 0) {
			SwingRenderingService.get().report("Please select a backtest first");
			return null;
		}
		return table.getRowAsMap(row);
	}

	private static void openSelected() {
		LinkedEyeMap row = selected();
		if (row == null) {
			return;
		}
		String label = (String) row.require("label");
		switch (BacktestService.Status.getValue(row)) {
		case ready:
			ClientBacktestService.get().requestLaunch(label);
			break;
		case error:
			SwingRenderingService.get().report("<HTML>Backtest <b>" + label + "</b> had an error");
			break;
		default:
			SwingRenderingService.get().report("<HTML>Backtest <b>" + label + "</b> is still running");
		}
	}

	private static void removeSelected() {
		final LinkedEyeMap row = selected();
		if (row == null) {
			return;
		}
		EyeWorker worker = new EyeWorker() {
			@Override
			protected void doInBackground() {
				ClientBacktestService.get().removeTask((String) row.require("label"));
			}

			@Override
			protected void done() {
				updateData(null);
			}
		};
		worker.execute();
	}
}
