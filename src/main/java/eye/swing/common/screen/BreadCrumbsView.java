/*
 * Builds a horizontal breadcrumb bar for the current page out of the vodel's child page links.
 * Each display call creates a new trail with back and home buttons, a clickable crumb for each
 * link after the first, and the page title with an icon. Clicking a button or crumb calls setValue
 * on the vodel with the chosen link. display also registers a refresh handler on the page, so a
 * "label" change rewrites the last trail entry through updateTitle.
 */
package eye.swing.common.screen;

import com.jidesoft.alert.Alert;

import eye.swing.AbstractView;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.widget.BreadCrumbTrail;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.common.screen.BreadCrumbsVodel;
import eye.vodel.common.screen.PageLinkVodel;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.swingx.HorizontalLayout;

public class BreadCrumbsView extends AbstractView<BreadCrumbsVodel> {

	/**
	 * Replaced on each display call; updateTitle always works on whichever trail is current.
	 */
	private BreadCrumbTrail trail=new BreadCrumbTrail();

	@Override
	public void display()   {
		 
		
		// A new trail replaces the earlier one, so each display call starts with an empty trail.
		remove(trail);
		trail = new BreadCrumbTrail();
		trail.setOpaque(false);
		trail.setBackground(null);
		add(trail);
		setLayout(new HorizontalLayout());
		setBackground(null);
		setOpaque(false);
		setAlignmentX(0);
		
		int homeSize = 28;
		// The icon file name comes from the page's record type; if loading it throws anything, a
		// warning is logged and visuals.png is used instead.
		String prototypeIcon = Env.getPage().getRecordType().name() + ".png";	
		ImageIcon icon = null;
		try {
			icon = ImageUtil.getScaledIcon(prototypeIcon, homeSize, homeSize);
		} catch (Throwable e) {
			Log.warning("Cannot find " + prototypeIcon);
			icon = ImageUtil.getScaledIcon("visuals.png", homeSize, homeSize);
		} 
		
		ImageIcon backIcon = ImageUtil.getScaledIcon("back", homeSize, homeSize);
		  
		// The back and home buttons, and the bar after them, are only added when there is at least
		// one link.
		if(vodel.getChildCount() > 0) {
			EyeButton backButton = new EyeButton(backIcon, "Go back") {
				@Override
				public void actionPerformed(ActionEvent e)  {
					// The child count is checked again at click time because the vodel may have
					// changed since display ran.
					if(BreadCrumbsView.this.vodel.getChildCount() > 0) {
						// Back goes to the last link, while home goes to index 0.
						PageLinkVodel target = (PageLinkVodel) BreadCrumbsView.this.vodel.getChild(BreadCrumbsView.this.vodel.getChildCount() -1);
						BreadCrumbsView.this.vodel.setValue(target, true);
					}
		 			
				}
			};
			backButton.setBorder(null);
			trail.add(backButton);
			
			ImageIcon iconHome = ImageUtil.getScaledIcon("home", 25, 25);			
			EyeButton home = new EyeButton(iconHome, "Go home") {
				@Override
				public void actionPerformed(ActionEvent e)  {
					if(BreadCrumbsView.this.vodel.getChildCount() > 0) {
						PageLinkVodel target = (PageLinkVodel) BreadCrumbsView.this.vodel.getChild(0);
						BreadCrumbsView.this.vodel.setValue(target, true); 
					}
				}
			};
			home.setBorder(null);
			trail.add(home); 
			trail.emitBar();
		}
		
		
		
		
		// Starts at 1, so the first link gets no crumb of its own and is reached only through the
		// home button.
		for (int i = 1; i < vodel.getChildCount(); i++) {
			final PageLinkVodel crumb = (PageLinkVodel) vodel.getChild(i);
			
			String label = crumb.getLabel(); 
			// With more than three links, every crumb except the last shows "...". For example,
			// with 5 links, indices 1 to 3 show "..." and index 4 shows its label; with 3 links,
			// all labels are shown.
			if (vodel.getChildCount() > 3 && i < vodel.getChildCount() - 1) { 
				label = "...";
			}
			
			trail.append(label, new Runnable() {

				@Override
				public void run() { 
					// A link with no target opens a popup anchored on the trail instead of
					// navigating.
					if (crumb.target == null) {
						Alert alert = new Alert();
						alert.getContentPane().setLayout(new BorderLayout());
						alert.getContentPane().add(new JLabel(crumb.getLabel() + " is under construction"));
						alert.getContentPane().setBackground(ColorService.alertBackground);
						alert.showPopup(trail);
					} else {
					  
						vodel.setValue(crumb, true);
					}
				}
			});
		}
		
		// The title comes from the page, not from the vodel, and the runnable passed with it does
		// nothing, so clicking the title has no effect.
		String title = getTitle();   
		
		// Set the first item to be label
		trail.setTitle(icon, title,  new Runnable() {
			@Override
			public void run() {
				
			}
		});
		 
		
		// The handler receives every refresh event but only acts when the property name is
		// "label".
		Env.getPage().addVodelRefreshHandler(new VodelRefreshEvent.VodelRefreshHandler() {
			
			@Override
			public void onRefresh(VodelRefreshEvent event) {
				if ("label".equals(event.propName)) {
					updateTitle();
				}
			}
		});
	}
	
	public void updateTitle() {
		// Only the last trail entry is rewritten with the page's current title; the crumbs stay as
		// they are.
		trail.replaceLast(getTitle());
	}

	private String getTitle() {
		return Env.getPage().getTitle();
	} 
	
	
}
