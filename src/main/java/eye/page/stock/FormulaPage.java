/*
 * Editor page for macro records, whose strategy holds one variable root labelled Editor. A new
 * record gets a root named "root" holding one non-local value term, "my_formula", and a loaded
 * record takes that root back as strategy child 0.
 */
package eye.page.stock;

import eye.transfer.EyeType;
import eye.vodel.term.Ops;
import eye.vodel.term.PageSummaryVodel;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.ValueTermVodel;

public class FormulaPage extends EditorPage {
    public RootTermVodel varRoot;
    
    { // Init
        setName("Formula");
        setType("Formula");
        dataPath = "Formula";
        setLabel("New");
        setInitialDocks("Overview Tools");
    }
    
    @Override
    public EyeType getRecordType() {
        return EyeType.macro;
    }
    
    @Override
    public void onLoadRecord() {
        super.onLoadRecord();
        // Child 0 is the variable root, as onNewRecord adds it to the empty strategy and saving
        // a formula puts it first.
        varRoot = (RootTermVodel) strategy.getChild(0);
        varRoot.setLabel("Editor");
    }
    
    @Override
    protected void createStrategy() {
        // Unlike FilterPage, the strategy is built here without calling OpService.get() first.
        strategy = new StrategyVodel();
        add(strategy);
    }
    
    @Override
    protected PageSummaryVodel createSummary() {
        // The summary starts out as HTML help text that links to the formula quick start guide.
        return new PageSummaryVodel(
            "<HTML>Add a description of your formula <b>here</b>. <br/> "+
            "Please read our <a href=FormulaQuickStartOverview> quick start guide </a> "+
            "to learn how to use formulas.  </HTML>");
    }
    
    @Override
    protected void onNewRecord() {
        // The superclass setup runs before the variable root is added to the strategy.
        super.onNewRecord();
        varRoot = new RootTermVodel(Ops.VAR_ROOT);
        strategy.add(varRoot);
        varRoot.setName("root");
        varRoot.setLabel("Editor");
        
        ValueTermVodel formula = new ValueTermVodel();
        formula.setName("my_formula");
        formula.setLocal(false);
        varRoot.add(formula);
    }
}
