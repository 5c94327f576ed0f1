/*
 * Maps help topics to web addresses read from an HTML index table and picks the help page for a
 * field on the current page. init downloads the index and keys each row by field, by record type
 * plus field, or by type alone. getHelpUrl then tries those keys from most to least specific. When
 * none match, it falls back to a quick-start page built from the page's record type label.
 * checkUrls reports each stored address that cannot be reached.
 */
package eye.client.service.stock;

import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.transfer.EyeType;
import eye.transfer.FetchService;
import eye.util.HtmlUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HelpService extends EyeService {

	private final HashMap<String, String> keys = new HashMap<String, String>();

	public HelpService() {
		globalService = true;
		useLazyInit = true;
	}

	public static HelpService get() {
		HelpService helpService = Env.get().requireService(HelpService.class);
		helpService.ready();
		return helpService;
	}

	/**
	 * Reports every missing address but always returns true, so it can sit inside an assert
	 * without failing it.
	 */
	public boolean checkUrls() {
		for (Map.Entry<String, String> entry : keys.entrySet()) {
			if (!HtmlUtil.exists(entry.getValue()))
				Env.getRenderingService()
						.report(
								entry.getKey() + "'s url ("
										+ entry.getValue()
										+ "does not exist");
		}
		return true;
	}

	/*
	 * attempts to use Env.getPage() as the default
	 */
	public String getHelpUrl(String field) {
		// Lookup order for field Price on a page whose record type name is T: key price, then T
		// price, then T, and finally the quick-start page named from T's label. Env.getPage() must
		// be non-null once the plain field key misses or field is null.
		String helpKey = null;

		if (field != null) {
			helpKey = field.toLowerCase();
			helpKey = keys.get(helpKey);
			if (helpKey == null) {
				String key=Env.getPage().getRecordType().name()+" "+field.toLowerCase();
				helpKey=keys.get(key);
				Log.config("looking for "+key+":"+helpKey,"help");
			}
		}
		if (helpKey == null) {
			String key=Env.getPage().getRecordType().name();
			helpKey=keys.get(key);
			Log.config("looking for "+key+":"+helpKey,"help");
		}
		if (helpKey==null) {
			String label = StringUtil.upperCaseFirstLetter(StringUtil.javaNormalForm(Env.getPage().getRecordType().label()));

			helpKey = "https://www.company.example/wiki/QuickStart/" + label;
			Log.config("Opening default:" + helpKey, "help");
		}
		else {
			Log.config("Found custom :" + helpKey, "help");
		}

		// The result is checked whether it came from the index or from the default.
		BrowserUtil.assertGoodUrl(helpKey);

		return helpKey;
	}

	@Override
	public boolean isCritical() {
		return false;
	}

	@Override
	protected void init() {
		// Clears first so a re-init does not keep keys from an earlier index.
		keys.clear();
		ServiceUtil.suppressNextWaitCheck();
		
		Document doc = FetchService.get().getDoc("https://www.company.example/wiki/internalhelpindex");
		// Expects an element with id help_index; each row after the header gives type, field and
		// address in its first three cells.
		Element element = doc.getElementById("help_index");
		Elements tr =element.select("tr");
		boolean first=true;
		for (Element e: tr) {

			// skip the header row
			if (first) {
				first=false;
			continue;
			}
			Elements td = e.select("td");
			String type=td.get(0).text();
			
			String field=td.get(1).text().toLowerCase();
			// The first link anywhere in the row's cells supplies the address; without a link, the
			// third cell's text is used.
			Elements elements = td.select("a");
			String keyUrl;
			
			if (elements.size()==0)
			keyUrl = td.get(2).text();
			else 
			keyUrl= elements.get(0).attr("href");
			type=BrowserUtil.trim(type);
			field=BrowserUtil.trim(field);
			keyUrl=BrowserUtil.trim(keyUrl);
			// With a type, the key is the parsed type name plus the field, e.g. TYPE price, or the
			// type name alone when the field is empty. Without a type, the lowercased field is the
			// key.
			if (StringUtil.hasContent(type)) {
				if (StringUtil.hasContent(field))
				field=EyeType.parse(type).name()+" "+field;
				else 
					field=EyeType.parse(type).name().trim();
			}
			// Rows without an address are skipped. Addresses lacking http are treated as wiki page
			// names and prefixed with the wiki base address.
			if (!StringUtil.hasContent(keyUrl))
				continue;
			else {
				if (!keyUrl.contains("http"))
				keyUrl="https://www.company.example/wiki/"+keyUrl;
			}
			
			Log.config("Adding {" + field + "=" + keyUrl + "}", "help");
			if (Log.isFine("help"))
				BrowserUtil.assertGoodUrl(keyUrl);
			// A later row with the same key replaces an earlier one.
			keys.put(field, keyUrl);
		}

		// checkUrls runs only with assertions enabled and config logging on for help.
		assert !Log.isConfig("help") || checkUrls();

	}

}
