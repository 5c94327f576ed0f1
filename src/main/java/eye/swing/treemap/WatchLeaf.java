package eye.swing.treemap;

import eye.page.stock.HasWatchMapPage;
import eye.service.stock.EyePosition;
import eye.service.stock.Signal;
import eye.vodel.page.Env;

/**
 * Allows various rows of display to return distinct values
 */
public class WatchLeaf extends TickerLeaf<WatchTreeMapModel>{

	/**
	 * Runs once per treemap row; it sets the sign on value and the action-prefixed fullValue. In
	 * non-trading pages value stays unsigned and fullValue stays unset.
	 */
	public WatchLeaf(WatchTreeMapModel m, int row) {
		super(m, row);
		
		mapModel = m;
		String act;
		
		boolean long_ = false;
		act = (String) mapModel.view.action.getValue(this);
		if (mapModel.view.positionType != null) {
			String o = (String) mapModel.view.positionType.getValue(this);
			// Compares by value against the enum name, so any equal string in the column
			// counts as short or long.
			isShorted = o != null && o.equals(EyePosition.Type.Short.name());
			long_ = o != null && o.equals(EyePosition.Type.Long.name());
		}
		
		
		HasWatchMapPage page = (HasWatchMapPage) Env.getPage();
		
		if(act != null && page.isTrading()) {
			
			action = Signal.parse(act);
			switch(action) { 
			case sell:
				//covers look like sells here
				if(isShorted) {
					fullValue = "Cover " + value;
				} else {
					fullValue = "Sell " + value;
				}
				break;
			case buy:
					// Its result is discarded; getWatchlistLabel only reads the page label.
					mapModel.view.getWatchlistLabel(this);
					fullValue = "Buy " + value;
				break;
				default:
					fullValue = value;
					// Unknown or held signals keep the plain value and clear action, so the
					// tooltip and row colouring treat this leaf as having no pending trade.
					action = null; //in case we got passed some garbage
					break;
			}
		} else {
			//non trading cases
			action = null;
			return;
		}
		
		// Runs after fullValue is built, so fullValue never carries the sign; "−" is the Unicode
		// minus, not a hyphen.
		if(isShorted)  {
			value = "−" + value; 
		} else if(long_) {
			value = "+" + value;
		}  
	}
	
	@Override
	public void clear() {
		super.clear();
		action = null;
		fullValue = null;
	}
	
	public Signal action;
	public String fullValue;
	public boolean isShorted;
}
