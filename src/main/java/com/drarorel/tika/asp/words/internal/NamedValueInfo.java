package com.drarorel.tika.asp.words.internal;

/**
 * A PDF page resource (font, pattern, graphics state or image XObject) as the page's resource
 * dictionary lists it: the name it is referred to by in content streams, and the label of the
 * indirect object it stands for.
 */
interface NamedValueInfo
{
    /** The resource name, written after "/" as the dictionary key. */
    String getTypeName();

    /** The label (indirect reference) of the object the name refers to. */
    String getLabel();
}
