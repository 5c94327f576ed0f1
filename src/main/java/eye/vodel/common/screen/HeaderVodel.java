package eye.vodel.common.screen;

import eye.vodel.Vodel;

/**
 * The title area at the top of a page, labelled with the page's title; made by
 * PageVodel.createHeader.
 */
public class HeaderVodel extends Vodel {

	public HeaderVodel() {
		// Local, so PageVodel.getData never counts the header as record data.
		setLocal(true);
	}
}
