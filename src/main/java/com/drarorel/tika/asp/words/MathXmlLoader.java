/*
 * Turns the equation bytes kept on a shape into an OfficeMath node by loading them as a document
 * of their own.
 */
package com.drarorel.tika.asp.words;

import java.io.ByteArrayInputStream;

/**
 * Loads the equation XML an equation shape keeps beside its picture (shape attribute 780): a small
 * WordprocessingML document holding the equation as Office Math.
 */
final class MathXmlLoader
{
    /**
     * The first OfficeMath of the equation XML, or null when the XML cannot be loaded or holds no
     * math. The XML names its own format and is detected as such; the format the document holding
     * the shape was loaded from (originalLoadFormat) does not change how it is read.
     */
    final OfficeMath load(byte[] equationXml, int originalLoadFormat)
    {
        // Missing or empty bytes give null without building a Document.
        if (equationXml == null || equationXml.length == 0)
            return null;

        try
        {
            Document equationDocument = new Document(new ByteArrayInputStream(equationXml));
            // The search goes through all descendants, so math nested in paragraphs or tables is
            // found. Only the first match is returned.
            return (OfficeMath) equationDocument.getChild(NodeType.OFFICE_MATH, 0, true);
        }
        catch (Exception e)
        {
            // The caller reports the failure as a warning and keeps the shape.
            return null;
        }
    }
}
