package eye.page.stock;

/**
 * The guided setups a new page can start with (see WatchlistWiz):
 * 
 * Finder - pick a stock screener to follow.
 * 
 * Monitor - import stocks into a manual list.
 * 
 * Segment - pick market segments and criteria.
 */
public enum EqWizard {
	/**
	 * Each constant selects the steps that an AbstractWiz subclass runs.
	 */
	Finder, Monitor, Segment
}
