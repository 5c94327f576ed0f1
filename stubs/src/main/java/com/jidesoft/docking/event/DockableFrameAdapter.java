// Stands in for JIDE Docking's DockableFrameAdapter (commercial, not served): a listener that ignores
// every event until overridden.
package com.jidesoft.docking.event;

public class DockableFrameAdapter implements DockableFrameListener {

	@Override
	public void dockableFrameShown(DockableFrameEvent e) {
	}

	@Override
	public void dockableFrameHidden(DockableFrameEvent e) {
	}

	@Override
	public void dockableFrameRemoved(DockableFrameEvent e) {
	}

	@Override
	public void dockableFrameActivated(DockableFrameEvent e) {
	}

	@Override
	public void dockableFrameDeactivated(DockableFrameEvent e) {
	}

	@Override
	public void dockableFrameTabHidden(DockableFrameEvent e) {
	}

	@Override
	public void dockableFrameAutohideShowing(DockableFrameEvent e) {
	}
}
