/*
 * Converts a document tree into an OpenDocument text package (ODT or OTT) by walking it as a
 * visitor and writing XML parts into a zip package. save resets per-call state and calls
 * initialize. initialize builds the style registries and the sub-writers, writes the leading
 * parts, walks the document with mode set to 6, then writes settings and the manifest. The
 * sub-writers all receive this object and share its XML writer, counters, flags, style registries
 * and manifest lists through its accessors. The mode field decides which writing branches and
 * warnings are active.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.Iterator;


/**
 * Acts as both the visitor and the shared state hub: each visit method hands off to one
 * sub-writer, and the sub-writers call back through the accessors to read and change the common
 * state.
 */
final class OdtWriter
    extends DocumentVisitor
    implements SaveOptionsWriter
{

    /**
     * Each call replaces the shared xmlWriter, so getXmlWriter returns the newest writer from then
     * on; the new part is added to the package at once so that it is saved with the others.
     */
    final OdfXmlWriter createXmlWriter(String partName)
        throws Exception
    {
        ZipPackagePart part = new ZipPackagePart(partName);
        xmlWriter = new OdfXmlWriter(part, getSaveOptions().getPrettyFormat());
        outputPackage.getParts().add(part);
        return xmlWriter;
    }

    @Override
    public final SaveOutputParameters save(DocumentShapeState context)
        throws Exception
    {
        // Per-call flags, the style context and the manifest entry list are reset here; the
        // registries and sub-writers are rebuilt in initialize.
        saveContext = context;
        // These flags are cleared before initialize so a writer object reused for another save
        // does not carry them over.
        exportingFlag = false;
        firstSectionFlag = false;
        bodyFlag = false;
        shapeFlag = false;
        styleContext = new ListItemCollection();
        // embeddedFileList is created once in the constructor, so it is cleared here instead of
        // being replaced.
        embeddedFileList.clear();
        initialize();
        // getMimeType is evaluated after the whole package has been written; an unexpected format
        // would already have thrown inside initialize.
        return new SaveOutputParameters(getMimeType());
    }

    private String getMimeType()
    {
        // Only ODT and OTT are accepted; any other save format throws IllegalStateException, which
        // aborts the save.
        if (saveContext.saveOptions.getSaveFormat() == SaveFormat.ODT)
            return "application/vnd.oasis.opendocument.text";
        if (saveContext.saveOptions.getSaveFormat() == SaveFormat.OTT)
            return "application/vnd.oasis.opendocument.text-template";
        else
            throw new IllegalStateException("Unexpected save format type.");
    }

    private void initialize()
        throws Exception
    {
        // Every registry, list and sub-writer is built fresh on each save, and the sub-writers are
        // created before any writing starts, because later steps call into them.
        styleMapB = new OdfStyleRegistry();
        styleMapA = new OdfStyleRegistry();
        styleMapC = new OdfStyleRegistry();
        embeddedFiles = new ArrayList<ManifestEntry>();
        embeddedFilesList = new ArrayList<ManifestEntry>();
        mathFiles = new ArrayList<ManifestEntry>();
        pendingNodes = new ArrayList<Node>();
        fieldWriter = new FieldExporter(this);
        shapeWriter = new ShapeExporter(this);
        documentWriter = new MetaWriter(this);
        sectionWriter = new SectionExporter(this);
        paragraphWriter = new OdfParagraphVisitor(this);
        bookmarkWriter = new BookmarkWriter(this);
        footnoteWriter = new FootnoteVisitor(this);
        headerFooterWriter = new HeaderFooterVisitor(this);
        runWriter = new InlineExporter(this);
        tableWriter = new TableWriter(this);
        commentWriter = new CommentVisitor(this);
        stringPool = new IdMap2<String>();
        outputPackage = new ZipPackage();
        listWriter = new OdfDocumentWriter(this);
        // Runs before the styles, meta and body parts are written; the pending-node list is
        // cleared straight after it.
        listWriter.writeDocument();
        pendingNodes.clear();
        StylesWriter stylesWriter = new StylesWriter(this);
        stylesWriter.write();
        OdtMetaWriter propertiesWriter = new OdtMetaWriter(this);
        propertiesWriter.writeMeta();
        // Mode 6 is in force for the body walk. Under it isTextMode, isDrawMode and
        // isHeaderOrFooterMode are all false unless a sub-writer changes the mode with setMode.
        mode = 6;
        saveContext.document.accept(this);
        SettingsWriter s = new SettingsWriter(this);
        s.write();
        // Runs after the body walk and the settings writer, so parts added during the walk, such
        // as math objects, are included in the manifest list.
        collectEmbeddedFiles();
        // Encryption comes before the manifest is written and the package is saved, so the entries
        // handed to both already carry their encryption data. An empty or missing password skips
        // it.
        if (StringUtil2.isNotEmpty(getSaveOptions().getPassword()))
            encryptEmbeddedFiles();
        ManifestWriter manifestWriter = new ManifestWriter(this);
        manifestWriter.write(getMimeType());
        outputPackage.save(saveContext.context, getMimeType(), embeddedFileList);
    }

    /**
     * Resets 16 counters to zero. depthLevel, footnoteCount, shapeCount and documentCounter are
     * not touched and keep their values.
     */
    final void resetCounters()
    {
        pageCounter = 0;
        tableDepth = 0;
        listCounter = 0;
        listLevel = 0;
        cellIndex = 0;
        imageIndex = 0;
        indentLevel = 0;
        spacingLevel = 0;
        bookmarkCount = 0;
        rowIndex = 0;
        fieldCount = 0;
        commentCount = 0;
        footerCount = 0;
        headerCount = 0;
        runCount = 0;
        frameCount = 0;
    }

    @Override
    public final int visitDocumentStart(Document doc)
        throws Exception
    {
        // Document-level checks run first, so their warnings come before any warning raised by the
        // content.
        documentCounter = 0;
        checkDocumentFeatures(doc);
        styleContext.clear();
        // The visitor result for the document start comes from the list writer, not a fixed value.
        return listWriter.writeParts();
    }

    @Override
    public final int visitDocumentEnd(Document doc)
    {
        return documentWriter.finish();
    }

    @Override
    public final int visitBodyStart(Body body)
    {
        // Records whether the body's own section starts on a new page. clearFirstSection resets
        // the flag later.
        firstSectionFlag = body.getParentSection().getPageSetup().getSectionStart() == SectionStart.NEW_PAGE;
        // Clearing the current node means getPreviousSibling returns null at the start of every
        // body.
        currentNode = null;
        return 0;
    }

    @Override
    public final int visitBodyEnd(Body body)
        throws Exception
    {
        bookmarkWriter.writePending();
        return 0;
    }

    @Override
    public final int visitSectionStart(Section section)
    {
        return sectionWriter.visitSectionStart(section);
    }

    @Override
    public final int visitSectionEnd(Section section)
    {
        return sectionWriter.endSection();
    }

    @Override
    public final int visitParagraphStart(Paragraph paragraph)
        throws Exception
    {
        // Pending bookmarks are flushed after the paragraph start has been written, so they land
        // inside the new paragraph.
        paragraphWriter.visitParagraphStart(paragraph);
        bookmarkWriter.writePending();
        return 0;
    }

    @Override
    public final int visitParagraphEnd(Paragraph paragraph)
        throws Exception
    {
        return paragraphWriter.visitParagraphEnd(paragraph);
    }

    @Override
    public final int visitAbsolutePositionTab(AbsolutePositionTab tab)
        throws Exception
    {
        // Only tabs with alignment 0 are handled here; any other alignment falls back to the base
        // visitor's behaviour.
        if (tab.getAlignment() != 0)
            return super.visitAbsolutePositionTab(tab);
        writeAbsolutePositionTab(tab);
        // Returns 1 after writing, unlike the 0 returned by most handlers in this class.
        return 1;
    }

    private void writeAbsolutePositionTab(AbsolutePositionTab tab) throws Exception
    {
        // Output happens only when the tab has a previous sibling that is not itself an
        // absolute-position tab. In a row of three such tabs, only the first one writes anything.
        if (tab.getPreviousSibling() != null && NodeUtils.safeCast(tab.getPreviousSibling(), AbsolutePositionTab.class) == null)
        {
            if (isTextMode())
            {
                StyleTracker styleWriter = new StyleTracker(this);
                // In text mode a text style with a fresh name is opened and closed at once, giving
                // an empty style entry.
                styleWriter.startStyleWithoutParent(styleWriter.nextTextName(), "text");
                xmlWriter.closeElementNamed("style:style");
            }
            if (isDrawMode())
            {
                InlineExporter inlineExporter = new InlineExporter(this);
                // In draw mode the tab becomes a line break wrapped in its own span.
                inlineExporter.openSpan();
                xmlWriter.writeEmptyElement("text:line-break");
                inlineExporter.closeSpan();
            }
        }
    }

    @Override
    public final int visitBookmarkStart(BookmarkStart bookmarkStart)
        throws Exception
    {
        return bookmarkWriter.visitBookmarkStart(bookmarkStart);
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd)
    {
        return bookmarkWriter.visitBookmarkEnd(bookmarkEnd);
    }

    @Override
    public final int visitFootnoteStart(Footnote footnote)
        throws Exception
    {
        return footnoteWriter.visitFootnoteStart(footnote);
    }

    @Override
    public final int visitFootnoteEnd(Footnote footnote)
        throws Exception
    {
        // Pending bookmarks are flushed before the footnote closes, so they stay inside it. The
        // header/footer and comment ends follow the same order.
        bookmarkWriter.writePending();
        return footnoteWriter.visitFootnoteEnd(footnote);
    }

    @Override
    public final int visitHeaderFooterStart(HeaderFooter headerFooter)
        throws Exception
    {
        return headerFooterWriter.visitHeaderFooterStart(headerFooter);
    }

    @Override
    public final int visitHeaderFooterEnd(HeaderFooter headerFooter)
        throws Exception
    {
        bookmarkWriter.writePending();
        return headerFooterWriter.visitHeaderFooterEnd(headerFooter);
    }

    @Override
    public final int visitCommentStart(Comment comment)
    {
        return commentWriter.visitCommentStart(comment);
    }

    @Override
    public final int visitCommentEnd(Comment comment)
        throws Exception
    {
        bookmarkWriter.writePending();
        return commentWriter.visitCommentEnd();
    }

    @Override
    public final int visitRun(Run run)
        throws Exception
    {
        // When the run properties contain key 885, the ruby export runs first; the run's text is
        // then still written through writeInline.
        if (run.getRunProperties().containsKey(885))
            runWriter.exportRuby(run);
        return writeInline(run);
    }

    @Override
    public final int visitSpecialChar(SpecialChar specialChar)
        throws Exception
    {
        return writeInline(specialChar);
    }

    private int writeInline(Inline inline)
        throws Exception
    {
        // Inline nodes whose direct parent is an OFFICE_MATH node produce no text here; the math
        // serializer writes that content.
        if (inline.getParentNode().getNodeType() == NodeType.OFFICE_MATH)
            return 0;
        else
            return runWriter.exportText(inline);
    }

    @Override
    public final int visitTableStart(Table table)
        throws Exception
    {
        return tableWriter.visitTableStart(table);
    }

    @Override
    public final int visitTableEnd(Table table)
        throws Exception
    {
        return tableWriter.visitTableEnd(table);
    }

    @Override
    public final int visitRowStart(Row row)
        throws Exception
    {
        return tableWriter.visitRowStart(row);
    }

    @Override
    public final int visitRowEnd(Row row)
        throws Exception
    {
        return tableWriter.visitRowEnd(row);
    }

    @Override
    public final int visitCellStart(Cell cell)
        throws Exception
    {
        return tableWriter.visitCellStart(cell);
    }

    @Override
    public final int visitCellEnd(Cell cell)
        throws Exception
    {
        return tableWriter.visitCellEnd(cell);
    }

    @Override
    public final int visitShapeStart(Shape shape)
        throws Exception
    {
        // Plain shapes and group shapes go through the same startShape/endShape pair of the shape
        // writer.
        return shapeWriter.startShape(shape);
    }

    @Override
    public final int visitShapeEnd(Shape shape)
        throws Exception
    {
        return shapeWriter.endShape(shape);
    }

    @Override
    public final int visitGroupShapeStart(GroupShape groupShape)
        throws Exception
    {
        return shapeWriter.startShape(groupShape);
    }

    @Override
    public final int visitGroupShapeEnd(GroupShape groupShape)
        throws Exception
    {
        return shapeWriter.endShape(groupShape);
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart)
        throws Exception
    {
        return fieldWriter.visitFieldStart(fieldStart);
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator)
    {
        return fieldWriter.visitFieldSeparator(fieldSeparator);
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd)
        throws Exception
    {
        return fieldWriter.visitFieldEnd(fieldEnd);
    }

    @Override
    public final int visitOfficeMathStart(OfficeMath officeMath)
        throws Exception
    {
        // When the preceding sibling is a run holding FractionData under property 885, the math
        // node is skipped and 1 is returned.
        Run run = NodeUtils.safeCast(officeMath.getPreviousSibling(), Run.class);
        if (run != null && NodeUtils.safeCast(run.getRunProperties().get(885), FractionData.class) != null)
            return 1;
        // Only during the main body walk (mode 6), and only for math objects of type 0, a separate
        // part is written. For id "Obj1" the path is "Obj1/content.xml", recorded in mathFiles
        // with type text/xml.
        if (mode == 6 && officeMath.getMathObject().getMathObjectType() == 0)
        {
            String id = officeMath.getId();
            mathFiles.add(new ManifestEntry("text/xml", MessageFormatter.format("{0}/content.xml", id)));
            ByteBuffer2 buffer = new ByteBuffer2();
            OfficeMathWriter.write(officeMath, new DelegatingXmlWriter(buffer, true), true);
            // The serialized bytes go into their own package part, so collectEmbeddedFiles can
            // later pick it up if the part is marked for the manifest.
            ZipPackagePart part = new ZipPackagePart(MessageFormatter.format("{0}/content.xml", id), buffer);
            outputPackage.getParts().add(part);
        }
        // Type-0 objects are written in both cases; writeOfficeMath itself checks the current
        // mode.
        if (officeMath.getMathObject().getMathObjectType() == 0)
            writeOfficeMath(officeMath);
        return 0;
    }

    private void writeOfficeMath(OfficeMath math)
        throws Exception
    {
        if (isTextMode() || isDrawMode())
        {
            Node comment;
            // inMathFlag is true only while comments nested anywhere inside the math node are
            // visited, so isInMath tells the comment path it is inside math.
            inMathFlag = true;
            // The update clause visits each comment after the loop body has taken it from the
            // iterator.
            for (Iterator iterator = math.getChildNodes(NodeType.COMMENT, true).iterator(); iterator.hasNext(); ((Comment)comment).accept(this))
                comment = (Node)iterator.next();
            inMathFlag = false;
        }
        if (!isDrawMode())
            return;
        // Draw mode opens draw:frame and draw:object here and leaves them open; visitOfficeMathEnd
        // closes them. The href is left out when the id is empty.
        xmlWriter.writeStartElement("draw:frame");
        xmlWriter.writeStartElement("draw:object");
        xmlWriter.writeAttributeIfNotEmpty("xlink:href", math.getId());
    }

    @Override
    public final int visitOfficeMathEnd(OfficeMath officeMath)
    {
        // Mirrors the start handler: only type-0 math objects have elements to close.
        if (officeMath.getMathObject().getMathObjectType() != 0)
            return 0;
        if (mode != 6)
        {
            // Closes the two elements opened by writeOfficeMath, in reverse order.
            if (isDrawMode())
            {
                xmlWriter.closeElementNamed("draw:object");
                xmlWriter.closeElementNamed("draw:frame");
            }
            return 0;
        } else
        {
            return 0;
        }
    }

    @Override
    public final int visitSubDocument(SubDocument subDocument)
    {
        // Each unsupported element yields a warning, but addWarning reports it only while
        // isDrawMode holds. The handler returns 0 and writes nothing for the element.
        addWarning(1, "Export of element 'SubDocument' is not supported to this format by Aspose.Words.");
        return 0;
    }

    @Override
    public final int visitSmartTagStart(SmartTag smartTag)
    {
        addWarning(1, "Export of element 'SmartTag' is not supported by ODT format.");
        return 0;
    }

    @Override
    public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt)
    {
        addWarning(1, "Export of element 'StructuredDocumentTag' is not supported by ODT format.");
        return 0;
    }

    @Override
    public final int visitFormField(FormField formField)
    {
        // Form fields return 0 with no output and no warning.
        return 0;
    }

    @Override
    public final int visitCommentRangeStart(CommentRangeStart commentRangeStart)
    {
        addWarning(1, "Export of element 'CommentRange' is not supported to this format by Aspose.Words");
        return 0;
    }

    @Override
    public final int visitBuildingBlockStart(BuildingBlock block)
    {
        addWarning(1, "Export of element 'BuildingBlock' is not supported to this format by Aspose.Words");
        return 0;
    }

    @Override
    public final int visitGlossaryDocumentStart(GlossaryDocument glossary)
    {
        addWarning(1, "Export of element 'GlossaryDocument' is not supported by ODT format.");
        return 0;
    }

    final void setCurrentNode(Node node, Section section)
    {
        // Returns the node itself when it is not last. For a last child it returns the parent,
        // except when the parent is a Body and the section is attached to a document and is not
        // the last section; then it returns null. Example: the last paragraph of the middle
        // section's body gives null, while in the final section it gives the Body.
        if (node.isLastChild())
            if (node.getParentNode() instanceof Body && section.getParentNode() != null && !section.isLastChild())
                currentNode = null;
            else
                currentNode = node.getParentNode();
        else
            currentNode = node;
    }

    static boolean isDefaultStyle(Object styleObj, boolean isSpanStyle)
    {
        // Non-Style objects, and any style checked as a span style, are never treated as default.
        if (!(styleObj instanceof Style))
            return false;
        Style style = (Style)styleObj;
        // True only for paragraph or list styles whose based-on index equals 12287.
        if (!isSpanStyle && (style.getType() == StyleType.PARAGRAPH || style.getType() == StyleType.LIST) && style.getBasedOnIndex() == 12287)
            return true;
        else
            return false;
    }

    static boolean isInTextBox(Node node)
    {
        // True only when the nearest Story ancestor has story type MAIN_TEXT; a node with no Story
        // ancestor gives false.
        Story story = getStory(node);
        if (story != null && story.getStoryType() == StoryType.MAIN_TEXT)
            return true;
        else
            return false;
    }

    static Story getStory(Node node)
    {
        return (Story)node.getAncestor(Story.class);
    }

    final String getStyleName(PropertySource shapeDef, int lineEnding, boolean isStart)
    {
        // A line ending of 0 gives no style name; callers get null.
        if (lineEnding == 0)
            return null;
        StyleNames styleNames = FieldUtils.getArrowEndStyle(shapeDef, lineEnding, isStart);
        // The find-before-add check registers each arrow style in styleMapB only once, however
        // many shapes use it.
        if (styleMapB.find(styleNames.getName(), null, false, false) == null)
            styleMapB.add(styleNames, false, false);
        return styleNames.getName();
    }

    final void addWarning(int type, String description)
    {
        // Always reports with type 1, and only while isDrawMode holds.
        warnIf(1, description, isDrawMode());
    }

    final void warnIf(int type, String description, boolean condition)
    {
        // Nothing is sent when the condition is false or when the document has no warning
        // callback.
        if (!condition)
            return;
        if (getWarningCallback() != null)
            getWarningCallback().warning(new WarningInfo(type, WarningSource.ODT, description));
    }

    final void warnUnsupportedModifier(int modifierType, String modifierName, boolean isTextEnabled, boolean isDrawEnabled)
    {
        // Both messages depend on isTextOutput, which is true for mode 2 or text mode. When both
        // flags are true, two warnings are sent for the same modifier.
        boolean isTextOutput = mode == 2 || isTextMode();
        if (isTextEnabled)
            warnIf(256, MessageFormatter.format("Export of {0} formatting modifier 0x{1:x4} is not supported for ODT format by Aspose.Words.", modifierName, Integer.valueOf(modifierType)), isTextOutput);
        if (isDrawEnabled)
            warnIf(256, MessageFormatter.format("Export of {0} formatting modifier 0x{1:x4} is not supported by ODT format.", modifierName, Integer.valueOf(modifierType)), isTextOutput);
    }

    private void checkDocumentFeatures(Document document)
    {
        // Each warning here applies only in text mode; the two DocPr notices are sent on every
        // such call, whatever the document holds.
        if (StringUtil2.isNotEmpty(document.getAttachedTemplate()))
            warnIf(1, "Export of template attached to the document is not supported for ODT format by Aspose.Words.", isTextMode());
        if (document.getVariables().getCount() != 0)
            warnIf(1, "Export of document variables is not supported for ODT format by Aspose.Words.", isTextMode());
        warnIf(1, "Export of all Document.DocPr members is not supported for ODT format by Aspose.Words except: DocPr.ShowRevisions, DocPr.DocumentProtection, DocPr.DefaultTabStop, DocPr.AutoHyphenation, DocPr.CompatibilityOptions.", isTextMode());
        warnIf(1, "Export of all Document.DocPr.CompatibilityOptions members is not supported for ODT format by Aspose.Words except: DoNotUseHTMLParagraphAutoSpacing, ApplyBreakingRules, NoColumnBalance, NoLeadin.", isTextMode());
        if (document.getDisplaySettings().embedTrueTypeFonts)
            warnIf(0x40000, MessageFormatter.format("Fonts are not embedded, as it is not supported for {0} file format.", "ODT"), isTextMode());
    }

    static boolean isStandaloneHeading(Paragraph paragraph)
    {
        // Paragraphs inside table cells are never treated as standalone, even when they carry
        // frame properties.
        if (paragraph.isInCell())
            return false;
        if (FrameFormat.checkFrame(paragraph.getParagraphProperties()))
            return true;
        else
            return false;
    }

    final String getParagraphTagName(Paragraph paragraph)
        throws Exception
    {
        // Heading paragraphs become text:h and all others text:p; writeParagraphStart adds the
        // outline level only for text:h.
        if (isHeadingParagraph(paragraph))
            return "text:h";
        else
            return "text:p";
    }

    private boolean isHeadingParagraph(Paragraph paragraph)
        throws Exception
    {
        // A heading style normally gives true, but a paragraph directly inside a shape that is a
        // text frame stays a plain paragraph.
        StyleTracker styleWriter = new StyleTracker(this);
        if (styleWriter.findStyle(paragraph).isHeading())
        {
            if ((paragraph.getParentNode() instanceof Shape) && ShapeExporter.isTextFrame(NodeUtils.safeCast(paragraph.getParentNode(), Shape.class)))
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }

    static boolean isSamePageSize(Section first, Section other)
    {
        // A missing section on either side counts as the same size, so the first section never
        // differs from a missing predecessor.
        if (first == null || other == null)
            return true;
        // Widths and heights are compared with DoubleUtil.areEqual, not ==, so both must match
        // under that test.
        if (DoubleUtil.areEqual(other.getPageSetup().getPageWidth(), first.getPageSetup().getPageWidth()) && DoubleUtil.areEqual(other.getPageSetup().getPageHeight(), first.getPageSetup().getPageHeight()))
            return true;
        else
            return false;
    }

    static boolean needsNewPage(Section section)
    {
        // NEW_PAGE starts and the first section always need a new page.
        if (section.getPageSetup().getSectionStart() == SectionStart.NEW_PAGE)
            return true;
        if (section.isFirstChild())
            return true;
        // Other cases need a new page only when the section is continuous and its page size
        // differs from the previous section. A continuous section after a wider one gives true; a
        // section with any start type other than NEW_PAGE or CONTINUOUS gives false.
        if (section.getPageSetup().getSectionStart() != SectionStart.CONTINUOUS || isSamePageSize(section, NodeUtils.safeCast(section.getPreviousSibling(), Section.class)))
            return false;
        else
            return true;
    }

    final void writeParagraphStart(Paragraph paragraph, String tagName) throws Exception
    {
        OdfXmlWriter writer = xmlWriter;
        StyleTracker styleWriter = new StyleTracker(this);
        writer.writeStartElement(tagName);
        // The style name comes from the style tracker and the attribute is left out when that name
        // is empty.
        writer.writeAttributeIfNotEmpty("text:style-name", styleWriter.getNextParagraphStyleName());
        if ("text:h".equals(tagName) && paragraph != null)
            writer.writeIntAttribute("text:outline-level", paragraph.getParagraphFormat().getOutlineLevel() + 1);
    }

    final void writeBorder(BorderSides borderSet, String side)
    {
        Border border = borderSet.getBorder(side);
        // The attribute name is built from the side, so side "top" writes fo:border-top.
        xmlWriter.writeAttributeIfNotEmpty(MessageFormatter.format("fo:border-{0}", side), getBorderValue(border));
    }

    final void writeDoubleBorderWidth(BorderSides borderSet, String side)
    {
        Border border = borderSet.getBorder(side);
        // Only renderable borders whose style maps to "double" get a width triple.
        if (!BorderSides.isRenderable(border))
            return;
        if (!"double".equals(OdfValueMapper.borderStyleName(border.getLineStyle())))
            return;
        // The scaled width is split evenly into three parts, repeated for inner line, gap and
        // outer line. A scaled width of 3 points gives 1 point each, written as "0.01389in
        // 0.01389in 0.01389in" under the inch unit.
        String s = formatMeasure(FieldUtils.scaleByLineStyle(border.getLineStyle(), border.getRawLineWidth()) / 3D);
        String val = MessageFormatter.format("{0} {1} {2}", new Object[] {
            s, s, s
        });
        xmlWriter.writeAttributeIfNotEmpty(MessageFormatter.format("style:border-line-width-{0}", side), val);
    }

    final void writeShadow(BorderSides borderSet)
    {
        float shadowWidth = borderSet.getMaxShadowWidth();
        // A zero or negative maximum shadow width writes no attribute.
        if (shadowWidth > 0.0F)
        {
            String s = formatMeasure(shadowWidth);
            // The shadow is always black, and the same offset is used for both axes.
            xmlWriter.writeAttributeIfNotEmpty("style:shadow", MessageFormatter.format("#000000 {0} {0}", s));
        }
    }

    final String getBorderValue(Border border)
    {
        Color2 clr = border.getColorValue();
        // An empty border colour falls back to black before it is formatted.
        if (clr.isEmpty())
            clr = Color2.BLACK;
        String colorHex = FieldUtils.toHexColor(clr);
        // A space is appended to the colour only when its hex text is non-empty, so an empty
        // colour leaves the value starting with the thickness.
        String sColor = MessageFormatter.format("{0}{1}", FieldUtils.toHexColor(clr), MessageFormatter.isNullOrEmpty(colorHex) ? "" : " ");
        String sThickness;
        if (border.isArtLine())
            sThickness = formatMeasure(0.06);
        else
            sThickness = formatMeasure(FieldUtils.scaleByLineStyle(border.getLineStyle(), border.getRawLineWidth()));
        String sStyle = OdfValueMapper.borderStyleName(border.getLineStyle());
        // The value has the form "<colour> <thickness> <style>", matching the combined ODF border
        // notation.
        return MessageFormatter.format("{0}{1} {2}", new Object[] {
            sColor, sThickness, sStyle
        });
    }

    private void collectEmbeddedFiles()
        throws Exception
    {
        ZipPackagePart part;
        for (Iterator iterator = outputPackage.getParts().iterator(); iterator.hasNext(); )
        {
            part = (ZipPackagePart)iterator.next();
            // Only parts marked as listed in the manifest are collected; other parts are stored in
            // the zip but left out of embeddedFileList.
            if (part.isListedInManifest())
                NodeUtils.addToList(embeddedFileList, new ManifestEntry(part));
        }
    }

    private void encryptEmbeddedFiles()
        throws Exception
    {
        ManifestEntry entry;
        // Every collected entry is encrypted in list order, and each one is given its own
        // encryption data.
        for (Iterator iterator = embeddedFileList.iterator(); iterator.hasNext(); encryptEmbeddedFile(entry))
            entry = (ManifestEntry)iterator.next();

    }

    private void encryptEmbeddedFile(ManifestEntry fileRef)
        throws Exception
    {
        // The part is looked up by the entry's normalized path, so that path must match the name
        // the part was stored under.
        ZipPackagePart filePart = outputPackage.getPart(fileRef.getNormalizedPath());
        fileRef.setEncryptionData(new ManifestEncryptionData());
        fileRef.getEncryptionData().setDefaults();
        // Rewinding makes the read start at the first byte of the part's content rather than at
        // the stream's current position.
        filePart.getStream().setPosition(0L);
        byte checksum[] = NodeUtils.readBytes(filePart.getStream(), 0);
        fileRef.getEncryptionData().setChecksum(checksum);
        // The read bytes, stored through setChecksum, are passed to the encryptor with the
        // password and entry data, and the part's stream is swapped for the encrypted result.
        filePart.setStream(PackageEncryptor.encrypt(checksum, getSaveOptions().getPassword(), fileRef.getEncryptionData()));
    }

    final ZipPackage getOutputPackage()
    {
        return outputPackage;
    }

    final OdtSaveOptions getSaveOptions()
    {
        // The cast assumes save was called with ODT save options; other options fail here with
        // ClassCastException.
        return (OdtSaveOptions)saveContext.saveOptions;
    }

    final Document getDocument()
    {
        return saveContext.document;
    }

    final Section getCurrentSection()
    {
        return currentSection;
    }

    final void setCurrentSection(Section section)
    {
        currentSection = section;
    }

    final OdfXmlWriter getXmlWriter()
    {
        return xmlWriter;
    }

    final boolean isHeaderOrFooterMode()
    {
        // Header/footer mode is mode 0 or 1. These two values overlap with text mode (0) and draw
        // mode (1).
        return mode == 0 || mode == 1;
    }

    final boolean isTextMode()
    {
        // Text mode is mode 0 or 3.
        return mode == 0 || mode == 3;
    }

    final boolean isDrawMode()
    {
        // Draw mode is mode 4 or 1; mode 1 also counts as header/footer mode.
        return mode == 4 || mode == 1;
    }

    final int getMode()
    {
        return mode;
    }

    final void setMode(int newMode)
    {
        // Sub-writers switch modes through this setter, which changes which branches and warnings
        // in this class are active.
        mode = newMode;
    }

    final int getDepthLevel()
    {
        return depthLevel;
    }

    final void setDepthLevel(int level)
    {
        depthLevel = level;
    }

    final int getFootnoteCount()
    {
        return footnoteCount;
    }

    final void setFootnoteCount(int count)
    {
        footnoteCount = count;
    }

    final int getTableDepth()
    {
        return tableDepth;
    }

    final void setTableDepth(int depth)
    {
        tableDepth = depth;
    }

    final int getRowIndex()
    {
        return rowIndex;
    }

    final void setRowIndex(int index)
    {
        rowIndex = index;
    }

    final int getListLevel()
    {
        return listLevel;
    }

    final void setListLevel(int level)
    {
        listLevel = level;
    }

    final int getFieldCount()
    {
        return fieldCount;
    }

    final void setFieldCount(int count)
    {
        fieldCount = count;
    }

    final int getCommentCount()
    {
        return commentCount;
    }

    final void setCommentCount(int count)
    {
        commentCount = count;
    }

    final int getDocumentCounter()
    {
        return documentCounter;
    }

    final void setDocumentCounter(int counter)
    {
        documentCounter = counter;
    }

    final int getShapeCount()
    {
        return shapeCount;
    }

    final void setShapeCount(int count)
    {
        shapeCount = count;
    }

    final int getCellIndex()
    {
        return cellIndex;
    }

    final void setCellIndex(int index)
    {
        cellIndex = index;
    }

    final int getRunCount()
    {
        return runCount;
    }

    final void setRunCount(int count)
    {
        runCount = count;
    }

    final int getListCounter()
    {
        return listCounter;
    }

    final void setListCounter(int counter)
    {
        listCounter = counter;
    }

    final int getImageIndex()
    {
        return imageIndex;
    }

    final void setImageIndex(int index)
    {
        imageIndex = index;
    }

    final int getIndentLevel()
    {
        return indentLevel;
    }

    final void setIndentLevel(int level)
    {
        indentLevel = level;
    }

    final int getSpacingLevel()
    {
        return spacingLevel;
    }

    final void setSpacingLevel(int level)
    {
        spacingLevel = level;
    }

    final int getBookmarkCount()
    {
        return bookmarkCount;
    }

    final void setBookmarkCount(int count)
    {
        bookmarkCount = count;
    }

    final int getHeaderCount()
    {
        return headerCount;
    }

    final void setHeaderCount(int count)
    {
        headerCount = count;
    }

    final int getFooterCount()
    {
        return footerCount;
    }

    final void setFooterCount(int count)
    {
        footerCount = count;
    }

    final int getFrameCount()
    {
        return frameCount;
    }

    final void setFrameCount(int count)
    {
        frameCount = count;
    }

    final ArrayList<ManifestEntry> getEmbeddedFiles()
    {
        return embeddedFiles;
    }

    final ArrayList<ManifestEntry> getEmbeddedFilesList()
    {
        return embeddedFilesList;
    }

    final ArrayList<ManifestEntry> getMathFiles()
    {
        return mathFiles;
    }

    final ArrayList<Node> getPendingNodes()
    {
        return pendingNodes;
    }

    final boolean isInHeader()
    {
        return inHeaderFlag;
    }

    final void setInHeader(boolean value)
    {
        inHeaderFlag = value;
    }

    final boolean isEndnote()
    {
        return endnoteFlag;
    }

    final void setEndnote(boolean value)
    {
        endnoteFlag = value;
    }

    final boolean isExporting()
    {
        return exportingFlag;
    }

    final void setExporting(boolean value)
    {
        exportingFlag = value;
    }

    final boolean isInShape()
    {
        return inShapeFlag;
    }

    final void setInShape(boolean value)
    {
        inShapeFlag = value;
    }

    final int getPageCounter()
    {
        return pageCounter;
    }

    final void setPageCounter(int count)
    {
        pageCounter = count;
    }

    final boolean isPageFlag()
    {
        return pageFlag;
    }

    final void setPageFlag(boolean value)
    {
        pageFlag = value;
    }

    final boolean isFirstSection()
    {
        return firstSectionFlag;
    }

    final void clearFirstSection(boolean value)
    {
        // Clears the flag set in visitBodyStart; the argument does not change the result.
        firstSectionFlag = false;
    }

    final boolean isBody()
    {
        return bodyFlag;
    }

    final void markBody(boolean value)
    {
        // Only sets bodyFlag; save is where it goes back to false.
        bodyFlag = true;
    }

    final boolean isShape()
    {
        return shapeFlag;
    }

    final void markShape(boolean value)
    {
        // Only sets shapeFlag; save is where it goes back to false.
        shapeFlag = true;
    }

    final boolean isHyperlink()
    {
        return hyperlinkFlag;
    }

    final void setHyperlink(boolean value)
    {
        hyperlinkFlag = value;
    }

    final OdfStyleRegistry getStyleMapA()
    {
        return styleMapA;
    }

    final OdfStyleRegistry getStyleMapB()
    {
        return styleMapB;
    }

    final OdfStyleRegistry getStyleMapC()
    {
        return styleMapC;
    }

    final Node getPreviousSibling()
    {
        // Returns the node recorded by setCurrentNode, which may be a parent node or null rather
        // than a real sibling.
        return currentNode;
    }

    final Paragraph getCurrentParagraph()
    {
        return currentParagraph;
    }

    final void setCurrentParagraph(Paragraph paragraph)
    {
        currentParagraph = paragraph;
    }

    final ListItemCollection getStyleContext()
    {
        return styleContext;
    }

    final IdMap2<String> getStringPool()
    {
        return stringPool;
    }

    final boolean isHyperlinkEnabled()
    {
        return hyperlinkEnabledFlag;
    }

    final void enableHyperlink(boolean value)
    {
        // Only ever sets the flag.
        hyperlinkEnabledFlag = true;
    }

    final IWarningCallback getWarningCallback()
    {
        // The callback is read from the document on each call, so a callback changed on the
        // document takes effect for later warnings.
        return saveContext.document.getWarningCallback();
    }

    final boolean isInMath()
    {
        return inMathFlag;
    }

    final boolean isInFrame()
    {
        return inFrameFlag;
    }

    final void setInFrame(boolean value)
    {
        inFrameFlag = value;
    }

    final boolean isInTable()
    {
        return inTableFlag;
    }

    final void setInTable(boolean value)
    {
        inTableFlag = value;
    }

    final boolean isInList()
    {
        return inListFlag;
    }

    final void enableInList(boolean value)
    {
        // Only ever sets the flag.
        inListFlag = true;
    }

    final boolean isInTextBoxFlag()
    {
        return inTextBoxFlag;
    }

    final void setInTextBox(boolean value)
    {
        inTextBoxFlag = value;
    }

    /**
     * Set while a paragraph break is written again inside a field result (see
     * OdfParagraphVisitor.processParagraph); a field ending then counts as a top-level field.
     */
    final void setMarkupMode(boolean value)
    {
        markupModeFlag = value;
    }

    final boolean isBreakInline()
    {
        return markupModeFlag;
    }

    /** True for a shape that stands directly in the text, not inside a group shape. */
    static boolean isTopLevelPlaceholder(ShapeBase shape)
    {
        return shape != null && shape.isTopLevel();
    }

    final ObjectStack<String> getFontNames()
    {
        return fontNames;
    }

    final double getScaleFactor()
    {
        return scaleFactor;
    }

    final void setScaleFactor(double value)
    {
        scaleFactor = value;
    }

    final ArrayList<ManifestEntry> getEmbeddedFileList()
    {
        return embeddedFileList;
    }

    final String formatMeasureWithUnit(int twips)
    {
        // The minimum int value gives null instead of a measure.
        if (twips == 0x80000000)
            return null;
        // Unit 0 writes centimetres and unit 1 writes inches; any other unit throws
        // IllegalArgumentException.
        switch (getSaveOptions().getMeasureUnit())
        {
        case 0:
        {
            Object args[] = new Object[1];
            int i = twips;
            // Divides by 1440/2.54 twips per centimetre and rounds to 3 places, so 1440 twips
            // gives "2.54cm".
            args[0] = IntParser.round((double)i / 566.9291338582677D, 3);
            return MessageFormatter.format("{0}cm", args);
        }

        case 1:
        {
            Object args[] = new Object[1];
            int j = twips;
            // Divides by 1440 twips per inch and rounds to 5 places, so 720 twips gives "0.5in".
            args[0] = IntParser.round((double)j / 1440D, 5);
            return MessageFormatter.format("{0}in", args);
        }
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown measure unit");
    }

    final String formatMeasure(double point)
    {
        switch (getSaveOptions().getMeasureUnit())
        {
        case 0:
            // The points are converted to centimetres by the helper and rounded to 3 places.
            return MessageFormatter.format("{0}cm",
                IntParser.round(NodeUtils.pointsToCentimeters(point), 3));

        case 1:
        {
            Object args[] = new Object[1];
            double d = point;
            // Divides by 72 points per inch and rounds to 5 places, so 36 points gives "0.5in".
            args[0] = IntParser.round(point / 72D, 5);
            return MessageFormatter.format("{0}in", args);
        }
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown measure unit");
    }

    final String getZeroMeasure()
    {
        // Uses the same unit switch as the formatting methods, so a zero is written in the same
        // unit as the other measures.
        switch (getSaveOptions().getMeasureUnit())
        {
        case 0:
            return "0cm";

        case 1:
            return "0in";
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown measure unit");
    }

    final String formatTwips(int twips)
    {
        // The input is divided by 12700 before formatMeasure treats it as points, so 12700 gives 1
        // point, written as "0.01389in" under the inch unit.
        double d = (double)twips / 12700D;
        return formatMeasure(d);
    }

    static String formatPercent(double value)
    {
        // The number text comes from IntParser.formatNumber, followed by a percent sign.
        return MessageFormatter.format("{0}%",
            IntParser.formatNumber(value));
    }

    private IdMap2<String> stringPool;
    /**
     * Shared by all sub-writers and replaced by each createXmlWriter call, so what it writes to
     * depends on the most recently created part.
     */
    private OdfXmlWriter xmlWriter;
    private ZipPackage outputPackage;
    private ListItemCollection styleContext;
    private OdfDocumentWriter listWriter;
    /**
     * Null until save runs; the getters for options, document and warning callback dereference it,
     * so they fail before the first save.
     */
    private DocumentShapeState saveContext;
    private int depthLevel;
    private int tableDepth;
    private int rowIndex;
    private int listLevel;
    private int fieldCount;
    private int commentCount;
    private int documentCounter;
    private int shapeCount;
    private int cellIndex;
    private int runCount;
    private int listCounter;
    private int imageIndex;
    private int indentLevel;
    private int spacingLevel;
    private int bookmarkCount;
    private int headerCount;
    private int footerCount;
    private int frameCount;
    private int footnoteCount;
    /**
     * Selects the active writing branch; the checks in this class use the values 0, 1, 2, 3, 4 and
     * 6.
     */
    private int mode;
    /**
     * Three separate manifest lists handed out to sub-writers; mathFiles is filled by
     * visitOfficeMathStart, and all three are rebuilt in initialize.
     */
    private ArrayList<ManifestEntry> embeddedFiles;
    private ArrayList<ManifestEntry> embeddedFilesList;
    private ArrayList<ManifestEntry> mathFiles;
    private boolean firstSectionFlag;
    private boolean bodyFlag;
    private boolean shapeFlag;
    private boolean inHeaderFlag;
    private boolean endnoteFlag;
    private boolean exportingFlag;
    private boolean inShapeFlag;
    private boolean inMathFlag;
    private boolean inFrameFlag;
    private boolean pageFlag;
    private boolean hyperlinkFlag;
    private boolean hyperlinkEnabledFlag;
    /**
     * styleMapB receives arrow-end styles from getStyleName; all three registries are rebuilt on
     * each save.
     */
    private OdfStyleRegistry styleMapB;
    private OdfStyleRegistry styleMapA;
    private OdfStyleRegistry styleMapC;
    /**
     * Set by setCurrentNode and cleared at each body start; read back through getPreviousSibling.
     */
    private Node currentNode;
    private Paragraph currentParagraph;
    private FieldExporter fieldWriter;
    private ShapeExporter shapeWriter;
    private MetaWriter documentWriter;
    private SectionExporter sectionWriter;
    private OdfParagraphVisitor paragraphWriter;
    private BookmarkWriter bookmarkWriter;
    private FootnoteVisitor footnoteWriter;
    private HeaderFooterVisitor headerFooterWriter;
    private InlineExporter runWriter;
    private TableWriter tableWriter;
    private CommentVisitor commentWriter;
    private boolean inTableFlag;
    private boolean markupModeFlag;
    private boolean inListFlag;
    private boolean inTextBoxFlag;
    private ArrayList<Node> pendingNodes;
    private ObjectStack<String> fontNames;
    private double scaleFactor;
    /**
     * Collected from the package parts after the body walk and passed to the package save; it is
     * the list that gets encrypted when a password is set.
     */
    private ArrayList<ManifestEntry> embeddedFileList;
    private Section currentSection;
    private int pageCounter;

    /**
     * Builds only the state that outlives a single save; everything else is created in save and
     * initialize.
     */
    OdtWriter()
    {
        // These fields are set only here; fontNames and scaleFactor keep their contents across
        // repeated save calls, and a scale factor of 1.0 leaves measures unchanged.
        fontNames = new ObjectStack<String>();
        scaleFactor = 1.0D;
        embeddedFileList = new ArrayList<ManifestEntry>();
    }
}
