package eye.util.charactoristic;

import java.util.Map;

/**
 * Parameters sent along with a request to the server.
 */
public interface HasQueryParams {
	void addQueryParam(String key, String value);

	/**
	 * The parameters that go with the next request, keyed by name.
	 */
	Map<String, String> getQueryParams();

	void setQueryParams(Map<String, String> params);
}
