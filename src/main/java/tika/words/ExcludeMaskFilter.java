package tika.words;

import tika.words.internal.ShapeBuilder;
import tika.words.internal.ValueNode;

final class ExcludeMaskFilter extends ShapeBuilder
{
    // The argument is not used; the default mask always applies.
    ExcludeMaskFilter(int mask)
    {
    }

    /**
     * Nodes whose id has bit 15 set are rejected. For example, id 0x8001 fails and 0x0001 passes.
     */
    @Override public final boolean matches(ValueNode node)
    {
        return (this.excludeMask & node.getId()) == 0;
    }

    private int excludeMask = 1 << 15;
}
