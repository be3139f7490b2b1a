/*
 * Overrides getType to report 1 and inherits everything else unchanged.
 */
package com.drarorel.tika.asp.words;

/**
 * Structured tag that differs from its base only by type code 1.
 */
final class BibliographyTag extends StructuredTagBase 
{
    @Override
    final int getType() { return 1; }
}
