package eye.swing;

import eye.page.museum.vis.VisualsPage;
import eye.swing.widget.EyePanel;
import eye.vodel.Vodel;

import java.awt.GridBagLayout;

import javax.swing.JComponent;

/**
 * Renders each not-yet-rendered child of a visuals page as its own docked frame at the north edge.
 */
public class VisualsView<GPage extends VisualsPage> extends PageView<GPage>  {

    @Override
    protected void doRenderBeforeData() {
    }

    @Override
    protected void doRenderWithData() {
        // The header must already have a widget, so the skip below leaves it out.
        assert((VisualsPage)vodel).header.getWidget() != null;
        JComponent rendering;
        // A child with a widget already is skipped, so rerunning this only renders new children.
        for (Vodel child : (VisualsPage)vodel) {
            if (child.getWidget() == null) {  // skip parts that are already rendered, such as the header
                rendering = getService().renderVodel(child);
                // Only a rendering that produced a component is wrapped and docked.
                if (rendering != null) {
                    JComponent wrapped = new EyePanel(new GridBagLayout());
                    wrapped.add(rendering);
                    // The frame title falls back from label to name, then to "unknown", so a frame
                    // never gets a null title.
                    String label = child.getLabel();
                    if (label == null) {
                        label = child.getName();
                    }
                    if (label == null) {
                        label = "unknown";
                    }
                    EyeDock dock = S.docker.north(label, null, wrapped);
                    // the view learns its dock, as one docked unwrapped does (EyeDock.checkForSetDock)
                    if (rendering instanceof AbstractView) {
                        ((AbstractView<?>) rendering).setDock(dock);
                    }
                }
            }
        }
    }
}
