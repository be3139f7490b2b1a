/*
 * Sorts selectors that matched one node into rule sets by selector weight. Level 0 lives in
 * rootList, and higher levels live in a map created on first use. RuleSetCollection.match calls
 * distribute once for each compiled rule set that matches.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class RuleDistributor
{
    /**
     * Only weights 0, 1 and 2 are collected, so selectors with other weights are left out; each
     * call adds at most one RuleSet per level.
     */
    final void distribute(ArrayList<CssSelector> items, PropertySet style)
    {
        this.collectLevel(0, items, style);
        this.collectLevel(1, items, style);
        this.collectLevel(2, items, style);
    }

    final ArrayList<CssSelector> getAllItems(int level)
    {
        // Collects into a new list the selectors of each level-0 rule set, in insertion order.
        ArrayList<CssSelector> items = new ArrayList<CssSelector>();
        ArrayList<RuleSet> level0 = this.getLevel(0);
        if (level0 != null)
        {
            for (RuleSet lvl0item : level0)
            {
                for (CssSelector item : lvl0item.getItems())
                    items.add(item);
            }
        }

        return items;
    }

    final ArrayList<RuleSet> getLevel(int index)
    {
        ArrayList<RuleSet> list;
        // Level 0 returns the live rootList; a missing level returns the shared EMPTY_LIST, so
        // callers must not add to the result.
        if (index == 0)
            list = this.rootList;
        else if (this.levelMap == null || (list = NodeUtils.get(this.levelMap, Integer.valueOf(index))) == null)
            list = EMPTY_LIST;

        return list;
    }

    private void collectLevel(int level, ArrayList<CssSelector> items, PropertySet st)
    {
        // Example: weights [0, 2, 0] at level 0 give one RuleSet with both weight-0 selectors,
        // while level 1 adds nothing.
        ArrayList<CssSelector> list = new ArrayList<CssSelector>();
        for (CssSelector item : items)
        {
            if (item.getWeight() == level)
                NodeUtils.add(list, item);
        }

        if (list.size() > 0)
        {
            CssSelector[] array = list.toArray(new CssSelector[0]);
            RuleSet rs = new RuleSet(array, st);
            this.addToLevel(level, rs);
        }
    }

    private void addToLevel(int level, RuleSet ruleSet)
    {
        if (level == 0)
        {
            NodeUtils.add(this.rootList, ruleSet);
            return;
        }

        if (this.levelMap == null)
            this.levelMap = new HashMap<Integer, ArrayList<RuleSet>>();

        ArrayList<RuleSet> rules;
        if ((rules = NodeUtils.get(this.levelMap, Integer.valueOf(level))) == null)
        {
            rules = new ArrayList<RuleSet>();
            this.levelMap.put(level, rules);
        }

        NodeUtils.add(rules, ruleSet);
    }

    /**
     * Shared instance that match returns when nothing matches; it must stay empty.
     */
    static RuleDistributor EMPTY = new RuleDistributor();
    private static ArrayList<RuleSet> EMPTY_LIST = new ArrayList<RuleSet>(0);
    private ArrayList<RuleSet> rootList = new ArrayList<RuleSet>();
    private HashMap<Integer, ArrayList<RuleSet>> levelMap;
}
