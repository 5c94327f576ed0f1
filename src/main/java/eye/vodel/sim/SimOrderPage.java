package eye.vodel.sim;

import eye.page.folio.PortfolioPage;

/**
 * Page class of simulator order records (EyeType.simOrder, see EyeTypeLinker). Orders are entered,
 * listed and changed on the page of the portfolio they belong to, so this is that page.
 */
public class SimOrderPage extends PortfolioPage {
}
