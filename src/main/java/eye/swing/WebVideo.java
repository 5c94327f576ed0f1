/*
 * Hosts a JavaFX web view that loads the given url inside a Swing panel. display creates the
 * engine, so stopVideo needs display to have run first; it then reloads the url with an autoplay
 * query.
 */
package eye.swing;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public final class WebVideo extends EyeFxPanel {
    
    WebEngine engine;
    
    public String url;
    
    public WebVideo(String url) {
        this.url = url;
    }
    
    public void stopVideo() {
        // Engine calls must run on the JavaFX application thread, hence runLater.
        Platform.runLater(new Runnable() {
            
            @Override
            public void run() {
                engine.load(url + "?autoplay = false");
            }
        });
    }
    
    @Override
    protected void display() {
        WebView browser = new WebView();
        engine = browser.getEngine();
        engine.setJavaScriptEnabled(true);
        engine.load(url);
        add(browser); 
        engine.setJavaScriptEnabled(true);
    }

}
