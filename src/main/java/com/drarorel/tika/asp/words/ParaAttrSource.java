/*
 * Paragraph attributes are read and written by integer key, keeping values set on the holder apart
 * from values resolved through inheritance; each implementer decides its own inheritance chain.
 */
package com.drarorel.tika.asp.words;

/**
 * A holder of paragraph attributes: a paragraph, a style or a set of paragraph properties. Keys
 * are the integer paragraph attribute keys.
 */
interface ParaAttrSource
{
    /**
     * The value set on this holder itself, or null. Nothing is inherited.
     */
    Object getDirectParaAttr(int key);

    /**
     * The value set on this holder or, when there is none, the inherited one.
     */
    Object fetchParaAttr(int key);

    /**
     * The value this holder would have without its own value.
     */
    Object fetchInheritedParaAttr(int key);

    /**
     * Writes a value on the holder itself, which getDirectParaAttr then returns.
     */
    void setParaAttr(int key, Object value);

    void removeParaAttr(int key);

    void clearParaAttrs();
}
