/*
 * Imports the children of a body-like ODF element into the document tree, moving the insertion
 * point into sections as body-level content appears. parseBody walks the children up to a closing
 * tag. For each child it records the style name, resolves a master page, lets ensureSectionBody
 * pick the container, and then dispatches the element through parseElement. Choosing a section
 * reads and updates shared reader state: the section stack, the list id used as a master-page
 * name, and the frame, text-box and in-header flags.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class IndexBodyHandler {

    /**
     * Returns the container that later content belongs in, which may be a section body rather than
     * the node passed in. A child without a style-name attribute counts as Standard. The name is
     * set first because resolveMasterPage looks the master page up from it.
     */
    static CompositeNode parseBody(OdfReaderContext reader, String endTag, CompositeNode body) throws Exception {
        ReaderCursor xr = reader.getXmlReader();
        while (xr.moveToNextChild(endTag)) {
            reader.setStyleName(FieldUtils.decodeEscapedChars(xr.getAttribute("style-name", "Standard")));
            MasterPage master = resolveMasterPage(reader);
            body = ensureSectionBody(reader, master, body);
            // When parseElement returns false the element was not consumed, so the loop moves the
            // cursor on itself.
            if (parseElement(reader, body, master, endTag))
                continue;
            xr.moveToNextAttribute();
        }
        return body;
    }

    /**
     * Returns true when the element was consumed. The shared OdfReaderContext handler is tried
     * first, so tags it accepts never reach the switch. Tags that FieldUtils.isIndexStyleName
     * accepts go to TocFieldHandler, and its result is returned as is.
     */
    static boolean parseElement(OdfReaderContext reader, CompositeNode parent, MasterPage master, String endTag) throws Exception {
        ReaderCursor xr = reader.getXmlReader();
        String tag = xr.getLocalName();
        if (OdfReaderContext.parseElement(reader, parent, null, null, endTag))
            return true;
        if (FieldUtils.isIndexStyleName(tag))
            return TocFieldHandler.handle(reader, parent, master, endTag);
        switch (KEYWORDS.indexOf(tag)) {
            case 0:
            case 1:
                ParagraphConverter.convertElement(reader, tag, parent);
                return true;
            case 2:
                ListParser.parseList(reader, parent, null);
                return true;
            case 3: // table:table
                TableConverter.appendTable(reader, parent);
                return true;
            case 4: // text:index-title
                parseIndexTitle(reader, parent);
                return true;
            case 5: // text:section
                SectionImporter.importSection(reader, master, parent, endTag);
                return true;
            case 6: // control
                ControlParser.processControl(reader, parent, null, null);
                return true;
            case 7: // text:tracked-changes
                TrackedChangesReader.readTrackedChanges(reader);
                return true;
            case 8: // text:change
                // A change element gets a new paragraph appended to parent, and the change content
                // is read into that paragraph.
                Paragraph p = new Paragraph(reader.getDocument());
                parent.appendChild(p);
                TrackedChangesReader.readChange(reader, p);
                return true;

            case 9: // text:change-start
                TrackedChangesReader.readChangeStart(reader);
                return true;
            case 10: // text:change-end
                TrackedChangesReader.readChangeEnd(reader);
                return true;
            // Keywords 11 to 31 are known but not imported: they log a warning and return false,
            // so parseBody steps past them.
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                reader.warnImportCurrentTag(1, true, endTag);
                return false;
            default:
                return false;
        }
    }

    /**
     * Attributes 32 to 37 (name through id) only produce a not-imported warning, and any other
     * attribute is reported as unexpected. The children then go into the same parent, and the
     * container that parseBody returns is dropped.
     */
    private static void parseIndexTitle(OdfReaderContext reader, CompositeNode parent) throws Exception {
        ReaderCursor xr = reader.getXmlReader();
        while (xr.moveToNextAttribute()) {
            String tag = xr.getLocalName();
            switch (KEYWORDS.indexOf(tag)) {
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                    reader.warnImportCurrentTag(256, false, "text:index-title");
                    break;
                default:
                    reader.warnUnexpectedTag("text:index-title", tag);
            }
        }
        parseBody(reader, "index-title", parent);
    }

    /**
     * Switches to a section body only for a body-level tag whose parent is null, or a Body other
     * than the master page's section body; in every other case parent is returned as is. For
     * example, p with a null parent yields the chosen section's body, while control leaves parent
     * unchanged. The frame and text-box flags are cleared only after resolveSection has read them
     * through needsSectionBreak.
     */
    static CompositeNode ensureSectionBody(OdfReaderContext reader, MasterPage master, CompositeNode parent) throws Exception {
        if (!needsNewSection(reader, parent) && (parent == null || parent != master.getSection().getBody())) {
            Section section = resolveSection(reader, master, parent);
            parent = section.getBody();
            copyLastPageSetup(reader.getDocument());
            reader.setInFrame(false);
            reader.setInTextBox(false);
            // Paragraphs the reader holds that are not yet under the new body are moved into it.
            for (Paragraph para : reader.getParagraphs()) {
                if (para.getParentNode() != parent)
                    section.getBody().appendChild(para);
            }
        }
        return parent;
    }

    /**
     * Returns false only for a body-level tag under a null or Body parent; every other case keeps
     * the current container.
     */
    private static boolean needsNewSection(OdfReaderContext reader, CompositeNode parent) {
        boolean needsSection = true;
        if (isBodyLevelTag(reader) && (parent == null || parent instanceof Body)) {
            needsSection = false;
        }
        return needsSection;
    }

    /**
     * Keeps the document's last section unless shouldCreateSection agrees to a new one. With an
     * empty stack, a master-page clone is made only when a break is needed, so the last section
     * can be returned again; otherwise the top of the stack is cloned. Section start becomes 2
     * when keepFirstSection passes, and 0 otherwise.
     */
    private static Section resolveSection(OdfReaderContext reader, MasterPage master, CompositeNode parent) throws Exception {
        Section newSection = reader.getDocument().getLastSection();
        boolean keepFirstSection = shouldApplyMasterPage(reader, master);
        boolean useNewSection = needsSectionBreak(reader, keepFirstSection);
        boolean createSection = shouldCreateSection(reader, parent, useNewSection);
        if (createSection) {
            ObjectStack sections = reader.getSections();
            if (sections.size() == 0) {
                newSection = newSectionIfNeeded(reader, master, useNewSection, newSection);
            } else {
                newSection = cloneCurrentSection(reader, master);
            }
            newSection.getSectionProperties().setSectionStart(keepFirstSection(reader, keepFirstSection) ? 2 : 0);
            applyHeaderFooterDistances(reader, master, newSection);
            OdfNamedStyle style = reader.getStyleTable().find(reader.getStyleName(), null, reader.isUseAltStyles(), true);
            // A page-layout style returns here, leaving the list id and the in-header flag
            // unchanged.
            if (style instanceof PageLayoutStyle)
                return newSection;
            FamilyStyle paraStyle = (FamilyStyle) style;
            // The list id stores a master-page name that shouldApplyMasterPage and
            // resolveMasterPage read back; it is set to Standard when no style was found.
            reader.setListId((paraStyle != null) ? paraStyle.getMasterPageName() : "Standard");
            reader.setInHeader(!"Standard".equals(reader.getStyleName()) && paraStyle instanceof BreakStyleTarget && StringUtil2.isNotEmpty(paraStyle.getMasterPageName()));
        }
        return newSection;
    }

    private static boolean shouldCreateSection(OdfReaderContext reader, CompositeNode parent, boolean useNewSection) {
        boolean resolveSection = (parent == null && reader.getSections().size() == 0);
        if (useNewSection || resolveSection) {
            return true;
        }
        return false;
    }

    /**
     * The flag stays true only when there is no page state, the page state's field is closed, or
     * the first section body already has children. For example, true input with an open field and
     * an empty first body gives false.
     */
    private static boolean keepFirstSection(OdfReaderContext reader, boolean keepFirstSection) {
        if (keepFirstSection && (
                reader.getPageState() == null ||
                        reader.getPageState().isFieldClosed() ||
                        reader.getDocument().getFirstSection().getBody().getChildNodes().getCount() != 0
        ))
            keepFirstSection = true;
        else
            keepFirstSection = false;
        return keepFirstSection;
    }

    /**
     * The clone takes all of the master section's properties, then gets back the top section's
     * column settings from a separate property clone. A nested section therefore keeps its
     * enclosing columns while its other settings come from the master.
     */
    private static Section cloneCurrentSection(OdfReaderContext reader, MasterPage master) throws Exception {
        Section newSection;
        Section rule = reader.getSections().peek();
        newSection = rule.deepClone();
        master.getSection().getSectionProperties().copyAllTo(newSection.getSectionProperties());

        SectionFormat ruleSectionFormat = (SectionFormat) rule.getSectionProperties().deepClone();
        SectionFormat newSectionFormat = newSection.getSectionProperties();
        copyColumns(ruleSectionFormat, newSectionFormat);
        reader.getDocument().getSections().add(newSection);
        return newSection;
    }

    private static Section newSectionIfNeeded(OdfReaderContext reader, MasterPage master, boolean useNewSection, Section newSection) throws Exception {
        if (!useNewSection)
            return newSection;
        newSection = SectionImporter.cloneSectionFrom(master);
        reader.getDocument().getSections().add(newSection);
        return newSection;
    }

    /**
     * True while the reader is in a frame or text box, when the master page applies, or when the
     * document has no sections yet.
     */
    private static boolean needsSectionBreak(OdfReaderContext reader, boolean keepFirstSection) {
        boolean pageBreak = reader.isInFrame() || reader.isInTextBox() || keepFirstSection || reader.getDocument().getSections().getCount() == 0;
        pageBreak = pageBreak ? true : false;
        return pageBreak;
    }

    /**
     * A rule with zero columns copies nothing, leaving the column settings the new section got
     * from the master.
     */
    private static void copyColumns(SectionFormat ruleSectionFormat, SectionFormat newSectionFormat) {
        if (ruleSectionFormat.getColumnsCount() == 0)
            return;
        newSectionFormat.setColumnsCount(ruleSectionFormat.getColumnsCount());
        newSectionFormat.setColumnSpacing(ruleSectionFormat.getColumnSpacing());
        newSectionFormat.setEqualWidth(ruleSectionFormat.isEqualWidth());
        newSectionFormat.setLineBetween(ruleSectionFormat.isLineBetween());
        newSectionFormat.setColumnCollection(ruleSectionFormat.getColumnCollection());
    }

    /**
     * Only a continuous last section that has a section before it takes that section's page size
     * and four margins. A single section, or any other start type, is left alone.
     */
    private static void copyLastPageSetup(Document doc) {
        Section lastSection = doc.getLastSection();
        PageSetup pageSetup = lastSection.getPageSetup();
        if (pageSetup.getSectionStart() != SectionStart.CONTINUOUS || doc.getSections().getCount() <= 1)
            return;

        Section previousSection = (Section) doc.getLastSection().getPreviousSiblingOfType(NodeType.SECTION);
        PageSetup prevSectionPageSetup = previousSection.getPageSetup();
        pageSetup.setPageWidth(prevSectionPageSetup.getPageWidth());
        pageSetup.setPageHeight(prevSectionPageSetup.getPageHeight());
        pageSetup.setTopMargin(prevSectionPageSetup.getTopMargin());
        pageSetup.setBottomMargin(prevSectionPageSetup.getBottomMargin());
        pageSetup.setLeftMargin(prevSectionPageSetup.getLeftMargin());
        pageSetup.setRightMargin(prevSectionPageSetup.getRightMargin());

    }

    /**
     * Returns false when the current style has no master page in the collection. Otherwise it
     * returns true if the master's name differs from the stored list id, the in-header flag is
     * set, the stored name's master page has different section properties, or the style is a
     * shared-format BreakStyleTarget.
     */
    private static boolean shouldApplyMasterPage(OdfReaderContext reader, MasterPage master) {
        MasterPage listMasterPage = null;
        String masterPageName = reader.getListId();
        OdfNamedStyle style = reader.getStyleTable().find(reader.getStyleName(), null, reader.isUseAltStyles(), true);
        if (!(style instanceof PageLayoutStyle))
            listMasterPage = findMasterPage(reader.getNumberingTable(), masterPageName);
        if (!hasMasterPage(reader, style))
            return false;

        SectionFormat sectionFormat = master.getSection().getSectionProperties();
        SectionFormat listSectionFormat = (listMasterPage != null) ? listMasterPage.getSection().getSectionProperties() : null;
        boolean isFirstSection = masterPageNameDiffers(master, masterPageName) || reader.isInHeader() || (listSectionFormat != null && !sectionFormat.isEqualTo(listSectionFormat));
        isFirstSection = isFirstSection ? true : false;
        if (isFirstSection || (style instanceof BreakStyleTarget && ((BreakStyleTarget) style).isSharedFormat())) {
            return true;
        }
        return false;
    }

    /**
     * A null stored name counts as equal. For example, master Standard differs from a stored
     * Landscape but not from null.
     */
    private static boolean masterPageNameDiffers(MasterPage master, String masterPageName) {
        boolean same = (MessageFormatter.areEqual(master.getName(), masterPageName) || masterPageName == null);
        return !same;
    }

    private static boolean hasMasterPage(OdfReaderContext reader, OdfNamedStyle style) {
        if (style == null || style instanceof PageLayoutStyle)
            return false;

        MasterPage stylePageLayout = reader.getNumberingTable().findByName(((FamilyStyle) style).getMasterPageName());
        return stylePageLayout != null;
    }

    /**
     * An a element counts as body-level only with the draw prefix. Section, index-title, control,
     * tracked-changes and unknown names are not body-level.
     */
    private static boolean isBodyLevelTag(OdfReaderContext reader) {
        boolean isBodyLevelTag = false;
        ReaderCursor xr = reader.getXmlReader();
        String tag = xr.getLocalName();
        if (FieldUtils.isIndexStyleName(tag)) {
            isBodyLevelTag = true;
            return isBodyLevelTag;
        }
        switch (KEYWORDS.indexOf(tag)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
            case 10:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
                isBodyLevelTag = true;
                return isBodyLevelTag;
            case 38:
                if ("draw".equals(xr.getPrefix()))
                    isBodyLevelTag = true;
                return isBodyLevelTag;
            default:
                return isBodyLevelTag;
        }
    }

    /**
     * Header and footer distances take the top and bottom margins even when the page layout style
     * is missing. Each header or footer style present then adds its offset to the position, plus
     * its index when it is not enabled. For example, position 10, offset 2 and index 5 give 17
     * when disabled and 12 when enabled.
     */
    private static void applyHeaderFooterDistances(OdfReaderContext reader, MasterPage master, Section newSection) {
        PageLayoutStyle masterPageStyle = NodeUtils.castTo(
                reader.getStyleTable().find(master.getPageLayoutName(), null, reader.isUseAltStyles(), true),
                PageLayoutStyle.class);
        PageSetup pageSetup = newSection.getPageSetup();
        pageSetup.setHeaderDistance(pageSetup.getTopMargin());
        pageSetup.setFooterDistance(pageSetup.getBottomMargin());
        if (masterPageStyle == null)
            return;
        HeaderFooterStyle headerStyle = masterPageStyle.getHeader();
        if (headerStyle != null) {
            newSection.getSectionProperties().setHeaderPosition(newSection.getSectionProperties().getHeaderPosition() + (headerStyle.isEnabled() ? 0 : headerStyle.getIndex()) + headerStyle.getOffset());
        }
        HeaderFooterStyle footerStyle = masterPageStyle.getFooter();
        if (footerStyle != null) {
            newSection.getSectionProperties().setFooterPosition(newSection.getSectionProperties().getFooterPosition() + (footerStyle.isEnabled() ? 0 : footerStyle.getIndex()) + footerStyle.getOffset());
        }
    }

    /**
     * A page-layout style goes straight to the Standard master page with no fallback search.
     * Otherwise the style's master page name, or the stored list id when no style is found, goes
     * through findMasterPage.
     */
    static MasterPage resolveMasterPage(OdfReaderContext reader) {
        String masterPageName;
        OdfNamedStyle paragraphStyle = reader.getStyleTable().find(reader.getStyleName(), null, reader.isUseAltStyles(), true);
        if (paragraphStyle instanceof PageLayoutStyle) {
            masterPageName = "Standard";
            return reader.getNumberingTable().findByName(masterPageName);
        }
        FamilyStyle familyStyle = (FamilyStyle) paragraphStyle;
        masterPageName = (familyStyle != null) ? familyStyle.getMasterPageName() : reader.getListId();
        return findMasterPage(reader.getNumberingTable(), masterPageName);
    }

    /**
     * Looks the name up first, and returns the Standard master page when the name is not found.
     */
    static MasterPage findMasterPage(MasterPageCollection masterPages, String masterPageName) {
        MasterPage mpRes = masterPages.findByName(masterPageName);
        if (mpRes != null)
            return mpRes;
        return masterPages.findByName("Standard");
    }

    /**
     * The switches in this file use positions in this table as case labels: 0 to 10 are body
     * elements, 11 to 31 unsupported ones, 32 to 37 index-title attributes, and 38 to 53 drawing
     * elements. Inserting or reordering names shifts every case.
     */
    private static final KeywordTable KEYWORDS = new KeywordTable("p", "h", "list", "table", "index-title", "section", "control", "tracked-changes", "change", "change-start", "change-end", "calculation-settings", "consolidation", "content-validations", "database-ranges", "data-pilot-tables", "dde-links", "label-ranges", "named-expressions", "alphabetical-index-auto-mark-file", "dde-connection-decls", "numbered-paragraph", "page-sequence", "sequence-decls", "soft-page-break", "user-field-decls", "variable-decls", "annotation", "cell-range-source", "detective", "dde-source", "section-source", "name", "protected", "protection-key", "protection-key-digest-algorithm", "style-name", "id", "a", "g", "line", "connector", "rect", "circle", "ellipse", "polyline", "polygon", "regular-polygon", "path", "page-thumbnail", "measure", "caption", "scene", "custom-shape");

}
