/*
 * Builds the property map from a second tab-separated field table, loaded in setupConstants. For
 * backtest entities create copies a fixed set of statistic properties. For every other entity it
 * walks each table row, builds an HTML description, creates a property, and derives period
 * variants or registration from the row's time code. A second pass then dissolves categories that
 * have a single child and turns the rest into summary tables, and only after that do the inherited
 * programmatic and extra hooks run. addFreq, toUnitString and addKeyword shape the text, while
 * genQs, genTs and genYears add the period copies.
 */
package eye.prop;

import eye.data.stock.StockData;
import eye.transfer.EyeTable;
import eye.transfer.TsvLoader;
import eye.util.NamedMap;
import eye.util.StringUtil;
import eye.util.logging.Log;

import java.util.Arrays;
import java.util.Map;

/**
 * Parses morningstar data spreadsheet.
 *
 *
 */
public class MorningstarPropService extends EditorPropService {

    /**
     * Filled by setupConstants, which init calls before create reads it.
     */
    EyeTable morningstarTable;

    public MorningstarPropService() {
    }

    @Override
    public boolean isCritical() {
        return false;
    }

    public String toUnitString(String old) {
        // Maps a unit symbol to readable words; anything unlisted, such as 'days', is returned
        // unchanged.
        switch (old) {
            case "$":
                return "dollars";
            case "%":
                return "1 to 100";
            case "*":
            case "Ratio":
                return "numbers";
            case "?":
                return "true/false";

        }
        return old;
    }

    @Override
    protected PropMap create(String name, boolean create) {




        PropMap map = createEntity(name, create);

        // backtest entities just get copies of the backtest statistics
        if (map.getName().matches("B[0-9]")) {
            // Entities named B plus one digit receive only copies of these statistic properties,
            // and the table is not read for them. A missing statistic is logged and skipped.
            String[] aaostats = "BacktestReturn NumHeld NumWin NumLoss NumRealizedWin NumRealizedLoss NumDelist NumUnrealizedWin NumTrades StrategyValue PositivePositionWeight NegativePositionWeight TotalPositionWeight PositiveExtraWeight NegativeExtraWeight TotalExtraWeight TotalWeight".split(" ");

            for (String aaostat : aaostats) {
                Prop from = getProp(aaostat);
                if (from == null) {
                    Log.warning("Missing " + aaostat);
                } else {
                    from.copy(map);
                }
            }
            return map;
        }

        // Category lookup keyed by code and attached to the entity; the later pass prunes it.
        NamedMap cats = new NamedMap();
        map.cats = cats;
        Prop.PropCat cat = null;

        String label = null;
        String timeLabel = null;
        String replacement = null;
        String desc = null;
        String classifcation = null;
        String unitDescription = null;
        String tmcode = null;

        watch.report("Start work on table");


        // Columns are found by header name, so the table's column order does not matter.
        int labelIndex = morningstarTable.findColumn("Label");
        int nameIndex = morningstarTable.findColumn("Name");
        int replaceIndex = morningstarTable.findColumn("Replaced");
        int descIndex = morningstarTable.findColumn("Description");
        int unitIndex = morningstarTable.findColumn("Unit");
        int keywordsIndex = morningstarTable.findColumn("Keywords");
        int classIndex = morningstarTable.findColumn("Classifications");
        int codeIndex = morningstarTable.findColumn("Time Code");
        int instIndex = morningstarTable.findColumn("Institutional?");
        int freqIndex = morningstarTable.findColumn("Frequency%");

        String institutionalWarning = "<h3 title='This property is only available for institutional subscribers' style='color:"
                + Prop.institutionalPropRefText + "'> Available at Institutional Membership Level </h3> </HTML>";
        for (Object[] row : morningstarTable.allRows()) {

            String code = getCode(row[ nameIndex]);

            if (code == null) {
                Log.warning("How did we get a null key in row:" + Arrays.toString(row));
                continue;
            }

            // The replacement and the description are read fresh for each row.
            replacement = getCode(row[replaceIndex]);

            desc = formatDescription((String) row[descIndex]);
            // Unit and label go through getValue, so a blank cell repeats the value from the last
            // row that had one.
            unitDescription = (String) getValue(unitDescription, row[unitIndex]);
            assert unitDescription != null : code + " should not have a null";

            // Unboxing assumes the institutional and frequency cells load as Boolean and Double.
            boolean inst = (Boolean) row[instIndex];
            String keywords = null;
            if (row[keywordsIndex] != null) {
                keywords = StringUtil.removeExcelFormatting((String) row[keywordsIndex]);
            }
            classifcation = null;
            if (row[classIndex] != null) {
                classifcation = StringUtil.removeExcelFormatting((String) row[classIndex]);
            }
            label = getValue(label, row[ labelIndex]).trim();
            label = StringUtil.removeExcelFormatting( label );

            StringBuilder sb = new StringBuilder();

            // A replacement starting with '#' is shown as its own heading text, so '#Use Sales'
            // gives 'Use Sales'; any other replacement gives 'Replaced by X'.
            if (replacement != null) {
                sb.append("<h2>");
                if (replacement.startsWith("#")) {
                    sb.append(replacement.substring(1));
                } else {
                    sb.append("Replaced by " + replacement);
                }
                sb.append("</h2>");
            }
            sb.append(desc);
            double freqPercent = (Double) row[freqIndex];

            sb.append("<hr/>");
            Prop.Frequency freq = null;
            // With a positive frequency the text reads like 'Majority reported,  expressed as
            // numbers'. With zero it reads 'Expressed as numbers' and freq stays null.
            if (freqPercent > 0) {

                freq = addFreq(sb, freqPercent);
                sb.append(",  expressed");
            } else {
                sb.append("Expressed");
            }

            sb.append(" as <b>" + toUnitString(unitDescription) + "</b>");
            if (StringUtil.hasContent(keywords)) {
                sb.append("<br>Keywords: <b>" + keywords + " </b>");
            }
            if (StringUtil.hasContent(classifcation)) {
                sb.append("<br>Classifications: <b>" + classifcation + " </b>");
            }
            if (inst) {
                sb.append(institutionalWarning);
            }
            sb.append("<br/><br/>");
            desc = sb.toString();

            assert StringUtil.notEmpty(label);
            String treeName = label;


            // skip if balance sheet property
            if (freqPercent == 0 && StringUtil.containsAny(desc, new String[]{"balance sheet", "statement"})) {
                // The test runs on the built HTML, so 'statement' appearing in the keywords or
                // classifications also skips a zero-frequency row.
                Log.config("Skipping " + treeName, "data");
                continue;
            }

            cat = null;
            // Categories are made only when creating a non-replaced entity, and rows that share a
            // code share one category.
            if (create && replacement == null) {

                cat = (Prop.PropCat) cats.get(code);
                if (cat == null) {
                    cat = new Prop.PropCat();
                    cat.setName(code);
                    cat.setLabel(label);
                    cat.setDescription(desc);

                    cats.put(cat);
                }
            }


            Prop prop = map.create(code, treeName, desc, cat, false);

            prop.frequency = freq;
            prop.isInstitutional = inst;

            prop.source="MS";
            prop.keywords = keywords;
            assert label != null;
            prop.setTreeName(label);
            prop.replacedWith = replacement;

            assert unitDescription != null;
            prop.setMUnit(unitDescription);

            assert prop.getUnit() != null : label + " should not be null";

            prop.setTimeLabel(timeLabel);


            // A code with a known prefix such as 'Fred_' gets that prefix's tree label and becomes
            // global.
            for (Map.Entry<String, String> entry : globalCats.entrySet()) {
                if (code.startsWith(entry.getKey())) {
                    prop.setTreeName(entry.getValue() + label);
                    prop.global = true;
                }
            }

            // could be the label
            tmcode = (String) getValue(null, row[codeIndex]);
            // A blank Time Code gives null here, which falls through to the default branch.
            switch (String.valueOf(tmcode)) {
                // Unlike unit and label, the time code does not carry forward. Q adds copies
                // 1Q..8Q and 1Y..7Y, and T12M adds the trailing-twelve-month copy as well.
                case "Q":
                    genQs(prop);
                    genYears(prop);
                    break;

                case "T12M":
                    genQs(prop);
                    genTs(prop);
                    genYears(prop);
                    break;

                case "Daily":

                    // Daily, Global, Results and Summary rows are registered directly; Global and
                    // Results rows also become global and get a 'global' keyword.
                    addKeyword(prop, "daily");
                    prop.register();
                    break;

                case "Global":
                case "Results":
                    addKeyword(prop, "global");
                    prop.register();
                    prop.becomeGlobal();

                    break;
                case "Summary":
                    prop.register();
                    break;
                default:
                    Log.warning(tmcode + " not handled");
            }


        }

        watch.report("Finished props");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cats.getSize(); i++) {
            cat = (Prop.PropCat) cats.get(i);
            // A category with one child is dissolved: the child loses its category, the entry is
            // removed, and i is decremented so the element that shifted into slot i is not
            // skipped.
            if (cat.children.size() == 1) {

                // do not do this again..
                cat.children.get(0).category = null;

                cats.remove(cat.getName());
                i--;
            } else {
                // Otherwise the description is rebuilt as the category text plus a table with one
                // row per child. Retired children get only their name cell, plus a warning when
                // their replacement is not a known property.
                sb.setLength(0);
                for (Prop prop : cat.children) {
                    if (sb.length() == 0) {
                        sb.append(cat.getDescription());
                        sb.append("<table border=1><tr><td><b>Property</b></td><td><b>Summary</b></td></tr>");
                    }
                    sb.append("<tr><td><font>").append( prop.getName()).append("</td>");
                    if (prop.isRetired()) {
                        // only keeping this for error checking
                        if (getProp(prop.replacedWith) == null) {
                            Log.warning(prop.replacedWith + " does not exist");
                        }
                    } else {
                        sb.append("<td>").append( prop.getTimeLabel()).append("</td></tr>");
                    }
                }

                sb.append("</table>");

                cat.setDescription(sb.toString());
            }
        }

        watch.report("Finished. We have " + map.allProps.getSize() + " properties");

        // The inherited hooks run last, after the categories are settled.
        addProgramatic(map);
        addAAII(create, map);
        watch.report("Now added AAII props," + map.allProps.getSize() + " properties");
        return map;
    }

    @Override
    protected void setupConstants() {
        super.setupConstants();

        // Inherited constants come first, then the second field table is loaded for create.
        String table = StockData.getMProps();
        watch.report("Loaded fundemental fields");

        morningstarTable = TsvLoader.load(table, false);
    }

    /**
     * Appends how often the property is reported and returns the matching frequency.
     */
    private Prop.Frequency addFreq(StringBuilder sb, double val) {
        String value = null;
        Prop.Frequency freq = null;

        if (val > 0) {
            // The thresholds are strict: 80 gives 'Majority' and frequent, 81 gives 'Normally' and
            // standard, and 10 gives 'A Few' and rare.
            if (val > 80) {
                value = "Normally";
                freq = Prop.Frequency.standard;
            } else if (val > 50) {
                value = "Majority";
                freq = Prop.Frequency.frequent;
            } else if (val > 10) {
                value = "Some";
                freq = Prop.Frequency.irregular;
            } else {
                value = "A Few";
                freq = Prop.Frequency.rare;
            }

            sb.append("<b>" + value + "</b> reported");
        }

        return freq;
    }

    private void addKeyword(Prop prop, String keyword) {
        // Joins keywords with commas: adding 'daily' to empty keywords gives 'daily', and adding
        // it to 'cash' gives 'cash,daily'.
        if (StringUtil.isBlank(prop.keywords)) {
            prop.keywords = keyword;
        } else {
            prop.keywords = prop.keywords + "," + keyword;
        }
    }

    private void genQs(Prop prop) {
        prop.copy("1Q", "1 Quarter Ago");

        // Together with the line above, this makes copies 1Q through 8Q.
        for (int i = 2; i < 9; i++) {
            String desc = i + " Quarters Ago";
            prop.copy(i + "Q", desc);
        }
    }

    private void genTs(Prop prop) {
        prop.copy("T12M", "Trailing 12 months");
    }

    private void genYears(Prop prop) {
        prop.copy("1Y", "1 Year Ago");

        // Together with the line above, this makes copies 1Y through 7Y.
        for (int i = 2; i < 8; i++) {
            String desc = i + " Years Ago";
            prop.copy(i + "Y", desc);
        }
    }
}
