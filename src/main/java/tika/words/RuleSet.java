/*
 * Compiled form of a collection of rule groups, where every CompiledRule gets the same weight.
 * collect runs every rule against a node and merges the matches into a ResultBuckets, allocating
 * it only on the first hit. reset calls apply on every rule.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collection;
import tika.words.internal.CollectionUtil;

final class RuleSet
{
    RuleSet(Collection<RuleGroup> groups, int weight)
    {
    	ArrayList<CompiledRule> temp = new ArrayList<CompiledRule>(groups.size());
        for (RuleGroup grp : groups)
        {
            CollectionUtil.add(temp, new CompiledRule(grp, weight));
        }

        mEntries = temp.toArray(new CompiledRule[0]);
    }

    final ResultBuckets collect(XmlNode item)
    {
        ResultBuckets result = null;
        for (CompiledRule entry : mEntries)
        {
            ArrayList<Selector> matches;
            if ((matches = entry.match(item)) != null)
            {
                // Matches from all rules go into one ResultBuckets. With no match at all, the
                // shared ResultBuckets.EMPTY is returned instead.
                if (result == null)
                    result = new ResultBuckets();
                result.addAll(matches,entry.getStyle());
            }
        }

        if (result != null)
            return result;
        else
            return ResultBuckets.EMPTY;
    }

    final void reset()
    {
        for (CompiledRule entry : mEntries )
        {
            entry.apply();
        }
    }

    private CompiledRule[] mEntries;
}
