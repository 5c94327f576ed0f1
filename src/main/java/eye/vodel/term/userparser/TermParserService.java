package eye.vodel.term.userparser;

import eye.page.stock.EyeRef;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.prop.EditorPropService;
import eye.prop.OpType;
import eye.prop.Prop;
import eye.prop.PropLookupService;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.transfer.EyeType;
import eye.util.NumberUtil;
import eye.util.PrettyPrintable;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.collection.ArrayUtil;
import eye.util.logging.Log;
import eye.vodel.VodelVisitor;
import eye.vodel.term.AbstractSeqOp;
import eye.vodel.term.ClassifyOp;
import eye.vodel.term.CompoundOp;
import eye.vodel.term.ImportProp;
import eye.vodel.term.InfixOp;
import eye.vodel.term.OpService;
import eye.vodel.term.Operator;
import eye.vodel.term.Ops;
import eye.vodel.term.SubRoutineOp;
import eye.vodel.term.TemplateOp;
import eye.vodel.term.TermVodel;
import eye.vodel.term.UserParseException;
import eye.vodel.term.ValueTermVodel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Workhorse for converting a text statement (provided by the User) into a TermVodel
 * 
 * <p>
 * High level algorithm is:
 * <br>- Split text into sensible tokens.
 * <br>- Group the tokens, paying attention to parens. At this point, algebraic operations take
 * precedence. So (A/B)*(C/ D), will group into ACompoundedVodel[AVodel, BVodel]
 * <br>- Composite the raw tokens into Vodels.  Keeping grouping always.
 * <br>- Bind the vodels through repeated rounds, going from highest to lowest 'rank' of operation.
 * An operation binds its operands if possible.  If they are unavailable, the operation is skipped.
 */
public class TermParserService extends EyeService {

    public static TermParserService get() {
        return ServiceUtil.requireService(TermParserService.class);
    }
    
    public static String[] infixOps = "< > = / * + ( )".split(" ");
    public static String FILLER = "ago, years, of, by, days, day, to, of, where";
    private static Pattern Q_OR_Y = Pattern.compile("[1-9](q|Q|y|Y)");
    private static String[] BLOCKERS = { "\n", "\t", "{" };
    public EditorPropService propService;
    
    /**
     * Is this formula worth interpreting?
     */
    public static boolean isExpr(String f) {
    	if (f.length() < 3)
    		return false;
    	if (f.contains("//"))
    		return false;
    	if (f.contains(" "))
    		return true;
    	for (String t : infixOps) {
    		if (f.contains(t))
    			return true;
    	}
		return false;
    }

    public static TermVodel parse(String f) {
    	if (StringUtil.isEmpty(f))
    		throw new UserParseException("Cannot parse empty text!");
        try {
            return get().doParse(f);
        } catch (Throwable e) {
        	if (f.length() < 100  && !StringUtil.containsAny(f, BLOCKERS))
        		if (!ServiceEnv.TESTING)
        			Log.warning("parseException='" + f + "'");
            throw new UserParseException("Could not understand " + f, e);
        }
    }

    Tokenizer tokenizer;
    private List<Operator> ops;
    private String current;

    @Override
    protected void init() {
        tokenizer = new Tokenizer();
        propService = PropLookupService.get();
    }

	public TermVodel doParse(String f) {
		current = f;
		LinkedList<String> tokens = tokenizer.tokenize(f);
		config("tokens:" + tokens);
		ParserNode top = new ParserNode();
		ops = new ArrayList();
		addOps(tokens, top);

		config("ops:" + ops);
		assert ops != null;
		config("nodes:" + top.toPrettyString() + "\n");
		TermVodel term = top.collapse();
		new Cleanup(term);
		return term;
	}

    private void addOps(LinkedList<String> tokens, ParserNode top) {
        boolean prevWasClassify = false;
        while(!tokens.isEmpty()) {
            String token = tokens.pop();
            ParserNode node = new ParserNode();
            Operator op = null;
            if (!StringUtil.isFirstLetterUpperCase(token)) {
                op = OpService.get().allOperators.get(token);                    
            }
            if (op instanceof CompoundOp) {
                node.op = op;
                ops.add(op);
            } else if (token.equals("(")) {
                // The group is filled by a recursive call that returns on the matching ")"; an
                // unmatched "(" just runs to the end of the tokens.
                node.parsingText = "(";
                addOps(tokens, node);
            } else if (token.equals(")")) {
                // Closing a group returns without sorting; ops is sorted only when the outermost
                // call drains the token list.
                return;
            } else if (token.equals("?")) {
                node.result = new ValueTermVodel();
			} else if (token.equalsIgnoreCase("import")
					|| token.equalsIgnoreCase("$")) {
				node.result = createImport(tokens);
            } else if (prevWasClassify) {
                node.parsingText = token;
            } else if (Q_OR_Y.matcher(token).matches()) {
                // Only a single digit 1-9 followed by q or y matches, so "2y" qualifies but "12y"
                // and "0y" do not.
                double lookback = NumberUtil.parseWithTradingDays(token);
                node.result = new ValueTermVodel(lookback);
            } else if (",".contentEquals(token) || "over".contentEquals(token)) {
                // handle ",".  They are just filler
                config("Skipping seperators");
                // Separators never become nodes, so they cannot act as operands.
                continue;
            } else {
            	Prop found = checkForExactPropertyLabelMatch(token, tokens);
            	
            	if (found != null) {
            		node.result = new ValueTermVodel(found);
            		config("Found " + found);
            	}
            	
            	
            	// Only reached when no property label matched; a SubRoutineOp found in the raw
            	// text is still registered for binding.
            	if (node.result == null)  {
                    // last resort: let the value vodel interpret the raw text
                    node.result = new ValueTermVodel().populateUserValue(token);
                    config("Hail mary parse of " + token + "->" + node.result);
                    op = node.result.op;
                    if (op instanceof SubRoutineOp) {
                        node.op = op;
                        ops.add(op);
                    }
            	}
            }
            // Each node must carry a value, an op, a child group, or be raw text after a classify
            // op; a node with none of these would break collapse.
            assert node.result != null || node.op != null || node.size() > 0 || prevWasClassify;
            top.add(node);
            // Checked after the node is added, so only the token right after a classify op is
            // affected by this flag.
            prevWasClassify = op instanceof ClassifyOp;
        }
        // we process in priority order
        ops.sort(new Comparator<Operator>() {
            public int compare(Operator o1, Operator o2) {
                return Integer.compare(o1.rank, o2.rank);
            }
        });
    }

	// consider the current token, plus the next few tokens
	// do any of them match the Properties labels in the system
	// if so, consume and fold into this operator
	// we will return the property as well
	private Prop checkForExactPropertyLabelMatch(String token,
			LinkedList<String> tokens) {
		Prop found = null;
		
		String key = token;
		int depth = 0;
		
		// Extends the phrase one alphanumeric token at a time and stops at the first extension
		// that has no match. For "net income margin" the checks are "net income", then "net income
		// margin".
		while (depth < tokens.size()) {
			String s = tokens.get(depth);
			if (StringUtils.isAlphanumeric(s))
				key += " " + s;
			else
				break;
			Prop checked = propService.getByPhrase(key);
			if (checked != null)
				found = checked;
			else
				break;
			depth++;
		}
		
		// A bare single token is never looked up on its own; at least one following token must
		// extend it before any match is found.
		if (found == null)
			return null;
		
		// we have this to pass back
		// we reach over and remove the additional elements from the token list
		for (int i = 0; i < depth; i++)
				tokens.pop();  // removes the already consumed tokens
		return found;
	}

	/**
	 * We have been instructed to import something via
	 * 
	 * 1. $importLabel - no spaces in importLabel 2. Import [] - find anything in
	 * [] that looks like that gets turned into text
	 * 
	 * We take the following tokens until we reach a parens, a comma, a number
	 * or a known operator.
	 * 
	 * Do we find a macro with that label? great, use that. Otherwise see if
	 * there is a real formula matching the label; if not, fail.
	 * 
	 * @param tokens
	 * @return
	 */
	private TermVodel createImport(LinkedList<String> tokens) {

		StringBuilder label = new StringBuilder();
		// The first token after "import" or "$" is always taken, even if it would be a stop token.
		label.append(tokens.pop());

		// keep grabbing tokens until reach stop element
		while (tokens.size() > 0) {
			if (!isStop(tokens.getFirst()))
				label.append(" ").append(tokens.pop());
			else
				break;

		}
		config("Checking for import of " + label);
		LoadTreeVodel.LoadNode found = NavService.get().getLoadNode(label.toString(),
				EyeType.macro);
		EyeRef ref;
		// A macro with the label wins; a formula is only tried when no macro matches, and failing
		// both throws a user-facing error.
		if (found == null) {
			/**
			 * Didn't find a Macro with the label. See if there is a real
			 * formula with that label
			 */
			ref = (EyeRef) NavService.get().ensureFormulaMap()
					.getAnyMatch(label.toString());
			if (ref == null) {
				throw new UserException("Cannot find " + label + " formula",
						true);
			}
		} else {
			ref = NavService.get().ensureRef(found);
		}
		Prop prop = ImportProp.importRef(ref);

		return new ValueTermVodel(prop);
	}
    
    
    private boolean isStop(String v) {
        // Parens, commas, numbers and any known operator name end an import label.
        if (v.equals(")") || (v.equals("(")) || v.equals(",")) {
            return true;
        }
        if (StringUtil.isNumeric(v))
        	return true;
		Operator op = OpService.get().allOperators.get(v);
		if (op != null)
			return true;

		return false;

	}




/**
 * Implements the steps follow to get to coded format.
 * 
 *
 */
	 private static class Cleanup extends VodelVisitor<TermVodel> {

        public Cleanup(TermVodel term) {
            super(TermVodel.class);
            // Only the children are visited, so the top term itself gets no infix flattening.
            term.getChildren().visit(this);
        }
        public boolean beginVisit(TermVodel vodel) {
            return true;
        }
        /**
         * Runs after the children, so flattening works bottom-up and a chain like a+b+c ends up as
         * one + node with three operands.
         */
        public void endVisit(TermVodel vodel) {
            cleanupInfix(vodel);
            vodel.becomeOp(vodel.op);
        }
        /**
         * Flattens a trailing child that uses the same infix op into this vodel.
         * @param vodel
         */
        private void cleanupInfix(TermVodel vodel) {
            if (vodel.op instanceof InfixOp && vodel.getChildCount() > 0) {
                TermVodel lastChild = (TermVodel) vodel.getLastChild();
                // Identity comparison of ops: only the last child is merged, and only when it uses
                // the very same operator instance.
                if (lastChild.op == vodel.op) {
                    lastChild.removeFromParent();
                    vodel.getChildren().addAll(lastChild);
                }
            }
        }
    }

    /**
     * A quick 'dumb' bucket of items.  Since it is fairly unstructured, will feel
     * like a List but add some additional members
     *
     */
   private class ParserNode extends LinkedList<ParserNode> implements PrettyPrintable {
        public String parsingText;
        public TermVodel result;
        public Operator op;
        boolean parsed;

        /**
         * Moves the op onto a new TermVodel and clears the node's op, so an op node becomes a term
         * node only once.
         */
        public TermVodel ensureTerm() {
            // copy our node to work node
            assert op != null;
            if (result != null) {
                assert result.op == op;
                return result;
            }
            assert result == null : result + " should not exist ";
            result = new TermVodel();
            result.op = op;
            op = null;
            return result;
        }

        /**
         * Identity equality lets indexOf, remove and contains find this exact node even when two
         * nodes hold equal items.
         */
        public boolean equals(Object obj) {
            return this == obj;
        }

        public String getHandle() {
            if (op != null)
                return op.getName();
            if (result != null)
                return result.getHandle();
            if (parsingText != null)
                return parsingText;
            if (size() > 0)
                return super.toString();
            if (size() == 0 && result == null && op == null)
                return "empty node";
            
            return "bad node";
        }

        public void toPrettyString(String prefix, StringBuilder sb) {
            sb.append(prefix);
            String deeper = prefix + "    ";
            if (result != null) {
                sb.append("{");
                result.toPrettyString(deeper, sb);
                sb.append("}");

            } else if (size() > 0 && result == null && op == null) {
                sb.append("()");
            } else {
                sb.append(getHandle());
            }
            for (ParserNode node : this) {
                node.toPrettyString(deeper, sb);
            }
        }

        public String toString() {
            if (size() > 0)
                return super.toString();

            return getHandle();
        }


        public TermVodel toTerm() {
            if (parsed)
                return result;

            // A grouped node collapses into its children's single result; a leaf must already hold
            // a result.
            if (size() > 0)
                result = collapse();
            else
                assert result != null: "Cannot parse " + toPrettyString();

            parsed = true;

            return result;
        }

        protected TermVodel ensureTerm(ParserNode node, boolean aquire) {
            // Already-parsed nodes are returned unchanged, so a sibling is never bound twice.
            if (node.parsed)
                ;
            else if (node.op != null) {
                // With aquire, the sibling op binds its own operands first; without it, the op
                // becomes a bare term with no children.
                if (aquire) {
                    bindOp(node);
                    assert node.parsed;
                } else {
                    TermVodel term = new TermVodel();
                    term.op = node.op;
                    node.result = term;
                    node.parsed = true;
                }
            }
            return node.toTerm();
        }

        /**
         * Binds the last unparsed node of each op, in rank order.
         * @param strict delay infix ops whose neighbours do not accept their argument type
         * @return whether any op was bound
         */
        protected boolean scanForOps(boolean strict) {
            boolean match = false;
            // Each op binds at most one node per pass, the rightmost unparsed one, so repeated
            // passes are needed for repeated ops.
            for (Operator op : ops) {
                int index = findLastOp(op, strict);
                if (index == -1)
                    continue;
                ParserNode node = this.get(index);
                bindOp(node);
                match = true;
            }
            return match;
        }
        private boolean accepts(OpType type) {
            if (result != null)
                return result.getCurrentType().accepts(type);
            if (op != null)
                return op.getReturnType().accepts(type);

            // A node with neither result nor op, such as a group before collapse, accepts any
            // type.
            return true;
        }

        private void bindAbstractSeq(ParserNode node) {
            node.ensureTerm();
            
            int index = indexOf(node) + 1;
            // The index is never advanced: every successful consume removes the sibling at that
            // index, so the next sibling slides into place.
            while (index < this.size()) {
                if (!consumeSibling(node, this.get(index), true))
                    break;
            }
        }
        /**
         * Creates ValueVodel for succeeding strings.  Stops at the first sibling that has an op
         * or whose text cannot be set as a value.
         * @param node
         * @return the given node
         */
        private ParserNode bindClassify(ParserNode node) {
            TermVodel term = node.ensureTerm();
            // ops have already been guaranteed
            ClassifyOp def = (ClassifyOp) term.op;
            int index = indexOf(node) + 1;
            // Each value that is set is removed at the same index, so the loop walks the following
            // siblings until an op, a set failure or the end.
            while (index < this.size()) {
                ParserNode sib = this.get(index);
                if (sib.op != null) {
                    return node;
                } else {
                    ValueTermVodel vodel = new ValueTermVodel();
                    vodel.codedFormatter = def;
                    try {
                        vodel.callSetValue(sib.parsingText);
                        term.add(vodel);
                        this.remove(index);
                    } catch (Throwable t) {
                        Log.info(t, "term.parser");
                        return node;
                    }
                }
            }
            return node;
        }

        /**
         * We have found an appropriate infix op. We must now work out where our operands
         * reside.
         * @param node
         */
        private void bindInfix(ParserNode node) {
            TermVodel miniTerm = node.ensureTerm();
            InfixOp op = (InfixOp) miniTerm.op;

            ParserNode prev;
            // see if we can move back two args
            if (indexOf(node) >= 2 && op.argType == OpType.boolOp) {
                prev = new ParserNode();
                // group everything before the op into its left operand
                while (indexOf(node) != 0) {
                    prev.add(this.remove(0));
                }
                add(0, prev);
            } else {
                prev = previous(node);
            }

            consumeSibling(node, prev, false);

            // The left sibling may itself have taken this node in; then no right operand is bound.
            if (!this.contains(node))
                return;
            
            // A missing left operand is filled by an empty value so the right operand still lands
            // in the second slot.
            if (miniTerm.getChildCount() == 0) {
                // append a dummy value, user will fillin
                miniTerm.add(new ValueTermVodel());
            }

            consumeSibling(node, next(node), true);
        }

        private ParserNode bindOp(ParserNode node) {
            assert !node.parsed;

            // ops already been guaranteed
            CompoundOp op = (CompoundOp) node.op;
            assert op != null: node + " does not have an op";

            // move across the node
            if (op instanceof InfixOp) {
                // ok, we don't aquire till we match/fail 
                bindInfix(node);
            } else if (op instanceof TemplateOp) {
                bindTemplate(node);
            } else if (op instanceof ClassifyOp) {
                node = bindClassify(node);
            } else if (op instanceof AbstractSeqOp) {
                bindAbstractSeq(node);
            } else {
                // Any compound op outside the four known kinds makes the whole parse fail.
                throw new UserParseException("Could not parse " + this);
            }
            node.parsed = true;
            assert node.result != null;
            return node;
        }

		private void bindTemplate(ParserNode node) {
			TemplateOp def = (TemplateOp) node.op;
			TermVodel miniTerm = node.ensureTerm();

			assert this.contains(node);

			// consume leading args
			int leading = def.leadingArgs;
			// Leading args are taken nearest first; a failed take stops early, and the shortfall
			// is padded with placeholders below.
			while (leading > 0) {
				// consume the closest up
				if (consumeSibling(node, previous(node), false))
					leading--;
				else if (!this.contains(node))
					// sibling stole us
					return;
				else
					// cannot get prev
					break;
			}
			while (miniTerm.getChildCount() < def.leadingArgs)
				// we ran out of previous arguments, change into
				// a place holder
				miniTerm.add(new ValueTermVodel());
			assert this.contains(node);
			// grab up to trailing args
			int grabbed = 0;
			int current = indexOf(node) + 1;
			assert node.result == miniTerm;
			// Trailing args are taken left to right; the first sibling that does not fit ends the
			// template.
			while (current < size() && grabbed < def.trailingArgs) {
				ParserNode sib = this.get(current);
				if (!consumeSibling(node, sib, true))
					return;
				grabbed++;
				assert this.contains(node) : sib + " should not have somehow removed " + def;
			}
		}

        /**
         * Two jobs.  1. if any of my kids have kids, they need collapsed.  2. I compound.
         * @return
         */
        private TermVodel collapse() {
            if (size() == 0)
                return toTerm();

            collapseCompound();
            // After binding, exactly one node must remain, and it becomes the result of the group.
            assert size() == 1 : this + " should have exactly one node left. Original text:\n" + current + "\n current " + toPrettyString();
            result = ((ParserNode) this.pop()).toTerm();
            return result;
        }

        /**
         * Process the ParserNodes inside of me by ops, applying Left, Right and Infix
         * specifications to good named datastructures.
         * In particular, I must find the ops, determine my applicable rank and use that
         * as my order of operations
         */
        private void collapseCompound() {
            // Inner groups collapse first, so parentheses bind before anything around them.
            for (ParserNode kid : this) {
                if (kid.size() > 0) {
                    kid.collapse();
                }
            }
            // At most ten strict passes, then one relaxed pass that also binds infix ops whose
            // neighbours did not fit their types.
            for (int i= 0; i < 10; i++) {
                if (!scanForOps(true))
                    break;
            }
            // relaxed pass
            scanForOps(false);
            parsed = true;
        }

        /**
         * the param node has designs on us.  If another vodel is connected to us see if we can 
         * incorporate them. 
         * @param node
         * @param sibNode
         * @param aquire
         * @return
         */
        private boolean consumeSibling(ParserNode node, ParserNode sibNode, boolean aquire) {
            if (sibNode == null)
            	// our sibNode is not existant
                return false;
            assert this.contains(sibNode);
            TermVodel toSib = ensureTerm(sibNode, aquire);
            // The sibling may have absorbed this node while binding its own operands; then this
            // node is dropped from the list and nothing is taken.
            if (node.result.isDescendantOf(toSib)) {
            	// the sibling has already taken us in
            	config(node + " has already been consumed by " + toSib);
                assert this.contains(sibNode);
            	assert !this.contains(node);
                assert node.parsed;
                // clean up by removing node
               	this.remove(node);
            	return false;
            }

            assert node.result.getParent() == null;
            assert this.contains(sibNode) :  node.result.toPrettyString() + " is trying to aquire  " + toSib.toPrettyString();

            // The sibling is taken only when the op accepts its current type as a child; otherwise
            // both nodes stay in place.
            if (node.result.op.matchesAnyChild(toSib.getCurrentType())) {
                assert this.contains(sibNode) : toPrettyString() + " does not contain " + sibNode;
                assert sibNode.parsed;
                this.remove(sibNode);
                node.result.add(toSib);
                return true;
            }
            assert this.contains(sibNode);
            return false;
        }

        /**
         * Which element of siblings could we apply op onto?  Look for instances of op, but don't
         * count those that have parsed already (i.e. consumed by another node).
         * 
         * @param op
         * @param strict 
         * @return
         */
        private int findLastOp(Operator op, boolean strict) {
            for (int i = this.size() - 1; i >= 0; i--) {
                ParserNode node = this.get(i);
                 
                if (node.op != op)
                    continue;

                if (node.parsed)
                    continue;
                // In a strict pass, an infix op is skipped when a neighbour on either side cannot
                // accept its argument type; it is left for a later pass.
                if (strict && op instanceof InfixOp) {
                    InfixOp infix = (InfixOp) op;
                    if (i > 0) {
                        ParserNode prev = this.get(i - 1);
                        if (!prev.accepts(infix.argType)) {
                            config(node + "[" + i + "] is delayed as it did not accept previous " + prev);
                            continue;
                        }
                    }
                    if (i < size() - 1) {
                        ParserNode next = this.get(i + 1);
                        if (!next.accepts(infix.argType)) {
                            config(node + "[" + i + "] is delayed as it did not accept " + next);
                            continue;
                        }
                    }

                }
                return i;
            }
            return -1;
        }

        private ParserNode next(ParserNode a) {
            int index = indexOf(a);
            index++;
            if (index < size()) {
                return this.get(index);
            }
            return null;
        }

        private ParserNode previous(ParserNode a) {
            int index = indexOf(a) - 1;
            if (index < 0) {
                return null;
            }
            return this.get(index);
        }
    }

    /**
     * Crackers into words carving off valid operators
     * 
     */
    static private class Tokenizer {

        /**
         * Logging category for the tokenizer's config messages.
         */
        private static String CAT = ServiceUtil.getCat(TermParserService.class);
        /**
         * Of interest in matching something like 
         *      1 over 8-x
         */
        List<String> opNamesWithSpaces;
        List<String> opNames;
        // last dash part of op names
		private final HashSet<String> suffixes;
        private HashSet<String> filler;
        /**
         * single word synonyms mapped to op names
         */
        private HashMap<String, String>replacements;
        Pattern preservedSep;

        /**
         * rank top lendr 20
         */
        private final Pattern topX = Pattern.compile("(\\S+) is in the top ([0-9][0-9]?)[%]");
        /**
         * Convert 3 year to 3y
         */
        private final Pattern numberYear = Pattern.compile("($|[ ])([0-9]+) +(year|y|years)($|[ ])");

        private Tokenizer() {
            String reg = new String();
            for (String s: infixOps) {
                if (reg.length() > 0)
                    reg += "|";
                // Each infix symbol is wrapped in a character class, so "*", "+" and "(" need no
                // escaping; the result matches one symbol at a time.
                reg += "[" + s + "]";
            }
            preservedSep = Pattern.compile(reg.toString());
            opNamesWithSpaces = new ArrayList();
            opNames = new ArrayList();
            replacements = new HashMap();
            suffixes = new HashSet();
            filler = new HashSet();
            for (Operator op : OpService.get().allOperators) {
                if (op instanceof CompoundOp && op.isUserOp()) {
                    if (op.syn != null) {
                        addMatch(op, StringUtil.substring(op.syn, null, ",", false));
                    }
                    // Only names over four characters get their dashed or underscored forms as
                    // synonyms, in both spaced and joined spellings.
                    if (op.getName().length() > 4) {
                        // a word, maybe break the dashes
                        String dash = op.getName().replaceAll("[-_]", " ");
                        if (!op.getName().equals(dash)) {
                            addMatch(op, dash);
                            addMatch(op, dash.replace(" ", ""));
                            String suffix = StringUtils.substringAfterLast(op.getName(), "-");
                            suffixes.add(suffix);
                        }
                        if (op instanceof TemplateOp) {
                            for (Object o: ((TemplateOp) op).template) {
                                if (o instanceof String) {
                                    filler.add((String) o);
                                }
                            }
                        }
                    }
                }
            }
            // This replaces the filler set built above, so only the FILLER words are dropped;
            // template strings added earlier have no effect.
            filler = new HashSet(ArrayUtil.toList(FILLER.split(", *")));
            addToPreFormat("!=", Ops.NOT_EQUALS);
            addToPreFormat("  ", ",");
        }

        String preFormat(String foo) {
            Matcher m = topX.matcher(foo);
            // Only the first match of each pattern is rewritten, e.g. "X is in the top 10%"
            // becomes "rank-top X 10", and " 3 years " becomes " 3y ".
            if (m.find()) {
                String ticker = m.group(1);
                String what = m.group(2);
                String rep =  "rank-top " + ticker + " " + what;
                foo = foo.replace(m.group(0), rep);
            }
            m = numberYear.matcher(foo);
            if (m.find()) {
            	String rep = " " + m.group(2) + "y ";
            	foo = foo.substring(0, m.start()) + rep + foo.substring(m.end());
            }

            // Multi-word synonyms are replaced by plain text substitution in the order they were
            // registered, before splitting, so spaces inside them do not split them.
            for (int i = 0; i < opNamesWithSpaces.size(); i++) {
                foo = foo.replace(opNamesWithSpaces.get(i), opNames.get(i));
            }

            return foo;
        }

        /**
         * Tokenize into shards, pausing to form ops.  This process is
         * <br>a) split on whitespace, commas and the infix symbols, keeping commas and symbols as tokens
         * <br>b) strip off some of the filler prepositions.
         * <br>c) glue known suffixes onto a preceding token when that forms a known op name
         * <br>d) replace the synonym matches with the op names
         * @param f
         * @return
         */
        LinkedList<String> tokenize(String f) {
            String foo = preFormat(f);
            Log.config("preformat: " + foo, CAT);
            LinkedList tokens = new LinkedList();

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < foo.length(); i++) {
                char s = foo.charAt(i);
                String ts = Character.toString(s);
                boolean comma = s == ',';
                boolean white = Character.isWhitespace(s) || s == '\u00a0';
                boolean preserve = preservedSep.matcher(ts).matches();
                // Whitespace, including the non-breaking space, and commas end the current token;
                // commas are kept as tokens and whitespace is dropped.
                if (comma || white || preserve) {
                    // Complete current token
                    if (sb.length() > 0) {
                        tokens.add(sb.toString());
                        sb = new StringBuilder();
                    }
                    if (comma) {
                       	tokens.add(",");
                    }
                } else {
                    // grow
                    sb.append(ts);
                }
                // Infix symbols are added as tokens of their own after the text before them.
                if (preserve) {
                    assert ts.length() > 0;
                    // we just finished a token, this must be reported as well
                    tokens.add(ts);
                }
            }

            if (sb.length() > 0) {
                tokens.add(sb.toString());
            }

            // Starts at 1, so a filler word or suffix in first position is kept. remove(Object)
            // drops the first equal token, which may sit before i.
            for (int i = 1; i < tokens.size(); i++) {
                String token = (String) tokens.get(i);
                // process down filler
                if (filler.contains(token)) {
                    tokens.remove(token);
                    i--;
                } else if (suffixes.contains(token)) {
                	// see if any prior tokens, appended with this, create a known op
                    for (int j = i - 1; j >= 0; j--) {
                        String prior = (String) tokens.get(j);
                        // glue this with current
                        String compound = prior + "-" + token;
                        Operator op = OpService.get().allOperators.get(compound);
                        if (op != null) {
                            tokens.set(j, compound);
                            tokens.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                
            }

            // replacements
            for (int i = 0; i < tokens.size(); i++) {
                String token = (String) tokens.get(i);
                String replacement = replacements.get(token);
                if (replacement != null) {
                    Log.config(token + "->" + replacement, CAT);
                    tokens.set(i, replacement);
                }
            }

            return tokens;
        }

        private void addMatch(Operator op, String syn) {
            // A synonym with a space must be replaced before splitting, so it goes to the
            // pre-format lists; single words are swapped after tokenizing.
            if (syn.contains(" ")) {
                opNamesWithSpaces.add(syn);
                opNames.add(op.getName());
            } else {
                replacements .put(syn, op.getName());
            }
        }

        private void addToPreFormat(String syn, Operator op) {
            opNamesWithSpaces.add(syn);
            opNames.add(op.getName());
        }

        private void addToPreFormat(String syn, String name) {
            // opNamesWithSpaces and opNames are parallel lists and must always be added to
            // together.
            opNamesWithSpaces.add(syn);
            opNames.add(name);
        }
    }
    
}
