/*
 * Builds the node's display format from its format string, mappings and style registry.
 */
package com.drarorel.tika.asp.words;

final class FormattedField extends StyledFormatNode {
    @Override
    final String resolveFormat(OdfStyleRegistry source) {
        return NumberFormatBuilder.buildConditionalFormat(getFormat(), getMappings(), source);
    }
}
