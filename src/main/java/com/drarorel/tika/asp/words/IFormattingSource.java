/*
 * Lets callers read, write and remove run attributes by integer key on several kinds of holder,
 * keeping a holder's own value apart from the value it would fall back to.
 */
package com.drarorel.tika.asp.words;

/**
 * A holder of run (character) attributes: a paragraph break mark, a style, a list level or label,
 * a content control, a document builder or a set of run properties. Keys are the integer run
 * attribute keys.
 */
interface IFormattingSource
{
    /**
     * The value set on this holder itself, or null. Nothing is inherited.
     */
    Object getDirectRunAttr(int key);

    /**
     * The value this holder would have without its own value.
     */
    Object fetchInheritedRunAttr(int key);

    void setRunAttr(int key, Object value) throws Exception;

    void removeRunAttr(int key);

    void clearRunAttrs();
}
