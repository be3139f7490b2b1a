/*
 * Base for field rules that each create a HyperlinkRun node and match exactly one character or
 * inline, with a fixed priority and no upper limit; subclasses supply everything else through
 * LinkedNode and the inherited init.
 */
package tika.words;

/// <summary>
/// Abstract class for field processing rules.
/// </summary>
abstract class AbstractFieldRule extends LinkedNode
{
    protected AbstractFieldRule(MarkdownInline document, int charOrInlineChar)
    {
        init(document, charOrInlineChar);
    }

    @Override
    final Element3 createNode()
    {
        return new HyperlinkRun();
    }

    @Override
    final int getPriority()
    {
        return -2147483644;
    }

    @Override
    final int getLimit() { return 0x7fffffff; } // No limit

    @Override
    protected final int getMaxLength()
    {
        return 1;
    }

    @Override
    protected final int getMinLength()
    {
        return 1;
    }

}
