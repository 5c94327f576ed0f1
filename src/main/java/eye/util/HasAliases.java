package eye.util;

/**
 * Other names an item can be looked up by, besides its own name.
 */
public interface HasAliases {
	/**
	 * Each alias is a further key for the same item, not a new item.
	 */
	String[] getAliases();
}
