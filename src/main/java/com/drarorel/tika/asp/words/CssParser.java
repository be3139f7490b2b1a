/*
 * Turns CSS source text into rule objects. It first tokenizes the text with the CssLexer, then
 * walks the token list with a cursor made of tokens, index and currentToken, which every method
 * shares. Each public entry resets the cursor and calls recursive-descent helpers. Each helper
 * expects currentToken on the first token of its construct and leaves it on the token after it.
 * advance moves the cursor, and loops end on type 37. Malformed constructs are dropped through
 * skipUntil or skipBlock and a null result rather than by throwing. Because the cursor lives in
 * fields, one instance parses one source at a time.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

final class CssParser {
    /**
     * Each parseRule call resumes where the previous one left the cursor, and parseRule returns
     * null only once the current token is type 37, so this loop collects every rule up to the end;
     * malformed rules are skipped inside the helpers instead of being returned.
     */
    final ArrayList<CssRule> parseRules(String source) {
        tokens = tokenizer.tokenize(source);
        // Starting at -1 lets the first advance land on index 0, and the null token tells
        // parseRule to make that first advance itself.
        index = -1;
        currentToken = null;
        ArrayList<CssRule> rules = new ArrayList();

        for(CssRule rule = parseRule(); rule != null; rule = parseRule()) {
            NodeUtils.add(rules, rule);
        }

        return rules;
    }

    /**
     * Parses a declaration list with no selector or opening type 10 around it;
     * parseDeclarationList returns on the end or on a type 11, so any text after an unmatched type
     * 11 is ignored.
     */
    final RuleList parseDeclarationBlock(String source) {
        tokens = tokenizer.tokenize(source);
        index = -1;
        currentToken = null;
        advance(true);
        return parseDeclarationList();
    }

    /**
     * Accepts only type-0 tokens separated by single type-17 tokens and followed by the end, with
     * type-18 tokens skipped by advance(true); e.g. type 0, 17, 0, end gives two terms, while
     * empty input, a trailing type 17 or two names in a row gives an empty list.
     */
    final TokenList parseValueList(String source) {
        tokens = tokenizer.tokenize(source);
        index = -1;
        advance(true);
        TokenList terms = new TokenList();
        boolean malformed = false;
        // True once an item was read without a following type 17: a further type-0 token then
        // makes the list malformed, and reaching type 37 is accepted only in this state.
        boolean passedComma = false;
        boolean done = false;

        while(!done && !malformed) {
            switch(currentToken.getType()) {
            case 0:
                if (passedComma) {
                    malformed = true;
                } else {
                    terms.add(currentToken);
                    advance(true);
                    // A type 17 after an item is consumed so that the next item can follow.
                    if (currentToken.getType() == 17) {
                        advance(true);
                    } else {
                        passedComma = true;
                    }
                }
                break;
            case 37:
                if (!passedComma) {
                    malformed = true;
                }

                done = true;
                break;
            default:
                malformed = true;
            }
        }

        // Any error discards the terms already collected, so the caller gets either the whole list
        // or nothing.
        if (malformed) {
            terms.clear();
        }

        return terms;
    }

    /**
     * Dispatches on the token after one optional type-18 token: type 1 starts an at-rule, a stray
     * type 16 is consumed, and anything else starts a style rule; a null from a helper means the
     * construct was skipped, so the loop tries again until it has a rule or reaches type 37.
     */
    private CssRule parseRule() {
        CssRule rule = null;
        // True only on the first call after parseRules reset the cursor.
        if (currentToken == null) {
            advance(false);
        }

        while(rule == null && currentToken.getType() != 37) {
            skipSpace();
            switch(currentToken.getType()) {
            case 1:
                rule = parseAtRule();
                break;
            case 16:
                advance(true);
                break;
            default:
                rule = parseStyleRule();
            }
        }

        return rule;
    }

    /**
     * Looks up the normalized keyword text in AT_KEYWORDS, whose order matches these cases; each
     * helper starts on the keyword token and advances past it. An unknown keyword is discarded by
     * skipUntil(true), and null is returned so parseRule tries again.
     */
    private CssRule parseAtRule() {
        CssRule rule = null;
        switch(AT_KEYWORDS.indexOf(MessageFormatter.normalize(currentToken.getText()))) {
        case 0:
            rule = parseImportRule();
            break;
        case 1:
            rule = parseMediaRule();
            break;
        case 2:
            rule = parsePageRule();
            break;
        case 3:
            rule = parseNamespaceRule();
            break;
        default:
            skipUntil(true);
        }

        return rule;
    }

    /**
     * Reads type-17-separated selectors until the type 10 that opens the declaration block;
     * parseSelector returns null only on reaching the end, and that invalidates the whole rule.
     */
    private StyleRule parseStyleRule() {
        StyleRule rule = new StyleRule();
        boolean invalid = false;
        boolean moreSelectors = true;

        while(!invalid && moreSelectors) {
            MediaQueryList selector = parseSelector();
            if (selector != null) {
                rule.getMediaQueries().add(selector);
                // parseSelector stops only on type 17 or type 10, so anything other than type 17
                // here is the opening type 10.
                if (currentToken.getType() == 17) {
                    advance(false);
                } else {
                    moreSelectors = false;
                }
            } else {
                invalid = true;
            }
        }

        if (invalid || rule.getMediaQueries().getCount() == 0) {
            // skipUntil(false) ignores type 16 and stops after a bracket block closes at depth 0,
            // or at the end, so the rest of the rule is discarded.
            skipUntil(false);
            return null;
        } else {
            // Steps past the opening type 10; parseDeclarationList then consumes tokens through
            // the matching type 11.
            advance(false);
            RuleList declarations = parseDeclarationList();
            rule.getDeclarations().addAll(declarations);
            return rule;
        }
    }

    /**
     * Collects declarations until a type 11, which is consumed, or the end, which is not; a type
     * 16 between declarations is consumed and the loop goes on. parseDeclaration always leaves the
     * cursor on type 11, 16 or 37, so these cases cover every place it stops.
     */
    private RuleList parseDeclarationList() {
        RuleList declarations = new RuleList();
        boolean moreDeclarations = true;

        while(moreDeclarations) {
            Declaration decl = parseDeclaration();
            if (decl != null) {
                declarations.add(decl);
            }

            switch(currentToken.getType()) {
            case 11:
                moreDeclarations = false;
                advance(true);
                break;
            case 16:
                advance(true);
                break;
            case 37:
                moreDeclarations = false;
                break;
            default:
                break;
            }
        }

        return declarations;
    }

    /**
     * Expects a type-0 name, a type-15 token and then value tokens. The value ends at a type 16
     * outside nested brackets, at a type 11 that closes the enclosing block, or at the end, and
     * that stopping token is left for the caller.
     */
    private Declaration parseDeclaration() {
        Token propertyName = null;
        TokenList propertyValue = new TokenList();
        boolean isImportant = false;
        boolean isInvalid = false;
        skipSpace();
        if (currentToken.getType() == 0) {
            propertyName = currentToken;
            advance(true);
            if (currentToken.getType() == 15) {
                advance(true);
                // Counts type-10 tokens inside the value so that a type 16 or 11 within them is
                // kept; e.g. tokens f, 10, x, 16, y, 11, 16 give the value f, 10, x, 16, y, 11 and
                // stop on the final 16.
                int unpairedBrackets = 0;
                boolean done = false;

                while(!done) {
                    switch(currentToken.getType()) {
                    // Falls through into default so that the type-10 token itself is added to the
                    // value.
                    case 10:
                        ++unpairedBrackets;
                    default:
                        propertyValue.add(currentToken);
                        break;
                    case 11:
                        --unpairedBrackets;
                        // A count below zero means this type 11 closes the block the declaration
                        // sits in, so it ends the value without being consumed.
                        if (unpairedBrackets < 0) {
                            done = true;
                        } else {
                            propertyValue.add(currentToken);
                        }
                        break;
                    case 16:
                        if (unpairedBrackets == 0) {
                            done = true;
                        } else {
                            propertyValue.add(currentToken);
                        }
                        break;
                    case 22:
                        // The type-22 token is not added to the value, and collection goes on
                        // after it.
                        isImportant = true;
                        break;
                    case 37:
                        done = true;
                        break;
                    }

                    // The stopping token is not consumed, so the caller's switch can see it.
                    if (!done) {
                        advance(true);
                    }
                }
            } else {
                isInvalid = true;
            }
        } else {
            isInvalid = true;
        }

        Declaration result;
        if (isInvalid) {
            // skipBlock leaves the cursor on the type 11 or 16 that ends this declaration, so
            // parseDeclarationList can carry on with the next one.
            skipBlock();
            result = null;
        } else {
            propertyValue.removeTrailingWhitespace();
            // A value with no tokens left after trimming, such as a name and type 15 directly
            // followed by type 16, yields no declaration.
            if (propertyValue.getCount() != 0) {
                result = new Declaration(propertyName, propertyValue, isImportant);
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Reads one or more type-17-separated type-0 media names after the keyword. The rule is kept
     * only if a type-10 block follows; its style rules are parsed until its type 11, which is
     * consumed, or the end.
     */
    private MediaRule parseMediaRule() {
        MessageFormatter.normalize(currentToken.getText());
        MediaRule rule = new MediaRule();
        advance(true);
        boolean moreItems = true;
        boolean invalid = false;

        while(moreItems && !invalid) {
            if (currentToken.getType() == 0) {
                rule.getMediaList().add(currentToken);
                advance(true);
                if (currentToken.getType() == 17) {
                    advance(true);
                } else {
                    moreItems = false;
                }
            } else {
                // A non-type-0 token where a name is expected, directly after the keyword or after
                // a type 17, invalidates the rule.
                invalid = true;
            }
        }

        if (!invalid && rule.getMediaList().getCount() != 0 && currentToken.getType() == 10) {
            advance(true);
            StyleRule nestedRule;
            while(currentToken.getType() != 11 && currentToken.getType() != 37) {
                nestedRule = parseStyleRule();
                if (nestedRule != null) {
                    rule.getRules().add(nestedRule);
                }
            }

            if (currentToken.getType() == 11) {
                advance(true);
            }

            return rule;
        } else {
            // skipUntil(false) discards tokens through the end of the next bracket block, so the
            // body of a bad media rule is skipped along with its header.
            skipUntil(false);
            return null;
        }
    }

    /**
     * After the keyword, zero or more type-17-separated selectors may come before the type-10
     * block; a type 16 or the end before that block invalidates the rule.
     */
    private PageRule parsePageRule() {
        MessageFormatter.normalize(currentToken.getText());
        PageRule rule = new PageRule();
        advance(true);
        boolean moreSelectors = true;
        boolean invalid = false;

        while(moreSelectors && !invalid) {
            switch(currentToken.getType()) {
            // A type 10 right after the keyword leaves the selector collection empty and still
            // gives a valid rule.
            case 10:
                moreSelectors = false;
                break;
            case 16:
            case 37:
                invalid = true;
                break;
            default:
                MediaQueryList selector = parseSelector();
                if (selector != null) {
                    rule.getSelectors().add(selector);
                    if (currentToken.getType() != 17) {
                        moreSelectors = false;
                    } else {
                        advance(false);
                    }
                } else {
                    invalid = true;
                    moreSelectors = false;
                }

                break;
            }
        }

        if (!invalid && currentToken.getType() == 10) {
            advance(true);

            // Inside the block, type-0 tokens start declarations, type-1 tokens are parsed as
            // style rules and stored in getRules, stray type-16 tokens are skipped, and anything
            // else is discarded by skipUntil(true).
            while(currentToken.getType() != 11 && currentToken.getType() != 37) {
                switch(currentToken.getType()) {
                case 0: {
                    // parseDeclaration leaves the cursor on the type 16, type 11 or end that
                    // stopped it, and this loop handles that token next.
                    Declaration decl = parseDeclaration();
                    if (decl != null) {
                        rule.getDeclarations().add(decl);
                    }
                    break;
                }
                case 1: {
                    StyleRule nestedRule = parseStyleRule();
                    if (nestedRule != null) {
                        rule.getRules().add(nestedRule);
                    }
                    break;
                }
                case 16:
                    advance(true);
                    break;
                default:
                    skipUntil(true);
                }
            }

            if (currentToken.getType() == 11) {
                advance(true);
            }

            return rule;
        } else {
            skipUntil(false);
            return null;
        }
    }

    /**
     * Accepts the keyword, a type-5 or type-14 href, an optional list of type-17-separated type-0
     * media names, and then a type 16, which is consumed, or the end; any other shape discards the
     * statement with skipUntil(true).
     */
    private ImportRule parseImportRule() {
        MessageFormatter.normalize(currentToken.getText());
        ImportRule rule = new ImportRule();
        boolean isInvalid = false;
        advance(true);
        switch(currentToken.getType()) {
        case 5:
        case 14:
            rule.setHref(currentToken);
            break;
        default:
            isInvalid = true;
        }

        if (!isInvalid) {
            advance(true);

            // The media list is optional: it is read only when the token after the href is type 0.
            boolean moreMedia = currentToken.getType() == 0;
            while(moreMedia && !isInvalid) {
                if (currentToken.getType() == 0) {
                    rule.getMediaList().add(currentToken);
                    advance(true);
                    if (currentToken.getType() == 17) {
                        advance(true);
                    } else {
                        moreMedia = false;
                    }
                } else {
                    // Reached after a type 17 that is not followed by a type-0 name.
                    isInvalid = true;
                }
            }
        }

        if (!isInvalid && currentToken.getType() != 16 && currentToken.getType() != 37) {
            isInvalid = true;
        }

        if (isInvalid) {
            skipUntil(true);
            return null;
        } else {
            advance(true);
            return rule;
        }
    }

    /**
     * An optional type-0 prefix may come before the required type-5 or type-14 URI. Unlike import,
     * a type 16 must follow and is consumed; reaching the end there makes the rule invalid.
     */
    private NamespaceRule parseNamespaceRule() {
        NamespaceRule rule = new NamespaceRule();
        boolean isInvalid = false;
        MessageFormatter.normalize(currentToken.getText());
        advance(true);
        if (currentToken.getType() == 0) {
            rule.setPrefix(currentToken);
            advance(true);
        }

        if (currentToken.getType() == 5 || currentToken.getType() == 14) {
            rule.setUri(currentToken);
            advance(true);
        } else {
            isInvalid = true;
        }

        if (!isInvalid) {
            if (currentToken.getType() == 16) {
                advance(true);
            } else {
                isInvalid = true;
            }
        }

        if (isInvalid) {
            skipUntil(true);
            return null;
        } else {
            return rule;
        }
    }

    /**
     * Collects every token up to a type 10 or type 17, which is left unconsumed for the caller.
     * advance(false) keeps interior type-18 tokens, one leading type-18 token is skipped and
     * trailing ones are trimmed, and reaching the end gives null.
     */
    private MediaQueryList parseSelector() {
        MediaQueryList selector = new MediaQueryList();
        boolean isInvalid = false;
        boolean done = false;
        skipSpace();

        while(!done && !isInvalid) {
            switch(currentToken.getType()) {
            case 10:
            case 17:
                done = true;
                break;
            case 37:
                isInvalid = true;
                break;
            default:
                selector.add(currentToken);
                advance(false);
            }
        }

        selector.removeTrailingWhitespace();
        return isInvalid ? null : selector;
    }

    /**
     * Skips at most one type-18 token directly, and advance(true) then skips any further ones.
     */
    private void skipSpace() {
        if (currentToken.getType() == 18) {
            advance(true);
        }

    }

    /**
     * Discards tokens while tracking bracket depth and also consumes the token it stops on,
     * because the for-loop update runs after done is set. It stops after the type 11 that brings
     * depth back to 0, at the end, and, when canEndAtSemi is true, after a type 16 outside
     * brackets; a type 11 seen at depth 0 is ignored. E.g. with canEndAtSemi false, tokens x, 10,
     * 10, 11, 16, 11, y stop after the last 11 and leave the cursor on y.
     */
    private void skipUntil(boolean canEndAtSemi) {
        int unpairedBrackets = 0;

        for(boolean done = false; !done; advance(true)) {
            switch(currentToken.getType()) {
            case 10:
                ++unpairedBrackets;
                break;
            case 11:
                if (unpairedBrackets > 0) {
                    --unpairedBrackets;
                    if (unpairedBrackets == 0) {
                        done = true;
                    }
                }
                break;
            case 16:
                if (canEndAtSemi && unpairedBrackets == 0) {
                    done = true;
                }
                break;
            case 37:
                done = true;
            }
        }

    }

    // Stops on the closing token without consuming it.
    private void skipBlock() {
        // Starts at 1 because the cursor is already inside the enclosing block: a type 11 at this
        // level drops the count to 0, and a type 16 ends the skip only while no inner bracket is
        // open.
        int unpairedBrackets = 1;
        boolean done = false;

        while(!done) {
            switch(currentToken.getType()) {
            case 10:
                ++unpairedBrackets;
                break;
            case 11:
                --unpairedBrackets;
                if (unpairedBrackets == 0) {
                    done = true;
                }
                break;
            case 16:
                if (unpairedBrackets == 1) {
                    done = true;
                }
                break;
            case 37:
                done = true;
            }

            if (!done) {
                advance(true);
            }
        }

    }

    /**
     * Moves the cursor one token forward and, when skipSpace is true, keeps going over type-18
     * tokens; past the list the cursor holds a new EmptyContentNode rather than reading out of
     * range, and index keeps growing on later calls.
     */
    private boolean advance(boolean skipSpace) {
        do {
            ++index;
            if (index < tokens.size()) {
                currentToken = tokens.get(index);
            } else {
                // past the last token
                currentToken = new EmptyContentNode();
                break;
            }

            if (!skipSpace || currentToken.getType() != 18) {
                break;
            }
        } while(true);

        // False when the new current token is type 37.
        return currentToken.getType() != 37;
    }

    CssParser(CssLexer tokenizer) {
        this.tokenizer = tokenizer;
    }

    /**
     * These four fields form the cursor that every helper shares, and each public entry method
     * resets them.
     */
    private ArrayList<Token> tokens;
    private int index;
    private Token currentToken;
    private CssLexer tokenizer;

    /**
     * Order matters: parseAtRule maps positions 0 to 3 to import, media, page and namespace.
     */
    private static final KeywordTable AT_KEYWORDS = new KeywordTable("import", "media", "page", "namespace");
}
