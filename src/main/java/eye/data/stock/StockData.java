/*
 * Supplies the bundled reference data (code tables, templates, dictionaries and text) as whole
 * strings or URLs, read from files beside this class on the classpath. Most getters call
 * FileUtil.loadResource directly. Those routed through getResource or getResourceUrl instead read
 * a working copy under ./shared/eye/data/stock/ when DATA_DEBUG is set. The class is also a
 * service, and its init clears DATA_DEBUG, so once the service starts every lookup goes to the
 * classpath.
 */
package eye.data.stock;

import eye.EyeConstants;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.util.FileUtil;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Contains standard stock data.
 */
public class StockData extends EyeService {

	/**
	 * Read only by getResource and getResourceUrl; getters that call FileUtil.loadResource
	 * directly ignore it.
	 */
	private static boolean DATA_DEBUG = false;;
	public StockData() {
		super();
	}

	public static String countryCodes() {
		return FileUtil.loadResource(StockData.class, "country.tsv");
	}

	public static String adrCodes() {
		return FileUtil.loadResource(StockData.class, "adr.tsv");
	}

	public static String dowCodes() {
		return FileUtil.loadResource(StockData.class, "dow.tsv");
	}

	public static String exchangeCodes() {
		return FileUtil.loadResource(StockData.class, "exchange.tsv");
	}

	/**
	 * Fetched through ServiceEnv.requireService from the current environment; this method never
	 * constructs an instance itself.
	 */
	public static StockData get() {
		return ServiceEnv.get().requireService(StockData.class);
	}

	public static String getDisclaimer() {
		return FileUtil.loadResource(StockData.class, "disclaimer.txt");
	}

	public static String getMProps() {
		return FileUtil.loadResource(StockData.class, "mprops.tsv");
	}

	public static String getOperatorDescriptions() {
		return getResource("op-desc.html");
	}
	
	public static String getProps() {
		return FileUtil.loadResource(StockData.class, "props.tsv");
	}

	/**
	 * With DATA_DEBUG set, the name is joined to a path relative to the process's working
	 * directory, so "terms.txt" loads ./shared/eye/data/stock/terms.txt; otherwise it resolves
	 * next to this class on the classpath.
	 */
	public static String getResource(String resource) {
		if (DATA_DEBUG) {
			return FileUtil.load("./shared/eye/data/stock/" + resource);
		}
		return FileUtil.loadResource(StockData.class, resource);
	}

	/**
	 * Returns the URL of the named file, from the working copy in debug mode and from the
	 * classpath otherwise.
	 */
	public static String getResourceUrl(String resource) {
		if (DATA_DEBUG) {
			File file = new File("./shared/eye/data/stock/" + resource);
			// The assert only runs with assertions enabled; otherwise a file: URL is returned even
			// for a missing file.
			assert (file.exists());
			try {
				return file.toURI().toURL().toString();
			} catch (MalformedURLException e) {
				ServiceEnv.adminReport(e);
				return null;
			}
		}
		// Class.getResource returns null for a name it cannot find, so a missing resource ends in
		// a NullPointerException here rather than a null result.
		return StockData.class.getResource(resource).toExternalForm();
	}

	public static String getSpecialVars() {
		return getResource("special-vars.tsv");
	}

	public static String getTerms() {
		return getResource("terms.txt");
	}

	public static String getUserDict() {
		return getResource("UserDictionary_en.txt");
	}

	public static String optionableCodes() {
		return FileUtil.loadResource(StockData.class, "optionable.tsv");
	}

	public static String sandpCodes() {
		return FileUtil.loadResource(StockData.class, "s_and_p.tsv");
	}

	public static String sicCodes1() {
		return FileUtil.loadResource(StockData.class, "sic_1_dig.tsv");
	}

	public static String sicCodes2() {
		return FileUtil.loadResource(StockData.class, "sic_2_dig.tsv");
	}
	public static String sicCodes3() {
		return FileUtil.loadResource(StockData.class, "sic_3_dig.tsv");
	}
	public static String sicCodes4() {
		return FileUtil.loadResource(StockData.class, "sic_4_dig.tsv");
	}

	public static String starIndexIndustry() {
		return FileUtil.loadResource(StockData.class, "index-industry.tsv");
	}
	public static String starIndustry() {
		return FileUtil.loadResource(StockData.class, "star-industry.tsv");
	}
	public static String starSector() {
		return FileUtil.loadResource(StockData.class, "star-sector.tsv");
	}

	public static File dir = new File(EyeConstants.getEqDir() + "/data");

	public static String tickerTemplate() {
		return FileUtil.loadResource(StockData.class, "ticker-template.html");
	}

	public static String tickerTemplateCss() {
		return getResource("ticker-template.css");
	}
	
	@Override
	protected void init() {
		// Runs at service start-up and forces classpath loading whatever the field held before.
		DATA_DEBUG=false;
	}

}
