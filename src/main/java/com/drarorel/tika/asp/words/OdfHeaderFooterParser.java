/*
 * Reads a header or footer element of a master page into a HeaderFooter node and adds it to the
 * master page's section. parseHeaderFooter looks up the page layout style, decides whether to read
 * the element at all, and picks the header/footer type. It copies the layout's header or footer
 * format into the section properties, reads the element's attributes and then its children, and
 * finally adds the node. Children are dispatched by name: index names go to TocFieldHandler, and
 * paragraphs, lists, tables, sections and tracked changes go to their converters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Represents parser of style:* from styles.xml.
 */
final class OdfHeaderFooterParser
{
    /**
     * headerFooterType is the element's local name, such as header or footer-left. It is also the
     * end tag for reading the content.
     */
    static void parseHeaderFooter(OdfReaderContext context, MasterPage masterPage, String headerFooterType)
        throws Exception
    {
        // Find the page layout style the master page refers to.
        PageLayoutStyle style = NodeUtils.safeCast(context.getStyleTable().find(masterPage.getPageLayoutName(),
            null, context.isUseAltStyles(), true), PageLayoutStyle.class);

        // Nothing is created when the master page's layout style cannot be found.
        if (style == null)
            return;

        // Left headers/footers are skipped when the master page has no next style.
        if (MessageFormatter.isNullOrEmpty(masterPage.getNextStyleName()) && headerFooterType.endsWith("-left"))
            return;

        // The type is chosen from the element name and the master page's next style; see
        // getHeaderFooterType.
        HeaderFooter headerFooter = new HeaderFooter(context.getDocument(), getHeaderFooterType(masterPage, headerFooterType));

        // Take the format of the header or footer style.
        HeaderFooterStyle headerFooterProperties = headerFooterType.startsWith("header") ? style.getHeader() : style.getFooter();
        // Without header or footer properties the section attributes are left unchanged.
        SectionFormat format = headerFooterProperties != null ? headerFooterProperties.getStyle() : null;

        // Left headers/footers turn on different odd and even headers.
        if (headerFooterType.endsWith("-left"))
            context.getDocument().getDisplaySettings().oddAndEvenPages = true;

        // Apply the format to the section.
        if (format != null)
            format.copyAllTo(masterPage.getSection().getSectionProperties());

        // Warn about the display attribute.
        applyDisplay(context, headerFooterType);

        // Content is read after applyDisplay, because the attributes belong to the current element
        // and must be read before moving into its children.
        parseHeaderFooterContent(context, masterPage, headerFooterType, headerFooter);

        // Marked as not linked so that this section uses its own content.
        headerFooter.isLinkedToPrevious(false);

        // Added only after the content has been read, so nothing is added when an exception stops
        // parsing.
        masterPage.getSection().getHeadersFooters().add(headerFooter);
    }

    /**
     * masterPage is used only by the index handler; other children need just the context and the
     * container.
     */
    private static void parseHeaderFooterContent(OdfReaderContext context, MasterPage masterPage,
                                                 String endTagName, HeaderFooter container) throws Exception
    {
        // The style map is cleared before each header or footer's content.
        context.getStyleMap().clear();
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextChild(endTagName))
        {
            String name = reader.getLocalName();
            // Index names are checked before the keyword table, and an index that cannot be parsed
            // is skipped whole.
            if (FieldUtils.isIndexStyleName(name))
            {
                // When the handler returns false the cursor skips the whole index element, so its
                // children are not read as ordinary content.
                if (!TocFieldHandler.handle(context, container, masterPage, endTagName))
                    context.getXmlReader().skip();
            }
            else
                switch (keywords.indexOf(name))
                {
                    case 0:	// XML:P
                    case 1:	// XML:H
                        // Paragraphs and headings share one converter, which receives the element
                        // name to tell them apart.
                        ParagraphConverter.convertElement(context, name, container);
                        break;
                    case 2:	// XML:LIST
                        ListParser.parseList(context, container, null);
                        break;
                    case 3:	// XML:TABLE
                        TableConverter.appendTable(context, container);
                        break;
                    case 4:	// XML:SECTION
                        IndexBodyHandler.parseBody(context, "section", container);
                        break;
                    case 5:	// XML:TRACKED_CHANGES
                        // The tracked-change readers in cases 5, 7 and 8 receive no container, so
                        // they cannot append to it directly.
                        TrackedChangesReader.readTrackedChanges(context);
                        break;
                    case 6:	// XML:CHANGE
                        // A change element gets a new paragraph appended to the container before
                        // its content is read into it.
                        Paragraph paragraph = new Paragraph(context.getDocument());
                        container.appendChild(paragraph);
                        TrackedChangesReader.readChange(context, paragraph);
                        break;
                    case 7:	// XML:CHANGE_START
                        TrackedChangesReader.readChangeStart(context);
                        break;
                    case 8:	// XML:CHANGE_END
                        TrackedChangesReader.readChangeEnd(context);
                        break;
                    case 9:	// XML:REGION_CENTER
                    case 10:	// XML:REGION_LEFT
                    case 11:	// XML:REGION_RIGHT
                    case 12:	// XML:ALPHABETICAL_INDEX_AUTO_MARK_FILE
                    case 13:	// XML:DDE_CONNECTION_DECLS
                    case 14:	// XML:INDEX_TITLE
                    case 15:	// XML:SEQUENCE_DECLS
                    case 16:	// XML:USER_FIELD_DECLS
                    case 17:	// XML:VARIABLE_DECLS
                        // Regions, declarations and index titles are recognised but not imported;
                        // a warning with code 1 names the header or footer element.
                        context.warnImportCurrentTag(1, true, endTagName);
                        break;
                    default:
                        // Unknown children are skipped whole, without a warning.
                        reader.skip();
                        break;
                }
        }
    }

    /**
     * Runs before the content loop and walks every attribute of the current element, consuming
     * them all; only display produces a warning.
     */
    private static void applyDisplay(OdfReaderContext context, String headerFooterTag)
    {
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextAttribute())
            // The display attribute is not imported, only reported.
            if ("display".equals(reader.getLocalName()))
                context.warnImportCurrentTag(256, false, headerFooterTag);
    }

    /**
     * Examples: footer-left gives FOOTER_EVEN; header with a next style gives HEADER_PRIMARY;
     * footer without one gives FOOTER_FIRST.
     */
    private static int getHeaderFooterType(MasterPage masterPage, String headerFooterType)
    {
        // The split depends only on the name prefix, so any name not starting with header is
        // treated as a footer.
        boolean isHeader = headerFooterType.startsWith("header");

        // The -left suffix wins over the next-style test, so a left element always gets an EVEN
        // type.
        if (headerFooterType.endsWith("-left"))
        {
            if (isHeader)
                return HeaderFooterType.HEADER_EVEN;
            else
                return HeaderFooterType.FOOTER_EVEN;
        }
        else
            if (!MessageFormatter.isNullOrEmpty(masterPage.getNextStyleName()))
            {
                // Reached only for names without -left when the next style name is non-empty.
                if (isHeader)
                    return HeaderFooterType.HEADER_PRIMARY;
                else
                    return HeaderFooterType.FOOTER_PRIMARY;
            }
            else
            {
                // Reached for names without -left when the next style name is null or empty; a
                // left element with no next style never gets this far, because parseHeaderFooter
                // returns first.
                if (isHeader)
                    return HeaderFooterType.HEADER_FIRST;
                else
                    return HeaderFooterType.FOOTER_FIRST;
            }
    }

    /**
     * Case numbers in parseHeaderFooterContent index this table; its order must match them.
     */
    private static final KeywordTable keywords = new KeywordTable(
        "p",
        "h",
        "list",
        "table",
        "section",
        "tracked-changes",
        "change",
        "change-start",
        "change-end",
        "region-center",
        "region-left",
        "region-right",
        "alphabetical-index-auto-mark-file",
        "dde-connection-decls",
        "index-title",
        "sequence-decls",
        "user-field-decls",
        "variable-decls");
}
