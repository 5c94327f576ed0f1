/*
 * Navigation service that serves LoadNodes from an in-memory refs map instead of a backend.
 * populate fills the map with a bogus entry under 666 and two macro nodes, the id lookups fill it
 * lazily on first use, and every lookup falls back to a dummy node rather than null.
 */
package eye.page.stock;

import eye.transfer.EyeType;
import eye.vodel.term.Operator;
import eye.vodel.term.Ops;

import java.util.LinkedHashMap;

/** backend is not needed for mock and other special cases (less initialization burden), instead set refs manually on the nav service. */
public class MockNavService extends NavService {

	long count = 0;

	@Override
	public Operator ensureImportOp(EyeRef ref) {
		Operator op = super.ensureImportOp(ref);
		// Unresolved imports get Ops.PLACEHOLDER instead of null.
		if (op == null) {
			op = Ops.PLACEHOLDER;
		}
		return op;
	}

	@Override
	public EyeRef ensureRef(LoadTreeVodel.LoadNode macro) {
		return macro.createRef();
	}
	
	/** tests always create LoadNode */
	@Override
	public LoadTreeVodel.LoadNode getLoadNode(long id) {
		if (refs == null) {
			populate();
		}
		LoadTreeVodel.LoadNode n = refs.get(id);
		if (n != null) {
			return n;
		} else {
			return new LoadTreeVodel.LoadNode(null, "dummy", null, id);
		}
	}
	
	@Override
	public LoadTreeVodel.LoadNode getLoadNode(Long id, EyeType type) {
		if (refs == null) {
			populate();
		}
		LoadTreeVodel.LoadNode n = refs.get(id);
		if (n != null) {
			return n;
		} else {
			return new LoadTreeVodel.LoadNode(null, "dummy", null, id);
		}
	}

	@Override
	public LoadTreeVodel.LoadNode getLoadNode(String name, EyeType type) {
		// Always a new dummy node with id 1; name and type are not looked up.
		return new LoadTreeVodel.LoadNode(name, "dummy", 1L);
	}
	
	@Override
	public void populate() {
		refs = new LinkedHashMap<>();
		refs.put(666L, new LoadTreeVodel.LoadNode("bogus", "this is 666", 666L));
		
		addMacro("is_High_minus_low_decile", "is_High_minus_low_decile factor:num across across:wildcard-1 where where:bool-true shortweight shortweight:num-1");
		addMacro("isshort", "isshort is_short:bool");
	}

	private void addMacro(String name, String def) {
		// Keys come from count, which advances once per macro; the path gets a macro: prefix and
		// the definition is wrapped in an h1 heading.
		refs.put(count++, new LoadTreeVodel.LoadNode("macro:" + name, name, "<h1>" + def + "</h1>", count, EyeType.macro));
	}
}
