/*
 * A strategy tree whose direct children are root terms, registered under the name "strategy" and
 * fetched from Env by get(). Query methods walk the root terms to collect terms, value terms,
 * operators, plotted names and variables, and typeCheck and validate hand each collected term its
 * own check. applyChoices swaps named terms for value terms and then refreshes once. The inner
 * UndoBuffer copies every root term into a cell, pointing references between terms at the copies.
 * Undo kills the live roots, re-adds the copied ones and registers their names again.
 */
package eye.vodel.term;

import eye.page.stock.DataEditorPage;
import eye.page.stock.EditorPage;
import eye.service.ServiceEnv;
import eye.transfer.EyeData;
import eye.util.Interupt;
import eye.util.NotImplemented;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.FieldVodel;
import eye.vodel.Vodel;
import eye.vodel.VodelVisitor;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Represents a top-level Strategy, encapsulating an entire Strategy.
 */
public class StrategyVodel extends FieldVodel<Map> {
    public static final String CHOICES_CHANGED = "choicesChanged";
    /**
     * Name given in the constructor; get() looks up the Env entry under this same key.
     */
    public static final String STRATEGY = "strategy";
    public FieldVodel<String> security;
    public TermClipboardVodel clipboard;
    // one last term added
    public TermVodel lastAdded;
    /**
     * Belongs to this strategy; the inner class reads this strategy's root terms and the current
     * page.
     */
    public UndoBuffer undoBuffer = new UndoBuffer();

    public StrategyVodel() {
        super();
        setName(STRATEGY);
        // The clipboard is a global Env object shared rather than built here, and it is normalized
        // only if it is not already.
        clipboard = Env.ensureGlobal(TermClipboardVodel.class);
        if (!clipboard.isNormalized()) {
            clipboard.normalize();
        }
    }

    /**
     * by definition a StrategyVodel requires Env.
     * when in doubt call this method
     */
    public static StrategyVodel get() {
        // The cast assumes whatever Env holds under STRATEGY is a StrategyVodel.
        return (StrategyVodel) Env.require(STRATEGY);
    }

    @Override
    public void add(int i, Vodel element) {
        // Only RootTermVodel may be added directly. The assertions reject other terms and any
        // non-term only when assertions are enabled; otherwise the element is added regardless.
        if (element instanceof TermVodel) {
            assert element instanceof RootTermVodel : "only root terms should be directly added to strategies";
        } else {
            assert false : element + " should not be added to strategy";
        }
        super.add(i, element);
    }

    public void applyChoices(EyeData choices) {
        // Each key names a registered term, and that term is replaced by a new value term holding
        // the entry's value. For example, the entry x=5 swaps the term named x for a value term of
        // 5.
        for (Map.Entry entry : choices.getEntries()) {
            TermVodel flippable = (TermVodel) Env.require((String) entry.getKey());
            ValueTermVodel value = new ValueTermVodel();
            value.setValue(entry.getValue(), false);
            flippable.replaceWith(value, true);
        }
        // All replacements are made first, then the strategy, expected to be rendered already, is
        // refreshed once with a DATA event.
        assert isRendered();
        refresh(VodelRefreshEvent.DATA);

    }

    @SuppressWarnings({"unchecked"})
    public List<TermVodel> getAllTerms() {
        ArrayList<TermVodel> list = new ArrayList<TermVodel>();
        for (Vodel root : this) {
            if (root instanceof RootTermVodel) {
                // Non-root children of the strategy are ignored; each root contributes what dump
                // collects from its children list.
                root.getChildren().dump(list);
            }
        }
        return list;
    }

    @SuppressWarnings({"unchecked"})
    public List<ValueTermVodel> getAllValueTerms() {
        ArrayList<ValueTermVodel> list = new ArrayList<ValueTermVodel>();
        for (Vodel root : this) {
            if (root instanceof RootTermVodel) {
                // Same walk as getAllTerms, but dump keeps only ValueTermVodel instances.
                root.getChildren().dump(list, ValueTermVodel.class);
            }
        }
        return list;
    }

    public HashSet<Operator> getOps() {
        // A set, so an operator used by many terms appears once.
        final HashSet<Operator> ops = new HashSet<Operator>();
        getChildren().visit(new VodelVisitor<Vodel>() {
            @Override
            public boolean beginVisit(Vodel vodel) {
                if (vodel instanceof TermVodel) {
                    ops.add(((TermVodel) vodel).op);
                }
                // Returning true descends into the whole tree so nested operators are collected.
                return true;
            }

            @Override
            public void endVisit(Vodel vodel) {
            }
        });
        return ops;
    }

    public List<String> getPlottedVars() {
        List<String> vars = new ArrayList<String>();
        for (TermVodel var : getAllTerms()) {
            // A plotted variable is a non-local term whose name starts with "plot_", still under
            // this strategy and not flagged never-rendered. For example, a term named plot_ma
            // qualifies, while one named ma does not.
            if (!var.isLocal() && var.getName().startsWith("plot_") && var.isDescendantOf(this)
                    && !var.isNeverRendered()) {
                vars.add(var.getName());
            }
        }


        return vars;
    }

    public List<RootTermVodel> getRootTerms() {
        ArrayList<RootTermVodel> list = new ArrayList<RootTermVodel>();
        for (Vodel root : this) {
            if (root instanceof RootTermVodel) {
                list.add((RootTermVodel) root);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public List<ValueTermVodel> getValueTerms() {
        ArrayList<ValueTermVodel> vars = new ArrayList<ValueTermVodel>();
        // Unlike getAllValueTerms, this dumps from the strategy's own children list without first
        // selecting root terms.
        getChildren().dump(vars, ValueTermVodel.class);
        return vars;
    }

    public List<RootTermVodel> getVarRoots() {
        ArrayList<RootTermVodel> vars = new ArrayList<RootTermVodel>();
        for (Vodel gelem : this) {
            if (gelem instanceof RootTermVodel) {
                // Only roots that report isVarRoot are kept, in child order.
                if (((RootTermVodel) gelem).isVarRoot()) {
                    vars.add(((RootTermVodel) gelem));
                }
            }
        }
        return vars;
    }

    public List<TermVodel> getVarTerms() {
        List<TermVodel> vars = new ArrayList<TermVodel>();
        for (TermVodel var : getAllTerms()) {
            // A variable here is a non-local term with a name that has content, still under this
            // strategy, not nailed down, not a root and not never-rendered.
            if (!var.isLocal() && StringUtil.hasContent(var.getName()) && var.isDescendantOf(this)
                    && !var.isNailedDown() && !(var instanceof RootTermVodel) && !var.isNeverRendered()) {
                vars.add(var);
            }
        }
        return vars;
    }

    /**
     * @return The children, but cast to TermVodel for safer usage
     */
    public Iterable<TermVodel> iter() {
        // The cast relies on add admitting only root terms.
        return this.castChildren();

    }

    @Override
    public void populate(String json) {
        throw new NotImplemented("populated");
    }

    public void typeCheck() {
        for (TermVodel root : getAllTerms()) {
            root.typeCheck();
        }
    }

    @Override
    public String validate() {
        // Returns the first non-null error in getAllTerms order, so later terms are not checked;
        // null means every term passed.
        for (TermVodel root : getAllTerms()) {
            String err = root.validate();
            if (err != null) {
                return err;
            }
        }
        return null;
    }

    @Override
    protected boolean isAllowed(Vodel vodel) {
        // Accepts everything, leaving the checks on added children to the assertions in add.
        return true;
    }

    /**
     * Undo buffer holding snapshots of the strategy's root terms.
     */
    public class UndoBuffer {

        /**
         * push removes the oldest cell only when the list already holds more than 50. At 50 cells
         * nothing is removed and a push makes 51, while at 51 one is removed and one added, so the
         * list holds at most 51.
         */
        private static final int UNDO_LIMIT = 50;
        private final List<UndoCell> undoList = new ArrayList<UndoCell>();

        public boolean isEmpty() {
            return undoList.size() == 0;
        }

        public void takeSnapshot(TermVodel focus) {
            UndoCell newUndo = new UndoCell();
            // snaps maps each original term to its copy, and it is shared across all roots so
            // references from one root into another can be remapped afterwards.
            HashMap<TermVodel, TermVodel> snaps = new HashMap<TermVodel, TermVodel>();
            for (RootTermVodel vodel : getRootTerms()) {
                newUndo.add((RootTermVodel) vodel.snapshot(snaps));
            }
            if (focus != null) {
                // focus is translated to its copy so the caller of undo can restore it; a null
                // focus leaves the cell's focus null.
                newUndo.focus = snaps.get(focus);
            }
            // Must run after every root is copied, so a value term in one root that points at a
            // variable in another finds that variable's copy.
            correctVarRefs(snaps);
            push(newUndo);
        }

        public UndoCell undo() {
            // undoBuffer is this same buffer, reached through the outer strategy; pop gives null
            // when nothing is stored.
            UndoCell undo = undoBuffer.pop();
            if (undo == null) {
                Log.info("No undo available");
                return null;
            }
            // Current roots are killed first, and the cell's copied roots then take their place.
            for (TermVodel vodel : getRootTerms()) {
                vodel.kill(true);
            }
            for (RootTermVodel vodel : undo) {
                vodel.getChildren().visit(new VodelVisitor<TermVodel>() {
                    @Override
                    public boolean beginVisit(TermVodel vodel) {
                        assert vodel.isLive();
                        if (!vodel.isLocal() && vodel.getName() != null) {
                            Env.register(vodel);    //must ensure that all term vars are in the namespace
                        }
                        if (vodel instanceof RootTermVodel) {
                            add(vodel);
                        }
                        //If a value term points to a var that is deleted, delete it.
                        if (vodel.getValue() instanceof TermVodel && ((TermVodel) vodel.getValue()).killed) {
                            ((ValueTermVodel) vodel).setValue(null, false);
                        }
                        return true;
                    }
                });
            }
            // The cast assumes the current page is an EditorPage; every term left in its strategy
            // must be live.
            for (Vodel termVodel : ((EditorPage) Env.getPage()).strategy) {
                assert termVodel.isLive();
            }
            // On a DataEditorPage, cuz is reloaded from this strategy so it reflects the restored
            // terms.
            if (Env.getPage() instanceof DataEditorPage) {
                ((DataEditorPage) Env.getPage()).cuz.loadFromRoot(StrategyVodel.this);
            }
            // The cell is returned so the caller can use its focus.
            return undo;
        }

        private void correctVarRefs(HashMap<TermVodel, TermVodel> snaps) {
            //find all value terms that point to a real var and point them to the snapshot
            for (TermVodel rt : snaps.values()) {
                // Keys of snaps are originals and values are copies. A copied value term holding
                // an original term is pointed at that term's copy, so a copy of v holding variable
                // x ends up holding the copy of x.
                Object value = rt.getValue();
                if (value instanceof TermVodel) {
                    TermVodel target = snaps.get((TermVodel) value);
                    if (target == null) {
                        continue;   //points to an expired term
                    }
                    // A copied target without a name means the editor state is broken. The page
                    // reloads and Interupt is thrown, which leaves takeSnapshot before push, so no
                    // cell is stored.
                    if (target.getName() == null) {
                        ServiceEnv.report("Sorry, your editor got into a bad state. Reloading now");
                        Env.getPage().reload();
                        throw new Interupt("Already reloaded");
                    }
                    ((ValueTermVodel) rt).setValue(target, false);
                }
            }
        }

        private UndoCell pop() {
            if (undoList.size() == 0) {
                return null;
            }
            // Cells come off the end of the list, so the newest snapshot is undone first.
            return undoList.remove(undoList.size() - 1);
        }

        private void push(UndoCell newUndo) {
            if (undoList.size() > UNDO_LIMIT) {
                undoList.remove(0);
            }
            undoList.add(newUndo);
        }

        /**
         * Copied root terms in their original order, plus the copy of the term that had focus, or
         * null.
         */
        public class UndoCell extends ArrayList<RootTermVodel> {
            public TermVodel focus;
        }
    }
}
