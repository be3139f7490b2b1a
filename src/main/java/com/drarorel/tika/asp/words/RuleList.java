/*
 * Holds the Declaration objects of a rule for callers to iterate; add and addAll both go through
 * NodeUtils.add.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

final class RuleList implements Iterable<Declaration> {
    @Override
    public final Iterator<Declaration> iterator() {
        return items.iterator();
    }

    final void add(Declaration value) {
        NodeUtils.add(items, value);
    }

    /**
     * Used by CssParser.parseStyleRule to append a parsed declaration block, one declaration at a
     * time, to the rule's own list.
     */
    final void addAll(RuleList list) {
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Declaration rule = (Declaration) iterator.next();
            NodeUtils.add(items, rule);
        }
    }

    RuleList() {
        items = new ArrayList();
    }

    private ArrayList<Declaration> items;
}
