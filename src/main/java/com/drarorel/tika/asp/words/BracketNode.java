/*
 * Supplies the behaviour shared by the Markdown link and image brackets. Subclasses decide whether
 * a bracket is active and whether it can close. This class fixes the length, step, ranking and
 * which parser an opening bracket spawns.
 */
package com.drarorel.tika.asp.words;

/**
 * A one-character bracket of a Markdown link or image: "[" (type 6), "]" (7), "(" (8), ")" (9) or
 * "![" (10). A bracket can close a pair only where canBeClosed says so, and a pair of brackets
 * counts only while isActive holds (a link text needs its destination right after it). Brackets
 * bind tighter than emphasis and looser than code spans, and a link leaves the pairs inside it
 * alone.
 */
abstract class BracketNode extends MatchNode
{
    protected BracketNode(DelimiterText delimiterText, int position)
    {
        setup(delimiterText, position);
    }

    /**
     * Whether the bracket takes part in a link or image as it stands.
     */
    abstract boolean isActive();

    /**
     * Whether the bracket can end a pair, so that a search for its opener starts from it.
     */
    protected abstract boolean canBeClosed();

    @Override
    int getPriority()
    {
        // Equals Integer.MIN_VALUE + 3.
        return -2147483645;
    }

    @Override
    int getOrder()
    {
        // The least int value, so no other order can be below it.
        return Integer.MIN_VALUE;
    }

    @Override
    protected final boolean isDelimiter()
    {
        // Only brackets that can close count as delimiters.
        return canBeClosed();
    }

    @Override
    protected final int getMaxLength()
    {
        return 1;
    }

    @Override
    protected final int getStepLength()
    {
        return 1;
    }

    /**
     * The node an opening bracket starts: the link text after "[", the destination after "(". A
     * closing bracket starts none.
     */
    @Override
    MarkdownNode getMatcher()
    {
        // Type 10 ("![") also gets null here, like the closing types 7 and 9.
        switch (getType())
        {
            case 6:
                return new LinkTextNode();
            case 8:
                return new LinkDestinationParser();
            default:
                return null;
        }
    }
}
