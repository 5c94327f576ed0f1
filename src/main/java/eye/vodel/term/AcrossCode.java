/*
 * The coded value for "across the market". It has one shared instance, ALL, which wraps
 * Boolean.TRUE. Its formatter suggests a fixed list of grouping names. The formatter recognizes
 * strings that mention all or true, and any Boolean, and turns each of them into ALL.
 */
package eye.vodel.term;

import eye.util.LabeledObject;
import eye.util.NamedMap;
import eye.util.StringUtil;
import eye.util.collection.ListUtil;

import java.util.List;

public class AcrossCode extends LabeledObject implements ValueFormatter.CodedValue {

    public static AcrossCode ALL = new AcrossCode(Boolean.TRUE, "All", "across all stocks in the market");

    private Object real;

    /**
     * The name argument becomes the label, while the internal name is always "All", and that is
     * the key DEFAULT_MAP uses.
     */
    public AcrossCode(Object real, String name, String description) {
        this.real = real;
        setName("All");
        setLabel(name);
        setDescription(description);
    }

    @Override
    public String getDescription() {
        // When real is TRUE, a fixed text replaces the stored description; for other values,
        // real's own toString is returned.
        if (real == Boolean.TRUE) {
            return "Include all stocks";
        }
        return real.toString();
    }

    @Override
    public Object getServerValue() {
        return real;
    }

    public static class AcrossFormatter implements ValueFormatter<AcrossCode> {

        /**
         * These are offered for blank input, but DEFAULT_MAP holds only ALL, so prefix matching
         * can find nothing else.
         */
        private List<String> DEFAULTS = ListUtil.create("All", "Sector", "Industry", "NCIS", "SIC", "CompanyType");

        private NamedMap<LabeledObject> DEFAULT_MAP;

        {
            DEFAULT_MAP = new NamedMap<LabeledObject>();
            DEFAULT_MAP.put(ALL);
        }


        /**
         * The argument is trimmed, so it must not be null. Blank input adds every default and
         * returns true. Other input adds up to 20 prefix matches and returns false.
         */
        @Override
        public boolean addSuggestions(List names, String arg) {
            if (StringUtil.isEmpty(arg.trim())) {
                names.addAll(DEFAULTS);
                return true;
            } else {
                DEFAULT_MAP.fillPrefixKeys(arg, names, 20);
            }
            return false;
        }

        /**
         * Every handled input, such as "True" or Boolean.FALSE, resolves to ALL.
         */
        @Override
        public AcrossCode get(Object obj) {
            assert handles(obj);
            return ALL;
        }

        /**
         * Any Boolean is accepted, false included, and so is any string containing one of the four
         * words, such as "overall".
         */
        @Override
        public boolean handles(Object arg) {
            return arg instanceof AcrossCode
                   || arg instanceof String && StringUtil.containsAny((String) arg, "all", "All", "true", "True")
                   || arg instanceof Boolean;
        }

        @Override
        public java.util.List<AcrossCode> parse(String s) {

            assert StringUtil.containsAny(s, "all", "All", "true", "True");
            return ListUtil.create(ALL);
        }
    }
}
