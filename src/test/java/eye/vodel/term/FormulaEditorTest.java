/*
 * Tests the formula editor's model on a MockEditorPage. Text typed into a ValueTermVodel is parsed
 * into a term tree that takes the variable's place, both under its parent and in Env. Terms of the
 * wrong type are refused, and undo, cut and paste, and a save and reload through StrategyDatum
 * keep the tree consistent. Each test starts from a fresh page holding a non-local boolean
 * variable named "filter" under the page's mockRoot. After all the tests, the page is killed and
 * ServiceEnv.getter is cleared, so that no global state carries into other test classes.
 */
package eye.vodel.term;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eye.client.yaml.StrategyDatum;
import eye.page.stock.MockEditorPage;
import eye.prop.OpType;
import eye.prop.Prop;
import eye.prop.PropMap;
import eye.service.ServiceEnv;
import eye.transfer.EyeData;
import eye.util.DataEntryException;
import eye.vodel.page.Env;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The formula editor's model on the mock editor page: what typing into a term, undo, cut and paste
 * do to the strategy. Properties come from mprops.tsv (Price, PE).
 */
class FormulaEditorTest {

	private MockEditorPage page;
	/**
	 * The empty variable each test starts from; once text is typed into it, Env.get("filter")
	 * returns the replacing term rather than this object.
	 */
	private ValueTermVodel filter;

	@AfterAll
	static void leaveNoPageCurrent() {
		Env.get().killPage();
		ServiceEnv.getter = null;
	}

	@BeforeEach
	void openAPageWithAnEmptyCondition() {
		page = new MockEditorPage();
		page.run();
		// a true/false variable, as a stock screener's filter is
		filter = new ValueTermVodel(OpType.boolOp);
		filter.setName("filter");
		filter.setLocal(false);
		page.mockRoot.add(filter);
	}

	@Test
	void typedTextBecomesAnAndOfTwoComparisonsInTheVariablesPlace() {
		TermVodel typed = filter.callSetValue("price > 10 and pe < 20");

		// The "and" becomes the new root of the variable, with the two comparisons as children 0
		// and 1.
		assertSame(Ops.AND, typed.op);
		assertSame(typed, Env.get("filter"));
		assertSame(page.mockRoot, typed.getParent());
		assertComparison(typed.getChild(0), Ops.GREATER_THAN, "Price", 10);
		assertComparison(typed.getChild(1), Ops.LESS_THAN, "PE", 20);
	}

	@Test
	void textThatCannotBeReadIsRefusedAndTheTermStays() {
		assertThrows(UserParseException.class, () -> filter.callSetValue("xyzzy > 3"));

		assertSame(filter, Env.get("filter"));
		// A failed parse leaves the original term registered, live and still empty.
		assertTrue(filter.isLive());
		assertNull(filter.getValue());
	}

	@Test
	void termsOfTheWrongTypeAreRefused() {
		// A bare number can't stand as a true/false term, so it is refused before any text is
		// involved.
		assertThrows(DataEntryException.class, () -> filter.setValue(10.0, true));
		TermVodel typed = filter.callSetValue("price > 10 and pe < 20");
		TermVodel greater = typed.getChild(0);
		ValueTermVodel ten = (ValueTermVodel) greater.getChild(1);

		// The constant 10 in "price > 10" is numeric, so a boolean typed over it is refused and
		// 10.0 is kept.
		assertThrows(DataEntryException.class, () -> ten.callSetValue("true"));
		assertEquals(10.0, ten.getValue());
		assertThrows(DataEntryException.class, () -> greater.getChild(0).checkType(OpType.boolOp));

		// a comparison put where the price stood is caught before the page is saved
		greater.getChild(0).callReplace(typed.getChild(1));
		assertThrows(DataEntryException.class, page::validate);
	}

	@Test
	void undoGoesBackOneChangeAtATime() {
		TermVodel typed = filter.callSetValue("price > 10 and pe < 20");
		((ValueTermVodel) typed.getChild(0).getChild(1)).callSetValue("15");
		StrategyVodel strategy = page.getStrategy();

		// Each undo reverts one change. This first undo reverts the edit from 10 to 15 and
		// restores a new "and" tree, which still reaches the strategy through its root term, while
		// the typed tree is killed.
		strategy.undoBuffer.undo();
		TermVodel restored = Env.get("filter");
		assertTrue(typed.killed);
		assertSame(Ops.AND, restored.op);
		assertEquals(10.0, restored.getChild(0).getChild(1).getValue());
		assertSame(strategy, restored.getParent().getParent());

		// The second undo reverts the typed text, which puts the empty variable back on the
		// strategy's first root term.
		strategy.undoBuffer.undo();
		ValueTermVodel empty = Env.get("filter");
		assertSame(strategy.getRootTerms().get(0), empty.getParent());
		assertNull(empty.getValue());
	}

	@Test
	void cutAndPasteMoveATermToAnotherVariable() {
		TermVodel typed = filter.callSetValue("price > 10 and pe < 20");
		TermVodel cheap = typed.getChild(1);
		RootTermVodel tab = new RootTermVodel();
		page.getStrategy().add(tab);
		ValueTermVodel other = new ValueTermVodel(OpType.boolOp);
		other.setName("other");
		other.setLocal(false);
		tab.add(other);
		TermClipboardVodel clipboard = page.getStrategy().clipboard;

		// cut (TermAction.CutAction): the "and" gives way to its other operand
		typed.removeTerm(cheap, false);
		clipboard.addClip(cheap);
		// Removing one operand of the two-operand "and" leaves "price > 10" alone as the
		// variable's value.
		assertSame(Ops.GREATER_THAN, ((TermVodel) Env.get("filter")).op);
		assertSame(cheap, clipboard.peek());

		// paste (TermAction.PasteAction) over the other variable's empty value
		TermVodel placed = other.callReplace(clipboard.popClip());
		assertSame(cheap, placed);
		assertSame(tab, cheap.getParent());
		assertSame(cheap, Env.get("other"));
		// popClip takes the clip off the clipboard, so nothing is left to peek at after the paste.
		assertNull(clipboard.peek());
	}

	@Test
	void aTabAddedAgainToItsStrategyMovesToTheEnd() {
		StrategyVodel strategy = page.getStrategy();
		RootTermVodel tab = new RootTermVodel();
		strategy.add(tab);

		// mockRoot is already the strategy's first tab, so adding it again moves it behind the new
		// tab instead of listing it twice.
		strategy.add(page.mockRoot);
		assertEquals(List.of(tab, page.mockRoot), strategy.getRootTerms());
	}

	@Test
	void aTermWithoutOperandsIsSavedWithItsOperatorAndLoadsAgain() {
		// a macro that cannot be found is loaded as a placeholder, which has no operands
		TermVodel missing = new TermVodel();
		missing.becomeOp(Ops.PLACEHOLDER);
		filter.callReplace(missing);
		EyeData saved = new EyeData();
		// The save writes the strategy under the key "strategy", which the load below reads back
		// into a fresh page.
		new StrategyDatum().save(page.getStrategy(), saved);

		page = new MockEditorPage();
		page.run();
		new StrategyDatum().load(page.getStrategy(), (EyeData) saved.get("strategy"));
		assertSame(Ops.PLACEHOLDER, ((TermVodel) Env.get("filter")).op);
	}

	@Test
	void aPredictionIsNamedForTheFuture() {
		TermVodel prediction = new TermVodel();
		prediction.becomeOp(Ops.FUTURE);
		assertEquals("future", prediction.getHandle());
	}

	@Test
	void aStocksPropertyNamedIsIsTrueOrFalse() {
		PropMap<Prop> stock = new PropMap<>();
		stock.setOwner("GE");
		// A property whose name begins with "Is" is created with the boolean type.
		assertEquals(OpType.boolOp, stock.create("IsProfitable", "Is profitable", "made a profit", null, false).opType);
	}

	/**
	 * Checks a comparison term: child 0 must hold the Prop with the given name, and child 1 the
	 * number.
	 */
	private static void assertComparison(TermVodel term, Operator op, String prop, double value) {
		assertSame(op, term.op);
		assertEquals(prop, ((Prop) term.getChild(0).getValue()).getName());
		assertEquals(value, term.getChild(1).getValue());
	}
}
