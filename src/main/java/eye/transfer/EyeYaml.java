/*
 * Converts EyeData and EyeRecord to and from text. SnakeYAML, set up with this class's
 * representer, its constructor and plain scalars, handles the main body. Table references held in
 * tableRefs are appended after the body as sections delimited by REF_SEP. loadRecord splits those
 * sections back into tableRefs before parsing the body, so the shared field reflects the latest
 * dump or load.
 */
package eye.transfer;

import eye.util.StringUtil;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class EyeYaml {
	/**
	 * Delimiter around each table key in the serialised text; loading splits on every occurrence,
	 * so the body must not contain it.
	 */
	public final static String REF_SEP = "##########";
	public static boolean EAGER_TABLE_LOAD = false;
	public LinkedHashMap<String, String> tableRefs;
	private final Yaml yaml;
	private final YamlRepresenter rep = new YamlRepresenter(this);
	private final YamlConstructor constructor = new YamlConstructor(this);

	static LinkedHashMap createDefaultMapping(EyeData data) {
		// Shallow copy of the contents, so the dump does not touch the live map.
		return (LinkedHashMap) data.contents.clone();
	}

	static void fill(EyeData data, LinkedHashMap<String, Object> map) {
		data.contents = map;
	}

	private static DumperOptions createDumper() {
		final DumperOptions dumper = new DumperOptions();
		dumper.setDefaultScalarStyle(DumperOptions.ScalarStyle.PLAIN);
		return dumper;
	}

	public EyeYaml() {
		yaml = new Yaml(constructor, rep, createDumper());
	}

	public String dumpData(EyeData data) {
		// tableRefs is reset before dumping, and each entry present after yaml.dump is written as
		// REF_SEP, key, REF_SEP, newline, value, newline.
		tableRefs = new LinkedHashMap();
		final StringWriter sw = new StringWriter();
		final LinkedHashMap root = createDefaultMapping(data);
		yaml.dump(root, sw);
		for (final Map.Entry<String, String> table : tableRefs.entrySet()) {
			sw.append(REF_SEP);
			sw.append(table.getKey());
			sw.append(REF_SEP);
			sw.append("\n");
			sw.append(table.getValue());
			sw.append("\n");
		}
		return sw.toString();
	}

	public String dumpRecord(EyeRecord record) {
		return dumpData(record);
	}

	public EyeData loadData(String value) {
		assert value != null : "Should not load null value";
		assert yaml != null;
		final EyeData rec = yaml.load(value);
		return rec;
	}

	public EyeRecord loadRecord(String value) {
		if (StringUtil.isEmpty(value))
			throw new IllegalStateException("Why are we loading a record with no contents?");
		final EyeRecord rec = new EyeRecord();
		rec.source = value;
		// Index 0 is the YAML body; odd indexes are keys and the following even indexes are their
		// values, which keep the newlines written around them.
		final String[] split = value.split(REF_SEP);
		if (split.length > 0) {
			tableRefs = new LinkedHashMap();
			for (int ii = 1; ii < split.length; ii += 2) {
				final String key = split[ii];
				final String value2 = split[ii + 1];
				tableRefs.put(key, value2);
			}
		}
		Object load = null;
		try {
			load = yaml.load(split[0]);
		} catch (final Exception e) {
			throw new RuntimeException("\n******************failed to parse*****************\n" +
					split[0],
					e);
		}
		// Anything other than an EyeData is rejected, including the null that empty YAML yields,
		// and the message quotes the start of its text.
		if (!(load instanceof EyeData)) {
			final String val = (load == null) ? "null" : load.getClass().getSimpleName();
			throw new IllegalStateException("Should have been a linked hash map instead of " + val + ": \n" +
					StringUtil.cutOff(load + "", 200));
		}
		final EyeData data = (EyeData) load;

		final LinkedHashMap<String, Object> map = data.contents;
		fill(rec, map);
		// The id is moved out of the contents into the record's own id field.
		rec.setId((Number) map.remove("id"));
		return rec;
	}

}
