/*
 * Parses a small boolean query language into a ParsedExpression tree by recursive descent.
 * nextToken assigns each token a code: 0 end, 1 unknown, 2 a whitespace run, 3 '(', 4 ')', 5 '!',
 * 6 '&', 7 '|', 8 a lower-cased word and 9 a path that starts with a digit. parseOr calls
 * parseAnd, so '|' binds more loosely than '&'. Each literal becomes either a BooleanConstant or a
 * DateCriterion. reader and currentToken hold the state of one call, so a single instance must not
 * parse two strings at the same time.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharReader;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class QueryParser {

	private CharReader reader;
	private IntTextPair currentToken;

	final ParsedExpression parse(String source) throws Exception {
		reader = new CharReader(source);
		ParsedExpression expression;
		try {
			advance();
			expression = parseOr();
			// Any token left after the top-level expression, such as a stray ')', makes the whole
			// result null.
			if (currentToken.getCode() != 0)
				expression = null;
		} finally {
			// The reader is closed even when tokenising throws.
			reader.close();
		}
		reader = null;
		return expression;
	}

	private ParsedExpression parseOr() throws Exception {
		ParsedExpression expression;
		if ((expression = parseAnd()) == null)
			return null;
		while (currentToken.getCode() == 7) {
			advance();
			ParsedExpression right;
			if ((right = parseAnd()) == null)
				return null;
			expression = new OrCondition(expression, right);
		}
		// After a chain, only end of input or ')' may follow; a ')' is left for parseGroup to
		// consume, or for parse to reject.
		if (currentToken.getCode() != 0 && currentToken.getCode() != 4)
			return null;
		return expression;
	}

	private ParsedExpression parseAnd() throws Exception {
		ParsedExpression expression;
		if ((expression = parseUnary()) == null)
			return null;
		while (currentToken.getCode() == 6) {
			advance();
			ParsedExpression right;
			if ((right = parseUnary()) == null)
				return null;
			expression = new ConjunctionFilter(expression, right);
		}
		// '|' is allowed here as well, so that parseOr can continue its chain.
		if (currentToken.getCode() != 0 && currentToken.getCode() != 4 && currentToken.getCode() != 7)
			return null;
		return expression;
	}

	private ParsedExpression parseUnary() throws Exception {
		skipSpace();
		// Any other token, such as '&', '|', ')', an unknown character or end of input, makes the
		// operand null.
		switch (currentToken.getCode()) {
		case 3:
			return parseGroup();
		case 8:
			return parseLiteral();
		case 5:
			return parseNot();
		}
		return null;
	}

	private ParsedExpression parseGroup() throws Exception {
		currentToken.getCode();
		advance();

		ParsedExpression expression;
		// The inner expression must be followed at once by ')'; for example '(a' gives null.
		if ((expression = parseOr()) != null && currentToken.getCode() == 4) {
			advance();
			skipSpace();
		} else {
			expression = null;
		}

		return expression;
	}

	private ParsedExpression parseNot() throws Exception {
		advance();
		skipSpace();
		ParsedExpression expression = null;
		// '!' applies only to a group or a literal, so '!!a' gives null.
		switch (currentToken.getCode()) {
		case 3:
			expression = parseGroup();
			break;
		case 8:
			expression = parseLiteral();
			break;
		}
		if (expression == null)
			return null;
		return new NotMatcher(expression);
	}

	private ParsedExpression parseLiteral() throws Exception {
		int code = currentToken.getCode();
		int operator = 0;
		// Words are already lower-cased, so "TRUE" matches here as well.
		if ("true".equals(currentToken.getText()) || "false".equals(currentToken.getText())) {
			boolean value = ("true".equals(currentToken.getText()));
			advance();
			skipSpace();
			return new BooleanConstant(value);
		}
		// A match at index 0 to 3 in OPERATORS becomes operator 1 to 4; any other word gives
		// operator 0 and is then read as the date text.
		switch (OPERATORS.indexOf(currentToken.getText())) {
		case 0:
			operator = 1;
			break;
		case 1:
			operator = 2;
			break;
		case 2:
			operator = 3;
			break;
		case 3:
			operator = 4;
			break;
		default:
			operator = 0;
			break;
		}
		if (operator != 0) {
			advance();
			skipSpace();
		}
		if (currentToken.getCode() != 8)
			return null;
		String dateText = currentToken.getText();
		advance();
		skipSpace();

		ReferenceSpec referenceSpec = null;

		// Example: "gt abc 1.5" gives DateCriterion(1, "abc", forName("1.5")), and "abc" alone
		// gives operator 0 with a null spec. "gt abc" gives null, because an operator needs a path
		// token after it.
		if (currentToken.getCode() == 9) {
			referenceSpec = ReferenceSpec.forName(currentToken.getText());
			advance();
		} else {
			if (operator != 0)
				return null;
		}
		skipSpace();
		return new DateCriterion(operator, dateText, referenceSpec);
	}

	private void advance() throws Exception {
		currentToken = nextToken();
	}

	private void skipSpace() throws Exception {
		// Consumes at most one token, which is enough because readWord folds a whole whitespace
		// run into one token.
		if (currentToken.getCode() == 2)
			advance();
		int code = currentToken.getCode();
	}

	private IntTextPair nextToken() throws Exception {
		int character;
		switch (character = reader.read()) {
		case -1:
			return new IntTextPair(0, ""); //$NON-NLS-1$
		case 40:
			return new IntTextPair(3, "("); //$NON-NLS-1$
		case 41:
			return new IntTextPair(4, ")"); //$NON-NLS-1$
		case 38:
			return new IntTextPair(6, "&"); //$NON-NLS-1$
		case 124:
			return new IntTextPair(7, "|"); //$NON-NLS-1$
		case 33:
			return new IntTextPair(5, "!"); //$NON-NLS-1$
		default:
			if (StringUtil2.isWhitespace(character))
				return new IntTextPair(2, readWord((char) character));

			if (StringUtil2.isLetter(character))
				return new IntTextPair(8, readIdentifier((char) character));

			// A path token may also hold letters and dots after its first digit, for example
			// "12.5a".
			if (StringUtil2.isDigit(character))
				return new IntTextPair(9, readPath((char) character));

			// Any other character becomes code 1, which no parse method accepts, so the whole
			// parse yields null.
			return new IntTextPair(1, ""); //$NON-NLS-1$
		}

	}

	private String readWord(char character) throws Exception {
		StringBuilder builder = new StringBuilder();
		builder.append(character);
		int previewChar;
		while (StringUtil2.isWhitespace(previewChar = reader.peek())) {
			builder.append((char) previewChar);
			reader.read();
		}
		return builder.toString();
	}

	private String readIdentifier(char character) throws Exception {
		StringBuilder builder = new StringBuilder();
		builder.append(toLowerChar(character));
		int previewChar;
		while (StringUtil2.isLetterOrDigit(previewChar = reader.peek())) {
			builder.append(toLowerChar((char) previewChar));
			reader.read();
		}
		return builder.toString();
	}

	private static char toLowerChar(char character) {
		// Only ASCII A to Z (65 to 90) are shifted by 32, for example 'G' (71) becomes 'g' (103).
		if (character >= 65 && character <= 90)
			character = (char) (character + 32);
		return character;
	}

	private String readPath(char character) throws Exception {
		StringBuilder builder = new StringBuilder();
		builder.append(character);
		int codePoint;
		while (StringUtil2.isLetterOrDigit(codePoint = reader.peek()) || codePoint == 0x2E) {
			builder.append((char) codePoint);
			reader.read();
		}
		return builder.toString();
	}

	private static final KeywordTable OPERATORS = new KeywordTable("gt", "gte", "lt", "lte");
}
