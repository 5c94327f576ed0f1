package eye.vodel.common.screen;

import eye.util.StringUtil;
import eye.vodel.Vodel;
import eye.vodel.page.PageVodel;

/**
 * By making this a vodel we do a number of things
 * 1) Associate the label that matches the page even when we don't know the ID
 * 		the idea is that the ID does not match a page until the page is rendered
 * 2) Get the name of the page for debug purposes built into the name so global names
 * 		are easy to interpret.
 * 3) Provide a place later to store extra data about before/after relationships
 * 		and append to the page requests.
 * 4) Using the vodel tree we should consider where the link actually appears
 *
 *	TODO: consider a scheme to have pages "pass up" extra information form the breadcrums,
 *	this is currently a hack in our screens that passes on "this.InvoiceNumber" that will never
 *	appear ordinarily on a vodel.
 */
public class PageLinkVodel extends Vodel {
	public PageVodel target;

    /**
     * Uses acceptFallbackForNonLocal true, so the link is local.
     */
    public PageLinkVodel(PageVodel page) {
    	this(page, true);
    }

    /**
     * The only parameters that are allowed to matter are related to the target page.
     */
    public PageLinkVodel(PageVodel page, boolean acceptFallbackForNonLocal) {
    	setLocal(acceptFallbackForNonLocal);
        target = page;
        if (page.getLabel() == null)
        	assert page.getLabel() != null : page + " has no label";
        // we have to explain it's link so don't be TOO cute
        String partialLabel = page.getRecordType().label();
        if (page.getLabel().endsWith(partialLabel))
        	setLabel(page.getLabel());
        else
        	setLabel(page.getLabel() + " " + partialLabel);
        setName(page + " link");
    }

    /**
     * Pending link for a page not loaded yet; target is null so navigation through it is skipped.
     */
    public PageLinkVodel(String pageName) {
    	setLabel(pageName);
    	setName(pageName);
    	target = null;
    }

	/**
	 * We just call the breadcrumbs version, since this is already associated to the page
	 * this should function fine for opening the page we are talking about.
	 */
	public void restore(PageLinkVodel crumb) {
		if (target == null)
			return;
		target.crumbs.goBackTo(crumb.target);
	}

	@Override
	public void setLabel(String label) {
		// Text is cut at ":" by StringUtil.substring, then to 20 characters plus "...", e.g. a 25
		// character label shows its first 20 and "...".
		label = StringUtil.substring(label, ":", null);
		if (label.length() > 20)
			label = label.substring(0, 20) + "...";
		super.setLabel(label);
	}

	@Override
	public String toString() {
		return "Page link to " + getLabel();
	}
}
