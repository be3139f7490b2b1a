/*
 * An EffectNode whose getType reports 4. Its equality adds a comparison of the child lists through
 * NodeUtils.listEquals to super.equals, and its hash XORs the children's hashes into the base
 * hash.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class AlphaModulateEffect
        extends EffectNode {

    @Override
    final int getType() {
        return 4;
    }

    @Override
    public final boolean equals(Object ob) {
        if (!super.equals(ob))
            return false;

        return NodeUtils.listEquals(((AlphaModulateEffect) ob).children, children);
    }

    @Override
    public final int hashCode() {
        int v = super.hashCode();
        // XOR ignores order, and a pair of equal children cancels out. Lists that equals tells
        // apart can therefore still hash alike.
        for (EffectNode val : children) {
            v ^= val.hashCode();
        }
        return v;
    }

    /**
     * Returns the live list; changes made through it alter this node's equality and hash.
     */
    final ArrayList<EffectNode> getChildren() {
        return children;
    }

    /**
     * Starts empty and is never reassigned in this class, so getChildren never returns null.
     */
    private ArrayList<EffectNode> children = new ArrayList<EffectNode>();
}
