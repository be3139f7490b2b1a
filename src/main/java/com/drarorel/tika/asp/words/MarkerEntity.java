/*
 * A typed layout node for marks, plus static tests that sort span kinds by how line and paragraph
 * layout treat them. Each test hands off to NodeKinds. separatesFromPrevious and blocksLineMerge
 * return the same answer for every kind, since both use isTableKind. blocksRowMerge is the only
 * test that combines two kind checks.
 */
package com.drarorel.tika.asp.words;

/**
 * A layout node that marks a position in the text rather than showing content: a field character
 * or a form field value mark. Like the bookmark and comment markers, it has node kind 0.
 */
abstract class MarkerEntity extends TypedNode
{
    MarkerEntity(int type)
    {
        // The type goes straight to TypedNode. getMarkerType does not read this type; by default
        // it reads the role.
        super(type);
    }

    /**
     * True for a span kind after which a line of a paragraph ends (LineBoxNode.mergeCell): the
     * structural marks of node kinds at the paragraph level and above, which are paragraph marks,
     * cell and row ends, page and column breaks (NodeKinds.isTableKind).
     */
    static boolean separatesFromPrevious(int kind)
    {
        return NodeKinds.isTableKind(kind);
    }

    /**
     * True for a span kind that takes no room of its own and so goes with the span after it: field
     * and bookmark marks, zero-width characters, direction marks (NodeKinds.isMarkerKind).
     */
    static boolean joinsNext(int kind)
    {
        return NodeKinds.isMarkerKind(kind);
    }

    /**
     * True when a paragraph whose last span is of this kind keeps its own layout: a structural
     * mark ends it, so the paragraph layout before it is not merged into it (LineBoxNode.update).
     */
    static boolean blocksLineMerge(int kind)
    {
        return NodeKinds.isTableKind(kind);
    }

    /**
     * True when a paragraph starting with a span of this kind does not join the borders of the
     * paragraph above: a page or column break, or a section break, starts it.
     */
    static boolean blocksRowMerge(int kind)
    {
        // Either a page kind or a section kind is enough to block the merge.
        return NodeKinds.isPageKind(kind) || NodeKinds.isSectionKind(kind);
    }

    /**
     * Which mark this is: 2 a start, 3 an end, 1 a separator. By default it is the node's role.
     */
    int getMarkerType()
    {
        // Subclasses can override this where the role is not the mark type.
        return getRole();
    }
}
