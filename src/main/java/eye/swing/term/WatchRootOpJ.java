/*
 * Shows a watch root with a number editor in a north dock that carries the watchlist icon. Its
 * children are added by the shared root rendering.
 */
package eye.swing.term;

import eye.swing.EyeDock;
import eye.swing.S;
import eye.swing.ViewEditor;
import eye.vodel.term.RootTermVodel;

import javax.swing.JComponent;

public class WatchRootOpJ extends AbstractRootOpJ {

    protected ViewEditor createEditor(RootTermVodel vodel) {
        return S.getNumberEditor();
    }

    @Override
    protected EyeDock createFrame(RootTermVodel vodel, JComponent comp) {
        // The root's label serves as the dock's name.
        return S.docker.north(vodel.getLabel(), "lib/images/watchlist.png", comp);
    }
}
