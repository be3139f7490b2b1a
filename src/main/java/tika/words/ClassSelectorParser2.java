/*
 * Turns a regex match into a text token whose value is the match minus its first character, with
 * identifier escapes removed.
 */
package tika.words;

import tika.words.internal.RegexMatcher;

final class ClassSelectorParser2 extends AnchoredPatternRule
{
    public ClassSelectorParser2()
    {
        super(1, CssPatterns.atIdentPattern);
    }

    @Override
    protected final Token createToken(RegexMatcher match)
    {
        String value;
        // The first character is dropped only when there is one, so an empty match gives an empty
        // name instead of throwing; for example, "xfoo" gives "foo".
        if ((value = match.getValue()).length() > 0)
            value = value.substring(1);
        String className = NodeUtils.unescapeIdentifier(value, false);
        return new TextToken2(match.getValue(), className,
            getTokenKind());
    }
}
