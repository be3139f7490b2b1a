/*
 * Reads an ODF text:section into the document model. Inside a table cell, the section's content is
 * parsed straight into the given body. Elsewhere, a clone of the master page's section is set to a
 * continuous start and receives the section's attributes and its named section style. That clone
 * is pushed on the context's section stack while its body is parsed, then popped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class SectionImporter
{
    static void importSection(OdfReaderContext context, MasterPage masterPage, CompositeNode body, String parentName)
            throws Exception
    {
        // A table-cell parent name, or any Cell ancestor of the body, means that no new section is
        // created.
        if (isInTableCell(body, parentName))
        {
            IndexBodyHandler.parseBody(context, "section", body);
            return;
        }

        SectionFormat format;
        Section section = cloneSectionFrom(masterPage);
        (format = section.getSectionProperties()).setSectionStart(SectionStart.CONTINUOUS);

        readSectionAttributes(context, format);

        SectionState sectionState = (SectionState) context.getStyleTable().findOrDefault(context.getStyleName(), "section",
                context.isUseAltStyles());

        // NoColumnBalance becomes true only when a section style is found and is still pending;
        // without a style it is set to false.
        context.getDocument().getCompatibilityOptions().setNoColumnBalance(sectionState != null && sectionState.isPending());

        if (sectionState != null && sectionState.getSectionProps() != null)
        {
            sectionState.getSectionProps().copyAllTo(format);
        }

        // The push must come before parsing so that nested content lands in this section, and the
        // pop must come after it.
        context.getSections().push(section);

        context.setInTextBox(true);
        IndexBodyHandler.parseBody(context, "section", section.getBody());
        context.setInFrame(true);

        context.getSections().pop();
    }

    /**
     * Needs a non-null master page, since its section is read unconditionally. A body with
     * children is moved into the clone; otherwise the clone gets a new empty Body.
     */
    static Section cloneSectionFrom(MasterPage masterPage) throws Exception
    {
        if (masterPage != null)
        {
            masterPage.getSection();
        }

        Body body = masterPage.getSection().getBody();

        Section clone;

        if (body != null && body.getFirstChild() != null)
        {
            // Detaching the body before deepClone keeps it out of the clone, so it is attached
            // only once, by appendChild.
            body.remove();

            clone = masterPage.getSection().deepClone();
            clone.appendChild(body);
        }
        else
        {
            clone = masterPage.getSection().deepClone();
            clone.appendChild(new Body(masterPage.getSection().getDocument()));
        }
        return clone;
    }

    private static boolean isInTableCell(CompositeNode body, String parentName)
    {
        return "table-cell".equals(parentName) || (NodeUtils.findAncestor(body, Cell.class) != null);
    }
    private static void readSectionAttributes(OdfReaderContext context, SectionFormat sectionFormat)
    {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextAttribute())
        {
            // parseStyleName handles the style-name attribute; any other attribute is looked up by
            // its position in ATTRIBUTE_NAMES, whose order the case labels follow.
            if (!context.parseStyleName(reader))
            {
                switch (ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
                {
                    case 0: // protected
                        if ("true".equals(reader.getValue()))
                        {
                            context.setHasProtectedSection(true);
                            sectionFormat.setProtectedFlag(false);
                        }
                        break;

                    case 1: // condition
                    case 2: // display
                    case 3: // name
                    case 4: // protection-key
                    case 5: // protection-key-digest-algorithm
                    case 6: // id
                        context.warnImportCurrentTag(256, false, "text:section");
                        break;

                    default:
                        context.warnUnexpectedTag("text:section", reader.getLocalName());
                        break;
                }
            }
        }

        reader.skip();
    }
    private static final KeywordTable ATTRIBUTE_NAMES = new KeywordTable("protected", "condition", "display", "name",
            "protection-key", "protection-key-digest-algorithm", "id");
}
