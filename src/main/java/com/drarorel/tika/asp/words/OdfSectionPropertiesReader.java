/*
 * Applies one style:section-properties element to a section style, reading from the context's
 * current cursor position: its attributes first, then each child element. A columns child is
 * handed to the page layout reader, and any other child is only reported as a warning.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads the style:section-properties of an ODF section style: whether the text columns are
 * balanced, and the style:columns child, which PageLayoutPropertiesReader reads as for a page
 * layout. The column settings go into the section properties of the style, created here when the
 * style has none yet.
 */
final class OdfSectionPropertiesReader
{
    private OdfSectionPropertiesReader()
    {
    }

    static void readSection(OdfReaderContext context, SectionState style)
    {
        ReaderCursor reader = context.getXmlReader();

        // Creating the format first gives readColumns a target to fill; an existing format is
        // reused rather than replaced.
        if (style.getSectionProps() == null)
            style.setSectionProps(new SectionFormat());

        // The style starts pending (columns not balanced, see SectionImporter); only an explicit
        // text:dont-balance-text-columns="false" clears it.
        while (reader.moveToNextAttribute())
        {
            // Any other value, or a missing attribute, leaves the pending state as it was.
            if ("dont-balance-text-columns".equals(reader.getLocalName()) && "false".equals(reader.getValue()))
                style.clearPending(false);
        }

        while (reader.moveToNextChild("section-properties"))
        {
            if ("columns".equals(reader.getLocalName()))
                PageLayoutPropertiesReader.readColumns(context, style.getSectionProps());
            else
                context.warnUnexpectedTag("style:section-properties", reader.getLocalName());
        }
    }
}
