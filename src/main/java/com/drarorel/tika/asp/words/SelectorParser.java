/*
 * Recursive-descent parser that turns one token list into a CssSelector tree, returning null for
 * anything it cannot accept rather than throwing. A selector is a compound, a leading type or
 * condition plus further conditions, followed by parts introduced by whitespace or by token types
 * 26, 27 and 28, each wrapping another compound. Parse state (tokens, position, namespace context)
 * lives in fields reset by parse, so an instance handles one selector at a time. Peeking past the
 * end yields type 37, which lets every loop stop at end of input.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class SelectorParser {

	/**
	 * Cursor state shared by every helper; position only moves forward, through advance.
	 */
	private TokenList tokens;
	private int position;
	private NamespaceMap context;	

	final CssSelector parse(MediaQueryList selectorTokens, NamespaceMap context) {
		
		this.tokens = selectorTokens;
		this.context = context;
		this.position = 0;

		// A null or empty token list yields null before any parsing starts.
		if (this.tokens == null || this.position >= tokens.getCount()) {
			return null;
		}
		
		return parseSelector();
	}

	/**
	 * Any parts after the first compound are chained into a SelectorChain. A terminal compound may
	 * only come last: the head, and every part except the final one, are rejected when isTerminal
	 * is true.
	 */
	private CssSelector parseSelector() {
		
		Selector selector;
		ArrayList<SelectorPart> parts;
		
		if ((selector = parseComplexSelector()) == null) {
			return null;
		}
		
		if ((parts = parseSimpleSelectors()) == null) {
			return null;
		}
		
		if (parts.size() > 0) {
			if (selector.isTerminal()) {
				return null;
			}
			for (int i = 0; i < parts.size() - 1; i++) {
				final SelectorPart item = parts.get(i);
				if (item.getSelector().isTerminal()) {
					return null;
				}
			}
			
			return new SelectorChain(selector, parts);
		}
		
		return selector;
	}

	/**
	 * Loops until end of input, so a selector is accepted only when every token is consumed. Each
	 * pass must start on whitespace or type 26, 27 or 28; anything else fails the whole selector.
	 */
	private ArrayList<SelectorPart> parseSimpleSelectors() {
		final ArrayList<SelectorPart> items = new ArrayList<SelectorPart>();
		while (peekType() != 37) {
			switch (peekType()) {
			case 26:
			case 27:
			case 28:
				break;
			case 18:
				// whitespace before an explicit combinator is skipped
				if (peekTypeAhead() == 28 || peekTypeAhead() == 26 || peekTypeAhead() == 27) {
					skipWhitespace();
				}
				break;
			default:
				return null;
			}

			SelectorPart part = null;

			// Whitespace not followed by a combinator is still the current token here, so it
			// becomes a descendant part. For tokens a, 18, 26, b, the whitespace was skipped above
			// and parseChildPart handles the 26.
			switch (peekType()) {
			case 18:
				part = parseDescendantPart();
				break;
			case 26:
				part = parseChildPart();
				break;
			case 27:
				part = parseSiblingPart();
				break;
			case 28:
				part = parseAdjacentPart();
				break;
			}

			// A null part, such as a combinator followed by end of input, fails the whole
			// selector.
			if (part == null) {
				return null;
			} else {
				NodeUtils.addItem(items, part);
			}
		}

		return items;
	}

	/**
	 * The three combinator helpers share one shape: consume the combinator, skip at most one
	 * whitespace token, then parse a compound.
	 */
	private TildeNode parseSiblingPart() {
		Selector selector;

		if (expect(27) == null) {
			return null;
		}

		skipWhitespace();

		if ((selector = parseComplexSelector()) == null) {
			return null;
		}

		return new TildeNode(selector);
	}

	private ChildCombinator parseChildPart() {
		Selector selector;

		if (expect(26) == null) {
			return null;
		}

		skipWhitespace();

		if ((selector = parseComplexSelector()) == null) {
			return null;
		}

		return new ChildCombinator(selector);
	}

	private CalcSumTerm parseAdjacentPart() {
		Selector selector;

		if (expect(28) == null) {
			return null;
		}

		skipWhitespace();

		if ((selector = parseComplexSelector()) == null) {
			return null;
		}

		return new CalcSumTerm(selector);
	}

	/**
	 * No whitespace skip after expect, because the whitespace token itself is the combinator here.
	 */
	private SpacePrefixedNode parseDescendantPart() {
		Selector selector;

		if (expect(18) == null) {
			return null;
		}

		if ((selector = parseComplexSelector()) == null) {
			return null;
		}

		return new SpacePrefixedNode(selector);
	}

	/**
	 * Builds the compound right to left: with conditions [T, c1, c2], the result is
	 * ChainedSelector(T, ChainedSelector(c1, c2)). The last item is cast to Selector. A
	 * PseudoSelector is allowed only in that last slot, so a pseudo-element must end the compound.
	 */
	private Selector parseComplexSelector() {
		AbstractTermBase leadingCondition;
		ArrayList<AbstractTermBase> conditions;
		Selector selector;

		if ((leadingCondition = parseLeadingCondition()) == null) {
			return null;
		}

		if ((conditions = parseConditions()) == null) {
			return null;
		}

		if (conditions.size() == 0) {
			return leadingCondition;
		}

		conditions.add(0, leadingCondition);

		selector = (Selector) conditions.get(conditions.size() - 1);

		for (int i = conditions.size() - 2; i >= 0; i--) {
			AbstractTermBase item;

			item = conditions.get(i);

			if (item instanceof PseudoSelector) {
				return null;
			}

			selector = new ChainedSelector(item, selector);
		}

		return selector;
	}

	/**
	 * Collects conditions until whitespace, a combinator type or end of input; any other token
	 * type fails the compound.
	 */
	private ArrayList<AbstractTermBase> parseConditions() {
		ArrayList<AbstractTermBase> items = new ArrayList<AbstractTermBase>();

		while (!(peekType() == 18 || peekType() == 28 || peekType() == 26
		      || peekType() == 27 || peekType() == 37)) {
			switch (peekType()) {
			case 6:
			case 7:
			case 24:
			case 12:
			case 15:

				AbstractTermBase term;

				if ((term = parseCondition()) == null) {
					return null;
				}

				NodeUtils.addItem(items, term);

				break;
			default:
				return null;
			}
		}

		return items;
	}

	private AbstractTermBase parseCondition() {
		switch (peekType()) {
		case 6:
			return parseIdSelector();
		case 7:
			return parseClassSelector();
		case 24:
			return parseNotCondition();
		case 12:
			return parsePseudo();
		case 15:
			return parseFunctionalPseudo();
		default:
			return null;
		}
	}

	/**
	 * Types 0, 25 and 20 start a type selector, possibly with a namespace prefix; otherwise the
	 * compound must begin with a condition.
	 */
	private AbstractTermBase parseLeadingCondition() {
		
		switch (peekType()) {
		case 0:
		case 25:
		case 20:
			return parseTypeSelector();
		default:
			return parseCondition();
		}
	}

	/**
	 * The operand is a type selector or a single condition. A nested negation is refused (type 24
	 * yields null in parseOperand), and so is a pseudo-element. Type 9 must close it.
	 */
	private NotPseudo parseNotCondition() {
		
		AbstractTermBase operand;
		
		if (expect(24) == null)
			return null;
		
		skipWhitespace();
		
		if ((operand = parseOperand()) == null)
			return null;
		if (operand instanceof PseudoSelector)
			return null;
		
		skipWhitespace();
		
		if (expect(9) == null)
			return null;
		
		return new NotPseudo(operand);
	}

	private AbstractTermBase parseOperand() {
		
		switch (peekType()) {
		case 0:
		case 25:
		case 20:
			return parseTypeSelector();
		case 6:
			return parseIdSelector();
		case 7:
			return parseClassSelector();
		case 24:
			return null;
		case 12:
			return parsePseudo();
		case 15:
			return parseFunctionalPseudo();
		}
		
		return null;
	}

	private AbstractTermBase parseFunctionalPseudo() {
		
		String value;
		
		if (expect(15) == null)
			return null;
		
		switch (peekType()) {
		case 15:
			
			// Only the second 15 is consumed here; parsePseudoElement then rejects anything
			// outside the four pseudo-element keywords.
			advance();
			
			return parsePseudoElement();
			
		case 0:
			
			// The keyword is only peeked; the chosen branch consumes it through its own expect(0).
			value = MessageFormatter.toLower(peekToken().getText());
			
			// the first four keywords of the table are pseudo-elements
			switch (PSEUDO_CLASS_NAMES.indexOf(value)) {
			case 0:
			case 1:
			case 2:
			case 3:
				return parsePseudoElement();
			default:
				return parseKeywordPseudo();
			}
			
		case 23:
			return parseFunctionalPseudoArguments();
		default:
			return null;
		}
	}

	/**
	 * Collects argument tokens up to type 9, keeping single whitespace tokens that follow a
	 * non-whitespace one. A whitespace token right after another one fails. Trailing whitespace
	 * before the closing token is kept. Reaching end of input also stops the loop, and expect(9)
	 * then fails.
	 */
	private AbstractTermBase parseFunctionalPseudoArguments() {
		
		Token name;
		TokenList arguments;
		
		if ((name = expect(23)) == null)
			return null;
		
		skipWhitespace();
		
		arguments = new TokenList();
		
		boolean lastWasNotWhitespace = false;
		while (peekType() != 9 && peekType() != 37) {
			if (peekType() == 18) {
				if (!lastWasNotWhitespace)
					return null;
				arguments.add(peekToken());
				advance();
				lastWasNotWhitespace = false;
			} else {
				arguments.add(peekToken());
				advance();
				lastWasNotWhitespace = true;
			}
		}
		
		if (expect(9) == null)
			return null;
		
		return createFunctionalPseudo(name.getText(), arguments);
	}

	/**
	 * Dispatches on the lower-cased function name by its index in PSEUDO_CLASS_NAMES. Only indices
	 * 4 to 8 are functional, and a null from LangParser or NthParser rejects the selector.
	 */
	private static AbstractTermBase createFunctionalPseudo(String name, TokenList arguments) {
		
		IndexExpression index;
		
		switch (PSEUDO_CLASS_NAMES.indexOf(MessageFormatter.toLower(name))) {
		case 4: // lang
			
			String lang = new LangParser(arguments).parseLanguage();
			
			if (lang == null)
				return null;
			
			return new LangCondition(lang);
			
		case 5: // nth-child
			
			if ((index = new NthParser(arguments).parseIndex()) == null) {
				return null;
			}
			
			return new NthChildPseudo(index);
			
		case 6: // nth-last-child
			if ((index = new NthParser(arguments).parseIndex()) == null) {
				return null;
			}
			return new NthLastChildPseudo(index);
			
		case 7: // nth-of-type
			if ((index = new NthParser(arguments).parseIndex()) == null) {
				return null;
			}
			return new NthOfTypePseudo(index);
			
		case 8: // nth-last-of-type
			if ((index = new NthParser(arguments).parseIndex()) == null) {
				return null;
			}
			return new NthLastOfTypePseudo(index);
			
		default:
			return null;
		}
	}

	/**
	 * First and last variants reuse the nth classes with a fixed IndexExpression(0, 1) instead of
	 * dedicated types; unknown keywords yield null.
	 */
	private AbstractTermBase parseKeywordPseudo() {
		
		Token name;
		String value;
		
		if ((name = expect(0)) == null)
			return null;
		
		value = MessageFormatter.toLower(name.getText());
			
		switch (PSEUDO_CLASS_NAMES.indexOf(value)) {
		case 15: // only-child
			return new OnlyChildPseudo();
		case 11: // first-child
			return new NthChildPseudo(new IndexExpression(0, 1));
		case 12: // last-child
			return new NthLastChildPseudo(new IndexExpression(0, 1));
		case 13: // first-of-type
			return new NthOfTypePseudo(new IndexExpression(0, 1));
		case 14: // last-of-type
			return new NthLastOfTypePseudo(new IndexExpression(0, 1));
		case 16: // only-of-type
			return new OnlyOfTypePseudo();
		case 10: // empty
			return new EmptyPseudoClass();
		case 17: // link
			return new LinkPseudoSelector();
		case 9: // root
			return new RootPseudo();
		default:
			return null;
		}
	}

	/**
	 * Maps the four pseudo-element keywords to the numeric type stored in PseudoSelector, keeping
	 * the lower-cased keyword as its name.
	 */
	private AbstractTermBase parsePseudoElement() {
		
		Token name;
		String keyword;
		int pseudoType;
		
		if ((name = expect(0)) == null)
			return null;
		
		keyword = MessageFormatter.toLower(name.getText());
		
		switch (PSEUDO_CLASS_NAMES.indexOf(keyword)) {
		case 2: // first-line
			pseudoType = 4;
			break;
		case 3: // first-letter
			pseudoType = 3;
			break;
		case 0: // before
			pseudoType = 1;
			break;
		case 1: // after
			pseudoType = 2;
			break;
		default:
			return null;
		}
		
		return new PseudoSelector(pseudoType, keyword);
	}

	/**
	 * Parses a bracketed attribute condition between types 12 and 13: an optional namespace
	 * prefix, a lower-cased name, then an optional operator and value. Unprefixed attributes fall
	 * back to the empty namespace, unlike type selectors, which use the context's default.
	 */
	private AbstractTermBase parsePseudo() {
		
		NamespaceResolver ns;
		Token name;
		AbstractTermBase result;
		
		if (expect(12) == null)
			return null;
		
		skipWhitespace();
		
		if ((ns = resolveNamespace(EmptyNamespacePrefix.INSTANCE)) == null)
			return null;
		
		if ((name = expect(0)) == null)
			return null;
		
		skipWhitespace();
		
		// A null result still passes through the closing-token check and is then returned as null.
		result = createAttributeCondition(ns, MessageFormatter.toLower(name.getText()));
		
		if (expect(13) == null)
			return null;
		
		return result;
	}

	/**
	 * Type 13 right after the name means presence only and is left for parsePseudo to consume;
	 * types 30 to 35 each pick one operator class.
	 */
	private AbstractTermBase createAttributeCondition(NamespaceResolver ns, String name) {
		
		String value;
		int attributeSelectorType;
		
		switch (peekType()) {
		case 13:			
			return new AttributePresenceSelector(ns, name);
			
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			
			attributeSelectorType = peekType();
			advance();
			
			skipWhitespace();
			
			if ((value = parseAttributeValue()) == null)
				return null;
			
			skipWhitespace();
			
			switch (attributeSelectorType) {
			case 30:
				return new AttributeEqualsSelector(ns, name, value);
			case 31:
				return new AttributePrefixSelector(ns, name, value);
			case 32:
				return new AttributeSuffixSelector(ns, name, value);
			case 33:
				return new AttributeSubstringSelector(ns, name, value);
			case 34:
				return new AttributeIncludesSelector(ns, name, value);
			case 35:
				return new AttributeDashMatchSelector(ns, name, value);
			default:
				return null;
			}
			
		default:
			break;
		}	
		
		return null;
	}

	/**
	 * Values come from type 0 or type 14 tokens and keep their text as written, unlike names,
	 * which are lower-cased.
	 */
	private String parseAttributeValue() {
		
		Token token;
		
		switch ((token = peekToken()).getType()) {
		case 0:
		case 14:
			advance();
			return token.getText();
		default:
			return null;
		}
	}

	/**
	 * Token type 6 yields a ClassSelector holding the token's text.
	 */
	private ClassSelector parseIdSelector() {
		Token name;
		if ((name = expect(6)) == null) {
			return null;
		}
		return new ClassSelector(name.getText());
	}

	/**
	 * Token type 7 yields an equality test on the "id" attribute in the empty namespace.
	 */
	private AbstractTermBase parseClassSelector() {
		Token name;
		if ((name = expect(7)) == null) {
			return null;
		}
		return new AttributeEqualsSelector(EmptyNamespacePrefix.INSTANCE, "id", name.getText());
	}

	/**
	 * Resolves an optional prefix first, defaulting to the context's default namespace. Type 0
	 * then gives a lower-cased NameSelector and type 20 gives AnySelector.
	 */
	private AbstractTermBase parseTypeSelector() {
		
		NamespaceResolver ns;
		Token prefix;
		String name;
		
		if ((ns = resolveNamespace(context.getDefaultNamespace())) == null) {
			return null;
		}
		
		switch (peekType()) {
		case 0:
			
			prefix = peekToken();
			advance();
			name = MessageFormatter.toLower(prefix.getText());
			
			return new NameSelector(ns, name);
			
		case 20:
			advance();
			return new AnySelector(ns);
		default:
			return null;
		}
	}

	/**
	 * A type 0 or 20 token followed by type 25 is a prefix. Type 0 is looked up in the context,
	 * and an unknown prefix fails; type 20 means any namespace; both tokens are consumed. Without
	 * the separator nothing is consumed and ns is returned. For tokens svg, 25, rect, svg is
	 * resolved and rect is left as the current token. A leading 25 alone is consumed and means the
	 * empty namespace.
	 */
	private NamespaceResolver resolveNamespace(NamespaceResolver ns) {
		
		NamespaceResolver retVal;
		String nsName;
		
		switch (peekType()) {
		case 20:
		case 0:
			
			boolean matched = false;
			if (peekTypeAhead() == 25) {
				matched = true;
			}
			
			if (matched) {
				if (peekType() == 0) {
					nsName = peekToken().getText();
					retVal = context.lookupNamespace(nsName);
					if (retVal == null) {
						return null;
					}
				} else {
					retVal = AnyNamespacePrefix.INSTANCE;
				}
				advance();
				advance();
			} else {
				retVal = ns;
			}
			
			return retVal;
			
		case 25:
			advance();
			return EmptyNamespacePrefix.INSTANCE;
			
		default:
			return null;
		}
	}

	/**
	 * Stops at the token count, so the cursor never passes the end and the peek helpers keep
	 * reporting type 37.
	 */
	private void advance() {
		if (this.position < this.tokens.getCount()) {
			this.position += 1;
		}
	}
	
	/**
	 * Consumes the current token only when it has the given type; at end of input the synthetic
	 * type-37 token makes any other expectation return null.
	 */
	private Token expect(int type) {
		
		Token token;
		
		if ((token = peekToken()).getType() != type)
			return null;
		
		advance();
		
		return token;
	}

	/**
	 * Skips at most one token of type 18.
	 */
	private void skipWhitespace() {
		if (peekType() == 18) {
			advance();
		}
	}

	// token type 37 stands for the end of input
	private int peekType() {
		if (this.position < this.tokens.getCount()) {
			return this.tokens.get(this.position).getType();
		} else {
			return 37;
		}
	}
	
	/**
	 * Past the end, a fresh token with empty text and type 37 is returned, so callers can use
	 * getType and getText without a null check.
	 */
	private Token peekToken() {
		if (this.position < this.tokens.getCount()) {
			return this.tokens.get(this.position);
		} else {
			return new Token("", 37);
		}
	}
	
	/**
	 * Looks one token beyond the cursor, also reporting 37 past the end.
	 */
	private int peekTypeAhead() {

		if (this.position + 1 < this.tokens.getCount()) {
			return this.tokens.get(this.position + 1).getType();
		} else {
			return 37;
		}
	}
	
	/**
	 * Positions in this table are the case numbers used by the switches above, so inserting or
	 * reordering entries changes which keyword each case handles.
	 */
	private final static KeywordTable PSEUDO_CLASS_NAMES = new KeywordTable(
			
			"before",
			"after",	
			"first-line",
			"first-letter",
			"lang",
			"nth-child",
			"nth-last-child",
			"nth-of-type",
			"nth-last-of-type",
			"root",
			"empty",
			"first-child",
			"last-child",
			"first-of-type",
			"last-of-type",
			"only-child",
			"only-of-type",
			"link"
	);	
}
