/*
 * Returns the chain AncestorNavigator (axis 0) builds for a node, ordered farthest first, with the
 * node itself appended as the last entry.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class AncestorOrSelfNavigator extends NavigatorBase
{
    public AncestorOrSelfNavigator(DataModel model, boolean flagged)
    {
        super(model, flagged);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode cp)
    {
        ArrayList<DiagramNode> ret = this.navigateWith(0, cp);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(ret, cp);
        return ret;
    }
}
