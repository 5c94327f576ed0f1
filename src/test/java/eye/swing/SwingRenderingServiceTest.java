/*
 * Checks how the Swing rendering service picks the view for a vodel: by the vodel's type name, a
 * name set with setType taking precedence over the class, and an unmatched name or class falling
 * back along the class hierarchy. Each test installs a fresh Env as ServiceEnv's getter with a
 * ready renderer, and the getter is cleared afterwards so later tests don't reach this env.
 */
package eye.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import eye.page.stock.LoginPage;
import eye.service.ServiceEnv;
import eye.swing.common.TextBoxView;
import eye.vodel.Vodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.page.Env;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SwingRenderingServiceTest {

	private Env env;
	private SwingRenderingService rendering;

	@BeforeEach
	void startTheRenderer() {
		env = new Env();
		ServiceEnv.getter = () -> env;
		rendering = new SwingRenderingService();
		env.setRenderingService(rendering);
		rendering.ready();
	}

	@AfterEach
	void stop() {
		env.close();
		ServiceEnv.getter = null;
	}

	@Test
	void aVodelIsDrawnByTheViewNamedAfterItsType() throws Exception {
		TextBoxVodel ticker = new TextBoxVodel("ticker", "AAPL");
		ticker.normalize();
		JComponent[] drawn = new JComponent[1];

		// Rendering runs on the event thread through invokeAndWait; the one-slot array carries the
		// view out, since a lambda cannot assign a local.
		SwingUtilities.invokeAndWait(() -> drawn[0] = rendering.renderVodel(ticker));

		assertEquals(TextBoxView.class, drawn[0].getClass());
		// The renderer also records the view it made as the vodel's widget.
		assertSame(drawn[0], ticker.getWidget());
	}

	@Test
	void aGivenTypeNameWinsAndClassesWithoutAViewUseTheirParentsView() throws Exception {
		TextBoxVodel box = new TextBoxVodel("agree");
		box.setType("CheckBox");
		assertEquals(CheckBoxView.class, viewOf(box));
		box.setType("NoSuchThing");
		assertEquals(TextBoxView.class, viewOf(box));
		// The anonymous subclass has no view named after it, so its parent's TextBoxView is used.
		assertEquals(TextBoxView.class, viewOf(new TextBoxVodel("x") {}));
		assertEquals(LoginView.class, viewOf(new LoginPage()));
	}

	private Class<?> viewOf(Vodel vodel) throws Exception {
		Class<?>[] view = new Class<?>[1];
		// Asks the renderer's view factory directly, skipping the rest of renderVodel.
		SwingUtilities.invokeAndWait(() -> view[0] = rendering.views.create(vodel).getClass());
		return view[0];
	}
}
