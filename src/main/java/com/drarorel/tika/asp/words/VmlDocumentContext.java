package com.drarorel.tika.asp.words;

import java.util.HashMap;

/**
 * Minimal context for parsing standalone VML. It holds only the reader and the flag. Every lookup
 * returns null or false, and every registration is discarded.
 */
final class VmlDocumentContext implements VmlReaderContext
{
    @Override
    public final boolean isFlagSet()
    {
        return flag;
    }

    @Override
    public final void setFlagSet(boolean value)
    {
        this.flag = value;
    }

    /**
     * @param markup the VML markup to read.
     */
    VmlDocumentContext(String markup)
    {
        // The reader gets the markup and the shared v and o namespace map.
        this.reader = new XmlReader(markup, namespaceMap);
    }

    @Override
    public final DocumentBase getDocument()
    {
        // No owning document exists here, so callers receive null.
        return null;
    }

    @Override
    public final XmlReader getNodeBuilder()
    {
        return reader;
    }

    @Override
    public final BookmarkRef getResourceStream(String bookmarkName)
    {
        return null;
    }

    @Override
    public final byte[] getImageBytes(String relationId)
    {
        return null;
    }

    @Override
    public final String resolveName(String name)
    {
        return null;
    }

    @Override
    public final boolean isExternalTarget(String relationId)
    {
        return false;
    }

    @Override
    public final void addShape(ShapeBase shape)
    {
    }

    @Override
    public final void registerShape(String zIndex, ShapeBase shape)
    {
    }

    @Override
    public final ShapeBase getShapeByName(String name)
    {
        return null;
    }

    @Override
    public final void finishDocument()
    {
    }

    @Override
    public final boolean readTextbox(ShapeBase shape)
    {
        return false;
    }

    @Override
    public final void registerStyleRef(String name, PropertySource styleRef)
    {
    }

    @Override
    public final PropertySource getStyleRef(String name)
    {
        return null;
    }

    private boolean flag;

    private XmlReader reader;

    /**
     * Shared by all instances and filled once when the class loads; it maps the v and o
     * prefixes.
     */
    private static HashMap<String, String> namespaceMap = new HashMap<String, String>();
    static {
        namespaceMap.put("v", "urn:schemas-microsoft-com:vml");
        namespaceMap.put("o", "urn:schemas-microsoft-com:office:office");
    }
}
