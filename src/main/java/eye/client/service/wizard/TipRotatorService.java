package eye.client.service.wizard;

import eye.service.ServiceUtil;

import java.util.Collections;

/**
 * Rotates through tips read from a Google document, in shuffled order.
 */

public class TipRotatorService extends WizardBase {

	public static TipRotatorService get() {
		return ServiceUtil
				.requireService(TipRotatorService.class);
	}

	public static String getHtml() {
		return get().data.get(get().index).html;
	}

	public TipRotatorService() {
		globalService = true;
	}

	@Override
	public String computeHtml(WizardData wd) {
		return wd.ownHtml;
	}

	public int gotoNext() {
		int ix = index + 1;
		if (ix == data.size()) {
			ix = 0;
		}
		setIndex(ix);
		return ix;
	}

	public int gotoPrevious() {
		int ix = index - 1;
		if (ix == -1) {
			ix = data.size() - 1;
		}
		setIndex(ix);
		return ix;
	}

	@Override
	protected void init() {
		super.init();

		// the setting tips.url names the tips document (elsewhere than the code's address)
		String url = System.getProperty("tips.url", "https://docs.google.com/document/d/1TBA3TBtGNT3N_6tznYftE60KLKjmWMugkauDuzBnm5E/edit");
		setupData(url);
		Collections.shuffle(data);
	}

}
