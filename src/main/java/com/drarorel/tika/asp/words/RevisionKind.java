/*
 * Pairs an int type with an int subtype and exposes five shared static instances for fixed
 * combinations.
 */
package com.drarorel.tika.asp.words;

/**
 * 类型与子类型的组合
 */
final class RevisionKind {
    public RevisionKind(int type, int subtype) {
        this.type    = type;
        this.subtype = subtype;
    }
    public final int getType() {
        return type;
    }
    public final int getSubtype() {
        return subtype;
    }
    /**
     * The first four share type 18 and differ only by subtype, 4 to 7.
     */
    public static RevisionKind INSERT_FROM_START = new RevisionKind(18, 4);
    public static RevisionKind INSERT_FROM_END   = new RevisionKind(18, 6);
    public static RevisionKind DELETE_TO_END     = new RevisionKind(18, 7);
    public static RevisionKind DELETE_FROM_END   = new RevisionKind(18, 5);
    public static RevisionKind PARAGRAPH_MARK    = new RevisionKind(17, 0);
    private int type, subtype;
}
