// Stands in for JIDE Docking's DockableFrameEvent (commercial, not served): which frame changed and how.
package com.jidesoft.docking.event;

import com.jidesoft.docking.DockableFrame;

import java.util.EventObject;

public class DockableFrameEvent extends EventObject {

	public enum Kind {
		Shown, Hidden, Removed, Activated, Deactivated, TabHidden, AutohideShowing
	}

	private final Kind kind;

	public DockableFrameEvent(DockableFrame frame, Kind kind) {
		super(frame);
		this.kind = kind;
	}

	public DockableFrame getDockableFrame() {
		return (DockableFrame) getSource();
	}

	public Kind getKind() {
		return kind;
	}

	/** Calls the listener method that matches this event's kind. */
	public void dispatch(DockableFrameListener l) {
		switch (kind) {
		case Shown:
			l.dockableFrameShown(this);
			break;
		case Hidden:
			l.dockableFrameHidden(this);
			break;
		case Removed:
			l.dockableFrameRemoved(this);
			break;
		case Activated:
			l.dockableFrameActivated(this);
			break;
		case Deactivated:
			l.dockableFrameDeactivated(this);
			break;
		case TabHidden:
			l.dockableFrameTabHidden(this);
			break;
		case AutohideShowing:
			l.dockableFrameAutohideShowing(this);
			break;
		}
	}
}
