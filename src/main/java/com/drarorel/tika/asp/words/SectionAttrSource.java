/*
 * Declares section attribute access by integer id: fetchSectionAttr resolves the direct value
 * first and then the inherited one, while the setters work on direct values.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads and writes section attributes by id. The direct value is the one set on the source
 * itself; the inherited value comes from the defaults (or the document for document-wide ids);
 * fetchSectionAttr gives the direct value when there is one and the inherited value otherwise.
 */
public interface SectionAttrSource
{
    Object getDirectSectionAttr(int attrId);

    Object fetchInheritedSectionAttr(int attrId);

    Object fetchSectionAttr(int attrId);

    void setSectionAttr(int attrId, Object value);

    void clearSectionAttrs();
}
