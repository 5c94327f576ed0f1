/*
 * Web view that shows one tip at a time from TipRotatorService, inside a "Tips" border with
 * Previous and Next buttons below. Tips load in a background worker and replace the "Loading
 * Tips..." text when done. After that, a repeating timer and the buttons move the service's shared
 * index, wrapping at either end, and render the tip at that index.
 */
package eye.client.service.wizard;

import eye.swing.EyeButton;
import eye.swing.EyeWorker;
import eye.swing.common.graph.FxWebView;
import eye.swing.widget.MigPanel;
import eye.util.swing.EyeTitledBorder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import net.miginfocom.layout.CC;

public class TipRotatorPanel extends FxWebView {
	Timer timer;

	public TipRotatorPanel() {
		setHtml("Loading Tips...");

		MigPanel p = new MigPanel();
		// Fires every 20 s; once the panel is no longer showing, it stops itself, and nothing here
		// restarts it.
		timer = new Timer(20000, new ActionListener() {

			// show the next tip while visible, stop once hidden
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!isShowing()) {
					timer.stop();
					return;
				}
				nextTip();
			}
		});
		timer.setRepeats(true);
		timer.setDelay(20 * 1000);
		timer.start();

		p.add(new EyeButton("Previous Tip") {

			@Override
			public void actionPerformed(ActionEvent e) {
				TipRotatorService.get().gotoPrevious();
				setHtml(TipRotatorService.getHtml());
			}

		}.asCompact(), new CC().gapBefore("5"));
		p.addSep();
		p.add(new EyeButton("Next Tip") {

			@Override
			public void actionPerformed(ActionEvent e) {
				nextTip();
			}

		}.asCompact(), new CC().gapAfter("5"));
		south(p);
		p.setBackground(Color.white);
		p.setOpaque(true);
		setBorder(new EyeTitledBorder("Tips"));

		new EyeWorker() {
			@Override
			protected void doInBackground() {
				TipRotatorService.get().ready();
			}

			@Override
			protected void done() {
				setHtml(TipRotatorService.getHtml());
			}

		}.execute();
	}

	/**
	 * gotoNext wraps around, so with 3 tips index 2 goes to 0.
	 */
	protected void nextTip() {
		TipRotatorService.get().gotoNext();
		setHtml(TipRotatorService.getHtml());
	}

}
