/*
 * Matches a run of the characters accepted by isIndentChar at a position in a text and splits that
 * run into typed fragments. matchesAt lets the base class parse the parts, then records the text
 * and where the prefix ends. It rejects an empty run, and one whose escape check at that end holds
 * with no backtick after it. getTokens later walks the run once, creates one Fragment per step
 * through createToken and caches the list. The tail, body and suffix readers contribute nothing.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class MarkdownInline extends Element3
{

    /**
     * Whole text from the last matchesAt call that got past parseParts; isCodeSpanAt and getText
     * read it.
     */
    private String text;
    private int delimiterEnd;
    private ArrayList<Fragment> tokens;

    @Override
    public final String toString()
    {
        return this.getIndent();
    }

    @Override
    final boolean matchesAt(String text, int pos)
    {
        // getIndent and getPrefix are read only after parseParts has succeeded on this text and
        // position.
        boolean result = this.parseParts(text, pos);
        if (result == false)
            return false;

        this.text = text;
        if (this.getIndent().length() == 0) return false;
        // Example: pos 10 with a 2-character prefix gives delimiterEnd 12; text and delimiterEnd
        // must both be set before isCodeSpanAt runs in the next check.
        this.delimiterEnd = pos + this.getPrefix().length();

        // When the check at the delimiter end holds, a ` must follow the delimiter.
        if (this.isCodeSpanAt() && text.charAt(delimiterEnd) != '`')
            return false;

       return true;
    }

    @Override
    final boolean dispatch(Element3 token)
    {
        // Never accepts another element.
        return false;
    }


    @Override
    protected final boolean isIndentChar(char ch)
    {
        // These eleven characters must match the cases in createToken, or getTokens would throw on
        // a run that matched.
        switch (ch)
        {
            case '*':
            case '_':
            case '~':
            case '`':

            case '<':
            case '>':
            case '[':
            case ']':
            case '(':
            case ')':
            case '!':
                return true;
            default:
                return false;
        }
    }

    @Override
        protected final boolean isSpace(char ch)
    {
        // Any character outside the delimiter set counts as a space.
        return this.isIndentChar(ch) == false;
    }

    @Override
    protected final String readTail(String text, int offset, int height)
    {
        // No tail, body or suffix is read; each of these three readers returns an empty string.
        return "";
    }

    @Override
    protected final String readBody(String text, int offset, int offsetEnd)
    {
        return "";
    }

    @Override
    protected final String readSuffix(String text, int offset)
    {
        return "";
    }

    private Fragment createToken(int offset)
    {
        // offset indexes the run returned by getIndent, not the full text.
        char ch = this.getIndent().charAt(offset);
        switch (ch)
        {
            case '*':
                return new PlainStyle(this, offset);
            case '_':
                return new FixedTypeItem(this, offset);
            case '~':
                return new TildeBlock(this, offset);
            case '`':
                return new LinkedRangeNode(this, offset);

            case '<':
                return new ParagraphMatch(this, offset);
            case '>':
                return new LinkedFinder(this, offset);
            case '[':
                return new BracketOpenDelimiter(this, offset);
            case ']':
                return new BracketCloseDelimiter(this, offset);
            case '(':
                return new LinkTextOpener(this, offset);
            case ')':
                return new LinkTextCloser(this, offset);
            case '!':
                return new LinkedFieldContext(this, offset);
            default:
                // Reached only for a character outside the delimiter set; the message names that
                // character.
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: "
                        + MessageFormatter.format("Unexpected delimiter character '{0}'.", ch));
        }
    }

    /**
     * Fixed type code 24, and a width of 0, for every instance.
     */
    @Override
        final byte getType() { return 24; }


    @Override
        final int getWidth() { return 0; }

    final ArrayList<Fragment> getTokens()
    {
        if (this.tokens == null)
        {
            this.tokens = new ArrayList<Fragment>();
            // The loop advances by each fragment's own length, so one fragment may cover several
            // characters; the list is built on the first call and later calls return the same
            // list.
            for (int at = 0; at < this.getIndent().length(); )
            {
                Fragment me = this.createToken(at);
                at += me.getLength();
                CollectionUtil.add(this.tokens, me);
            }
        }
        return this.tokens;
    }


    @Override
    final String getText() { return this.text; }

    final int getDelimiterEnd() { return this.delimiterEnd; }

    final boolean isCodeSpanAt()
    {
        // Valid only after matchesAt has set text and delimiterEnd; it asks
        // MarkdownUtils.isEscaped about the character at delimiterEnd.
        return MarkdownUtils.isEscaped(this.text, this.delimiterEnd);
    }

}
