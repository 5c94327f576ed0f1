package eye.page.stock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import eye.EyeConstants;
import eye.client.connection.ClientConnectionService;
import eye.client.yaml.HasAccountDataService;
import eye.prop.Prop;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.Ops;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/**
 * The formula page against the stand-in server, run without a UI as the batch runs its pages, on
 * the event thread as the program runs a page opened from the Explorer.
 */
class FormulaPageTest {

	@Test
	void aSavedFormulaReopensWithItsExpression() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		// a page without a UI works as the global account
		server.activate(EyeConstants.GLOBAL);
		String url = ClientConnectionService.PLAY_URL;
		// the client talks to this server until finally puts the earlier URL back.
		ClientConnectionService.resetUrl(server.getAddress());
		// the services' tasks run at once, on the page's thread
		boolean async = EyeService.USE_ASYNC;
		EyeService.USE_ASYNC = false;
		// the second page starts empty and gets its formula only from the saved record.
		FormulaPage page = new FormulaPage(), reopened = new FormulaPage();
		try {
			SwingUtilities.invokeAndWait(() -> {
				run(page);
				((ValueTermVodel) Env.require("my_formula")).callSetValue("pe * 2");
				HasAccountDataService.get().save();
				// with the first page's record id, running the second page loads the saved formula
				// instead of starting a new one.
				reopened.setRecordId(page.getRecordId());
				run(reopened);
			});
			TermVodel formula = reopened.varRoot.getChild(0);
			assertEquals("my_formula", formula.getName());
			assertSame(Ops.MULT, formula.op);
			assertEquals("PE", ((Prop) formula.getChild(0).getValue()).getName());
			// the 2 typed in the formula is read back as a double.
			assertEquals(2.0, formula.getChild(1).getValue());
		} finally {
			SwingUtilities.invokeAndWait(() -> Env.get().killPage());
			// the getter is cleared so later tests do not find this test's environment.
			ServiceEnv.getter = null;
			EyeService.USE_ASYNC = async;
			ClientConnectionService.resetUrl(url);
			server.stop();
		}
	}

	private static void run(FormulaPage page) {
		// serverOnly runs the page without building any view.
		page.mode = PageVodel.Mode.serverOnly;
		page.run();
	}
}
