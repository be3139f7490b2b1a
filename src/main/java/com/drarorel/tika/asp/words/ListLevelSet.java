/*
 * Stores an element's computed style together with the rules that matched it, plus up to two
 * generated box styles that setOverride adds later. Readers call getSettings by level, getLevels
 * for the matching selectors, and mergeSettings for a shorthand form that is built once and kept.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The style frame of one open element (see CssStyleStack): the element's computed style, the
 * rules that matched it, and the computed styles of its generated boxes, level 1 before and
 * level 2 after the content. A level without matching rules has the empty style.
 */
final class ListLevelSet
{
    /**
     * The frame read when no element is open: empty styles and no rules.
     */
    static final ListLevelSet DEFAULT = new ListLevelSet(PropertySet.EMPTY, RuleDistributor.EMPTY);

    ListLevelSet(PropertySet root, RuleDistributor rules)
    {
        this.root = root;
        this.rules = rules;
    }

    /**
     * The element's own computed style.
     */
    final PropertySet getRootSettings()
    {
        return root;
    }

    /**
     * The computed style of a level: 0 is the element itself, 1 and 2 its generated boxes.
     * A level that was never set, or is out of range, gives the empty style.
     */
    final PropertySet getSettings(int level)
    {
        // Level 0 never reads the overrides array, so the element's own style always comes from
        // root.
        if (level == 0)
            return root;
        // Example: getSettings(2) before any setOverride(2, ...) gives the empty style, and
        // getSettings(3) or getSettings(-1) also give it instead of failing.
        if (level > 0 && level < overrides.length && overrides[level] != null)
            return overrides[level];
        return PropertySet.EMPTY;
    }

    /**
     * Sets the computed style of generated box level 1 or 2.
     */
    final void setOverride(int level, PropertySet style)
    {
        // level is an index into a three-slot array, so only values 0 to 2 fit, and a later call
        // replaces an earlier one; getSettings reads back slots 1 and 2.
        overrides[level] = style;
    }

    /**
     * The selectors of the rules that matched the element itself, in rule order.
     */
    final ArrayList<CssSelector> getLevels()
    {
        // Index 0 selects the rules that matched the element itself, matching level 0 of
        // getSettings.
        return rules.getAllItems(0);
    }

    /**
     * The element's style with its longhand properties combined into shorthands where every part
     * is set; built on first use.
     */
    final PropertySet mergeSettings()
    {
        // Computed on the first call only; later calls return the stored object without rebuilding
        // it.
        if (merged == null)
            merged = root.applyRules();
        return merged;
    }

    private final PropertySet root;
    private final RuleDistributor rules;
    private final PropertySet[] overrides = new PropertySet[3];
    private PropertySet merged;
}
