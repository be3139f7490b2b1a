package com.drarorel.tika.asp.words;

/**
 * A part of a field under construction (field start, text, a nested node or field, a separator
 * or the field end) that writes itself at the builder's current position.
 */
interface BlockBuildable
{
    /**
     * Inserts this part at the current position of the builder.
     */
    void buildBlock(DocumentBuilder builder) throws Exception;
}
