/*
 * Replaces a node by copying the inserted node under the given ancestor and merging inline
 * formatting through applyMatches. A formatting value is accepted when keepAll is set, when the
 * base StyleCopier accepts it, or when isDefaultMatch holds.
 */
package tika.words;

final class InlineMerger extends StyleCopier implements NodeReplacer
{
    public InlineMerger(StyleCollection styles, boolean keepAll)
    {
        super(44, styles);
        this.keepAll = keepAll;
    }

    private boolean keepAll;

    @Override
    public final tika.words.Node merge(tika.words.Node ancestor,
        tika.words.Node insertee, boolean updateMode, NodeListener inserter) throws Exception
    {
        return copyNode(ancestor, insertee);
    }

    @Override
    protected final void mergeInline(Inline copy, Inline insertee)
    {
        applyMatches(copy, insertee);
    }

    @Override
    protected final boolean canMerge(int id, Object value, Inline style)
    {
        if (keepAll || super.canMerge(id, value, style) || isDefaultMatch(id, value)) return true;
        return false;
    }
}
