/*
 * Turns a filter expression into a tree of Term2 matchers by recursive descent with one token of
 * lookahead. readToken sorts each character from the CharStream into a numbered token kind. The
 * parse methods share the current token through a field, and each leaves it on the first token it
 * did not consume. Syntax errors come back as null rather than as exceptions, and parse keeps the
 * tree only when the whole input was consumed.
 */
package tika.words;

import tika.words.internal.CharStream;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

/**
 * Parses expressions into Term objects.
 * Grammar: expr = and_expr ( "|" and_expr )*
 *          and_expr = unary ( "&" unary )*
 *          unary = "(" expr ")" | "!" ( "(" expr ")" | term ) | term
 *          term = "true" | "false" | [comparator] word [value]
 *          comparator = "gt" | "gte" | "lt" | "lte"
 * A value is required when a comparator is given.
 */
final class FieldExpressionParser
{
    /**
     * Set only for the span of one parse call and cleared afterwards.
     */
    private CharStream reader;
    /**
     * Current lookahead token, shared by every parse method.
     */
    private IndexedText token;
    
    /**
     * Parses the expression text and returns the root Term.
     * Returns null if the expression cannot be parsed.
     */
    final Term2 parse(String text) throws Exception {
        // Token kinds used throughout: 0 end of input, 1 unrecognised character, 2 a run of
        // isWordChar characters (discarded by skipSpace), 3 '(', 4 ')', 5 '!', 6 '&', 7 '|', 8 a
        // lower-cased word and 9 an identifier.
        final CharStream stream = this.reader = new CharStream(text);
        Term2 result;
        try {
            nextToken();
            result = this.parseOr();
            // Trailing input leaves a nonzero token, and the whole result is dropped; for example,
            // a term followed by ')' parses, stops on ')', and then null is returned.
            if (this.token.getIndex() != 0) {
                result = null;
            }
        }
        finally {
            stream.close();
        }
        this.reader = null;
        return result;
    }
    
    /**
     * The loop is left-associative, so alternatives a, b and c become
     * AlternativeMatcher(AlternativeMatcher(a, b), c). It returns null if any operand fails or if
     * the loop stops on anything other than end or ')'.
     */
    private Term2 parseOr() throws Exception {
        Term2 left = this.parseAnd();
        if (left == null) {
            return null;
        }
        while (this.token.getIndex() == 7) {
            this.nextToken();
            final Term2 right = this.parseAnd();
            if (right == null) {
                return null;
            }
            left = new AlternativeMatcher(left, right);
        }
        // ')' is accepted here so that parseParens can check for it; at top level, parse rejects
        // it.
        if (this.token.getIndex() == 0 || this.token.getIndex() == 4) {
            return left;
        }
        return null;
    }
    
    /**
     * Operands of '&' are unary terms, so '&' binds tighter than '|', and x | y & z groups as x |
     * (y & z). A following '|' is left for parseOr.
     */
    private Term2 parseAnd() throws Exception {
        Term2 left = this.parseUnary();
        if (left == null) {
            return null;
        }
        while (this.token.getIndex() == 6) {
            this.nextToken();
            final Term2 right = this.parseUnary();
            if (right == null) {
                return null;
            }
            left = new AndMatcher(left, right);
        }
        if (this.token.getIndex() == 0 || this.token.getIndex() == 4 || this.token.getIndex() == 7) {
            return left;
        }
        return null;
    }
    
    private Term2 parseUnary() throws Exception {
        // Only one kind-2 token is skipped, because readWord already gathers a whole run.
        this.skipSpace();
        switch (this.token.getIndex()) {
            case 3: {
                return this.parseParens();
            }
            case 8: {
                return this.parseTerm();
            }
            case 5: {
                return this.parseNot();
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Entered with the current token on '('; the getIndex result is unused. A ')' must follow the
     * inner expression, and it is consumed together with one following kind-2 token.
     */
    private Term2 parseParens() throws Exception {
        this.token.getIndex();
        this.nextToken();
        final Term2 inner = this.parseOr();
        if (inner == null || this.token.getIndex() != 4) {
            return null;
        }
        this.nextToken();
        this.skipSpace();
        return inner;
    }
    
    /**
     * Consumes '!' and allows only a parenthesised group or a term after it, so a second '!'
     * directly after it yields null.
     */
    private Term2 parseNot() throws Exception {
        this.nextToken();
        this.skipSpace();
        Term2 inner = null;
        switch (this.token.getIndex()) {
            case 3: {
                inner = this.parseParens();
                break;
            }
            case 8: {
                inner = this.parseTerm();
                break;
            }
            default: {
                inner = null;
                break;
            }
        }
        if (inner == null) {
            return null;
        }
        return new NotFilter(inner);
    }
    
    /**
     * Reached only on a kind-8 token. "true" and "false" become a constant. Otherwise an optional
     * comparator, a required kind-8 word and an optional kind-9 value form a ComparisonCondition.
     * For example, gte, space, word, space, value gives comparator 2 with VbaRefKey.create(value),
     * while a bare word gives comparator 0 and null parts.
     */
    private Term2 parseTerm() throws Exception {
        this.token.getIndex();
        if ("true".equals(this.token.getText()) || "false".equals(this.token.getText())) {
            final boolean value = "true".equals(this.token.getText());
            this.nextToken();
            this.skipSpace();
            return new BooleanExpression(value);
        }
        int comparator = 0;
        // Maps the position in COMPARATORS to codes 1 to 4 (gt 1, gte 2, lt 3, lte 4), and any
        // other word to 0. A word spelled like a comparator can therefore only serve as the field
        // word when another comparator comes before it.
        switch (COMPARATORS.indexOf(this.token.getText())) {
            case 0: {
                comparator = 1;
                break;
            }
            case 1: {
                comparator = 2;
                break;
            }
            case 2: {
                comparator = 3;
                break;
            }
            case 3: {
                comparator = 4;
                break;
            }
            default: {
                comparator = 0;
                break;
            }
        }
        if (comparator != 0) {
            this.nextToken();
            this.skipSpace();
        }
        // gte followed directly by end of input fails here, because the token is then kind 0.
        if (this.token.getIndex() != 8) {
            return null;
        }
        final String word = this.token.getText();
        this.nextToken();
        this.skipSpace();
        VbaRefKey parts = null;
        if (this.token.getIndex() == 9) {
            parts = VbaRefKey.create(this.token.getText());
            this.nextToken();
        }
        else if (comparator != 0) {
            return null;
        }
        this.skipSpace();
        return new ComparisonCondition(comparator, word, parts);
    }
    
    private void nextToken() throws Exception {
        this.token = this.readToken();
    }
    
    /**
     * Skips at most one kind-2 token.
     */
    private void skipSpace() throws Exception {
        if (this.token.getIndex() == 2) {
            this.nextToken();
        }
        this.token.getIndex();
    }
    
    private IndexedText readToken() throws Exception {
        // -1 marks end of stream; the single-character cases are ASCII '(', ')', '!', '&' and '|'.
        final int c = this.reader.read();
        switch (c) {
            case -1: {
                return new IndexedText(0, "");
            }
            case 40: {
                return new IndexedText(3, "(");
            }
            case 41: {
                return new IndexedText(4, ")");
            }
            case 33: {
                return new IndexedText(5, "!");
            }
            case 38: {
                return new IndexedText(6, "&");
            }
            case 124: {
                return new IndexedText(7, "|");
            }
            // The order of checks matters: a character passing isWordChar always becomes kind 2,
            // even if it is also a letter. Only after that are lower letters (kind 8) and then
            // other letters (kind 9) tried.
            default: {
                if (StringUtil.isWordChar(c)) {
                    return new IndexedText(2, this.readWord((char)c));
                }
                if (StringUtil.isLowerLetter(c)) {
                    return new IndexedText(8, this.readLowerWord((char)c));
                }
                if (StringUtil.isLetter(c)) {
                    return new IndexedText(9, this.readIdentifier((char)c));
                }
                return new IndexedText(1, "");
            }
        }
    }
    
    /**
     * Peeking before reading keeps the first non-matching character in the stream for the next
     * readToken.
     */
    private String readWord(final char first) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(first);
        while (true) {
            final int c = this.reader.peek();
            if (!StringUtil.isWordChar(c)) {
                break;
            }
            sb.append((char)c);
            this.reader.read();
        }
        return sb.toString();
    }
    
    /** Reads a word, folding A-Z to a-z, while the next character is alphanumeric. */
    private String readLowerWord(final char first) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(toLowerAscii(first));
        while (true) {
            final int c = this.reader.peek();
            if (!StringUtil.isAlphanumeric(c)) {
                break;
            }
            sb.append(toLowerAscii((char)c));
            this.reader.read();
        }
        return sb.toString();
    }
    
    /**
     * Adding ' ' (32) maps 'A'..'Z' onto 'a'..'z'; for example, 'G' (71) becomes 'g' (103). Every
     * other character passes unchanged.
     */
    private static char toLowerAscii(final char c) {
        if (c >= 'A' && c <= 'Z') {
            return (char)(c + ' ');
        }
        return c;
    }
    
    /** Reads an identifier while the next character is alphanumeric or '.'. */
    private String readIdentifier(final char first) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(first);
        while (true) {
            final int c = this.reader.peek();
            if (!StringUtil.isAlphanumeric(c)) {
                // The '.' (46) exception keeps a dotted identifier such as a.b.c as one token.
                if (c != 46) {
                    break;
                }
            }
            sb.append((char)c);
            this.reader.read();
        }
        return sb.toString();
    }
    
    /**
     * The order of these four strings fixes the comparator codes assigned in parseTerm.
     */
    private static final KeywordTable COMPARATORS = new KeywordTable("gt", "gte", "lt", "lte");
}
