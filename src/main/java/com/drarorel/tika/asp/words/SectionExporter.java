package com.drarorel.tika.asp.words;

final class SectionExporter
{
    SectionExporter(OdtWriter context) throws Exception
    {
        mContext = context;
        mStyles = new StyleTracker(mContext);
    }

    final int visitSectionStart(Section section)
    {
        Document doc = mContext.getDocument();
        mContext.setCurrentSection(section);

        // A section that gets no text:section element gets no style either. It is still recorded
        // as the current section.
        if (!hasSectionElements(doc))
        {
            return 0;
        }
        if (mContext.isTextMode())
        {
            mStyles.writeSectionStyle(section);
        }
        if (mContext.isDrawMode())
        {
            OdfXmlWriter writer = mContext.getXmlWriter();

            // Inside a frame only a soft page break is written, and endSection closes nothing
            // there.
            if (mContext.isInFrame())
            {
                writer.writeEmptyElement("text:soft-page-break");
                return 0;
            }

            writer.writeStartElement("text:section");
            writer.writeAttributeIfNotEmpty("text:style-name", mStyles.sectionStyleName());
            // The style name doubles as the section name.
            writer.writeAttributeIfNotEmpty("text:name", mStyles.sectionStyleName());

            if (doc.getDisplaySettings().protection.getType() == 2)
            {
                // The value is the inverse of isProtected. SectionImporter likewise calls
                // setProtectedFlag(false) for protected="true".
                writer.writeAttributeIfNotEmpty("text:protected", section.getSectionProperties().isProtected() ? "false" : "true");
            }
        }

        return 0;
    }

    /**
     * Closes the text:section written by visitSectionStart. Frames and single-section documents
     * with NoColumnBalance off close nothing.
     */
    final int endSection()
    {
        if (mContext.isDrawMode() && hasSectionElements(mContext.getDocument()) && !mContext.isInFrame())
        {
            mContext.getXmlWriter().closeElementNamed("text:section");
        }

        return 0;
    }

    /** Sections are written as text:section elements unless there is one, with NoColumnBalance off. */
    private static boolean hasSectionElements(Document doc)
    {
        return doc.getSections().getCount() > 1 || doc.getDisplaySettings().compatibilityOptions.getNoColumnBalance();
    }

    private OdtWriter mContext;
    private StyleTracker mStyles;
}
