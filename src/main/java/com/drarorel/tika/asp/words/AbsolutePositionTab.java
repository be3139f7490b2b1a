/*
 * A node holding a single tab character, plus three int settings (alignment, relativeTo, leader)
 * that only package code can read or set. A visitor reaches it through accept.
 */
package com.drarorel.tika.asp.words;

/**
 * Represents a absolute position tab character in the document.
 */
public class AbsolutePositionTab extends SpecialChar {

    AbsolutePositionTab(DocumentBase doc, RunAttrCollection runPr) {
        super(doc, '\t', runPr);
    }

    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        // The visitor's result passes through visitorActionToBool, and that boolean is what accept
        // returns.
        return visitorActionToBool(visitor.visitAbsolutePositionTab(this));
    }

    final int getAlignment() {
        return alignment;
    }

    final void setAlignment(int value) {
        alignment = value;
    }

    final int getRelativeTo() {
        return relativeTo;
    }

    final void setRelativeTo(int relativeTo) {
        this.relativeTo = relativeTo;
    }

    final int getLeader() {
        return leader;
    }

    final void setLeader(int leader) {
        this.leader = leader;
    }

    private int alignment = 0;
    /**
     * Leader starts at 3, while alignment and relativeTo start at 0. None of the setters
     * range-check their value.
     */
    private int leader = 3;
    private int relativeTo = 0;
}
