package eye.prop;

import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.util.NamedMap;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Retains props
 * 
 * Used for: MDM: when translating text into var as it is typed it is necessary
 * control tree: when attempting to resolve generic properties
 * 
 */
public abstract class PropLookupService extends EyeService {

	protected static final String CUSTOM_PROP_DESCRIPTION = "custom prop";

	
	/**
	 * Return the PropLookupService registered in the ServiceEnv
	 */
	public static EditorPropService get() {
		// Resolves the Morningstar service; callers depend on it being registered in the
		// ServiceEnv.
		return ServiceEnv.get().requireService(MorningstarPropService.class);
	}

	/** seems vaguely like a prop */
	public static boolean maybeProp(String text) {
		// Any text over seven characters is treated as a possible prop.
		if (text.length() > 7) {
			return true;
		}
		return text.matches("[A-Z].*|.*[0-9][qy]");
	}

	/** things have sources AND are anchored in the model */
	protected Set<String> entityNames;

	protected final NamedMap<PropMap> entities;
	private PropMap thisEntity;

	public PropLookupService() {
		entities = new NamedMap<>();
		globalService = true;
	}

	public void addSuggestions(ArrayList p, String text, OpType type) {
		addSuggestions(p, text, type, 20);
	}

	/** For auto menu suggestion, things you have opened, things you created */
	public void addSuggestions(ArrayList p, String text, OpType type, int max) {
		assert text.contentEquals(text.toLowerCase());

		// A word ending in "t" is also tried as a "t12m" query, adding trailing-twelve-month
		// matches first.
		if (text.length() > 3 && text.endsWith("t")) {
			// Symbol:T12M
			addSuggestions(p, text + "12m", type, max);

		}
		final PropLookupFilter filter = new PropLookupFilter(text);
		// The filter may strip the time code suffix, so the search uses its shortened text.
		text = filter.text;

		int x = text.indexOf(":");
		NamedMap<Prop> props = getProps(type);
		if (x > 0) {
			// drilled way in to this
			String ticker = text.substring(0, x);
			if (!EditorPropService.matchesTicker(ticker)) {
				return;
			}

			text = text.substring(x + 1);
			PropMap map = ensureOwner(ticker);

			// Small owner maps are searched directly; larger ones use the global list and map
			// names into the owner.
			if (map.allProps.getSize() < 20) {

				map.allProps.fillPrefixKeys(text, p, max, filter);
				return;
			} else {
				ArrayList c = new ArrayList();
				props.fillPrefixKeys(text, c, 20, filter);
				NamedMap map2 = map.getMap(type);
				String prefix = ticker.toUpperCase() + ":";
				for (Prop w : (ArrayList<Prop>) c) {
					if (!w.global) {
						// require expects the owner map to hold every non-global prop under the
						// "TICKER:" prefix.
						Prop child = (Prop) map2.require(prefix + w.getName());
						if (filter.include(child)) {
							p.add(child);
						}
					}
				}

			}
		} else {
			ArrayList c = new ArrayList();

			// Reserves room for results already added by the recursive "t12m" call.
			props.fillPrefixKeys(text, c, max - p.size(), filter);
			c.sort(new Comparator<Prop>() {

				@Override
				public int compare(Prop o1, Prop o2) {
					int f = ObjectUtil.compare(o1.frequency, o2.frequency);
					if (f == 0) {
						return ObjectUtil.compare(o1.shortLabel,
								o2.shortLabel);
					}
					return f;

				}

			});
			p.addAll(c);
		}

		// Only a single first-quarter hit pulls in its category siblings; this assumes such a prop
		// has a category.
		if (p.size() == 1) {
			// add the related vars
			for (int i = 0, n = p.size(); i < n; i++) {
				Object o = p.get(i);
				if (o instanceof Prop) {
					Prop w = (Prop) o;
					if ("1Q".equals(w.timeCode)) {
						// TODO: need better decisions, i.e. not the prop
						// itself, better filtering, etc
						ListUtil.addUnion(p, w.category.children);
					}
				}
			}
		}
	}

	/**
	 * Retrieves the "model" of a ticker, creating it if it is not known yet
	 */
	public PropMap ensureOwner(String ticker) {
		assert StringUtil.notEmpty(ticker);
		PropMap m = entities.get(ticker);
		if (m == null) {
			// Two callers racing here could each create and put a map for the same ticker.
			m = create(ticker, false); // not thread safe, meh
			entities.put(m);
		}
		return m;
	}

	public Prop getByPhrase(String text) {
		return getByPhrase(text, false);

	}

	/** Take the short label, and look for it */
	public Prop getProp(String s) {
		ready();
		PropMap map = getEntity(s);
		if (map == null) {
			return null;
		}
		Prop i = (Prop) map.allProps.get(s);

		// TODO capture globals
		if (i == null) {
			// unclaimed
			if (s.startsWith("X_")) {
				// custom
				i = thisEntity.create(s, s, CUSTOM_PROP_DESCRIPTION, null)
						.becomeGlobal();
				i.setLabel(s.substring(s.indexOf("_") + 1));
				i.global = true;
			} else if (s.startsWith("Qd_")) {
				// special
				i = new QdProp(s);
				i.owner = thisEntity;
				i.register();
			} else if (s.startsWith("Fred_")) {
				i = new FredProp(s);
				i.owner = thisEntity;
				i.register();
			}
		}
		return i;
	}

	public NamedMap<Prop> getProps(OpType type) {
		ready();
		return thisEntity.getMap(type);
	}

	public NamedMap<Prop> getProps(String owner, OpType type) {
		ready();
		return getEntity(owner).getMap(type);
	}

	/** this props */
	public PropMap<Prop> getThisEntity() {
		ready();
		return thisEntity;
	}

	/**
	 * Guesses a prop from text: exact lookup first, then a good match, then a
	 * lookup by phrase. Text with an owner prefix that is not a ticker gives
	 * null.
	 */
	public Prop guessProp(String text) {

		if (text.contains(":")) {
			if (!EditorPropService.matchesTicker(text.substring(0, text
					.indexOf(":")))) {
				return null;
			}
		}

		Prop prop = getProp(text);
		// exact
		if (prop != null) {
			return prop;
		}

		prop = (Prop) thisEntity.allProps.getGoodMatch(text);
		if (prop != null) {
			return prop;
		}
		if (maybeProp(text)) {
			// TODO: this might be slow, i.e. "owner" or "questions"
			return getByPhrase(text);
		}

		return null;

	}

	/**
	 * Creates the prop map for the given owner
	 */
	protected abstract PropMap create(String owner, boolean global);

	/** which model gets to own this prop? */
	protected PropMap getEntity(String s) {
		int x = s.indexOf(":");
		if (x == -1) {
			assert thisEntity != null;
			return thisEntity;
		}
		return ensureOwner(s.substring(0, x));
	}

	protected void setThis(PropMap thisEntity) {
		// Reference comparison: the name must be the THIS constant itself.
		assert thisEntity.getName() == PropMap.THIS;
		this.entities.put(thisEntity);
		this.thisEntity = thisEntity;

	}

	private Prop getByPhrase(String text, boolean byChar) {

		String[] s;
		if (byChar) {
			s = text.split("");
		} else {
			// Splits a camel case name into words, e.g. "PriceToBook" into "Price", "To", "Book".
			s = StringUtil.addSpacesToJavaNormalFormName(text).split("[ ]");
		}
		// Candidates are only props whose name begins with the first fragment.
		String frag = s[0];
		Collection<Prop> theseVars = getThisEntity().allProps
				.getPrefixMap(frag).values();
		for (Prop var : theseVars) {
			int prev = -1;
			boolean found = true;
			String label = var.getLabel();
			for (String frag2 : s) {

				int index = StringUtils.indexOfIgnoreCase(label, frag2,
						prev + 1);
				// Each fragment must follow the previous one, either directly or at a capital
				// letter; the first must start the label.
				if (index == -1) {
					found = false;
				} else if (index == prev + 1) {
					// win, enforces non break
					found = true;
				} else if (prev == -1 && index != 0) {
					// leading
					found = false;
				} else if (StringUtils.isAlpha(frag2)
						&& !Character.isUpperCase(label.charAt(index))) {
					// not leading

					found = false;
				} else {
					// ok
					found = true;
				}
				if (!found) {
					break;
				}

				prev = index;

			}
			if (found) {
				return var;
			}
		}
		if (!byChar) {
			// If word matching fails, retries with each character as its own fragment.
			return getByPhrase(text, true);

		}
		return null;

	}

}
