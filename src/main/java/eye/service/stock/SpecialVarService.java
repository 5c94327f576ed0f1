/*
 * Builds a name-keyed catalog of EyeScript special variables from a stock TSV table, then answers
 * type, tooltip, prefix-suggestion and HTML-overview queries against it. init turns each row into
 * a SpecialVar with an EyeType, a label with spaces in place of underscores, and an HTML
 * description. The get method adds wildcard fallbacks for names starting with assert_ or affirm_
 * or ending in _weight. getSpecialType calls ready() before looking a name up, while the other
 * queries read specialVars directly.
 */
package eye.service.stock;

import eye.client.service.ClientStandAloneEnv;
import eye.data.stock.StockData;
import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.swing.Sizes;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.TsvLoader;
import eye.util.LabeledObject;
import eye.util.NamedMap;

import java.util.List;

/** Reports on recognized special vars used in EyeScript
 * 
 *
 */
public class SpecialVarService extends EyeService {
    /**
     * Keyed by the raw name, including wildcard entries such as "assert_*"; null until init runs.
     */
    private NamedMap<SpecialVar> specialVars;

    public static class SpecialVar extends LabeledObject {
        public EyeType eyeType;
    }

    public static SpecialVarService get() {
        return ServiceUtil.requireService(SpecialVarService.class);
    }
    
    public static void main(String ... args) {
        new ClientStandAloneEnv();
        SpecialVarService svs = get();
        System.out.println(svs.getHtmlOverview());
    }

    public String getHtmlOverview() {
        StringBuilder sb = new StringBuilder();
        for (SpecialVar sv : specialVars) {
            sb.append(sv.getDescription() + "<hr>\n");
        }
        return sb.toString();
    }

    public EyeType getSpecialType(String name) {
        ready();
        if (name == null) {
            return null;
        }
        // Goes through get, so wildcard fallbacks apply; a name with neither an exact entry nor a
        // matching wildcard yields null.
        SpecialVar sv = get(name);
        if (sv != null) {
            return sv.eyeType;
        } else {
            return null;
        }
    }

    public List<SpecialVar> getSuggestions(String prefix) {
       return specialVars.getPrefixMatches(prefix);
    }

    public String getToolTipFor(String name) {
        SpecialVar sv = get(name);
        if (sv != null) {
            // The body width is 500 passed through Sizes.scale, so the tooltip wraps at a scaled
            // width.
            return "<HTML><body width=" + Sizes.scale(500) + ">" + sv.getDescription();
        } else {
            return null;
        }
        
    }

    @Override
    protected void init() {
        specialVars = new NamedMap<SpecialVar>();
        // Column layout per row: 0 name, 1 EyeType constant name, 2 where it is used, 3 example, 4
        // frequency; valueOf throws on column-1 text that is not an EyeType constant.
        EyeTable t = TsvLoader.load(StockData.getSpecialVars(), true);
        for (int i = 0; i < t.getRowCount(); i++) {
            String name = (String) t.getValueAt(i, 0);
            EyeType eyeType = EyeType.valueOf((String) t.getValueAt(i, 1));
            String usedIn = t.getValueAt(i, 2).toString().intern();
            String example = (String) t.getValueAt(i, 3);
            String frequency = (String) t.getValueAt(i, 4);
            SpecialVar sv = new SpecialVar();
            sv.setName(name);
            sv.setLabel(name.replace("_", " "));
            sv.eyeType = eyeType;
            sv.setDescription("<h2>" + name + "</h2> A special " 
                    + eyeType.label().toLowerCase() + " used in " 
                    + usedIn + ". <br>" + example + "<br>frequency:" + frequency);
            specialVars.put(sv);
        }
    }

    SpecialVar get(String name) {
        SpecialVar sv = specialVars.get(name);
        if (sv == null) {
            // An exact entry always wins; after that the prefix checks run before the suffix
            // check, so "assert_x_weight" resolves to "assert_*", not "*_weight".
            if (name.startsWith("assert_")) {
                sv = specialVars.require("assert_*");
            } else if (name.startsWith("affirm_")) {
                sv = specialVars.require("affirm_*");
            } else if (name.endsWith("_weight")) {
                sv = specialVars.require("*_weight");
            }
        }
        return sv;
    }

}
