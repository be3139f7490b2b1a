/*
 * Builds a conditional number format from this node's format and mappings, using the given style
 * registry.
 */
package com.drarorel.tika.asp.words;

class OdfFieldFormatter extends StyledFormatNode
{
    @Override
    final String resolveFormat(final OdfStyleRegistry styleRegistry2) {
        return NumberFormatBuilder.buildConditionalFormat(this.getFormat(), this.getMappings(), styleRegistry2);
    }
}
