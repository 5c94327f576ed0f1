/*
 * Renders a generic vodel in Swing. createWidget asks the rendering service's view factory for a
 * view and initializes it with the vodel, and only for a live vodel keeps it as the component and
 * registers it as a handler. fallbackCreateWidget instead stacks each child's rendering vertically
 * in a plain panel.
 */
package eye.swing;

import eye.vodel.Vodel;
import eye.vodel.page.Env;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/** go around preventing type erasure errors */
public class VodelJ extends SwingRenderer<Vodel, JPanel> {

    @Override
    protected void createWidget() {
        Object created = ((SwingRenderingService)Env.getRenderingService()).views.create(vodel);
        AbstractView view = (AbstractView) created;
        view.init(vodel);
        // A vodel that is not live leaves component unset even though its view was initialized.
        if (vodel.isLive()) {
            component = view;
            addHandlersToVodel(created, vodel);
        }
    }

    @SuppressWarnings("unchecked")
    protected void fallbackCreateWidget() {
        JPanel p = new JPanel();
        p.setLayout(new VerticalLayout());
        int num = vodel.getChildCount();
        for (int i=0; i < num; i++) {
            p.add(renderChild(i));
        }
        component = p;
    }

}
