/*
 * Imports ODF index elements as fields in the document tree. handle installs a new FieldState on
 * the context, which every helper then reads and updates through context.getPageState().
 * dispatchField picks the field type and instruction, beginSection can push a continuous section
 * for the element's style, and readIndexBody walks the children, reading the index source and
 * passing index-body to IndexBodyHandler. Only a table of contents or an alphabetical index
 * becomes a full field. The other recognised index kinds have only their body read and closed with
 * a field end, and handle returns false for them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class TocFieldHandler {
    /**
     * Returns false for anything but a table of contents or an alphabetical index, after
     * dispatchField has already read the other index kinds. The new state replaces whatever page
     * state the context held.
     */
    static boolean handle(OdfReaderContext context, CompositeNode node, MasterPage masterPage, String elementName) throws Exception {
        FieldState state;
        context.setPageState(new FieldState());
        (state = context.getPageState()).setFieldName(context.getXmlReader().getLocalName());
        // Child names are derived from the element name: table-of-content gives
        // table-of-content-source and table-of-content-entry-template.
        state.setSourceName(MessageFormatter.format("{0}-source", new Object[] { state
                        .getFieldName() }));
        state.setEntryName(MessageFormatter.format("{0}-entry-template", new Object[] { state
                        .getFieldName() }));
        if (!dispatchField(context, node, elementName))
            return false;
        // The section is pushed before the attributes and body are read, so it stays on the
        // section stack while they are read.
        beginSection(context, masterPage);
        readTocAttributes(context);
        readIndexBody(context, node);
        // Undoes beginSection's push. Both steps depend on the state's style name being non-empty,
        // and readTocAttributes can also set that name.
        if (StringUtil2.isNotEmpty(state.getStyleName())) {
            context.setInFrame(true);
            context.getSections().pop();
        }
        // A pending field end goes to the last paragraph of the target node. When no node was
        // given, the last section's body is used instead, and a paragraph is created if there is
        // none.
        if (state.needsFieldEnd()) {
            if (node == null)
                node = context.getDocument().getLastSection().getBody();
            Paragraph paragraph;
            NodeCollection childNodes;
            if ((childNodes = node.getChildNodes(NodeType.PARAGRAPH, false)).getCount() == 0) {
                paragraph = (Paragraph)node.appendChild(new Paragraph(context.getDocument()));
            } else {
                paragraph = (Paragraph)childNodes.get(childNodes.getCount() - 1);
            }
            paragraph.appendChild(new FieldEnd(context.getDocument(), new RunAttrCollection(), state.getFieldType(), true));
        } else {
            state.markFieldClosed();
        }
        return true;
    }

    /**
     * Without a decoded style-name, nothing is pushed. With one, a copy of the master page's
     * section is set to start continuously, pushed, and the context is put into text-box mode.
     */
    private static void beginSection(OdfReaderContext context, MasterPage masterPage) throws Exception {
        FieldState state;
        (state = context.getPageState()).setStyleName(FieldUtils.decodeEscapedChars(context.getXmlReader()
                .getAttribute("style-name", null)));
        if (!StringUtil2.isNotEmpty(state.getStyleName()))
            return;
        Section section = SectionImporter.cloneSectionFrom(masterPage);
        section.getSectionProperties().setSectionStart(SectionStart.CONTINUOUS);
        SectionState sectionState;
        // When the style table has a section style with properties, the section takes a deep clone
        // of them. A clone of the section's earlier properties is then copied onto them with
        // copyAllTo.
        if ((sectionState = (SectionState)context.getStyleTable().findOrDefault(state
                .getStyleName(), "section", context
                .isUseAltStyles())) != null &&
                sectionState.getSectionProps() != null) {
            SectionFormat originalProps;
            SectionFormat originalCopy = (SectionFormat)(originalProps = section
                    .getSectionProperties()).deepClone();
            SectionFormat styleProps;
            section.setSectionProperties((SectionFormat)(styleProps = sectionState
                    .getSectionProps()).deepClone());
            originalCopy.copyAllTo(section.getSectionProperties());
        }
        context.getSections().push(section);
        context.setInTextBox(true);
    }

    /**
     * table-of-content gets type 13 with instruction TOC, and alphabetical-index gets type 8 with
     * INDEX. Indexes of illustrations, tables, objects, users and bibliography request a field
     * end, have their body read, and return false. Unknown names return false with nothing read.
     */
    private static boolean dispatchField(OdfReaderContext context, CompositeNode node, String elementName) throws Exception {
        switch (KEYWORDS.indexOf(context.getPageState().getFieldName())) {
            case 0:
                context.getPageState().setFieldType(13);
                context.getPageState().setInstruction("TOC");
                return true;
            case 1:
                context.getPageState().setFieldType(8);
                context.getPageState().setInstruction("INDEX");
                return true;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Other index kinds are not imported as fields; only their body is read.
                context.getPageState().setNeedsFieldEnd(true);
                context.warnImportCurrentTag(1, true, elementName);
                readIndexBody(context, node);
                return false;
        }
        return false;
    }

    /**
     * style-name overrides the state's style name with the raw value. Name, protection, display,
     * condition and id attributes are warned about as unsupported, and all others are unexpected.
     */
    private static void readTocAttributes(OdfReaderContext context) {
        ReaderCursor reader;
        for (reader = context.getXmlReader(); reader.moveToNextAttribute(); ) {
            switch (KEYWORDS.indexOf(reader.getLocalName())) {
                case 7:
                    context.getPageState().setStyleName(reader.getValue());
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    context.warnImportCurrentTag(256, false, context.getPageState().getFieldName());
                    break;
                default:
                    context.warnUnexpectedTag(context.getPageState().getFieldName(), reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reads children until the state's element ends: the source element feeds readIndexEntries,
     * index-body goes to IndexBodyHandler, and anything else is skipped whole. The context's style
     * name then defaults to Standard when style-name is absent.
     */
    private static void readIndexBody(OdfReaderContext context, CompositeNode node) throws Exception {
        ReaderCursor reader = context.getXmlReader();
        String fieldName = context.getPageState().getFieldName();
        while (reader.moveToNextChild(fieldName)) {
            if (MessageFormatter.areEqual(reader.getLocalName(), context
                    .getPageState().getSourceName())) {
                if ("alphabetical-index".equals(fieldName))
                    context.warnImportCurrentTag(256, true, fieldName);
                readIndexEntries(context);
                continue;
            }
            if ("index-body".equals(reader.getLocalName())) {
                IndexBodyHandler.parseBody(context, "index-body", node);
                continue;
            }
            reader.skipElement();
        }
        context.setStyleName(FieldUtils.decodeEscapedChars(context.getXmlReader().getAttribute("style-name", "Standard")));
        // When a field end is pending, a body is parsed under the field's element name. The end is
        // placed in its last significant child if that child is a paragraph, or else in a new
        // paragraph appended to the body.
        if (context.getPageState() != null && context.getPageState().needsFieldEnd()) {
            CompositeNode bodyNode = IndexBodyHandler.parseBody(context, context.getPageState().getFieldName(), node);
            FieldEnd end = new FieldEnd(context.getDocument(), new RunAttrCollection(), context
                    .getPageState().getFieldType(), true);
            Paragraph paragraph;
            (paragraph = (Paragraph)(bodyNode.getLastSignificantChild() instanceof Paragraph ? bodyNode.getLastSignificantChild() : bodyNode
                    .appendChild(
                        new Paragraph(context.getDocument())))).appendChild(end);
        }
    }

    private static void readIndexEntries(OdfReaderContext context) {
        readOutlineAttributes(context);
        readSourceAttributes(context);
    }

    /**
     * outline-level appends an outline switch to the instruction: TOC with level 3 becomes TOC \o
     * "1-3". The other outline, mark, style, scope and tab options are warned about; any remaining
     * name is unexpected.
     */
    private static void readOutlineAttributes(OdfReaderContext context) {
        ReaderCursor reader;
        for (reader = context.getXmlReader(); reader.moveToNextAttribute(); ) {
            switch (KEYWORDS.indexOf(reader.getLocalName())) {
                case 15:
                    context.getPageState().setInstruction(MessageFormatter
                            .format("{0} \\o \"1-{1}\"", new Object[] { context
                                    .getPageState().getInstruction(), reader
                                    .getValue() }));
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    context.warnImportCurrentTag(256, false, context
                            .getPageState().getSourceName());
                    break;
                default:
                    context.warnUnexpectedTag(context.getPageState().getSourceName(), reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Walks the source element's children: the title template, the entry template named in the
     * state and index-source-styles are only warned about, and every other child is skipped.
     */
    private static void readSourceAttributes(OdfReaderContext context) {
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextChild(context.getPageState().getSourceName())) {
            String localName;
            if ("index-title-template"
                    .equals(localName = reader.getLocalName()) || MessageFormatter
                    .areEqual(localName, context.getPageState().getEntryName()) || "index-source-styles".equals(localName)) {
                context.warnImportCurrentTag(256, true, context
                        .getPageState().getSourceName());
                continue;
            }
            reader.skipElement();
        }
    }

    /**
     * Positions are the case labels in every switch of this class, so the order must be kept. The
     * first seven entries are index element names and the rest are attribute names.
     */
    private static final KeywordTable KEYWORDS = new KeywordTable(new String[] { "table-of-content", "alphabetical-index", "illustration-index", "table-index", "object-index", "user-index", "bibliography", "style-name", "name", "protected", "protection-key", "display", "condition", "protection-key-digest-algorithm", "id", "outline-level", "use-outline-level", "use-index-marks", "use-index-source-styles", "index-scope", "relative-tab-stop-position" });
}
