/*
 * Manages the docked "Tools" panel that shows the page's control tree of properties, operators and
 * formulas. The constructor registers this object as the root's concierge and creates a south dock
 * frame whose callback is restore. restore builds the content panel once, then on each call
 * fetches the control tree widget and places it in the frame. When the widget is first rendered, a
 * listener is attached that sends a fired node to the last focused editor. insertProp and showProp
 * show the frame and forward to the tree, deferring work through LazyAction where needed.
 */
package eye.swing.common.screen.controltree;

import eye.page.stock.DataEditorPage;
import eye.page.stock.EditorPage;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.ToolTreeVodel;
import eye.prop.Prop;
import eye.swing.ColorService;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.stock.EditorView;
import eye.swing.term.widget.OpEditor;
import eye.swing.term.widget.TermView;
import eye.swing.term.widget.ValueTermEditor;
import eye.swing.widget.EyePanel;
import eye.util.swing.EyeBalloonTip;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.page.Env;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.util.ArrayList;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/** property/op tree. 
 *  */
public class  ConciergeView  {
	
	private static final String CONCIERGE_KEY = "Tools";
	
	public  ToolTreeView controlTree;
	public EyeDock frame;
	public EyePanel content; 
	private CuzView showIn;

	public ConciergeView() { 
		S.root.concierge = this;
		frame = S.docker.south(CONCIERGE_KEY, "wrench-icon", () -> restore());
		
		frame.removeScroller();
		frame.includedInExport = false;
	}
	
 

	public void doRenderChildren() {
	 }
	
	 

	public void insertProp(final ControlTreeVodel.Style style) {
		
		// controlTree is only assigned in restore, so when it is still null the frame is shown
		// first and the insert is deferred through LazyAction.
		if (controlTree != null) {  
			controlTree.insertProp(style);
			S.docker.showFrame(CONCIERGE_KEY);
		} else { 
			// if never found insert after found
			S.docker.showFrame(CONCIERGE_KEY); 
			 new LazyAction() {
				 
				@Override
				public void run() { 
					controlTree.insertProp(style);
				}
			};
		}

		// After the insert, the selection is cleared and a balloon tip on the search field prompts
		// the user; the text and color depend on whether an operator or a property is wanted.
		new LazyAction() {
			
			@Override
			public void run() { 
				controlTree.clearSelection();
				EyeBalloonTip tip = new EyeBalloonTip();
				tip.setFocusable(false);
				if (style == ControlTreeVodel.Style.op) {
					tip.show("Select a operator", controlTree.searchBox.getTextField(), ColorService.op);
				} else {
					tip.show("Select a property", controlTree.searchBox.getTextField(), ColorService.editorPropRef);
				}
			}
		};
	}

	public void restore() { 
		// The panel and showIn are built only on the first call. showIn is the CuzView of a
		// DataEditorPage's cuz, otherwise null, and later calls reuse both.
		if (content == null) {
			content = new EyePanel(new MigLayout(new LC().fill().noVisualPadding().insets("0").width(Sizes.MESSAGE_WIDTH + "px::")));
			if (Env.getPage() instanceof DataEditorPage) {
				DataEditorPage page = (DataEditorPage)Env.getPage();
				CuzView sw = (CuzView) SwingRenderingService.get().ensureWidget(page.cuz); 
				showIn = sw;
			} else {
				showIn = null;
			}
			content.setUI(ColorService.propUI.copy());
		}
		// The control tree, unlike the panel, is fetched and added again on every call.
		controlTree = (ToolTreeView) createControlTreeContent();  
		// The width has a minimum of MESSAGE_WIDTH pixels and a preferred value of 70 percent.
		content.add(controlTree, new CC().cell(0, 0).width(Sizes.MESSAGE_WIDTH + "px:" + 70 + "%:").grow());
		controlTree.setShowIn(showIn);		
		frame.setContentPane(content);
	}

	/**
	 * Bring up the Prop tree, focus in it, and select the prop. 
	 */
	public void showProp(Prop prop) {
		S.docker.showFrame(CONCIERGE_KEY); 
		
		// controlTree has to be set by restore before this call.
		controlTree.showProp(prop);
	}

	/**
	 * Control Tree lives at the EditorPage level
	 * 
	 * Here is where we have properties, ops.  
	 */
	private ControlTreeView createControlTreeContent() {
		// The cast requires the current page to be an EditorPage.
		EditorPage page = (EditorPage) Env.getPage();
		// the page level control tree		  
		
		// take it or make it
		ControlTreeView widget = (ControlTreeView) page.ensureControlTree().getWidget();
		assert page.ensureControlTree().isGlobal();
		
		if (widget == null) {
			// lazy and side-effect-full

			widget = (ControlTreeView) SwingRenderingService.get().renderVodel(page.ensureControlTree());
			assert page.ensureControlTree().getWidget() != null;
			
			// A fresh listener list holding a single listener is attached only when the widget is
			// newly rendered.
			widget.actionListeners = new ArrayList<ControlTreeView.ActionNodeListener>();

			widget.actionListeners.add(new ControlTreeView.ActionNodeListener() {
				@Override
				public void onFired(ControlNode action) { 
					// A load node inserts a formula in the editor. It passes the focused term view
					// when the last focus was a value term editor, otherwise null.
					if (action instanceof LoadTreeVodel.LoadNode) {
						TermView tv = null;
						if (S.lastFocused instanceof ValueTermEditor) { 
							tv = (TermView) S.getLastVodel().getWidget();
						} 
						((EditorView) S.root).insertFormula((LoadTreeVodel.LoadNode) action, tv, false);
						return;
					}

					
					if (S.lastFocused instanceof ValueTermEditor) {
						
						ValueTermEditor editor = (ValueTermEditor) S.lastFocused;
						ValueTermVodel vtv = editor.vodel;
						// In a value term editor, a property node replaces the text with the prop
						// name and moves on. An operator node turns the value term into a call
						// expression with that operator and renders the result.
						if (action.style == ControlTreeVodel.Style.property) {
							editor.setText(((ToolTreeVodel.PropNode) action).prop.getName());
							editor.finishAndGoToNext();
						} else if (action instanceof ToolTreeVodel.OpNode) {
							TermVodel newVodel = vtv.callToExpr(((ToolTreeVodel.OpNode) action).op, false);
							assert newVodel.isDescendantOf(Env.getPage()) : newVodel + " is not connected";
							TermView.render(newVodel,true); 
						}
					} else if (S.lastFocused instanceof OpEditor) {
						// In an operator editor, the node is inserted into the term view that
						// encloses it; for any other focus owner the event is ignored.
						OpEditor editor = (OpEditor) S.lastFocused;
						TermView term = (TermView) editor.vodel.getWidget();
						
						if (action.style == ControlTreeVodel.Style.property) { 
							term.callInsertProp(((ToolTreeVodel.PropNode) action).prop);
						} else if (action instanceof ToolTreeVodel.OpNode) { 
							term.callInsertOp(((ToolTreeVodel.OpNode) action).op, false);
						}  
					}
				}
			});
			
		}
		frame.setFocusable(true);
		// The defaultFocus lambda looks the widget up again each time it runs, while
		// setDefaultFocusComponent keeps the current widget.
		frame.defaultFocus = () -> ((ControlTreeView) page.ensureControlTree().getWidget()).searchBox.getTextField();
		frame.setDefaultFocusComponent(widget.searchBox.getTextField());
		 
		return widget;
	} 

	
	
}
