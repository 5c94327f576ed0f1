/*
 * Chooses the login callback URL for the current server by testing
 * ClientConnectionService.PLAY_URL for substrings.
 */
package eye.service.integration;

import eye.client.connection.ClientConnectionService;

public enum TradeKingConfig {

	testing("https://server.quantview.example/play/testing/TradeKingControl/loginCallback"),
	sashi("https://server.quantview.example/play/devbox/TradeKingControl/loginCallback"),
	prod("https://server.quantview.example/play/prod/TradeKingControl/loginCallback"),
	alpha("https://server.quantview.example/play/prod/TradeKingControl/loginCallback"),
	beta("https://server.quantview.example/play/prod/TradeKingControl/loginCallback");

	TradeKingConfig(String url) {
		this.url = url;
	}

	public String url;

	/**
	 * The tests run in order, so a URL containing both "test" and "alpha" yields testing. A null
	 * or unmatched URL falls back to prod.
	 */
	public static TradeKingConfig getConfig() {
		String playUrl = ClientConnectionService.PLAY_URL;
		if (playUrl == null)
			return prod;
		if (playUrl.contains("test"))
			return testing;
		if (playUrl.contains("localhost"))
			return sashi;
		if (playUrl.contains("alpha"))
			return alpha;
		if (playUrl.contains("beta"))
			return beta;
		return prod;
	}

	public static String getUrl() {
		return getConfig().url;
	}
}
