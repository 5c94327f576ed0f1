package eye.client.yaml;

import eye.page.stock.DataEditorPage;
import eye.page.stock.EditorPage;
import eye.page.stock.NavService;
import eye.prop.Prop;
import eye.service.ServiceEnv;
import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.util.DataEntryException;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.vodel.Vodel;
import eye.vodel.page.Env;
import eye.vodel.term.OpService;
import eye.vodel.term.Operator;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.UserParseException;
import eye.vodel.term.ValueFormatter;
import eye.vodel.term.ValueTermVodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class that handles Yaml parsing for Symvar Input Format Each parse Instantiates this class. <br>
 * 
 * Updates: Name Field: if the term has a name in Yaml then it will be treated differently. if it starts with var then it will be saved as a root-term. terms with names should not be wrapped
 * or be kept in lists since they will be of local scope. <br>
 * Creates: If no children, then simply keep name equal to code. otherwise instantiate by our rule set here. <br>
 * 
 */
public class StrategyDatum extends WidgetDatum<StrategyVodel, EyeData> {

	private static final String UNNAMED = "unnamed-term";

	/** this is filled up with codes and their labels. The labels correspond to other term vodels names that we don't quite know at the time of intantiation so we fill it in later */
	public Map<ValueTermVodel, String> values = new HashMap();

	public String mergeName;

	public boolean allowNulls;

	/* merges a root term into the strategy under a new name, which must not exist yet */
	public static StrategyDatum mergeInRootTerm(StrategyVodel strategy, EyeData data, String newName) {
		StrategyDatum datum = new StrategyDatum();
		datum.mergeName = newName;
		// Rejects a name that is already registered before anything is loaded, so a failed import
		// changes nothing.
		if (Env.get(newName) != null) {
			throw new DataEntryException("<HTML><h3>You already have imported <b>" + newName + "</b></h3> Rename your version of" + newName
					+ " and any sub-terms before you re-import");
		}
		datum.load(strategy, data);
		// Both page and strategy are marked dirty after merging; load itself clears the strategy's
		// dirty flag in finishLoad.
		Env.getPage().setDirty(true);
		strategy.setDirty(true);
		return datum;
	}

	/** returns the root term but does not save it anywhere; instead is intended for a pasting user operation */
	public static TermVodel mergeYaml(String string) {
		try {
			EyeData rawData = EyeRecord.load(string);
			// Accepts either a bare term map or a document that wraps it under "strategy".
			if (rawData.get("strategy") != null)
				rawData = (EyeData) rawData.get("strategy");
			EditorPage page = (EditorPage) Env.getPage();
			return new StrategyDatum().merge(page.strategy, rawData);
		} catch (Throwable t) {
			Log.warning(t);
			// The echoed input is cut to 200 characters; a UserException's own message is appended
			// as the cause.
			String prefix = StringUtil.cutOff("Could not parse " + string, 200);
			if (t instanceof UserException)
				prefix += "\n" + "---------Caused By--------------" + "\n" + t.getMessage();
			throw new UserParseException(prefix, t);

		}
	}

	/* saves a root term into the strategy section of the data */
	public static void saveRootTerm(StrategyVodel strategy, EyeData data, RootTermVodel term) {
		new StrategyDatum().saveTerm(data, ListUtil.create(term));

	}

	public static void saveRootTerms(EyeData data, List<TermVodel> term) {
		new StrategyDatum().saveTerm(data, term);

	}

	public static void saveVarAsRoot(StrategyVodel strategy, EyeRecord data, TermVodel term) {
		// Wraps the term in a fresh var root so it is saved like any other root term.
		RootTermVodel root = new RootTermVodel();
		root.getChildren().addStepChild(term);
		saveRootTerm(strategy, data, root);
	}

	public static String toYaml(TermVodel term) {
		StrategyDatum d = new StrategyDatum();
		// Nulls are allowed here and come out as "?" instead of raising, so incomplete terms can
		// still be copied.
		d.allowNulls = true;
		return d.doToYaml(term).toYaml();
	}

	/**
	 * takes the EyeData and creates all the terms then puts them back together. <br>
	 * each term you parse should create a new entry in the eyeData under its synmboll name;
	 */
	@Override
	public void load(StrategyVodel w, EyeData field) {
		// String labels from an earlier parse are discarded so they are not resolved again.
		reset();
		if (field == null)
			return;
		for (Map.Entry<String, Object> entry : field.getEntries()) {
			final String key = entry.getKey();
			// Every top-level entry must be a map keyed by a term name; anything else aborts the
			// whole load.
			if (entry.getValue() instanceof EyeData == false)
				throw new IllegalStateException(entry.getKey() + " should have an EyeData  not " + entry.getValue());

			EyeData termData = (EyeData) entry.getValue();
			Vodel found = Env.get(key);
			{
				if (found != null && found instanceof TermVodel == false)
					throw new IllegalStateException(key + " should be a term vodel rather than " + found + " of type " + found.getType());
			}
			TermVodel term = (TermVodel) found;
			List<Object> args = termData.require("args");
			// An unknown name starting with "var" becomes a new var root; otherwise the term must
			// already be registered.
			if (term == null && key.startsWith("var")) {
				term = new RootTermVodel(Ops.VAR_ROOT);// TODO: asser it is not importing into a tree that has $symvarroot or filter root. if so, vailidate it is merging properly
				w.add(term);
			} else if (mergeName != null) {
				// In merge mode the incoming root must be a filter root, and it is rewritten in
				// place to a var root before loading.
				assert Ops.FILTER_ROOT.equals(args.get(0));

				args.set(0, Ops.VAR_ROOT.getName());
				term = new RootTermVodel(Ops.VAR_ROOT);// TODO: asser it is not importing into a tree that has $symvarroot or filter root. if so, vailidate it is merging properly
				w.add(term);
			}
			assert term != null : " No term of name " + key;
			assert args != null;

			loadCompound(term, args);

			// Only the first entry loaded in merge mode takes the new name; mergeName is cleared
			// so later entries keep theirs.
			if (mergeName != null) {
				TermVodel child = term.getChild(0);
				child.setName(mergeName);
				mergeName = null;
			}

		}
		// Labels become term references only after every entry is loaded, so terms can refer to
		// ones defined later in the same data.
		finishLoad(w);
	}

	/** for immediate use; allows caller to get return value. should not allow a replace (except for empty terms) */
	public TermVodel merge(StrategyVodel w, EyeData field) {
		reset();
		TermVodel result = null, firstVar = null;
		for (Map.Entry<String, Object> entry : field.getEntries()) {
			final String key = entry.getKey();
			// A non-map value is a bare singleton; at most one singleton or unnamed result is
			// allowed per paste.
			if (entry.getValue() instanceof EyeData == false) {
				// singleton
				if (key != null && !key.equals(UNNAMED))// unnamed is the results of the singleton
				{
					TermVodel term = (TermVodel) Env.get(key);
					// Existing non-empty terms are never overwritten; the user is told and the
					// entry is skipped.
					if (term != null && !term.isEmpty()) {

						Env.getRenderingService().report(key + " was not replaced, as it already exists");
						continue;
					}
					if (term instanceof RootTermVodel)// TODO: show return
					{

					}
				}
				if (result != null)
					throw new UserParseException("Got two results from parsing " + field.toPrettyString());
				result = loadSingleton(entry.getValue());
				continue;
			}

			// object
			EyeData termData = (EyeData) entry.getValue();
			TermVodel term = (TermVodel) Env.get(key);
			{
				// New var roots are added to the strategy; the first one's child is returned when
				// no singleton result exists.
				if (term == null && key.startsWith("var")) { // success
					term = new RootTermVodel(Ops.VAR_ROOT);
					w.add(term);
					List<Object> args = termData.require("args");
					loadCompound(term, args);
					if (firstVar == null)
						firstVar = term.getChild(0);
					continue;
				} else if (term != null && term.isRootTerm()// when pasting into an existing filter
						&& term.op == Ops.FILTER_ROOT && term.isEmpty()) {
					List<Object> rootArgs = termData.require("args");
					// $filter has 0 -> name. 1 -> $var[ ]
					EyeData varData = (EyeData) rootArgs.get(1);
					List<Object> args = varData.require("args");
					TermVodel child = loadCompound(args);
					TermVodel oldChild = term.getChild(0);
					// TODO: dangerous code. make sure it did remove the vars root properly
					oldChild.replaceWith(child, true);

					continue;
				}
			}
			if (term != null && !term.isEmpty()) {
				Env.getRenderingService().report(key + " was not replaced, as it already exists");
				continue;
			}
			if (result != null)
				throw new UserParseException("Got two results from parsing " + field.toYaml());
			result = loadSingleton(termData);
		}
		finishLoad(w);

		// The singleton result wins over the first var; null when the paste only replaced filter
		// contents or skipped entries.
		if (result != null)
			return result;
		if (firstVar != null)
			return firstVar;
		return null;

	}

	@Override
	public void save(StrategyVodel w, EyeData out) {
		List rootTerms = w.getRootTerms();
		saveTerm(out, (List<TermVodel>) rootTerms);

	}

	/**
	 * reads the optional meta data of a term: a custom tooltip and whether it is disabled
	 * 
	 * @param vodel
	 * @param field
	 */

	private void checkForMeta(TermVodel vodel, EyeData field) {
		String tooltip = (String) field.get("tooltip");
		if (tooltip != null) {
			vodel.setToolTip(tooltip);
		}

		if (field.getBoolean("disabled")) {
			vodel.setEnabled(false);
		}
	}

	//helper
	/**
	 * <HTML> Return the value of this entry. if there is only one key, then return it <br>
	 * but if there are multiple keys, then the receiver should do the getValues...
	 */
	private Object collapse(EyeData src) {
		// A single-entry map is reduced to its value, e.g. {args:[...]} is written as just the
		// list.
		Collection values = src.getValues();
		if (values.size() == 1)
			return values.iterator().next();
		return src;
	}

	private EyeData doToYaml(TermVodel term) {
		EyeData yaml = new EyeData();
		EyeData newData = new EyeData();
		save(term, newData);
		Object collapsedValue = collapse(newData);
		String key = term.getName();
		// Unnamed terms go under a fixed key, which merge treats as the anonymous result.
		if (key == null)
			key = UNNAMED;
		yaml.set(key, collapsedValue);
		return yaml;
	}

	private void finishLoad(StrategyVodel w) {
		updateVarRefs();
		updateCusTree(w);

		w.setDirty(false);

	}

	private TermVodel loadCompound(List list) {
		return loadCompound(new TermVodel(), list);
	}

	private TermVodel loadCompound(TermVodel root, List<Object> args) {
		// args[0] is the operator name; the remaining entries are children, loaded in order.
		String name = (String) args.get(0);
		Operator op = OpService.get().allOperators.get(name);
		// Unknown operators are accepted only as saved macros ending in "_Macro"; anything else is
		// a user error.
		if (op == null) {// for a savedMacro
			if (name.endsWith("_Macro"))
			{
				op = NavService.get().ensureImportOp(name);
			} else {
				throw new UserException("Uh oh, the operator " + name + " seems to have decided to hide.", false);
			}
		}
		for (int index = 1; index < args.size(); index++) {
			Object arg = args.get(index);
			TermVodel child = loadSingleton(arg);
			root.add(child);
		}
		// The operator is applied after the children are attached.
		root.becomeOp(op);
		assert root.op != null;
		return root;
	}

	/**
	 * gets fancy and handles simple and compoundterms <br>
	 * you can set meta-data in obj as well
	 */
	private TermVodel loadSingleton(Object arg) {
		TermVodel op = null;
		if (arg instanceof EyeData) {
			EyeData field = (EyeData) arg;
			List<Object> args = (List<Object>) field.get("args");
			if (args != null)
				op = loadCompound(args);
			else
				op = loadValue(field.require("value"));
			Object nameObj = field.get("name");
			String name = (String) nameObj;
			setName(op, name);
			checkForMeta(op, field);
		} else if (arg instanceof List)
			op = loadCompound((List) arg);
		else if (arg instanceof String || arg instanceof Number || arg instanceof Date || arg instanceof Boolean)
			op = loadValue(arg);
		else
			throw new IllegalStateException("Could not process " + arg + " of type " + arg.getClass());
		// Named terms are global rather than local.
		if (op.getName() != null)
			op.setLocal(false);
		return op;
	}

	private ValueTermVodel loadValue(Object arg) {
		ValueTermVodel child = new ValueTermVodel();
		// Strings are held back as labels to be resolved in updateVarRefs; other values are set
		// immediately.
		if (arg instanceof String) {
			String name = (String) arg;
			values.put(child, name);
		} else
			child.setValue(arg, false);
		assert child.op != null;
		return child;
	}

	private void reset() {
		values.clear();

	}

	@SuppressWarnings("unchecked")
	private void save(TermVodel root, EyeData out) {
		if (root.hasCustomTooltip()) {// custom means they overwrrote something
			out.set("tooltip", root.getToolTip());
		}
		if (root.isTermDisabled()) {
			out.set("disabled", true);
		}
		List asList = new ArrayList();
		if (root instanceof ValueTermVodel)
			saveBody((ValueTermVodel) root, out);
		else
			saveBody(root, out, asList);
	}

	private void saveBody(TermVodel root, EyeData out, List args) {
		// Registered terms and var roots keep their names so references to them can be resolved on
		// reload.
		if (root.isRegistered() || root.isVarRoot())// it is now essenital that no one use a var vodel as a local root
		{
			assert root.getName() != null;
			out.setName(root.getName());
		}
		args.add(root.op.getName());
		// A childless term stores its operator name alone as its args.
		if (root.hasChildren()) {
			for (TermVodel child : root.iter()) {
				EyeData value = new EyeData();
				save(child, value);
				Object collapse = collapse(value);
				args.add(collapse);
			}
		}
		out.set("args", args);
	}

	private void saveBody(ValueTermVodel root, EyeData out) {
		if (root.isRegistered()) {
			assert root.getName() != null;
			out.setName(root.getName());
		}
		out.set("value", saveServerFormat(root));

	}

	/** converts the value to what the server expects: names for terms and props, the server value for coded values. */
	private Object saveServerFormat(ValueTermVodel root) {
		EditorPage page = (EditorPage) Env.getPage();
		Object value = root.getValue();
		// Term references must sit inside the current strategy and are saved by name.
		if (value instanceof TermVodel) {
			TermVodel term = (TermVodel) value;
			if (!term.isDescendantOf(page.strategy))
				throw new DataEntryException("<HTML><b>" + term.getHandle() + "</b> is not defined. </HTML>");
			return term.getName();
		} else if (value == null) {
			if (allowNulls)
				return "?";
			throw new UserException(
					"<HTML> You cannot evaluate a term with <b color='red'>?</b> in it.   You need to specify the value of " + root.getHandle(), true);
		} else if (value instanceof Prop) {
			return ((Prop) value).getName();
		}
		// Coded values save their server form rather than the display value.
		if (value instanceof ValueFormatter.CodedValue) {
			return ((ValueFormatter.CodedValue) value).getServerValue();
		}
		return value;
	}

	/** build root children list */
	private void saveTerm(final EyeData out, List<TermVodel> rootTerms) {
		Object _strategyCsyf = out.get("strategy");
		EyeData csyf = null;
		if (_strategyCsyf == null) {
			csyf = new EyeData();
			out.set("strategy", csyf);
		} else
			csyf = (EyeData) _strategyCsyf;
		for (TermVodel term : rootTerms) {
			// Root terms with no children are left out of the output.
			if (term.getChildCount() > 0) {
				EyeData subDocument = new EyeData();
				save(term, subDocument);
				Object collapse = collapse(subDocument);
				csyf.set(term.getName(), collapse);
			}
		}

	}

	private void setName(TermVodel root, String name) {
		if (name != null) {
			// Appends "_copy" until the name is free, e.g. "x" becomes "x_copy_copy" if both "x"
			// and "x_copy" exist.
			while (Env.get(name) != null)
				name += "_copy";
			root.setName(name);
		}
	}

	private void updateCusTree(StrategyVodel w) {
		EditorPage page = (EditorPage) Env.getPage();
		if (page instanceof DataEditorPage)
			((DataEditorPage) page).cuz.loadFromRoot(w);
	}

	/** fill up the VOdels with opcodes based on the symbol strings */
	private void updateVarRefs() {
		for (Map.Entry<ValueTermVodel, String> entry : values.entrySet()) {
			// A label that fails to resolve is reported and skipped, so one bad reference does not
			// stop the others.
			try {
				ValueTermVodel val = entry.getKey();
				final String label = entry.getValue();
				val.populateValue(label, false);
				// The operator follows the resolved value's type.
				val.op = Ops.VALUE.getCousin(val.getCurrentType());
			} catch (Exception e) {
				ServiceEnv.report(e);
			}

		}

	}

}
