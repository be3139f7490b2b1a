/*
 * Combines several CollectionFilter children into one filter. A list level is accepted only if
 * every child accepts it, and the first refusal stops the check. Applying runs each child on the
 * level in the order the children were added. With no children, accepts returns true and apply
 * does nothing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class CompositeListVisitor implements CollectionFilter
{
    private ArrayList<CollectionFilter> children = new ArrayList<>();

    @Override
    public final boolean accepts(ListLevelState list)
    {
        for (CollectionFilter visitor : this.children)
        {
            if (!visitor.accepts(list)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void apply(ListLevelState list)
    {
        for (CollectionFilter visitor : this.children)
        {
            visitor.apply(list);
        }
    }

    final void addChild(CollectionFilter child)
    {
        NodeUtils.<CollectionFilter>add(this.children, child);
    }
}
