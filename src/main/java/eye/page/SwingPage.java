/*
 * Wires the environment's services from the run mode: Swing rendering when a UI is used and mock
 * rendering otherwise, plus a client connection or a mock one depending on whether a server is
 * used.
 */
package eye.page;

import eye.client.connection.ClientConnectionService;
import eye.service.MockConnectionService;
import eye.swing.ColorService;
import eye.swing.SwingRenderingService;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.service.MockRenderingService;
import eye.vodel.service.naming.NamingService;

public abstract class SwingPage extends PageVodel {

	@Override
	protected void conf(Env env, Mode mode) {
		env.setNamingService(new NamingService());
		if (mode.useUi) {
			// An existing rendering service is kept, so ColorService is only ensured when this
			// page installs the Swing renderer itself.
			if (Env.getRenderingService() == null) {
				env.setRenderingService(new SwingRenderingService());
				env.ensureService(ColorService.class);
			}
		}else {
			env.setRenderingService(new MockRenderingService());
		}
		if (mode.useServer) {
			env.setConnectionService(new ClientConnectionService());
		}else {
			env.setConnectionService(new MockConnectionService());
		}
	}

}
