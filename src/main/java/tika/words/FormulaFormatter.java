/*
 * Builds a conditional number format from the style's format, mappings and registry.
 */
package tika.words;

class FormulaFormatter extends FormatStyle2
{
    @Override
    final String format2(StyleRegistry2 registry)
    {
        return NumberFormatBuilder.buildConditionalFormat(getFormat(), getMappings(), registry);
    }
}
