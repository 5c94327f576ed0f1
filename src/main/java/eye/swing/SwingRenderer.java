package eye.swing;

import eye.swing.widget.EyePanel;
import eye.util.ExceptionUtil;
import eye.util.Interupt;
import eye.util.logging.Log;
import eye.vodel.Vodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;
import eye.vodel.service.RenderingService;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Renders a vodel into a Swing component. Renderers are invoked by the
 * rendering service; clients should call the service's renderVodel rather
 * than a renderer directly.
 * 
 * @param <GVodel> the type of vodel rendered
 * @param <GComponent> the Swing component with which the vodel data is
 *        displayed and edited
 */
public abstract class SwingRenderer<GVodel extends Vodel, GComponent extends JComponent> extends
		RenderingService.AbstractWidgetRenderer<GVodel> implements Cloneable {

	/**
	 * The root UI widget created by this renderer. Some renderers do not set
	 * this field directly but assign the vodel's widget another way.
	 */
	public GComponent component;
	public GVodel vodel;

	/**
	 * Shallow copy through clone; the returned renderer shares component and vodel with this one.
	 */
	public final SwingRenderer copy() {
	try {
	return (SwingRenderer)clone();	
	}
	catch (CloneNotSupportedException e) {
		throw ExceptionUtil.wrap(e);
	}
	}
	
	public static void setDebugBorder(JComponent component) {
		EyePanel.setDebugBorder(component);
	}
	
	public static void setDebugBorder(JComponent component, Color color) {
		EyePanel.setDebugBorder(component, color);
	}

	public SwingRenderingService getService() {
		return SwingRenderingService.get();
	}

	
	
	/**
	 * Drops the references to the widget and vodel.
	 */
	public void kill() {
		component = null;
		vodel = null;
	}

	/**
	 * Renders the given vodel. This method will set the widget field of the
	 * vodel to the component for future reference.
	 * 
	 * It also adds the value change and refresh handlers of this renderer to
	 * the vodel, so subclasses need not hook them up themselves, and assigns
	 * the vodel's label as the component's name.
	 * 
	 * This method should not be overridden; implement createWidget instead.
	 */
	public final JComponent renderWidget(GVodel target, SwingRenderingService service)
			throws Exception {
		// A renderer instance renders a single vodel; the assertion rejects reuse before kill has
		// cleared the vodel.
		try {
			assert this.vodel == null;
			this.vodel = target;
			assert vodel.isLive();
			
			createWidget();
			// creating the widget may have killed the vodel
			if (!target.isLive()) {
				Log.config("Interupting due to " + target + "death", "control.flow");
				throw new Interupt();
			}
			
			this.addHandlersToVodel(this, target); 

			assert target.isLive();
			// When createWidget left component null, the subclass must have assigned the vodel's
			// widget itself, otherwise only a warning is logged.
			if (component != null)  {
			component.setName(target.getLabel());
				target.setWidget(component);
			
			}
			else {
				if (target.getWidget() == null) {
					Log.warning(target + " should have a widget assigned");
				}
			}

		} catch (Exception e) {
			// Runtime exceptions are rethrown as is; checked ones are wrapped with the renderer
			// type for context.
			if (e instanceof RuntimeException) {
				throw e;
			}
			throw new RuntimeException("While running "
					+ getType() + "renderer", e);
		}

		return component;

	}

	public void report(String s) {
		getService().report(s);
	}

	public void report(Throwable e) {
		getService().report(e);
	}

	/**
	 * Registers the handler interfaces implemented by the given object with
	 * the vodel. Value changes are forwarded on the rendering thread.
	 */
	protected final void addHandlersToVodel(Object handlerSource, GVodel target) {
		if (handlerSource instanceof ValueChangeEvent.ValueChangeHandler) {
			SwingValueChangeHandler handler = new SwingValueChangeHandler();
			handler.myHandler = (ValueChangeEvent.ValueChangeHandler) handlerSource;
			((ValueChangeEvent.HasValueChangeHandlers) target).addValueChangeHandler(handler);
		}
		if (handlerSource instanceof VodelRefreshEvent.VodelRefreshHandler) {
			target.addVodelRefreshHandler((VodelRefreshEvent.VodelRefreshHandler) handlerSource);
		}
	}

	protected abstract void createWidget();

	protected void paint() {
		return;
	}

	/**
	 * Reuses a widget already assigned to the vodel and renders it only when none exists.
	 */
	protected JComponent ensureWidget(Vodel vodel) {
		return ((vodel.getWidget() != null ? (JComponent) vodel
				.getWidget() : this.renderChild(vodel)));
	}
	
	@Override
	protected String getTypeSuffix() {
	return "J";	
	}

	/**
	 * Renders the child at the given index.
	 */
	protected JComponent renderChild(int index) {
		return (this.getService().renderVodel(vodel
				.getChild(index)));
	}

	protected JComponent renderChild(String name) {
		// The child is looked up by name in Env, and the assertion checks that it belongs to this
		// renderer's vodel.
		Vodel child = Env.require(name);
assert child.getParent() == vodel : this.vodel + " should be a child of " + this.vodel; 
		return (this.getService().renderVodel(child));
	}

	/**
	 * Renders a descendant of this renderer's vodel through the rendering
	 * service.
	 */
	protected JComponent renderChild(Vodel vodel) {
		assert vodel.isDescendantOf(this.vodel) : vodel + " should only be rendered by an anscestor. Its parent is " + this.vodel.getParent() + " it is being rendered by " + this.vodel;

		
		return getService().renderVodel(vodel);
	}

	/**
	 * Forwards value change events to the wrapped handler on the rendering
	 * thread.
	 */
	private static class SwingValueChangeHandler implements ValueChangeEvent.ValueChangeHandler, Runnable {
		/**
		 * Only the latest event is kept; if several changes arrive before the queued run executes,
		 * the handler can see the last event more than once.
		 */
		private ValueChangeEvent myEvent;
		ValueChangeEvent.ValueChangeHandler myHandler;

		@Override
		public void onVodelChange(ValueChangeEvent myEvent) {
			this.myEvent = myEvent;
			Env.getRenderingService().runOnRenderingThread(this, false);
		}

		@Override
		public void run() {
			myHandler.onVodelChange(myEvent);
		}
	}

}
