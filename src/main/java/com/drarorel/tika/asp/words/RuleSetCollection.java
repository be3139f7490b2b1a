/*
 * Compiles a group of rule sets, all with one index, and matches them against elements.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collection;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class RuleSetCollection
{
    RuleSetCollection(Collection<RuleSet> styleRules, int index)
    {
        ArrayList<CompiledRuleSet> list = new ArrayList<CompiledRuleSet>(styleRules.size());
        for (RuleSet ruleSet : styleRules)
            NodeUtils.add(list, new CompiledRuleSet(ruleSet, index));

        rules = list.toArray(new CompiledRuleSet[0]);
    }

    final RuleDistributor match(XmlNode htmlNode)
    {
        // Rules are tried in construction order, and each rule's matched selectors are distributed
        // with that rule's style; if none match, the shared RuleDistributor.EMPTY is returned.
        RuleDistributor st = null;
        for (CompiledRuleSet rule : this.rules)
        {
            ArrayList<CssSelector> items = rule.collectMatches(htmlNode);
            if (items != null)
            {
                if (st == null)
                    st = new RuleDistributor();

                st.distribute(items, rule.getStyle());
            }
        }

        if (st == null)
            st = RuleDistributor.EMPTY;

        return st;
    }

    final void reset()
    {
        for (CompiledRuleSet crs : this.rules)
            crs.applyAll();
    }

    private CompiledRuleSet[] rules;
}
