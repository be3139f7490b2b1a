/*
 * Defines the services a VML shape reader draws from its host: the target document, the XmlReader
 * over the markup, image bytes and external-target checks by relation id, name resolution, shape
 * registration and lookup, textbox reading and a flag kept during the read.
 */
package com.drarorel.tika.asp.words;

/**
 * Shapes enter through addShape, or through registerShape with a z-index string. Style refs are
 * stored and fetched by name.
 */
interface VmlReaderContext
{
    DocumentBase getDocument();

    XmlReader getNodeBuilder();

    boolean isFlagSet();

    void setFlagSet(boolean value);

    BookmarkRef getResourceStream(String bookmarkName) throws Exception;

    byte[] getImageBytes(String relationId) throws Exception;

    String resolveName(String name);

    boolean isExternalTarget(String relationId) throws Exception;

    void addShape(ShapeBase shape);

    void registerShape(String zIndex, ShapeBase shape);

    ShapeBase getShapeByName(String name);

    void finishDocument() throws Exception;

    boolean readTextbox(ShapeBase shape) throws Exception;

    void registerStyleRef(String name, PropertySource styleRef);

    PropertySource getStyleRef(String name);
}
