/*
 * Adds two pieces to an editor page: a tear-sheet reference to a macro, which is kept out of the
 * saved record, and a custom-columns model tied to the page's strategy. createVodel is final and
 * fixes the order: the tear sheet first, then the parent's build, which creates the strategy, then
 * the CuzVodel that needs that strategy.
 */
package eye.page.stock;

import eye.client.service.stock.EqClientAuthService;
import eye.transfer.EyeType;
import eye.vodel.term.PageSummaryVodel;

/**
 * A type of page that's meant for editing a data record.
 * 
 */
public abstract class DataEditorPage<P extends PageSummaryVodel> extends
		EditorPage<P> {

	static public String TEAR_SHEET = "tearSheet";

	public CuzVodel cuz;

	public RefVodel tearSheet;

	protected void createTearSheet() {
		tearSheet = add(new RefVodel("tearSheet", EyeType.macro) {

			@Override
			public boolean isTiedToRecord() {
				// don't save macro in record!
				return false;
			}
		});

		tearSheet.setDefaultContent("choose detail view...");

		tearSheet.setLabel("tear sheet");
	}

	@Override
	final protected void createVodel() {
		createTearSheet();

		super.createVodel();

		this.cuz = add(new CuzVodel(strategy));
	}

	protected void loadTearSheet() {
		// Deferred as a pending navigation task. When it runs, an empty tear sheet is filled with
		// the user's own tear sheet.
		NavService.get().addPending(new Runnable() {

			@Override
			public void run() {
				assert NavService.get().refs != null;
				if (tearSheet.isEmpty()) {
					tearSheet.setValue(EqClientAuthService.get()
							.getUserTearSheet(), false);
				}
				assert tearSheet.getValue() != null;
			}
		});

	}

	protected void resetCuz() {
		cuz.loadFromRoot(strategy);
	}

}
