package com.drarorel.tika.asp.words;

class OdfFieldFormatter extends StyledFormatNode
{
    /**
     * Builds the format from the base format and its conditional mappings, resolved against the
     * registry.
     */
    @Override
    final String resolveFormat(final StyleRegistry2 styleRegistry2) {
        return NumberFormatBuilder.buildConditionalFormat(this.getFormat(), this.getMappings(), styleRegistry2);
    }
}
