/*
 * Loads the classification codes for the stock universe and answers lookups and suggestions for
 * them. init fills one two-column table from several TSV sources and turns each row into a
 * ClassifyCode in a single map. Rows from the first source also go into the default list. A
 * second, three-column table adds more codes, and any code with a replacement is hidden from
 * suggestions.
 */
package eye.vodel.term;

import eye.data.stock.StockData;
import eye.service.EyeService;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.TsvLoader;
import eye.util.NamedMap;
import eye.util.StringUtil;
import eye.vodel.page.Env;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 *
 * The classification service encapsulates knowledge about classifying the stocks in the
 * backtest universe.
 */
public class ClassifyService extends EyeService {

    /**
     * Keyed by code name; its auto-suggest index skips hidden codes and is keyed on the lowercased
     * description.
     */
    public NamedMap<ClassifyCode> codes;

    public List<ClassifyCode> defaultCodes;

    {
        // Set in an instance initializer, so every instance is marked global before init runs.
        globalService = true;
    }

    /**
     *  Static convenience to look up the service using the environment
     */
    public static ClassifyService get() {
        return Env.get().requireService(ClassifyService.class);
    }


    /**
     * Empty input adds every default code; any other input adds up to 50 prefix matches.
     */
    public void addSuggestions(List names, String arg) {
        if (StringUtil.isEmpty(arg)) {
            names.addAll(defaultCodes);
        } else {
            codes.fillPrefixKeys(arg, names, 50);
        }
    }

    /**
     * Empty input returns the defaultCodes list itself, not a copy.
     */
    public List<ClassifyCode> autoSuggest(String input) {
        if (StringUtil.isEmpty(input)) {
            return defaultCodes;
        }
        List<ClassifyCode> result = new ArrayList<ClassifyCode>();
        codes.fillPrefixKeys(input, result, 50);
        return result;
    }


    /**
     * The key is cast to String, so a key of any other type throws ClassCastException.
     */
    public ClassifyCode get(Object s) {
        return codes.getAnyMatch((String) s);
    }

    /**
     * gets all close code matches
     */
    public List<ClassifyCode> parse(String s, boolean strict) {
        return codes.parseList(s, strict);
    }


    /**
     * creates code from a table row
     */
    protected ClassifyCode createCodedObject(EyeTable table, int defaultCount, int row) {
        // Column 0 is the key and column 1 is the full text; the label is that text cut to 40
        // characters.
        String key = (String) table.getValueAt(row, 0);
        String name = (String) table.getValueAt(row, 1);
        ClassifyCode code = new ClassifyCode();
        code.setName(key);
        code.setLabel(createLabel(name));
        code.setDescription(name);
        codes.put(code);

        // installed in the first rows of the table got default status
        if (row < defaultCount) {
            defaultCodes.add(code);
        }
        return code;
    }


    @Override
    protected void init() {

        // Both the table columns and the map must exist before any row is loaded or turned into a
        // code.
        EyeTable table = new EyeTable();
        table.addColumn("id", EyeType.String);
        table.addColumn("name", EyeType.String);

        codes = new NamedMap<ClassifyCode>() {
            @Override
            public void addToAutoSuggest(TreeMap autoSuggest, int limit, ClassifyCode toAdd) {

                // Hidden codes never enter the suggestion index. Codes whose name starts with
                // "sic_" are indexed under "sic " plus the description, so typing "sic" finds
                // them.
                if (toAdd.isHidden()) {
                    return;
                }
                String key = toAdd.getDescription().toLowerCase();
                if (toAdd.getName().startsWith("sic_")) {
                    key = "sic " + key;
                }
                autoSuggest.put(key, toAdd);
            }
        };

        TsvLoader.load(table, StockData.starIndexIndustry());
        // Counted after the first source only, so just the star index industry rows become
        // defaults.
        int defaults = table.getRowCount();
        TsvLoader.load(table, StockData.starSector());
        TsvLoader.load(table, StockData.sicCodes1());
        TsvLoader.load(table, StockData.sicCodes2());
        TsvLoader.load(table, StockData.sicCodes3());
        TsvLoader.load(table, StockData.sicCodes4());
        TsvLoader.load(table, StockData.countryCodes());

        // Must be created before the loop, because createCodedObject adds to it.
        defaultCodes = new ArrayList<ClassifyCode>();
        int rows = table.getRowCount();
        for (int i = 0; i < rows; i++) {
            createCodedObject(table, defaults, i);
        }

        // The third column holds a replacement. A non-blank value makes the code hidden through
        // isHidden.
        EyeTable codeTable = new EyeTable();
        codeTable.addColumnNames("Code Label Replacement".split(" "));
        TsvLoader.load(codeTable, StockData.starIndustry());
        int rows2 = codeTable.getRowCount();
        for (int i = 0; i < rows2; i++) {
            // Rows of this second table never get default status.
            ClassifyCode code = createCodedObject(codeTable, 0, i);
            String replace = (String) codeTable.getValueAt(i, 2);
            if (StringUtil.hasContent(replace))  {
                code.setReplaceWith(replace);
            }
        }
    }

    private String createLabel(String name) {
        return StringUtil.cutOff(name, 40);
    }
}
