/*
 * Opens an activated hyperlink's description string through BrowserUtil, ignoring the entered and
 * exited events.
 */
package eye.swing;

import eye.util.swing.BrowserUtil;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class EyeHyperlinkListener implements HyperlinkListener
{
	@Override
	public void hyperlinkUpdate(HyperlinkEvent e)
   	{
      if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
	      {
	        BrowserUtil.clickOnLink(e.getDescription());
	      }
   	}
}
