/*
 * Swing navigation tree that lists saved items and lets the user open, create, rename, delete,
 * move, copy and re-rank them. display builds one shared context menu for items the user owns. For
 * each right-clicked node, popupMenu picks that shared menu, a group menu built fresh from the
 * group's leaves, a withdraw menu for course entries, or no menu. When the user selects a node,
 * the tree vodel's change is turned into navigation through NavService once the current page lets
 * it go. The search box filters by text and, through typeFilter, by the type of the toggled
 * NavButtonToggle.
 */
package eye.swing.stock;

import com.jidesoft.filter.AbstractFilter;

import eye.client.yaml.HasAccountDataService;
import eye.page.stock.LoadTreeVodel.LoadNode;
import eye.page.stock.NavService;
import eye.page.stock.NavTreeVodel;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.swing.common.screen.controltree.LoadTreeView;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.swing.menu.EyePopupMenu;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeType;
import eye.util.JSoupUtil;
import eye.util.StringUtil;
import eye.util.collection.ListUtil;
import eye.util.swing.EyeTitledBorder;
import eye.util.swing.ImageUtil;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.ValueChangeEvent.ValueChangeHandler;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.layout.CC;

public class NavTreeView extends LoadTreeView<NavTreeVodel> {
	/**
	 * Currently toggled type button; while it is null, typeFilter lets every node through.
	 */
	NavButtonToggle selected;

	private AbstractFilter typeFilter;

	/**
	 * Set by createToolTips and docked into the tool panel by fillTooltipPanel, which expects it
	 * to be built already.
	 */
	private EyePanel createPanel;

	/**
	 * Reacts only to selections made by the user; events not flagged as user input are ignored.
	 */
	public void addLoadTreeEvents() {
		vodel.addValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				if (event.userInput) {
					// The node is captured before the value is cleared, so the deferred Runnable
					// still knows where to go.
					final LoadNode node = vodel.getValue();
					vodel.setValue(null, false);
					// The teleport is handed to canLeavePage as a callback, so whether and when
					// navigation happens is up to the current page.
					Env.getPage().canLeavePage(new Runnable() {
						public void run() {
							NavService.get().teleportTo(node);
						}
					});
				}
			}
		});
	}

	@Override
	public void display() {
		super.display();
		addLoadTreeEvents();
		// One menu is built per display and reused for every owned leaf; popupMenu sets its
		// current node before returning it, and every item handler reads that field.
		contextMenu = new ControlTreeView.ContextMenu();
		contextMenu.setBackground(Color.white);
		new EyeMenuItem("rename", contextMenu) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (contextMenu.current instanceof LoadNode) {
					final LoadNode node = (LoadNode) contextMenu.current;
					String raw = (String) JOptionPane.showInputDialog(
							NavTreeView.this, "What do you want to rename "
									+ node.getName() + " to?",
							"Rename", JOptionPane.QUESTION_MESSAGE);
					// Returns early when StringUtil.isEmpty reports the entry empty; otherwise the
					// trimmed text is used as the new name.
					if (StringUtil.isEmpty(raw)) {
						return;
					}
					final String title = raw.trim();
					// Sends the old name, the new trimmed title and a ref built from the node.
					NavService.get()
							.rename(node.getName(), title, node.createRef());
				}
			}
		};

		new EyeMenuItem("delete", contextMenu) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (contextMenu.current instanceof LoadNode) {
					LoadNode node = (LoadNode) contextMenu.current;
					String msg = "<HTML>Are you sure you want to delete <b>"
							+ node.getName() + "<b>?";
					if (JOptionPane.showConfirmDialog(NavTreeView.this, msg,
							"Delete item", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

						// If the item being deleted is the record open on the current page, the
						// root view's deletePage handles it instead of NavService.deleteNode.
						if (node.id.equals(Env.getPage().getRecordId())) {
							((HasAccountView) S.root).deletePage();
						} else {
							NavService.get().deleteNode(node);
						}
					}
				}
			}
		};

		new EyeMenuItem("move to different account", contextMenu) {
			@Override
			public void actionPerformed(ActionEvent e) {

				final LoadNode node = (LoadNode) contextMenu.current;
				if (node instanceof LoadNode) {
					String raw = (String) JOptionPane.showInputDialog(
							NavTreeView.this, "What account do you want to move  "
									+ node.getName() + " too?",
							"Move", JOptionPane.QUESTION_MESSAGE);
					if (StringUtil.isEmpty(raw)) {
						return;
					}
					final String account = raw.trim();
					// Moves a single item by wrapping its ref in a one-element list, the same
					// groupMove call the group menu makes with many refs.
					NavService.get().groupMove(account, ListUtil.create(node.createRef()));
				}
			}
		};

		// Each entry passes a fixed rank to updateRank for the node under the menu: Top 5, Bottom
		// -5, Middle 0, Up One 1, Down One -1.
		EyeMenu rankMenu = new EyeMenu("Grouping");
		addGroup("Top", 5, rankMenu);
		addGroup("Bottom", -5, rankMenu);
		addGroup("Middle", 0, rankMenu);
		addGroup("Up One", 1, rankMenu);
		addGroup("Down One", -1, rankMenu);

		contextMenu.add(rankMenu);
	}

	@Override
	public void expandForDefault() {
		// Expands each child of the root and each grandchild, so nodes three levels down become
		// visible; deeper levels keep their state. Every node at those levels must be a
		// DefaultMutableTreeNode, or the cast throws ClassCastException.
		TreeNode rootNode = (TreeNode) tree.getModel().getRoot();
		Enumeration kids = rootNode.children();
		while (kids.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) kids
					.nextElement();
			tree.expandPath(new TreePath(node.getPath()));
			Enumeration e = node.children();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) e
						.nextElement();
				tree.expandPath(new TreePath(node2.getPath()));
			}
		}
	}

	@Override
	protected void createToolTips() {
		super.createToolTips();
		// Two-by-two grid with one create button each for watchlist, pick filter, macro and
		// trading model.
		createPanel = new EyePanel(new GridLayout(2, 2));
		EyeTitledBorder border = new EyeTitledBorder("Create New");
		border.setTitleColor(Color.white);
		border.setTitleFont(Styles.Fonts.h3);
		createPanel.setBorder(border);
		createPanel.setBackground(ColorService.controlBody);
		createPanel.add(buttonBarItem(EyeType.watchlist));
		createPanel.add(buttonBarItem(EyeType.pickFilter));
		createPanel.add(buttonBarItem(EyeType.macro));
		createPanel.add(buttonBarItem(EyeType.tradingModel));
	}

	@Override
	protected void customizeColors() {
		setUI(ColorService.explorerUI.copy());
	}

	@Override
	protected void fillSearchPanel() {
		typeFilter = new AbstractFilter() {

			@Override
			public boolean isValueFiltered(Object value) {
				// Returning true hides a value. With a type toggled, a LoadNode of any other type
				// is hidden; nodes that are not LoadNodes, and every node while nothing is
				// toggled, stay visible.
				if (value instanceof LoadNode && selected != null) {
					LoadNode node = (LoadNode) value;
					return node.getType() != selected.type;
				}
				return false;
			}
		};
		searchBox.getDisplayTreeModel().addFilter(typeFilter);
		// And mode shows a node only when it passes every filter on the model, here both the type
		// filter and the search text.
		searchBox.getDisplayTreeModel().setAndMode(true);
		// Filters the whole tree at once rather than lazily as branches expand, so hidden items
		// deep in the tree drop out right away.
		searchBox.getDisplayTreeModel().setFilterEntireTreeImmediately(true);
		final EyePanel createNavButtonToggles = NavButtonToggle.createNavButtonToggles(this);
		// Toggles sit in cell (1,0), to the right of the search box in (0,0).
		searchPanel.add(createNavButtonToggles, new CC().cell(1, 0));
		searchPanel.add(searchBox, new CC().cell(0, 0));
	}

	@Override
	protected void fillTooltipPanel() {
		super.fillTooltipPanel();
		// The placeholder is swapped for the create panel, docked at the top with a fixed 10 pixel
		// gap and no growth.
		toolPanel.remove(toolPanelPlaceholder);
		toolPanel.add(createPanel, new CC().dockNorth().alignY("top").gap("10!")
				.grow(0));
		toolPanel.doLayout();
		add(toolPanel, new CC().grow().width("min:60%").cell(0, 0));
	}

	@Override
	protected EyePopupMenu popupMenu(ControlNode current) {
		// Leaves are cast to LoadNode. Course leaves whose text contains "My Courses" get the
		// withdraw menu, other leaves get the shared menu only when owned, and non-leaves get a
		// group menu only if they have a grandparent, so the root and its direct children get
		// none. In all other cases null is returned.
		if (current.isLeaf()) {
			LoadNode node = (LoadNode) current;
			if (node.getType() == EyeType.course
					&& node.toString().contains("My Courses")) {
				return createMyCoursesMenu(current);
			}
			if (node.mine) {
				// The shared menu's handlers read current, so it must be set before the menu is
				// returned.
				contextMenu.current = current;
				return contextMenu;
			}
		}

		else if (current.getParent() != null && current.getParent().getParent() != null) {
			return createGroupMenu(current);
		}
		return null;
	}

	private void addGroup(final String name, final int rank, EyeMenu menu) {
		new EyeMenuItem(name, menu) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads contextMenu.current on click, so the rank applies to whichever owned leaf
				// the shared menu was last opened for.
				HasAccountDataService ds = (HasAccountDataService) Env.getDataService();
				LoadNode node = (LoadNode) contextMenu.current;
				ds.updateRank(node.getType(),
						node.id, rank);
			}
		};
	}

	private EyeButton buttonBarItem(final EyeType type) {
		EyeButton b = new EyeButton() {

			@Override
			public void actionPerformed(ActionEvent e) {
				newItem(type);
			}
		};

		// The icon is looked up by the type's name and scaled to 30 by 30; label and tooltip come
		// from the type's label.
		b.setIcon(ImageUtil.getScaledIcon(type.name(), 30, 30));
		b.setText(type.label());
		b.setToolTipText("Create new " + type.label());
		b.setForeground(Color.white);
		b.setHorizontalAlignment(SwingConstants.LEFT); // icon and text on the left
		b.setButtonStyle(3);

		b.setFont(Styles.Fonts.fieldLabel);
		return b;
	}

	/**
	 * Built fresh on each right-click. Collects refs for every LoadNode leaf under the group. If
	 * at least one leaf is the user's, edit items are offered, but only for macro, pick filter and
	 * trading model groups; owned groups of other types get an empty menu. Groups with no owned
	 * leaf get only copy.
	 */
	private EyePopupMenu createGroupMenu(ControlNode target) {
		EyePopupMenu menu = new EyePopupMenu();
		boolean mine = false;
		// Captured by the item handlers below, so they act on the leaves as they were when the
		// menu opened.
		final ArrayList ids = new ArrayList<>();
		for (ControlNode n : target.getLeaves()) {
			if (n instanceof LoadNode) {
				LoadNode ln = (LoadNode) n;
				if (ln.isMine()) {
					mine = true;
				}
				ids.add(ln.createRef());
			}
		}
		if (mine) {
			if (target.getType() == EyeType.macro
					|| target.getType() == EyeType.pickFilter
					|| target.getType() == EyeType.tradingModel) {
				new EyeMenuItem("set description of group", menu) {
					@Override
					public void actionPerformed(ActionEvent e) {
						String raw = (String) JOptionPane.showInputDialog(
								NavTreeView.this,
								"Type in Description, uses HTML format",
								"Description", JOptionPane.QUESTION_MESSAGE);
						if (StringUtil.isEmpty(raw)) {
							return;
						}
						// The entered HTML goes through JSoupUtil.cleanAndCompress before it is
						// sent with the group's name.
						final String text = JSoupUtil.cleanAndCompress(
								raw.trim());
						NavService.get().groupAddDescription(
								target.getName(), text);
					}
				};

				new EyeMenuItem("delete group", menu) {
					@Override
					public void actionPerformed(ActionEvent e) {
						String msg = "<HTML>Are you sure you want to delete all members of <b>"
								+ target.getName() + "<b>?";
						if (JOptionPane.showConfirmDialog(NavTreeView.this,
								msg, "Delete item", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// Deletion goes by the collected member refs, not by the group name.
							NavService.get().deleteGroup(ids);
						}
					}
				};

				new EyeMenuItem("rename group", menu) {
					@Override
					public void actionPerformed(ActionEvent e) {
						String raw = (String) JOptionPane.showInputDialog(
								NavTreeView.this, "What do you want to rename "
										+ target.getName() + " too?",
								"Rename", JOptionPane.QUESTION_MESSAGE);
						if (StringUtil.isEmpty(raw)) {
							return;
						}
						final String title = raw.trim();
						// Sends the old group name, the new title and every collected member ref.
						NavService.get().groupRename(
								target.getName(), title, ids);
					}
				};

				new EyeMenuItem("move to different account", menu) {
					@Override
					public void actionPerformed(ActionEvent e) {
						String raw = (String) JOptionPane.showInputDialog(
								NavTreeView.this, "What account do you want to move  "
										+ target.getName() + " too?",
								"Move", JOptionPane.QUESTION_MESSAGE);
						if (StringUtil.isEmpty(raw)) {
							return;
						}
						final String title = raw.trim();
						NavService.get().groupMove(title, ids);
					}
				};
			}
		} else {
			new EyeMenuItem("copy group", menu) {
				@Override
				public void actionPerformed(ActionEvent e) {
					String msg = "<HTML>Are you sure you want to create a copy of all members of <b>"
							+ target.getName() + "<b>?";
					if (JOptionPane.showConfirmDialog(NavTreeView.this, msg,
							"Delete item", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						NavService.get().groupCopy(ids);
					}
				}
			};

		}
		return menu;
	}

	private EyePopupMenu createMyCoursesMenu(ControlNode node) {
		EyePopupMenu menu = new EyePopupMenu();
		final ControlNode target = node;
		new EyeMenuItem("Withdraw", menu) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Acts on the course node the menu was opened on.
				if (target instanceof LoadNode) {
					LoadNode node = (LoadNode) target;
					String msg = "<HTML>Are you sure you want to withdraw from <b>"
							+ node.getName() + "<b>?";
					if (JOptionPane.showConfirmDialog(NavTreeView.this, msg,
							"Withdraw", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

						// Same page check as the delete item: withdrawing from the course open on
						// the current page goes through the root view's deletePage.
						if (node.id.equals(Env.getPage().getRecordId())) {
							((HasAccountView) S.root).deletePage();
						} else {
							NavService.get().deleteNode(node);
						}
					}
				}
			}
		};

		return menu;
	}

	private void newItem(final EyeType type) {
		// Create buttons route here; goForward is given only the type to create.
		NavService.get().goForward(type);
	}
}
