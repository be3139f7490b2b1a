/*
 * Marks where a named bookmark ends. It holds the name, which null cannot replace, and a
 * displacement value that starts at 2. That value is read and written through the package-level
 * state accessors as well as through the deprecated DisplacedByCustomXmlAware methods, so both
 * sets of methods share one field.
 */
package com.drarorel.tika.asp.words;


public class BookmarkEnd extends Node implements DisplacedByCustomXmlAware, NamedItem {
    public BookmarkEnd(DocumentBase doc, String name) {
        super(doc);
        NodeUtils.requireNonNull((Object) name, "name");
        this.name = name;
    }

    /**
     * Leaves the name at its field default; the public constructor rejects a null name.
     */
    BookmarkEnd(DocumentBase doc) {
        super(doc);
    }

    @Override
    public int getNodeType() {
        return NodeType.BOOKMARK_END;
    }

    final void updateName(String value) {
        NodeUtils.requireNonNull((Object) value, "name");
        this.name = value;
    }

    /**
     * The same value that getDisplacedByCustomXml returns.
     */
    final int getDisplacementState() {
        return this.displacement;
    }

    final void setDisplacementState(int value) {
        this.displacement = value;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getDisplacedByCustomXml() {
        return this.displacement;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setDisplacedByCustomXml(int value) {
        this.displacement = value;
    }

    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return visitorActionToBool(visitor.visitBookmarkEnd(this));
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String value) {
        this.updateName(value);
    }

    private String name = "";
    private int displacement = 2;
}
