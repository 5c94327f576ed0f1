package eye.vodel.common.screen;

import eye.page.stock.HasAccountPage;
import eye.page.stock.HoldingPage;
import eye.page.stock.NavService;
import eye.util.logging.Log;
import eye.vodel.HasValueVodel;
import eye.vodel.Vodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Note that there is only one breadcrumbs at the top level of each page
 */
public class BreadCrumbsVodel extends HasValueVodel<PageLinkVodel> {

	public BreadCrumbsVodel() {
		setReadOnly(true);
		setLocal(true);
	}

	/**
	 * Only PageLinkVodel children are expected; the assert checks it only when assertions are on.
	 */
	@Override
	public void add(int index, Vodel child) {
		assert child instanceof PageLinkVodel;
		super.add(index, child);
	}

	public void copyFrom(PageVodel page) {
		setLinks(page.crumbs.getChildren());
	}

    public PageLinkVodel create(PageVodel page) {
    	PageLinkVodel result = new PageLinkVodel(page);
    	assert page.getLabel() != null;
    	result.setName(page.getName() + "Crumb");
    	result.setLabel(page.getLabel());
        add(result);
        return result;
    }

    /**
     * Handle page links where the data has not loaded yet.
     */
    public PageLinkVodel createPending(String label) {
        PageLinkVodel result = new PageLinkVodel(label);
        result.setLabel(label);
        add(result);
        return result;
    }

    @SuppressWarnings("unchecked")
	@Override
	public Children<PageLinkVodel> getChildren() {
		return super.getChildren();
	}

	/**
	 * The parent page is the target of the last crumb, so this fails on empty crumbs or a pending
	 * crumb with a null target.
	 */
	public PageVodel getParentPage(){
		return ((PageLinkVodel) getLastChild()).target;
	}

	/**
     * Go back to the page of the last crumb.
     */
    public void goBack() {
    	goBackTo(((PageLinkVodel) getLastChild()).target);
    }

    /**
     * Crumbs before the target become the target's own crumbs. An unrendered target is run rather
     * than restored; a dead target sends the user home. Any failure restores the target and
     * reports the error.
     */
    public void goBackTo(PageVodel target) {
    	try {
			List<PageLinkVodel> links = new ArrayList<PageLinkVodel>();
			for (PageLinkVodel link : getChildren()) {
				if (link.target == target) {
					target.crumbs.setLinks(links);
					if (!target.isLive()) {
						Log.severe(new RuntimeException("How did " + target + " becaome dead?"));
						NavService.get().goHome();
						return;
					}
					if (target.isRendered())
						Env.restorePage(target);
					else {
						target.run();
						return;
					}
					return;
				}
				links.add(link);
			}
		} catch (Throwable err) {
			Log.severe(err);
			Env.restorePage(target);
			Env.getRenderingService().report(err);
			return;
		}
		// Reached only when no crumb points at the target.
		throw new IllegalStateException(target + "was not in my list(" + this.getChildren() + ") why was I asked to configure it?");
	}

    /**
     * Combine the current page with the target page to make a proper forward display.
     * Then construct it and send the user.
     */
	public boolean goForwardTo(PageVodel target) {
		if (target.isRendered()) {
			Env.get().mothballPage();
			Env.restorePage(target);
			return true;
		}
		// The new crumbs are copies of the current ones plus a link to the current page, built
		// before the current page is mothballed.
		ArrayList<PageLinkVodel> arrayList = new ArrayList<PageLinkVodel>();
		for (PageLinkVodel page : getChildren()) {
			PageLinkVodel copy = (PageLinkVodel) page.copy();
			arrayList.add(copy);
		}
		arrayList.add(new PageLinkVodel(Env.getPage()));
		PageVodel currentPage = Env.getPage();
		Env.get().mothballPage();
		return goForward(target, currentPage, arrayList);
	}

    /**
     * The ID must be put in first...
     */
    public void goForwardTo(PageVodel target, Long id) {
		target.setRecordId(id);
		goForwardTo(target);
    }

    @Override
	public boolean isAllowed(Vodel childCanidate) {
		return childCanidate instanceof PageLinkVodel;
	}

	@Override
    public void populate(String value) {
    	// do nothing
    }

	/**
	 * Sends the current user to the given page but places it under home.
	 * This conceptually puts them in the home page with the given page open.
	 * Requires that the current page is not the home for the passed page.
	 * The current page is killed before moving on.
	 */
	public void teleportTo(HasAccountPage target) {
		// The current page is killed before the target runs, so its restore in goForward has only
		// home to fall back on.
		HasAccountPage current = (HasAccountPage) Env.getPage();
		assert !current.isHomeFor(target);
		HoldingPage nav = NavService.get().getHome();
		ArrayList<PageLinkVodel> arrayList = new ArrayList<PageLinkVodel>();
		PageLinkVodel link = new PageLinkVodel(nav);
        arrayList.add(link);
		Env.get().killPage();
		goForward(target, nav, arrayList);
	}

    /**
     * Marks all pages as not upto date to reload.
     */
    public void updateOnReload() {
    	for (PageLinkVodel p : getChildren()) {
    		if (p.target != null)
    			p.target.updateOnReload = true;
    	}
    	NavService.get().ensureHome();
    }

	@Override
	protected boolean beginNormalize() {
		super.beginNormalize();

        // The value acts as a one-shot click: it is cleared at once so a stale value never
        // reappears, and navigation waits for the page to agree it can be left.
        this.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
        	// the value can become stale so lets have this never validate due to that...
            // basically value does not have age meaningful
            @Override
            public void onVodelChange(ValueChangeEvent event) {
        		if (!isLive()) {
    				assert false : "BreadCrums should not be dead when being normalized";
        			return;
        		}
        		final PageLinkVodel target = getValue();
        		setValue(null, false);
        		// watch out for last value popping up on front-end
        		if (target != null && target.target != null)
					Env.getPage().canLeavePage(new Runnable() {
						@Override
						public void run() {
							goBackTo(target.target);
						}
					});
            }
        });
        return true;
    }
	/**
	 * Assume the target page is fully loaded and ready to roll!
	 *
	 * Restores the source page if running the target fails.
	 *
	 * @return false if the forward goes wrong.
	 */
	protected boolean goForward(PageVodel target, PageVodel source, ArrayList<PageLinkVodel> arrayList) {
		target.crumbs.setLinks(arrayList);
		try {
			target.run();
			return true;
		} catch (Throwable err) {
			Log.warning(err);
			source.doRestore();
			Env.getRenderingService().lazyReport(err);
			return false;
		}
	}
	/**
	 * Links are copied so this bar never shares children with another page's crumbs.
	 */
	private void setLinks(Iterable<PageLinkVodel> links) {
		getChildren().removeAll(false);
		for (PageLinkVodel l : links) {
			l = (PageLinkVodel) l.copy();
			add(l);
		}
	}
}
