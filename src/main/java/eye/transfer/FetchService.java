/*
 * Sends HTTP GET, POST and DELETE requests through one lazily built Apache HttpClient per
 * instance, and returns the response as trimmed text, raw bytes, a parsed Jsoup document or a
 * downloaded file. Some text fetches go through a disk cache under cacheKey, where the URL itself
 * is the record key. Text and byte requests pass through executeRequest. It registers the request
 * for the current thread so interupt can abort it, rejects any status other than 200, and on
 * failure may probe a fixed site, drop the client and retry once. Every request path calls
 * prepareClient first, and doClose or releaseClient clear the client so the next call builds a new
 * one.
 */
package eye.transfer;

import com.google.common.collect.MapMaker;

import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.InputStreamUtil;
import eye.util.ObjectUtil;
import eye.util.UserException;
import eye.util.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressWarnings("deprecation")
public class FetchService extends EyeService {

	/**
	 * Maps each thread to its in-flight request. Weak keys and values let entries for dead threads
	 * or discarded requests disappear even if the finally block in executeRequest never runs.
	 */
	private static Map<Thread, HttpRequestBase> calls = new MapMaker()
			.weakValues().weakKeys().makeMap();

	public static FetchService get() {
		return ServiceUtil.reqService(FetchService.class);
	}

	/**
	 * Aborting makes the blocked execute call in the other thread throw. That failure then goes
	 * through executeRequest's usual handling, which can include the probe and one retry.
	 */
	public static void interupt(Thread thread) {
		HttpRequestBase call = calls.get(thread);
		if (call != null) {
			Log.info("Canceling  Call " + call);
			try {
				call.abort();
			} catch (Throwable t) {
				Log.severe(t);
			}
		}

	}

	public static void setApacheLoggingDebug() {
	}

	public static void setApacheLoggingWarn() {
	}

	/**
	 * Namespace passed to DiskCacheService for every lookup and store; the String constructor
	 * replaces it.
	 */
	private String cacheKey = "fetch";

	private CloseableHttpClient client = null;

	/**
	 * Resets to false automatically after the next text request
	 */
	public boolean USE_UTF_FOR_NEXT_REQUEST;

	/**
	 * Only this constructor sets globalService; the named one leaves it at its inherited value.
	 */
	public FetchService() {
		globalService = true;
	}

	public FetchService(String service) {
		cacheKey = service;
	}

	/**
	 * Returns null on a miss, which the getCached methods rely on; date and minLength go to the
	 * disk cache to decide whether a stored record qualifies.
	 */
	public String checkCache(String ticker, Date date, int minLength) {
		ServiceUtil.checkWait();
		return DiskCacheService.get().get(cacheKey, ticker, date, minLength);
	}

	public String delete(String path) {
		HttpDelete method = new HttpDelete(path);
		return doConnect(method);
	}

	public String get(String path) {
		return doConnect(new HttpGet(path));
	}

	public String get(String url, Object... attributes) {
		for (int i = 0; i < attributes.length; i += 2) {
			try {
				url = ((i == 0) ? url + "?" : url + "&") + attributes[i] + "="
						+ URLEncoder.encode(ObjectUtil.format(attributes[i + 1]), "utf-8");
			}
			catch (UnsupportedEncodingException e) {
				throw ExceptionUtil.wrap(e);
			}
		}
		return get(url);
	}

	public byte[] getBytes(String path) {
		return (byte[]) executeRequest(new HttpGet(path), false);
	}

	public String getCached(String ticker) {
		return getCached(ticker, null);
	}

	/**
	 * The ticker string is both the cache record key and the URL fetched on a miss.
	 */
	public String getCached(String ticker, Date date) {
		String result = checkCache(ticker, date, 0);
		if (result == null) {
			result = get(ticker);
			putCache(ticker, result);
		}
		return result;
	}

	/**
	 * This forces a fresh load if the record is too old
	 * 
	 * Only use this for timely data For historical data use checkCache
	 */
	public String getCachedToday(String ticker) {
		return getCached(ticker, DateUtil.getYesterday());
	}

	public String getCachedToday(String ticker, int minLength) {
		// Unlike getCached, a fresh response shorter than minLength throws and is not stored, so a
		// short body never enters the cache here.
		String result = checkCache(ticker, DateUtil.getYesterday(), minLength);
		if (result == null) {
			config("Could not find " + ticker + " in cache");
			result = get(ticker);
			if (result.length() < minLength) {
				throw new IllegalStateException("Record failed to support min length of "
						+ minLength + ":" + result);
			}
			putCache(ticker, result);
		}
		return result;
	}

	public Document getDoc(String url) {
		return Jsoup.parse(get(url));
	}

	public Document getDocCachedToday(String ticker) {
		return Jsoup.parse(getCachedToday(ticker, 40));
	}

	/**
	 * Download call works like a get but doesn't involve caching.
	 * 
	 * <br>
	 * We download to a local file and return the File
	 */
	public File getFile(String url, String destination) {
		File dest = null;
		// Executes directly on the client rather than through executeRequest, so this download is
		// not registered for interupt and gets no probe or retry.
		prepareClient();
		try {
			HttpGet httpget = new HttpGet(url);
			ResponseHandler<File> responseHandler = new FileDownloadResponseHandler(new File(
					destination), url);
			dest = client.execute(httpget, responseHandler);

		}
		catch (ClientProtocolException e) {
			throw ExceptionUtil.wrap(e);
		}
		catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}
		return dest;
	}

	public Document getHtml(String url) {
		return Jsoup.parse(get(url));
	}

	public EyeRecord getRecordCachedToday(String ticker, int minLength) {
		return EyeRecord.load(getCachedToday(ticker, minLength));
	}

	public String post(String path) {
		HttpPost method = new HttpPost(path);
		return doConnect(method);
	}

	/**
	 * The parameters go into the query string via computePath, not into the request body.
	 */
	public String post(String path, Map<String, String> parameters) {
		HttpPost method = new HttpPost(computePath(path, parameters));
		return doConnect(method);
	}

	/**
	 * Parameters alternate name, value and are sent as a UTF-8 form-encoded body; an odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String post(String path, String... parameters) {
		HttpPost method = new HttpPost(path);
		ArrayList<BasicNameValuePair> urlParameters2 = new ArrayList<>();
		for (int i = 0; i < parameters.length; i += 2) {
			urlParameters2.add(new BasicNameValuePair(parameters[i], parameters[i + 1]));
		}

		try {
			method.setEntity(new UrlEncodedFormEntity(urlParameters2, "UTF-8"));
		}
		catch (UnsupportedEncodingException e) {
			throw ExceptionUtil.wrap(e);
		}
		return doConnect(method);
	}

	/**
	 * Get things ready to go. Returns true if this was already prepared
	 */
	public boolean prepareClient() {
		ServiceUtil.checkWait();
		checkForClose();
		boolean wasPrepared = client != null;
		ensureClient();
		return wasPrepared;
	}

	public void putCache(String record, String value) {
		DiskCacheService.get().put(cacheKey, record, value);
	}

	public void testCreatingClientError() {
		// closes the client so that later requests on it fail
		try {
			client.close();
		}
		catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	@Override
	protected void doClose() {
		super.doClose();
		// Nulling the client lets a later prepareClient build a fresh one.
		if (client != null) {
			try {
				client.close();
			}
			catch (Throwable e) {
				Log.info(e, "control.flow");
			}
			client = null;
		}
	}

	final protected Object executeRequest(HttpRequestBase request, boolean text) {
		return executeRequest(request, text, false);
	}

	/**
	 * The body is read before the status is checked, so error responses are consumed too. The UTF
	 * flag is cleared only after a successful text read. A 404 is rethrown at once as
	 * NotFoundException. Other failures on an older client, with reset false, run a probe request
	 * with reset true, so the probe cannot probe again. If the probe throws or returns under 40
	 * characters, the client is released. The original request is then retried once with reset
	 * true, whose failure is thrown.
	 */
	protected Object executeRequest(HttpRequestBase request, boolean text, boolean reset) {
		boolean hadClient = prepareClient();

		BufferedReader input = null;
		CloseableHttpResponse response = null;
		try {
			// Registered before execute so interupt can abort a request still waiting on the
			// network.
			calls.put(Thread.currentThread(), request);
			response = client.execute(request);

			input = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));

			Object responseText;
			if (text) {
				responseText = InputStreamUtil.toString(response.getEntity().getContent(),
						USE_UTF_FOR_NEXT_REQUEST)
						.trim();
				USE_UTF_FOR_NEXT_REQUEST = false;
			}
			else {
				responseText = InputStreamUtil.getBytesFromInputStream(response.getEntity()
						.getContent());
			}

			int process = response.getStatusLine().getStatusCode();

			if (process != 200) {
				if (process == 404) {
					throw new FileUtil.NotFoundException(request.getURI() + " not found");
				}
				throw new RuntimeException("Failed with HTTP error code : " + process
						+ " using " + request.getURI());
			}

			return responseText;
		}
		catch (Throwable e) {

			if (e instanceof FileUtil.NotFoundException) {
				throw ExceptionUtil.wrap(e);
			}
			if (hadClient && !reset) {
				try {
					// probe a known site to tell whether the client itself is broken
					String testResponse = (String) executeRequest(new HttpGet(
							"http://www.yahoo.com"), true, true);
					if (testResponse.length() < 40) {
						throw new RuntimeException("Yahoo response not big enough");
					}
				}
				catch (Throwable x) {
					// probe failed as well, so the client was bad
					info("resetting client " + request.getURI() + " because of "
							+ e.getClass().getSimpleName() + ":" + e.getMessage());
					releaseClient();
				}
				// try again
				return executeRequest(request, text, true);
			}
			else {
				// if it is a UserException, then we are done, otherwise add some context
				if (e instanceof UserException) {
					throw (UserException) e;
				}
				else {
					throw ExceptionUtil.wrap(e);
				}
			}
		}
		finally {
			// Unregisters, releases the pooled connection and closes the response on every path,
			// including the retry path.
			calls.remove(Thread.currentThread());

			try {
				request.releaseConnection();
				if (input != null) {
					input.close();
				}

				if (response != null) {
					response.close();
				}
			}
			catch (IOException e) {
				Log.warning(e);
			}
		}
	}

	@Override
	protected void init() {

	}

	/**
	 * Appends "?" before the first entry and "&" before the rest, URL-encoding values only. Order
	 * follows the map's iteration. Example: {a=1, b=x y} gives "path?a=1&b=x+y"; a null map
	 * returns path unchanged.
	 */
	private String computePath(String path, Map<String, String> parameters) {
		boolean firstParameter = true;
		StringBuilder strippedPath = new StringBuilder();
		strippedPath.append(path);
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				if (firstParameter) {
					strippedPath.append("?");
					firstParameter = false;
				}
				else {
					strippedPath.append("&");
				}
				try {
					strippedPath.append(entry.getKey() + "="
							+ URLEncoder.encode(entry.getValue(), "utf-8"));
				}
				catch (UnsupportedEncodingException e) {
					throw ExceptionUtil.wrap(e);
				}
			}
		}
		return strippedPath.toString();
	}

	private String doConnect(HttpRequestBase request) {
		return (String) executeRequest(request, true);
	}

	/**
	 * The pooling manager lets the shared client serve concurrent requests. The standard cookie
	 * spec keeps cookies across calls, and LaxRedirectStrategy also follows redirects on POST and
	 * DELETE.
	 */
	private void ensureClient() {
		if (client == null) {

			HttpClientBuilder b = HttpClientBuilder.create();
			// Create connection manager
			PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager();
			b.setConnectionManager(connMgr);

			b.setUserAgent("Mozilla/5.0 (Android 4.4; Mobile; rv:41.0) Gecko/41.0 Firefox/41.0");
			RequestConfig.Builder requestBuilder = RequestConfig.custom();
			requestBuilder = requestBuilder.setCookieSpec("standard");
			b.setDefaultRequestConfig(requestBuilder.build());
			b.setRedirectStrategy(new LaxRedirectStrategy());

			client = b.build();
		}
	}

	/**
	 * Close failures are reported rather than thrown, so the retry in executeRequest still
	 * proceeds with a new client.
	 */
	private void releaseClient() {
		if (client != null) {
			try {
				client.close();
			}
			catch (Throwable e) {
				ServiceEnv.adminReport(e);
			}
			client = null;
		}
	}

	static class FileDownloadResponseHandler implements ResponseHandler<File> {

		private final File target;

		private String requestUrl;

		public FileDownloadResponseHandler(File target, String requestUrl) {
			this.target = target;
			this.requestUrl = requestUrl;
		}

		@Override
		public File handleResponse(HttpResponse response) throws ClientProtocolException,
				IOException {
			// A 404 becomes NotFoundException. Any other status other than 200 reads the body into
			// the error message, and only a 200 body is written to target.
			int process = response.getStatusLine().getStatusCode();

			if (process != 200) {
				if (process == 404) {
					throw new FileUtil.NotFoundException(requestUrl + " not found");
				}
				else {
					String responseText = InputStreamUtil.toString(response.getEntity()
							.getContent()).trim();
					throw new RuntimeException("Failed with HTTP error code : " + process
							+ " using " + requestUrl + " content " + responseText);
				}
			}

			FileUtils.copyInputStreamToFile(response.getEntity().getContent(), target);
			return target;
		}
	}
}
