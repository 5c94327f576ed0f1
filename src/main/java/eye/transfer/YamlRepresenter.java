package eye.transfer;

import eye.prop.Prop;
import eye.util.Modelable;
import eye.util.Namable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Represent;
import org.yaml.snakeyaml.representer.Representer;

class YamlRepresenter extends Representer {
	private final EyeYaml eyeYaml;

	public YamlRepresenter(EyeYaml eyeYaml) {
		this.eyeYaml = eyeYaml;
		// Modelable objects are written as their id and Props as their name, not as full beans.
		multiRepresenters.put(Modelable.class, new Represent() {
			public Node representData(Object data) {
				return YamlRepresenter.this.representData(((Modelable) data).getId());
			}
		});
		multiRepresenters.put(Prop.class, new Represent() {
			public Node representData(Object data) {
				return YamlRepresenter.this.representData(((Namable) data).getName());
			}
		});
	}

	@Override
	protected MappingNode representJavaBean(Set<Property> properties, Object javaBean) {
		if (javaBean instanceof EyeTable) {
			final LinkedHashMap<String, Object> map = representTable((EyeTable) javaBean);
			// Tables are written as a reduced map. Their row data goes into eyeYaml.tableRefs as a
			// side effect rather than into this node.
			MappingNode node = (MappingNode) super.representData(map);		// LinkedHashMap ensures YAML-saved order is consistent
			return node;
		} else if (javaBean instanceof EyeData) {
			MappingNode node = (MappingNode) super.representData(((EyeData) javaBean).contents);		// LinkedHashMap ensures YAML-saved order is consistent
			return node;
		}
		return super.representJavaBean(properties, javaBean);
	}

	/**
	 * Long values (more than 40 characters) without an explicit style are written in literal style,
	 * so they are broken out instead of ending up on one unreadable line; other values keep the default style.
	 */
	@Override
	protected Node representScalar(Tag tag, String value, DumperOptions.ScalarStyle style) {
		if (style == null && value.length() > 40) {
			style = DumperOptions.ScalarStyle.LITERAL;
		}
		return super.representScalar(tag, value, style);
	}

	private void addTableRef(EyeTable table) {
		final String record = table.ensureRawData();

		final String name = table.getName();
		if (name == null) {
			// A table needs a name because tableRefs is keyed by name, and YamlConstructor looks
			// the raw data up by that key.
			throw new IllegalStateException("How come our table " + table.getColumnNames() + " does not have a name?");
		}
		eyeYaml.tableRefs.put(name, record);
	}

	/**
	 * push minimal attributes (that we'll actually see in YAML) into new LinkedHashMap
	 */
	private LinkedHashMap<String, Object> representTable(EyeTable table) {
		final LinkedHashMap<String, Object> map = EyeYaml.createDefaultMapping(table);
		map.put("dataType", table.getDataType());

		map.put(EyeTable.COLUMN_NAMES, table.getColumnNames());
		final List<String> types = new ArrayList<String>();
		// This writes String types back into the table itself, not only into the YAML output.
		if (table.getColumnTypes() == null) {
			// no column types: treat every column as String
			ArrayList<EyeType> stringTypes = new ArrayList<EyeType>();
			for (int i = 0; i < table.getColumnNames().size(); i++) {
				stringTypes.add(EyeType.String);
			}
			table.columnTypes = stringTypes;
		}

		for (EyeType type : table.getColumnTypes()) {
			types.add(type.name());
		}
		map.put(EyeTable.COLUMN_TYPES, types);
		addTableRef(table);
		return map;
	}
}
