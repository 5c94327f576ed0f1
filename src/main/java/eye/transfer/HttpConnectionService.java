/*
 * Sends authenticated GET and PUT requests to the server over a pooled Apache HttpClient and
 * returns the replies as text or as parsed EyeRecord objects. Calls go from get, put, getAdmin and
 * getHtml through connectBody, which checks credentials. computeAddress then appends the user
 * name, encrypted password and auth flags as query parameters. callConnect executes the request
 * and maps error statuses and network failures to UserException, LoginEx or Interupt. init must
 * run before any request because it builds the clients, and doClose releases them; cancel aborts
 * the requests tracked in current.
 */
package eye.transfer;

import eye.EyeConstants;
import eye.service.AuthService;
import eye.service.ConnectionService;
import eye.service.ServiceEnv;
import eye.util.DateUtil;
import eye.util.EncryptUtil;
import eye.util.FileUtil;
import eye.util.Interupt;
import eye.util.LoginEx;
import eye.util.StopWatch;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;

public abstract class HttpConnectionService extends ConnectionService {
	/**
	 * Status codes the server sends to signal errors; callConnect maps each one to its own
	 * exception or message.
	 */
	public static final int UNEXPECTED_USER_ERROR = 418;
	public static final int UNEXPECTED_ERROR = 417;
	public static final int EXPECTED_ERROR = 411;
	public static final int LOGIN_ERROR = 410;
	public static final int TIMEOUT_ERROR = 503;
	/**
	 * One-shot switch: when set, the next callConnect skips its not-on-UI-thread assertion and
	 * clears the switch again.
	 */
	public static boolean SUPRESS_EVENT_THREAD_WARNING;

	/*
	 * builds a parameter map from alternating key/value arguments, skipping
	 * null values.
	 */
	public static Map<String, String> createParams(Object... pairs) {
		// pairs must alternate String keys with values, so an odd length fails on pairs[i + 1].
		// Enums become their name and dates use the server format, e.g. ("id", 5, "kind", null)
		// yields {id=5}.
		Map<String, String> params = new HashMap<String, String>();
		if (pairs != null) {
			for (int i = 0; i < pairs.length; i += 2) {
				String key = (String) pairs[i];
				Object value = pairs[i + 1];
				if (value != null) {
					String text;
					if (value instanceof Enum) {
						text = ((Enum<?>) value).name();
					} else if (value instanceof Date) {
						text = DateUtil.serverFormat.format(value);
					} else {
						text = value.toString();
					}
					params.put(key, text);
				}
			}
		}
		return params;
	}

	public static HttpConnectionService get() {
		return (HttpConnectionService) ServiceEnv.get().ensureConnectionService();
	}

	/**
	 * Takes the last path segment before any query as the action used in log file names. For an
	 * update call, the word before "Control" is added as a prefix: ".../StockControl/update?x=1"
	 * gives "stock-update", while ".../app/list" gives "list".
	 */
	public static String getAction(String address) {
		int i = address.split("\\?")[0].lastIndexOf("/") + 1;

		int q = address.indexOf("?");
		if (q == -1) {
			q = address.length();
		}
		String res = address.substring(i, q);

		if (res.contains("update")) {
			int index = address.indexOf("Control");
			if (index != -1) {

				int j = address.substring(0, index).lastIndexOf("/") + 1;

				String what = address.substring(j, index).toLowerCase();
				return what + "-" + res;
			}
		}
		return res;
	}

	/**
	 * A value ends at &, a comma, } or whitespace, so both query strings and Map.toString output
	 * are masked, e.g. "a=1&password=xyz&b=2" becomes "a=1&password=***&b=2".
	 */
	private static String hidePassword(String text) {
		if (text == null) {
			return null;
		}
		return text.replaceAll("(password=)[^&,}\\s]*", "$1***");
	}

	public static enum Type {
		put, get;
	};

	/**
	 * True from cancel until the queued reset runs; callConnect turns any failure caught during
	 * that window into Interupt.
	 */
	private boolean canceling;

	public String cachingDir;


	/**
	 * Requests currently executing, kept so that cancel can abort them.
	 */
	private final Set<HttpRequestBase> current = new HashSet();


	private CloseableHttpClient client;

	private CloseableHttpClient adhdClient;

	private PoolingHttpClientConnectionManager pool;
	public HttpConnectionService() {
		globalService = true;
	}

	@Override
	public void cancel() {
		// The flag is raised before aborting so that the exceptions the aborts cause in
		// callConnect are treated as cancellation and not reported as errors.
		canceling = true;
		for (HttpRequestBase e : current) {
			e.abort();
		}
		current.clear();

		/*
		 * so that exceptions from aborting have a chance to flush before we
		 * re-allow.
		 */
		ServiceEnv.submit(new Runnable() {

			@Override
			public void run() {
				canceling = false;
			}
		});

	}

	@Override
	public EyeRecord get(String path, Map<String, String> args) {
		return connect(path, null, Type.get, args);
	}

	public EyeRecord get(String path, Object... pairs) {
		return get(path, createParams(pairs));
	}

	public String getAdmin(boolean targetIsWorld, String path, Object... pairs) {
		Map<String, String> params = createParams(pairs);
		String p = getAdminPath(targetIsWorld) + path;
		return connectBody(p, null, Type.get, params);
	}

	public String getHtml(String path, Object... pairs) {
		return connectBody(path, null, Type.get, createParams(pairs));
	}

	@Override
	public EyeRecord put(String path, String body,
			Map<String, String> paramMap) {
		return connect(path, body, Type.put, paramMap);
	}

	/**
	 * Flags are added only when enabled, so an absent parameter means the setting is off.
	 */
	protected void addAuthSettings(Map<String, String> params) {
		if (getAuthService().superAdminMode) {
			params.put("superAdminMode", "true");
		}
		if (getAuthService().useDebugData) {
			params.put("debug-data", "true");
		}
	}

	protected String callConnect(String path, String content, Type type,
			Map<String, String> args) {
		CloseableHttpClient toUse = client;
		if (proxy != null && !SKIP_PROXY) {
			//only use proxy when we are running locally
			if (path.contains("localhost") && !path.contains("World")) {
				Log.warning("Using Proxy Client");
				toUse = proxyClient;
			}
		}

		// The flag is consumed here, so it suppresses the assertion for one call only.
		if (SUPRESS_EVENT_THREAD_WARNING) {
			SUPRESS_EVENT_THREAD_WARNING = false;
		} else {
			assert ServiceEnv.assertNotUIThread();
		}
		if (Log.isConfig("server")) {
			Log.config("Request:" + hidePassword(path) + "args:"
					+ hidePassword(String.valueOf(args)), "server");
		}
		// The hash is captured before the request; if it differs when a failure is caught, the
		// failure is treated as cancellation.
		int c = getContextHash();
		CloseableHttpResponse response = null;
		try {
			String action = getAction(path);
			ready();
			String output = content != null ? content : "No Content\n";

			// Saving the request copy is best-effort; if it fails, the content goes to the warning
			// log instead.
			try {
				Log.save(action + "_request.yyml.txt", output, "server");
			} catch (Exception e) {
				Log.warning("Could not save last request", e);
				Log.warning("#######Begin Request ############\n"
						+ output
						+ "\n############## End Request##########");
			}
			Log.fine(output, "server");
			if (type == Type.get) {
				HttpGet get = new HttpGet(path);
				current.add(get);
				StopWatch w = new StopWatch("execute", false);
				response = toUse.execute(get);
				w.report("response");
				current.remove(get);
			} else {
				HttpPut put3 = new HttpPut(path);
				put3.setEntity(new StringEntity(content));
				current.add(put3);
				try {
				response = toUse.execute(put3);
				
				} catch(Throwable t) {
					// PUT failures: cancellation becomes Interupt, and a SocketException anywhere
					// in the cause chain gets one retry of the same request. Interruptions are
					// only logged, other failures are reported through onThrowable, and both then
					// end as Interupt.
					if (t instanceof Interupt) {
						throw (Interupt)  t;
					}
					if (isProbablyCanceled(c, put3)) {
						Log.config("Is probably canceled, so silently aborting", "control.flow");
						throw new Interupt(t);
					} else {
						boolean socketEx = false;
						// Walks the cause chain until it reaches an Interupt, so a wrapper
						// exception caused by a SocketException still counts as a socket failure.
						for (Throwable x = t; x != null && !(x instanceof Interupt) ; x = x.getCause()) {
							if (x instanceof SocketException) {
								socketEx = true;
								break;
							}
						}
						if (socketEx) {
							Log.warning("Retrying due to socket exception:" + hidePassword(path));

							try {
								if (response != null) {
									response.close();
								}
								response = toUse.execute(put3);
							} catch (Exception e) {
								if (isProbablyCanceled(c, put3)) {
									throw new Interupt(e);
								} else {
									throw e;
								}
							}
						} else if (t instanceof InterruptedIOException || t instanceof InterruptedException) {
							Log.config(t, "control.flow");
						} else {
							onThrowable(new UserException("While asking for " + path, t));
						}
						// Only the socket retry falls through with a fresh response; every other
						// branch ends here.
						if (!socketEx) {
							throw new Interupt(t);
						}
					}
				} 
				current.remove(put3);
			}
			// The whole body is read as UTF-8 and trimmed before the status check, so the error
			// branches below can use the text.
			String responseBody = EntityUtils.toString(response.getEntity(),
					Charset.forName("utf-8")).trim();
			int stat = response.getStatusLine().getStatusCode();

			// Every status above 200 ends in an exception; the known codes get specific messages.
			if (stat > 200) {
				if (stat == HttpConnectionService.UNEXPECTED_ERROR) {
					throw new UserException(
							"Sorry, the server took a nap, please try again soon...",
							false);
				}
				if (stat == HttpConnectionService.EXPECTED_ERROR) {
					throw new UserException(responseBody, true);
				}
				if (stat == HttpConnectionService.UNEXPECTED_USER_ERROR) {
					throw new UserException(responseBody, false);
				}

				if (stat == HttpConnectionService.LOGIN_ERROR) {
					// Stored auth is cleared before LoginEx reaches the caller.
					AuthService.get().clear();
					Log.warning("Got 410 from server");
					throw new LoginEx(responseBody);
				}
				if (stat == 404) {
					throw new UserException(
							"<HTML> We're very sorry, our server could not find the page you were looking for:<br> path:"
									+ path + "<br>"
									+ StringUtil.cutOff(responseBody, 300),
							false);
				}
				Log.warning(hidePassword(path) + " caused user exception:" + responseBody,
						"server");

				// Other codes: an empty body becomes the status text, a page with the header div
				// is shown as HTML from that div on, and any other HTML is reduced to plain text.
				if (StringUtil.isEmpty(responseBody)) {
					responseBody = "status code:" + stat;
				}
				int begin = responseBody
						.indexOf("<div id=\"header\" class=\"block\">");
				if (begin > 0) {
					responseBody = responseBody.substring(begin);
					throw new UserException("<HTML>" + responseBody, false);
				}
				if (responseBody.contains("<html>")) {
					Log.warning(responseBody);
					try {
						responseBody = Jsoup.parse(responseBody).text();
					} catch (Throwable e) {
						responseBody = "";
					}
				}

				throw new UserException(
						"We're very sorry, our server is not happy (status code "
								+ stat + ")"
								+ StringUtil.cutOff(responseBody, 300), false);

			}
			Log.save(action + "_response.yyml.txt", responseBody, "server");

			return responseBody;
		} catch (final Throwable e1) {
			// Any failure during cancellation or after a context change becomes Interupt,
			// including UserExceptions thrown above.
			if (canceling || c != getContextHash()) {
				throw new Interupt(e1);
			}

			if (e1 instanceof ConnectException
					|| e1 instanceof HttpHostConnectException
					|| e1 instanceof UnknownHostException) {
				// Connection failures on paths containing "world" get a fixed message. Other paths
				// try to show a fetched server-down page and fall back to a connectivity message
				// if that fetch also fails.
				if (path.contains("world")) {
					throw new UserException(
							"Sorry, our stock simulator seems to be down right now. Please contact us if this error persists",
							false);
				} else {
					String downPage = null;

					try {
						downPage = FetchService
								.get()
								.getDoc(
										"http://www.vendor-site.example/messages/server-down.html")
								.body().html();
					} catch (Throwable e) {
						throw new UserException(
								"Your internet connection cannot reach us. If you can browse to www.product-site.example, then you might be having firewall issues",
								false);
					}
					Log.severe("Failed to connect to " + hidePassword(path) + "\n");
					throw new UserException("<HTML>" + downPage, false);
				}
			}

			// UserException and Interupt pass through unchanged; anything else is wrapped with the
			// path.
			if (e1 instanceof UserException) {
				throw (UserException) e1;
			} else if (e1 instanceof Interupt) {
				throw (Interupt) e1;
			} 

			throw new UserException(
					"Sorry, we are having trouble connecting to our server.\n Path:"
							+ path, e1);
		} finally {
			try {
				// A failure while closing is only logged, so it cannot replace the real result or
				// exception.
				if (response != null) {

					response.close();
				}
			} catch (Throwable e) {
				Log.config(e, "control.flow");
			}
		}

	}

	protected String computeAddress(String relative,
			Map<String, String> params) {
		params.put("userName", getUserName());
		params.put("password", EncryptUtil.encrypt(getPassword()));
		addAuthSettings(params);

		StringBuilder result = new StringBuilder();

		result.append(getAddress()).append(relative);

		boolean first = true;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first) {
				result.append("?");
				first = false;
			} else {
				result.append("&");
			}

			result.append(entry.getKey() + "="
					+ URLEncoder.encode(entry.getValue(), Charset.forName("utf-8")));

		}

		return result.toString();

	}

	protected EyeRecord connect(String relative, String content, Type type,
			Map<String, String> args) {

		String xmlBody = connectBody(relative, content, type, args);
		EyeRecord record = getYaml().loadRecord(xmlBody);
		return record;
	}

	/*
	 * assuming you are returning yyml from the given url.
	 */
	protected String connectBody(String relative, String content, Type type,
			Map<String, String> args) {
		assert StringUtil.notEmpty(getAddress());

		// A null map is replaced so that credentials can be added; a supplied map is modified by
		// computeAddress.
		if (args == null) {
			args = new HashMap<String, String>();
		}

		Map<String, String> params = args;


		// Without both credentials no request is sent, and LoginEx is thrown with no message.
		if (StringUtil.isEmpty(getUserName())
				|| StringUtil.isEmpty(getPassword())) {
			throw new LoginEx(null);
		}

		String path = computeAddress(relative, params);

		String xmlBody = callConnect(path, content, type, args);
		return xmlBody;
	}

	@Override
	protected void doClose() {

		super.doClose();

		try {
			if (client != null) {
				client.close();
				client = null;
			}
			if (adhdClient != null) {
				adhdClient.close();
				adhdClient = null;
			}
			if (pool != null) {
				pool.shutdown();
				pool = null;
			}
		} catch (Throwable t) {
			Log.config(t, "control.flow");
		}
	}

	/**
	 * The returned prefix goes before the relative path, which computeAddress then appends to
	 * getAddress.
	 */
	protected String getAdminPath(boolean targetIsWorld) {
		if (targetIsWorld) {
			return "AdminWorld/";
		} else {
			return "AdminContentControl/";
		}
	}

	/**
	 * Returns 0 in this class, so the context check in callConnect trips only when a subclass
	 * overrides this method.
	 */
	protected int getContextHash() {
		return 0;
	}

	@Override
	protected void init() {

		super.init();
		HttpClientBuilder builder = HttpClientBuilder.create();
		// One pool with a one-hour connection lifetime and 10 connections per route backs both the
		// default client and the proxy client.
		pool = new PoolingHttpClientConnectionManager(1, TimeUnit.HOURS);
		
		pool.setDefaultMaxPerRoute(10);
		// One value, in milliseconds, serves as the connection request, connect and socket
		// timeout; cookies are ignored, so requests rely on the query credentials.
		int timeout = 100000000;
		RequestConfig config=RequestConfig.custom().
			      setConnectionRequestTimeout(timeout).
			      setConnectTimeout(timeout).
			      setSocketTimeout(timeout).
			      setConnectionRequestTimeout(timeout).
			      setCookieSpec(CookieSpecs.IGNORE_COOKIES).
			      build();		
		
		
		builder.setConnectionManager(pool);
		builder.setDefaultRequestConfig(config);
		builder.setMaxConnPerRoute(10);
		builder.setMaxConnTotal(30);
		builder.setConnectionTimeToLive(1, TimeUnit.HOURS);
		
		builder.setUserAgent("Mozilla/5.0 (Android 4.4; Mobile; rv:41.0) Gecko/41.0 Firefox/41.0");
		
		
		client = builder.build();
		if (proxy != null) {
			// The proxy client reuses the same builder, so it shares every setting above plus the
			// proxy.
			proxyClient = builder.setProxy(proxy).build();
		}
		

			// cachingDir ends with a slash so that file names can be appended directly.
			cachingDir = FileUtil.ensureDir(
					EyeConstants.getEqDir() + "/data").getAbsolutePath()
					+ "/";
		

	}

	/**
	 * Returns false in this class; a subclass override lets callConnect treat PUT failures as
	 * cancellation.
	 */
	protected boolean isProbablyCanceled(int c, HttpPut put3) {
		return false;
	}
	
	public static boolean SKIP_PROXY;
	private CloseableHttpClient proxyClient;

	public HttpHost proxy;

}
