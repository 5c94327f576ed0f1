package eye.client.service;

import eye.client.connection.ClientConnectionService;
import eye.service.ServiceEnv;
import eye.vodel.page.Env;

/**
 * Environment for code that runs on its own, outside a page (a main method, a tool): it becomes
 * the environment of the thread that creates it, and talks to the server at
 * ClientConnectionService.PLAY_URL.
 */
public class ClientStandAloneEnv extends Env {

	public ClientStandAloneEnv() {
		// From here on, code on the creating thread finds its services in this environment.
		ServiceEnv.setEnv(this);
		setConnectionService(new ClientConnectionService());
	}
}
