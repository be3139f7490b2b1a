/*
 * Parses stylesheet text into rule objects by tokenizing it with the CssTokenizer and walking the
 * token list with one shared cursor, tokenIndex and currentToken, which every parse method reads
 * and moves through advance. Each entry point resets the cursor first, so calls on one instance
 * must not overlap. At-rules are dispatched by keyword to the import, media, page and namespace
 * parsers, and other rules go to parseRuleSet, whose blocks are read by parseRuleList and
 * parseStyleRule. Malformed input is dropped with skipBlock or skipBlockBody so parsing can go on.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class StylesheetParser {
	/**
	 * The order here is the case order in parseAtRule: index 0 import, 1 media, 2 page, 3
	 * namespace.
	 */
	private static final KeywordTable atKeywords = new KeywordTable("import",
		"media", "page", "namespace");
	private CssTokenizer tokenizer;
	private ArrayList<Token> tokens;
	private Token currentToken;
	private int tokenIndex;

	StylesheetParser(CssTokenizer tokenizer) {
		this.tokenizer = tokenizer;
	}

	final ArrayList<CssRule> parseRules(String text) {
		tokens = tokenizer.tokenize(text);
		// Starting at -1 makes the first advance land on index 0; the null token tells parseRule
		// to advance without skipping kind 18, leaving those tokens for skipWhitespace.
		tokenIndex = -1;
		currentToken = null;
		ArrayList<CssRule> results = new ArrayList();
		// parseRule returns null only on reaching a kind 37 token, so a dropped rule does not end
		// this loop.
		for (CssRule rule = parseRule(); rule != null; rule = parseRule()) {
			CollectionUtil.add(results, rule);
		}
		return results;
	}

	final RuleList parseStyleRules(String text) {
		tokens = tokenizer.tokenize(text);
		tokenIndex = -1;
		currentToken = null;
		advance(true);
		return parseRuleList();
	}

	final TokenList parseValues(String text) {
		tokens = tokenizer.tokenize(text);
		tokenIndex = -1;
		advance(true);
		TokenList values = new TokenList();
		boolean error = false;
		boolean foundPrimitive = false;
		boolean endReached = false;
		// Accepts kind 0 tokens separated by kind 17 and ending at kind 37: tokens 0 17 0 37 give
		// two values, while 0 0, or 0 17 37, or a lone 37 is an error.
		while (!endReached && !error) {
			switch (currentToken.getKind()) {
			case 0: {
				if (foundPrimitive) {
					error = true;
				} else {
					values.add(currentToken);
					advance(true);
					if (currentToken.getKind() == 17) {
						advance(true);
					} else {
						foundPrimitive = true;
					}
				}
				break;
			}
			case 37: {
				if (!foundPrimitive) {
					error = true;
				}
				endReached = true;
				break;
			}
			default: {
				error = true;
				break;
			}
			}
		}
		// On any error the list is emptied, so callers never receive a partial result.
		if (error) {
			values.clear();
		}
		return values;
	}

	private CssRule parseRule() {
		CssRule rule = null;
		if (currentToken == null) {
			advance(false);
		}
		// Kind 16 tokens between rules are stepped over; any other token that is not kind 1 starts
		// a rule set.
		while (rule == null && currentToken.getKind() != 37) {
			skipWhitespace();
			switch (currentToken.getKind()) {
			case 1: {
				rule = parseAtRule();
				break;
			}
			case 16: {
				advance(true);
				break;
			}
			default: {
				rule = parseRuleSet();
				break;
			}
			}
		}
		return rule;
	}

	private CssRule parseAtRule() {
		CssRule result;
		// The keyword text is normalized before lookup; an unknown keyword is skipped up to a kind
		// 16 at depth 0 or the end of its block, and the null result lets parseRule keep going.
		switch (atKeywords.IndexOf(MessageFormatter.normalize(currentToken.getText()))) {
		case 0: {
			result = parseImportRule();
			break;
		}
		case 1: {
			result = parseMediaRule();
			break;
		}
		case 2: {
			result = parsePageRule();
			break;
		}
		case 3: {
			result = parseNamespaceRule();
			break;
		}
		default: {
			skipBlock(true);
			result = null;
		}
		}
		return result;
	}

	private StyleRule parseRuleSet() {
		StyleRule rule = new StyleRule();
		boolean error = false;
		boolean foundComma = true;
		// Reads selectors separated by kind 17; a selector that reaches kind 37 ends the loop as
		// an error.
		while (!error && foundComma) {
			MediaQuery query;
			if ((query = parseSelector()) != null) {
				rule.getMediaQueries().addQuery(query);
				if (currentToken.getKind() == 17) {
					advance(false);
				} else {
					foundComma = false;
				}
			} else {
				error = true;
			}
		}
		if (currentToken.getKind() != 10) {
			currentToken.getKind();
		}
		// The block is parsed only with no error and at least one selector; the advance steps over
		// the kind 10 token that stopped the last selector. Otherwise skipBlock(false) drops
		// tokens through the end of the next balanced block.
		if (!error && rule.getMediaQueries().getCount() != 0) {
			advance(false);
			RuleList ruleSet = parseRuleList();
			rule.getSelectors().addAll(ruleSet);
			return rule;
		} else {
			skipBlock(false);
			return null;
		}
	}

	private RuleList parseRuleList() {
		RuleList result = new RuleList();
		// Every exit of parseStyleRule leaves the cursor on kind 11, 16 or 37: kind 11 closes the
		// block and is consumed, 16 separates declarations, and 37 stops without being consumed.
		int looping = 1;
		while (looping != 0) {
			StyleRule2 rule;
			if ((rule = parseStyleRule()) != null) {
				result.add(rule);
			}
			switch (currentToken.getKind()) {
			case 11: {
				looping = 0;
				advance(true);
				break;
			}
			case 16: {
				advance(true);
				break;
			}
			case 37: {
				looping = 0;
				break;
			}
			}
		}
		return result;
	}

	private StyleRule2 parseStyleRule() {
		Token token = null;
		TokenList declarations = new TokenList();
		boolean important = false;
		boolean error = false;
		int bracketCount = 0;
		skipWhitespace();
		// A declaration is a kind 0 token, then kind 15, then value tokens; anything else is an
		// error.
		if (currentToken.getKind() == 0) {
			token = currentToken;
			advance(true);
			if (currentToken.getKind() == 15) {
				advance(true);
				boolean finished = false;
				// Kind 10/11 pairs are counted and kept in the value, while kind 22 only sets
				// important. The value ends, unconsumed, at kind 16 at depth 0, an unmatched kind
				// 11 or kind 37; name 15 a 10 b 11 16 gives a 10 b 11 and stops on the 16.
				while (!finished) {
					switch (currentToken.getKind()) {
					case 22:
						important = true;
						break;
					case 10: {
						++bracketCount;
						declarations.add(currentToken);
						break;
					}
					case 11: {
						if (--bracketCount < 0) {
							finished = true;
							break;
						}
						declarations.add(currentToken);
						break;
					}
					case 16: {
						if (bracketCount == 0) {
							finished = true;
							break;
						}
						declarations.add(currentToken);
						break;
					}
					case 37: {
						finished = true;
						break;
					}
					default: {
						declarations.add(currentToken);
						break;
					}
					}
					if (!finished) {
						advance(true);
					}
				}
			} else {
				error = true;
			}
		} else {
			error = true;
		}
		StyleRule2 copy;
		if (error) {
			// skipBlockBody starts at depth 1, treating the cursor as inside the enclosing block,
			// so it stops on that block's kind 11 or on a kind 16.
			skipBlockBody();
			copy = null;
		} else {
			declarations.finish();
			// An empty value yields null without counting as an error.
			if (declarations.getCount() != 0) {
				StyleRule2 result = new StyleRule2(token, declarations, important);
				copy = result;
			} else {
				copy = null;
			}
		}
		StyleRule2 result = copy;
		return result;
	}

	private MediaRule parseMediaRule() {
		MessageFormatter.normalize(currentToken.getText());
		MediaRule result = new MediaRule();
		advance(true);
		boolean looping = true;
		boolean failed = false;
		// Reads kind 0 media types separated by kind 17; at least one type followed by kind 10 is
		// required, else the whole rule is skipped.
		while (looping && !failed) {
			if (currentToken.getKind() == 0) {
				result.getMediaTypes().add(currentToken);
				advance(true);
				if (currentToken.getKind() == 17) {
					advance(true);
				} else {
					looping = false;
				}
			} else {
				failed = true;
			}
		}
		if (failed || result.getMediaTypes().getCount() == 0 || currentToken.getKind() != 10) {
			skipBlock(false);
			return null;
		} else {
			advance(true);
			// Nested rule sets are read until kind 11, which is consumed, or until kind 37.
			while (currentToken.getKind() != 11 && currentToken.getKind() != 37) {
				StyleRule rule;
				if ((rule = parseRuleSet()) != null) {
					result.getRuleSets().addRule(rule);
				}
			}
			if (currentToken.getKind() == 11) {
				advance(true);
			}
			return result;
		}
	}

	private PageRule parsePageRule() {
		MessageFormatter.normalize(currentToken.getText());
		PageRule result = new PageRule();
		advance(true);
		int looping = 1;
		int failed = 0;
		// Selectors are read until kind 10; reaching kind 16 or 37 first, or a failed selector,
		// drops the rule.
		while (looping != 0 && failed == 0) {
			switch (currentToken.getKind()) {
			case 10: {
				looping = 0;
				break;
			}
			case 16:
			case 37: {
				failed = 1;
				break;
			}
			default: {
				MediaQuery query;
				if ((query = parseSelector()) != null) {
					result.getSelectors().addQuery(query);
					if (currentToken.getKind() == 17) {
						advance(false);
					} else {
						looping = 0;
					}
				} else {
					failed = 1;
					looping = 0;
				}
				break;
			}
			}
		}
		if (failed == 0 && currentToken.getKind() == 10) {
			advance(true);
			boolean finished = currentToken.getKind() == 11 || currentToken.getKind() == 37;
			while (!finished) {
				// Kind 1 tokens go through parseRuleSet and kind 0 through parseStyleRule, other
				// tokens are skipped with skipBlock(true), and the loop ends on kind 11 or 37.
				switch (currentToken.getKind()) {
				case 1: {
					StyleRule rule;
					if ((rule = parseRuleSet()) != null) {
						result.getRuleSets().addRule(rule);
					}
					break;
				}
				case 16: {
					advance(true);
					break;
				}
				case 0: {
					StyleRule2 styleRule;
					if ((styleRule = parseStyleRule()) != null) {
						result.getStyleRules().add(styleRule);
					}
					break;
				}
				default: {
					skipBlock(true);
				}
				}
				if (currentToken.getKind() == 11 || currentToken.getKind() == 37) {
					finished = true;
				}
			}
			if (currentToken.getKind() == 11) {
				advance(true);
			}
			return result;
		} else {
			skipBlock(false);
			return null;
		}
	}

	private ImportRule parseImportRule() {
		MessageFormatter.normalize(currentToken.getText());
		ImportRule result = new ImportRule();
		int failed = 0;
		advance(true);
		// The URL must be a kind 5 or 14 token.
		switch (currentToken.getKind()) {
		case 5:
		case 14: {
			result.setUrl(currentToken);
			break;
		}
		default: {
			failed = 1;
		}
		}
		if (failed == 0) {
			advance(true);
			// Optional media types are kind 0 tokens separated by kind 17, so url a 17 b 16 gives
			// the URL plus media types a and b.
			boolean foundType = currentToken.getKind() == 0;
			while (foundType && failed == 0) {
				if (currentToken.getKind() == 0) {
					result.getMediaTypes().add(currentToken);
					advance(true);
					if (currentToken.getKind() == 17) {
						advance(true);
					} else {
						foundType = false;
					}
				} else {
					failed = 1;
				}
			}
		}
		// The rule must end at kind 16 or 37; a failed rule is skipped through the next kind 16 at
		// depth 0.
		if (failed == 0 && currentToken.getKind() != 16 && currentToken.getKind() != 37) {
			failed = 1;
		}
		if (failed != 0) {
			skipBlock(true);
			result = null;
		} else {
			advance(true);
		}
		return result;
	}

	private NamespaceRule parseNamespaceRule() {
		NamespaceRule result = new NamespaceRule();
		boolean success = true;
		MessageFormatter.normalize(currentToken.getText());
		advance(true);
		// The prefix is optional, the URI must be kind 5 or 14, and unlike an import rule a kind
		// 16 terminator is required.
		if (currentToken.getKind() == 0) {
			result.setPrefix(currentToken);
			advance(true);
		}
		if (currentToken.getKind() == 5 || currentToken.getKind() == 14) {
			result.setUri(currentToken);
			advance(true);
		} else {
			success = false;
		}
		if (success) {
			if (currentToken.getKind() == 16) {
				advance(true);
			} else {
				success = false;
			}
		}
		if (!success) {
			skipBlock(true);
			result = null;
		}
		return result;
	}

	private MediaQuery parseSelector() {
		MediaQuery query = new MediaQuery();
		boolean success = true;
		boolean letterToCome = false;
		skipWhitespace();
		// Every token up to kind 10 or 17 joins the query, kind 18 included; the stopping token
		// stays current for the caller, and reaching kind 37 first fails the selector.
		while (!letterToCome && success) {
			switch (currentToken.getKind()) {
			case 37: {
				success = false;
				break;
			}
			case 10:
			case 17: {
				letterToCome = true;
				break;
			}
			default: {
				query.add(currentToken);
				advance(false);
				break;
			}
			}
		}
		query.finish();
		return success ? query : null;
	}

	private void skipWhitespace() {
		while (currentToken.getKind() == 18) {
			advance(true);
		}
	}

	private void skipBlock(boolean stopAfterSemi) {
		// Consumes its stopping token: with stopAfterSemi false, x 10 a 10 11 11 y takes depth 1,
		// 2, 1, 0, stops at the second 11 and leaves y current. A kind 11 at depth 0 is passed
		// over.
		int bracketCount = 0;
		boolean finished = false;
		while (!finished) {
			switch (currentToken.getKind()) {
			case 10: {
				++bracketCount;
				break;
			}
			case 11: {
				if (bracketCount > 0) {
					--bracketCount;
					if (bracketCount == 0) {
						finished = true;
					}
				}
				break;
			}
			case 16: {
				if (stopAfterSemi && bracketCount == 0) {
					finished = true;
					break;
				}
				break;
			}
			case 37: {
				finished = true;
				break;
			}
			default: {
				break;
			}
			}
			advance(true);
		}
	}

	private void skipBlockBody() {
		// Unlike skipBlock, the stopping token is left current so the caller can act on it.
		int bracketCount = 1;
		boolean finished = false;
		while (!finished) {
			switch (currentToken.getKind()) {
			case 10: {
				++bracketCount;
				break;
			}
			case 11: {
				--bracketCount;
				if (bracketCount == 0) {
					finished = true;
					break;
				}
				break;
			}
			case 16: {
				if (bracketCount == 1) {
					finished = true;
					break;
				}
				break;
			}
			case 37: {
				finished = true;
				break;
			}
			default: {
				break;
			}
			}
			if (!finished) {
				advance(true);
			}
		}
	}

	// Moves to the next token, skipping kind 18 tokens when asked; returns false once kind 37 is reached.
	private boolean advance(boolean skipWhitespace) {
		do {
			++tokenIndex;
			// Past the last token a new EmptyFontNameRule becomes current and the loop ends even
			// when skipping kind 18.
			if (tokenIndex >= tokens.size()) {
				currentToken = new EmptyFontNameRule();
				break;
			}
			currentToken = tokens.get(tokenIndex);
		} while (skipWhitespace && currentToken.getKind() == 18);
		return currentToken.getKind() != 37;
	}
}
