/*
 * Row of four buttons that filter the navigation tree to one record type (watchlist, screener,
 * trading model, macro). The buttons share one list so a click on any of them can update every
 * icon. The chosen button is stored in NavTreeView.selected, where null means no filter. Clicking
 * the chosen button again clears the filter. Each change clears the search text, refreshes the
 * tree model and expands the tree.
 */
package eye.swing.stock;

import eye.swing.EyeButton;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeType;
import eye.util.swing.ImageUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

class NavButtonToggle extends EyeButton {
	
	private final NavTreeView view;
	public final EyeType type;
	private List<NavButtonToggle> toggles;
	private Icon normal;
	private Icon disabled;

	public NavButtonToggle(NavTreeView view, EyeType type, List<NavButtonToggle> toggles) {
		// The icon is looked up by the type's enum name. The tooltip uses its label, for example
		// the label plus "s".
		super(ImageUtil.getScaledIcon(type.name(), 20, 20), "Show only " + type.label() + "s");
		this.view = view;
		this.type = type;
		this.toggles = toggles;
		// Both icons are captured once so refreshIcons can switch between them without reloading.
		normal = getIcon();
		disabled = getDisabledIcon();
		// Registers itself in the shared list that refreshIcons walks.
		toggles.add(this);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	public static EyePanel createNavButtonToggles(NavTreeView view) {
		EyePanel p = new EyePanel();
        List<NavButtonToggle> toggles = new ArrayList<>();
		p.add(new NavButtonToggle(view, EyeType.watchlist, toggles));
		p.add(new NavButtonToggle(view, EyeType.pickFilter, toggles));
		p.add(new NavButtonToggle(view, EyeType.tradingModel, toggles));
		p.add(new NavButtonToggle(view, EyeType.macro, toggles));
		return p;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (view.selected == this) {
			view.selected = null;
			// The search text is cleared in both branches, so only the type filter remains in
			// effect.
			view.searchBox.setText("");

		} else {
			view.selected = this;
			view.searchBox.setText("");
		}
		refreshIcons();
	}

	public void refreshIcons() {
		for (NavButtonToggle toggle : toggles) {
			// With the watchlist button selected, it keeps its normal icon and the other three
			// show disabled icons. With nothing selected, all four are normal.
			if (toggle == view.selected || view.selected ==  null)
				toggle.setIcon(toggle.normal);
			else
				toggle.setIcon(toggle.disabled);
		}
		// The model is refreshed so the tree's contents follow the new selection.
		view.searchBox.getDisplayTreeModel().refresh();
		view.expandAll();
	}
	
	public String toString() {
		return type.label();
	}

}
