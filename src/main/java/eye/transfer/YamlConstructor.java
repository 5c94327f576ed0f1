/*
 * Turns YAML mappings into EyeTable or EyeData objects while SnakeYAML builds a document. A
 * mapping whose dataType starts with Table becomes an EyeTable: fillTable fills it, it gets the
 * raw text stored in eyeYaml.tableRefs under its name, and it is initialised at once when
 * EyeYaml.EAGER_TABLE_LOAD is set. Other mappings are wrapped in EyeData, and non-mapping nodes
 * are built as usual.
 */
package eye.transfer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.Tag;

class YamlConstructor extends SafeConstructor {
	private final EyeYaml eyeYaml;

	YamlConstructor(EyeYaml eyeYaml) {
		this.eyeYaml = eyeYaml;
	}

	@Override
	protected Object constructObject(Node node) {
		if (node.getTag() == Tag.MAP) {
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) super.constructObject(node);
			final String dataType = (String) map.get("dataType");
			if (dataType != null && dataType.startsWith("Table")) {
				EyeTable table = new EyeTable();
				fillTable(table, map);
				table.rawData = eyeYaml.tableRefs.get(table.getName());
				if (EyeYaml.EAGER_TABLE_LOAD) {
					table.init();
				}
				return table;
			} else {
				return new EyeData(map);
			}
		} else
			return super.constructObject(node);
	}

	@SuppressWarnings({"UnusedDeclaration"})
	private void fillTable(EyeTable table, LinkedHashMap<String, Object> src) {
		EyeYaml.fill(table, src);

		// Column names and types are removed from the source map after EyeYaml.fill has run.
		// Column names must be present.
		ArrayList columnNames = (ArrayList) src.remove("columnNames");
		assert columnNames != null : src + " does not include column names";
		table.setColumnNames(columnNames);

		ArrayList columnTypes = (ArrayList) src.remove("columnTypes");
		if (columnTypes != null)
			table.setColumnTypes(columnTypes);

		Boolean indexed = (Boolean) src.get("useIndex");
		if (indexed != null)
			table.useIndex = indexed;

	}
}
