// Stands in for JIDE Docking's DockableFrameListener (commercial, not served): what a dockable frame
// and the docking manager tell their listeners.
package com.jidesoft.docking.event;

import java.util.EventListener;

public interface DockableFrameListener extends EventListener {

	void dockableFrameShown(DockableFrameEvent e);

	void dockableFrameHidden(DockableFrameEvent e);

	void dockableFrameRemoved(DockableFrameEvent e);

	void dockableFrameActivated(DockableFrameEvent e);

	void dockableFrameDeactivated(DockableFrameEvent e);

	/** Another frame's tab was selected in the place this frame shares with it. */
	void dockableFrameTabHidden(DockableFrameEvent e);

	/** The frame slid out of its autohide side; the stand-in's manager autohides no frame. */
	void dockableFrameAutohideShowing(DockableFrameEvent e);
}
