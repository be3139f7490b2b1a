package com.drarorel.tika.asp.words;

/**
 * Header and footer calls receive the section index as a string, not an int.
 */
interface ResourceRelationWriter
{
    void writeHeaderRef(String sectionIndex);

    void writeFooterRef(String sectionIndex);

    void writeRelationship(String resourcePath, String markerId);

    void writeFontRef(String defaultFontName);
}
