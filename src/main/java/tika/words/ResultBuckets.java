/*
 * Groups one node's matched selectors by level, with each group sharing the declarations of its
 * rule. addAll splits a match list into levels 0, 1 and 2 and wraps each non-empty subset in a
 * RuleGroup. Level-0 groups go into a list, and higher levels go into a map that is created on
 * first need. getGroups reads a level back, and flatten lists the level-0 selectors.
 */
package tika.words;

import java.util.ArrayList;
import java.util.HashMap;
import tika.words.internal.CollectionUtil;

final class ResultBuckets
{
	final void addAll(ArrayList<Selector> matches, CssDeclarations declarations)
    {
        // distribute the selectors into groups by level
        distributeLevel(0, matches, declarations);
        // Selectors whose level is not 0, 1 or 2 are not placed in any group.
        distributeLevel(1, matches, declarations);
        distributeLevel(2, matches, declarations);
    }

	/**
	 * Collects the selectors of the level-0 groups only, group by group in insertion order,
	 * keeping each group's own selector order.
	 */
	final ArrayList<Selector> flatten(int filter)
    {
        ArrayList<Selector> result = new ArrayList<Selector>();

        ArrayList<RuleGroup> groups;
        if ((groups = getGroups(0)) != null)
        {

            for (RuleGroup grp : groups)
            {
                for (Selector sel : grp.getSelectors() )
                {
                    result.add(sel);
                }
            }
        }

        return result;
    }

    @SuppressWarnings("unchecked")
	final ArrayList<RuleGroup> getGroups(int filter)
    {
        ArrayList<RuleGroup> result;
        // Level 0 returns the live list. Any other level returns its stored list, or the shared
        // EMPTY_LIST when higherGroups was never created or holds nothing for that level.
        if (filter == 0)
            result = level0Groups;
        else
        {
        	if (higherGroups == null || (result = (ArrayList<RuleGroup>) CollectionUtil.get(higherGroups, filter)) == null)
        		result = EMPTY_LIST;
        }
        return result;
    }
    
    private void distributeLevel(int level, ArrayList<Selector> matches, CssDeclarations declarations) {
        ArrayList<Selector> subset = new ArrayList<Selector>();
        for (Selector entry : matches) {
            if (entry.getLevel() == level)
                CollectionUtil.add(subset, (Selector) entry);
        }

        // add the subset if any
        if (subset.size() > 0)
        {
            RuleGroup group = new RuleGroup(subset.toArray(new Selector[0]), declarations);
            putGroup(level, group);
        }
    }

    @SuppressWarnings("unchecked")
    private void putGroup(int filter, RuleGroup group) {
        if (filter == 0)
            CollectionUtil.add(level0Groups, group);
        else {
            if (higherGroups == null)
            	higherGroups = new HashMap<Integer, ArrayList<RuleGroup>>();

            ArrayList<RuleGroup> bag;
            // A level's list is created the first time a group is stored for that level.
            if ((bag = (ArrayList<RuleGroup>) CollectionUtil.get(higherGroups, filter)) == null) {
                bag = new ArrayList<RuleGroup>();
                higherGroups.put(filter, bag);
            }

            CollectionUtil.add(bag, group);
        }
    }

    /**
     * Shared instance returned by RuleSet.collect when no rule matches.
     */
    static ResultBuckets EMPTY = new ResultBuckets();
    private static ArrayList<RuleGroup> EMPTY_LIST = new ArrayList<RuleGroup>(0);
    private ArrayList<RuleGroup> level0Groups = new ArrayList<RuleGroup>();
    private HashMap<Integer, ArrayList<RuleGroup>> higherGroups;
}
