/*
 * Holds the props of one owner, such as a ticker or This, in an all-props map plus one map each
 * for booleans, numbers and dates. create builds a prop whose name is prefixed with the owner and
 * registers it, which goes through put and Prop.setOwner to fill the maps. The maps made here keep
 * hidden props out of auto-suggest and index time-coded props by root name and short label.
 */
package eye.prop;

import eye.util.NamedMap;
import eye.util.NamedObject;
import eye.util.logging.Log;

import java.util.TreeMap;

/**
 * Container for list of props belong to say
 * 
 * GM
 * IBM
 * 
 * [level model]
 * 
 */
public class PropMap<P extends Prop> extends NamedObject {

	public static final String THIS = "This";

	public NamedMap<P> boolProps = createNamedMap();
	public NamedMap<P> numProps = createNamedMap();
	public NamedMap<P> allProps = createNamedMap();
	public NamedMap<P> dateProps = createNamedMap();
	private String owner;
	public NamedMap<Prop.PropCat> cats;

	public Prop create(String name, String label, String desc, Prop.PropCat cat) {
		return create(name, label, desc, cat, true);
	}

	public Prop create(String name, String label, String desc, Prop.PropCat cat,
			boolean register) {
		OpType opType = OpType.numOp;
		// The kind comes from the name alone: "Is..." or "X_Is..." means boolean, and anything
		// else means number. The check runs before the owner prefix is added.
		if (name.startsWith("Is") || name.startsWith("X_Is")) {
			opType = OpType.boolOp;
		}
		if (owner != null) {
			name = owner + Prop.SEP + name;
		}
		assert desc != null;
		if (desc == null) {
			Log.warning("Property " + name + " does not have a description");
		}

		Prop prop = new Prop(this, name, label, null, desc, opType, cat);
		if (register) {
			prop.register();
		}
		return prop;
	}

	public NamedMap<P> getMap(OpType opType) {
		// stringOp has no map here and throws.
		switch (opType) {
		case boolOp:
			return boolProps;
		case numOp:
			return numProps;
		case wildcardOp:
			return allProps;
		case dateOp:
			return dateProps;
		default:
			throw new IllegalStateException(opType + " not supported");
		}
	}

	public String getOwner() {
		return owner;
	}

	public boolean isThis() {
		return THIS.equals(getName());
	}

	public void put(P prop) {
		assert prop.opType != null;
		prop.setOwner(this);

	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Override
	public void toPrettyString(String tab, StringBuilder s) {
		s.append(tab);
		s.append("======Boolean=======\n" + boolProps.toPrettyString()
				+ "\n======Number=======\n" + numProps.toPrettyString()
				+ "\n =========All===========\n" + allProps.toPrettyString());
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(boolProps.toPrettyString());
		s.append("\n");
		s.append(numProps.toPrettyString());
		return s.toString();
	}

	protected NamedMap<P> createNamedMap() {
		return new NamedMap<P>() {
			@Override
			public void addToAutoSuggest(TreeMap p, int score, P prop) {
				if (prop.isHidden()) {
					// hidden props are not suggested
				} else if (prop.isTimeCoded()) {
					// "EPS_1Q" is indexed under "EPS", and again under its shortLabel with 10000
					// added to the score.
					addToAutoSuggest(prop.getRootName(), prop, p, score);

					if (prop.getLabel() != null) {
						addToAutoSuggest(prop.shortLabel, prop, p,
								score + (int)Math.pow(10, 4));
					}
				} else {
					super.addToAutoSuggest(p, score, prop);
				}
			}

		};
	}

	@Override
	protected String getTypeSuffix() {
		return "Map";
	}

}
