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

        // A single section with NoColumnBalance off gets neither a style nor a text:section
        // element. It is still recorded as the current section.
        if (doc.getSections().getCount() <= 1 && !doc.getDisplaySettings().compatibilityOptions.getNoColumnBalance())
        {
            return 0;
        }
        if (mContext.isTextMode())
        {
            mStyles.writeSectionStyle(section);
        }
        if (mContext.isDrawMode())
        {
            OdfDocumentWriter2 writer = mContext.getXmlWriter();

            // Inside a frame only a soft page break is written, and endSection closes nothing
            // there.
            if (mContext.isInFrame())
            {
                writer.writeEmptyElement("text:soft-page-break");
                return 0;
            }

            writer.writeStartElement("text:section");
            writer.writeAttribute("text:style-name", mStyles.sectionStyleName());
            // The style name doubles as the section name.
            writer.writeAttribute("text:name", mStyles.sectionStyleName());

            if (doc.getDisplaySettings().protection.getType() == 2)
            {
                // The value is the inverse of isProtected. SectionImporter likewise calls
                // setProtectedFlag(false) for protected="true".
                writer.writeAttribute("text:protected", section.getSectionProperties().isProtected() ? "false" : "true");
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
        if (mContext.isDrawMode() && (mContext.getDocument().getSections().getCount() > 1 || mContext.getDocument().getDisplaySettings().compatibilityOptions.getNoColumnBalance()) && !mContext.isInFrame())
        {
            mContext.getXmlWriter().closeElementNamed("text:section");
        }

        return 0;
    }

    private OdtWriter mContext;
    private StyleTracker mStyles;
}
