package eye.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

import eye.service.ServiceEnv;
import eye.vodel.page.Env;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The main window's docks as the program places them through its Docker. */
class DockerTest {

	@Test
	void docksArePlacedByAreaAsTabsShownOnceReadyAndTakenOut() throws Exception {
		// S.docker is put back in finally, whatever the Docker made here leaves in it.
		Docker before = S.docker;
		Env env = new Env();
		ServiceEnv.getter = () -> env;
		SwingRenderingService rendering = new SwingRenderingService();
		env.setRenderingService(rendering);
		rendering.ready();
		ColorService.get();
		try {
			// invokeAndWait builds the docks on the event thread and rethrows a failed assertion,
			// so it fails this test.
			SwingUtilities.invokeAndWait(this::placeShowAndRemove);
		} finally {
			S.docker = before;
			env.close();
			ServiceEnv.getter = null;
		}
	}

	private void placeShowAndRemove() {
		Docker docker = new Docker();
		JLabel screenerView = new JLabel(), strategyView = new JLabel();
		// the Explorer goes in the west area with a width of 200.
		EyeDock explorer = docker.west("Explorer", null, new JLabel(), 200);
		EyeDock screener = docker.north("Screener", null, screenerView);
		EyeDock strategy = docker.north("Strategy", null, strategyView);
		EyeDock results = docker.south("Results", null, new JLabel());
		List<Object> told = new ArrayList<>();
		strategy.setDefaultListener(new DockableFrameAdapter() {
			@Override
			public void dockableFrameActivated(DockableFrameEvent e) {
				told.add(strategy.getContent());
			}
		});

		// west | (north / south); the two north docks share one area as tabs
		JSplitPane all = (JSplitPane) docker.container.getComponent(0);
		assertSame(explorer, ((JTabbedPane) all.getLeftComponent()).getComponentAt(0));
		JSplitPane middle = (JSplitPane) all.getRightComponent();
		JTabbedPane north = (JTabbedPane) middle.getTopComponent();
		// docks placed in the same area become tabs in the order they were added.
		assertEquals(List.of(screener, strategy), List.of(north.getComponentAt(0), north.getComponentAt(1)));
		assertSame(results, ((JTabbedPane) middle.getBottomComponent()).getComponentAt(0));
		// a dock's content waits for the docker to be ready, then for the dock to be shown
		assertNull(screener.getContent());
		docker.setReady();
		assertSame(screenerView, screener.getContent());
		// a dock that is placed but not yet shown still has no content after setReady.
		assertNull(strategy.getContent());

		docker.showFrame(strategy);
		assertSame(strategy, docker.getActiveFrame());
		assertSame(strategy, north.getSelectedComponent());
		// the activation listener fires once, and by then the dock's content is set.
		assertEquals(List.of(strategyView), told);

		// the dock in front of the area takes over when the active one goes
		docker.removeFrame(strategy, false);
		assertNull(docker.mgr.getFrame("Strategy"));
		assertEquals(1, north.getTabCount());
		// with Strategy gone, Screener, the remaining tab in that area, becomes active.
		assertSame(screener, docker.getActiveFrame());
	}
}
