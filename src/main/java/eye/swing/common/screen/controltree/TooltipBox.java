/*
 * Tooltip pane that renders HTML text in a web view and, once displayed, applies the tooltree.css
 * style sheet if that resource is found.
 */
package eye.swing.common.screen.controltree;

import eye.data.stock.StockData;
import eye.swing.common.graph.FxWebView;

public class TooltipBox extends FxWebView {
    public void setText(String s) {
        setHtml(s);
    }

    @Override
    protected void display() {
        super.display();

        String url = StockData.getResourceUrl("tooltree.css");
        if (url != null) {
            engine.setUserStyleSheetLocation(url);
        }
    }
}
