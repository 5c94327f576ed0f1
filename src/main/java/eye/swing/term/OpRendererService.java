/*
 * Holds the registry that maps each term operator type to the Swing renderer that draws it, and
 * drives rendering through it. init() refills the map with a fixed set of renderers. renderChild
 * looks up the renderer for a term's operator, lets it fill the frame and returns the term's
 * widget. rerenderChild redraws the parent of an existing widget and then revisits the whole root
 * view with focus changes blocked.
 */
package eye.swing.term;

import eye.service.EyeService;
import eye.swing.S;
import eye.swing.term.widget.RootTermView;
import eye.swing.term.widget.TermNavigator;
import eye.swing.term.widget.TermView;
import eye.util.TypedMap;
import eye.vodel.page.Env;
import eye.vodel.term.Operator;
import eye.vodel.term.TermVodel;

public class OpRendererService extends EyeService {

    /**
     * Keyed by operator type; require() is used for every lookup, so an operator with no
     * registered renderer is not silently skipped.
     */
    TypedMap<OpRenderer> renderers = new TypedMap<>();

    public OpRendererService() {
        globalService = true;
    }

    public static OpRendererService get() {
        return Env.get().requireService(OpRendererService.class);
    }


    public void addRenderers() {

    }

    /**
     * Looks up by the operator's type, while renderChild passes the operator itself to require().
     */
    public OpRenderer getRenderer(TermVodel vodel) {
        assert vodel != null;
        assert vodel.op != null;
        return renderers.require(vodel.op.getType());
    }

    /**
     * the general method.  any op will consult the registry, find the right OpRenderer, and add stuff to the widget
     *
     * @param vodel the term to render
     * @param frame the view to render into
     * @return the vodel's widget after rendering
     */
    public TermView renderChild(TermVodel vodel, TermView frame) {
        // Only live terms that belong to the current page may be rendered.
        assert !vodel.killed : vodel + " should not be dead";
        assert vodel.isDescendantOf(Env.getPage());
        Operator op = vodel.op;
        assert op != null : vodel + " should not have an null op";
        OpRenderer renderer = renderers.require(op);
        renderer.render(vodel, frame);
        return (TermView)vodel.getWidget();
    }



    /**
     * Redraws the parent of the given widget rather than the widget itself, using the renderer
     * registered for the parent's operator, then checks both structures and revisits the root
     * view's container.
     */
    public void rerenderChild(TermView widget) {
        // Focus is turned off while the tree is rebuilt, and the finally block turns it back on
        // even when a step throws.
        try {
            S.setAllowFocus(false);
            widget.checkStructure();
            TermView parentWidget = widget.getContainer().owner;
            RootTermView root = (RootTermView) widget.vodel.getRootTerm().getWidget();
            OpRenderer renderer = renderers.require(parentWidget.vodel.op);
            renderer.rerender(parentWidget);
            parentWidget.checkStructure();
            TermNavigator.visit(root.container);
        } finally {
            S.setAllowFocus(true);
        }
    }

    @Override
    protected void init() {
        // A new map is built, so renderers registered earlier are dropped.
        renderers = new TypedMap<>();
        renderers.put(new CompareOpJ());
        renderers.put(new InfixOpJ());
        renderers.put(new PlaceholderOpJ());
        renderers.put(new RootOpJ());
        renderers.put(new VarRootOpJ());
        renderers.put(new PickFilterRootOpJ());
        renderers.put(new WatchRootOpJ());
        renderers.put(new SeqChoiceOpJ());
        renderers.put(new SeqOpJ());
        renderers.put(new ClassifyOpJ());
        renderers.put(new SingleOpJ());
        renderers.put(new TemplateChoiceOpJ());
        renderers.put(new TemplateOpJ());
        renderers.put(new ValueOpJ());
    }



}
