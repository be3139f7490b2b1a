package com.drarorel.tika.asp.words;

/**
 * Shapes enter through addShape, or through registerShape with a z-index string. Style refs are
 * stored and fetched by name.
 */
interface DocumentContext3
{
    DocumentBase getDocument();

    XmlReader getNodeBuilder();

    boolean isFlagSet();

    void setFlagSet(boolean value);

    BookmarkRef getBookmarkRef(String bookmarkName) throws Exception;

    byte[] getBytes(String relationId) throws Exception;

    String resolveName(String name);

    boolean hasResource(String relationId) throws Exception;

    void addShape(ShapeBase shape);

    void registerShape(String zIndex, ShapeBase shape);

    ShapeBase getShapeByName(String name);

    void finishDocument() throws Exception;

    boolean hasShape(ShapeBase shape) throws Exception;

    void registerStyleRef(String name, PropertySource styleRef);

    PropertySource getStyleRef(String name);
}
