/*
 * Builds an HTML DOM for a whole document, one section or one node, then serializes it to one or
 * more output parts. A ContentVisitor walks the document tree and calls back into the overridden
 * start/end methods here, which hand the work to writer components built in createComponents.
 * Those components share the DomTreeBuilder, the stylesheet builder and the shading stack. Callers
 * use exportDocument or exportNode; both run initWriters before any content and finishExport after
 * it. When a split criterion is set, each part boundary closes the open markup, runs deferred
 * tasks, writes the tree to that part's stream, and opens a fresh head, body and section div for
 * the next part.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.DateTimeValue;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.ExtensionList;
import tika.words.internal.FileNameUtils;
import tika.words.internal.HtmlContentWriter;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.OutputSink;
import tika.words.internal.PathUtils;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlWriter;
import tika.words.internal.Canvas2;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Exports a Word document or node to HTML format.
 */
final class HtmlDocumentExporter extends ContentWriter implements ExportSession
{
    private Document document;
    private HtmlSaveOptions options;
    private ShapeSaver shapeMathMap;
    /**
     * Stream for the unsplit output and for the first split part; prepareOutputPart only uses it
     * for a split part while documentPartWriter is still null.
     */
    private OutputSink outputTarget;
    /**
     * Path of the main output file; a split part with no callback stream is written next to it, in
     * the same directory.
     */
    private String fileName;
    private DomTreeBuilder htmlBuilder;
    /**
     * Stream of the part being built. prepareOutputPart replaces it for each part, and
     * flushDocumentParts finishes it when splitting.
     */
    private StreamTarget documentPartWriter;
    /**
     * Indexed by header/footer type, this holds the last unlinked header/footer a section
     * supplied; selectHeaderFooter falls back to it for sections that link to the previous one.
     */
    private HeaderFooter[] firstHeaderFooters;
    /**
     * Indexed by header/footer type, this holds the header/footer most recently emitted;
     * exportHeadersFooters compares against it to label a repeated one as "linked".
     */
    private HeaderFooter[] renderedHeaderFooters;
    /**
     * Created on first use inside exportHeadersFooters, so it is never built when no header/footer
     * is selected.
     */
    private StoryTypeIndex storyTypeIndex;
    /**
     * Stays null unless a split criterion is set; endNode and endOffset mark where this part
     * stops, and node and startOffset mark where the next part begins.
     */
    private SplitPart currentPart;
    private HtmlListWriter listWriter;
    private FootnoteHtmlWriter footnoteWriter;
    private CommentWriter commentWriter;
    private RunTextWriter textWriter;
    private StyleSheetBuilder styleSheet;
    private StylesheetLinker stylesheetLinker;
    private HtmlNodeWriter styleWriter;
    private HtmlSplitVisitor documentSplitter;
    /**
     * Maps bookmark names to the unique anchor ids that resolveLink and BookmarkExporter write.
     */
    private ExtensionList<String> bookmarkAnchors;
    private BidiTracker languageWriter;
    private ContentVisitor nodeVisitor;
    /**
     * writeInline pushes a run's shading and pops it in the same call; the paragraph shading
     * pushed on the general path of startParagraph is popped in endParagraph.
     */
    private ShadingStack shadingTracker;
    private HyperlinkWriter2 linkState;
    private ShapeImageWriter imageWriter;
    private ParagraphGroup roundtripMarker;
    /**
     * Only created when the CSS stylesheet type is 0, so every use is guarded by a null check.
     */
    private SpanGrouper2 inlineStyleWriter;
    private NavPointCollector saveCallback;
    private ChildEntryList outputSink;
    private VmlShapeBuilder warningReporter;
    private TableExporter inlineWriter;
    private ParagraphExporter listItemWriter;
    private HtmlRunWriter runStyleWriter;
    private SpecialCharWriter breakWriter;
    private BookmarkExporter fieldTracker;
    private RevisionWriter revisionWriter;
    private ShapeHtmlWriter shapeWriter;
    /**
     * FIFO of tasks; deferTask drops duplicates, and flushDocumentParts drains the queue before
     * each part is serialized.
     */
    private LinkedList<Task> deferredTasks;
    /**
     * Stays null when the document has no shape of wrap type 3.
     */
    private ShapeEntry2[] shapeAnchors;
    /**
     * startSdt pushes exactly one entry per tag, null when no wrapper element was written, so
     * endSdt can always pop and match.
     */
    private ObjectStack<SdtState> tagStack;
    private BlockGroupWriter contentTracker;
    /**
     * Picks the node-specific warning texts for image and font sinks, and is passed to
     * StylesheetLinker and TableExporter.
     */
    private boolean exportingNode;
    /**
     * Set when a split inside a run leaves no inline to reopen in the new part; handleListStart
     * then skips the next endParagraph call once and clears the flag.
     */
    private boolean pendingBreakSkip;
    /**
     * Paragraph of the first FieldStart seen since the last paragraph end; handleListStart uses it
     * for the list label check and then resets it to null.
     */
    private Paragraph pendingFieldParagraph;

    /**
     * Length of both header/footer arrays, which are indexed directly by header/footer type; the
     * types used here (1, 3, 4 and 5) fit within 0 to 5.
     */
    private static int headerFooterSlots;
    private FontResourceSaver fontExporter;

    static {
        headerFooterSlots = 6;
    }

    /**
     * Only stores inputs and prepares the bookmark name map, the deferred task queue and the SDT
     * stack. Every writer component is created later, in initWriters, because it depends on
     * whether a document or a node is exported.
     */
    HtmlDocumentExporter(Document document, OutputSink outputTarget, String fileName, HtmlSaveOptions options, ShapeSaver shapeMathMap, ChildEntryList outputSink, NavPointCollector saveCallback) {
        this.document = document;
        this.outputTarget = outputTarget;
        this.fileName = fileName;
        this.options = options;
        this.shapeMathMap = shapeMathMap;
        this.outputSink = outputSink;
        this.saveCallback = saveCallback;
        this.bookmarkAnchors = XmlWriter.buildUniqueNames(this.shapeMathMap.stringRegistry);
        this.deferredTasks = new LinkedList<>();
        this.tagStack = new ObjectStack<>();
    }

    /**
     * Clears exportingNode before initWriters so components built there pick the document-level
     * warning texts.
     */
    final void exportDocument() throws Exception {
        this.exportingNode = false;
        initWriters();
        writeDocument();
        finishExport();
    }

    /**
     * Dispatches on the node type code: type 2 is cast to Section and written as a section div,
     * type 1 goes through the full document path, and types 31 and 32 are rejected.
     */
    final void exportNode(Node node) throws Exception {
        this.exportingNode = true;
        switch(node.getNodeType())
        {
            // Writes only the section div, its headers/footers and body, with no head or body
            // element around them.
            case 2:
                initWriters();
                Section section = (Section)node;
                writeSectionOpen(section);
                exportBody(section.getBody());
                writeSectionClose(section);
                finishExport();
                return;

            case 1:
                initWriters();
                writeDocument();
                finishExport();
                return;

            case 31:
                throw new IllegalStateException("GlossaryDocument isn't supported!");

            case 32:
                throw new IllegalStateException("BuildingBlock isn't supported!");

            // These types are visited on their own straight into the new builder, with no head,
            // body or section wrappers; acceptAndClose also closes any list the node left open.
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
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
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                initWriters();
                acceptAndClose(node);
                finishExport();
                return;

            default:
                throw new IllegalStateException("Unexpected node type.");
        }
    }

    /**
     * Maps levels 1 to 6 to h1 to h6; any other level, such as 0 or 7, falls back to "p".
     */
    static String headingTagName(int level) {
        switch(level)
        {
            case 1:
                return "h1";

            case 2:
                return "h2";

            case 3:
                return "h3";

            case 4:
                return "h4";

            case 5:
                return "h5";

            case 6:
                return "h6";
        }
        return "p";
    }

    /**
     * Looks at the previous and next paragraphs, since grouping depends on both neighbours. It may
     * return early for empty or separated paragraphs. Otherwise it opens a shared frame div where
     * needed and routes the paragraph one of three ways: the section-end path, the blank-run path
     * (which also ends the paragraph itself), or the general path, which pushes shading that
     * endParagraph pops.
     */
    @Override
    final int startParagraph(Paragraph current) throws Exception {
        FrameProperties currentParaStyle = CssUtils.getParagraphStyle(current);
        Paragraph prev = CollectionUtil.safeCast(current.getPreviousCompositeNode(), Paragraph.class);
        FrameProperties prevParaStyle = CssUtils.getParagraphStyle(prev);
        Paragraph next = CollectionUtil.safeCast(current.getNextCompositeNode(), Paragraph.class);
        FrameProperties nextParaStyle = CssUtils.getParagraphStyle(next);
        // An empty paragraph is skipped only when isSameCssBlock says it breaks from the next,
        // which can only happen with stylesheet type 0.
        if(isEmptyParagraph(current, currentParaStyle, next, nextParaStyle))
        {
            return 1;
        }
        // Skipped here when the previous paragraph has content, is not empty, and is in a
        // different CSS block.
        if(isSeparatedFromPrevious(current, prev, prevParaStyle, currentParaStyle))
        {
            return 0;
        }
        // When this paragraph ends the current part, the part is closed and the next one opened
        // before anything of this paragraph is written.
        if(isDocumentSplitPoint(current))
        {
            documentSplitter.hasNextPart();
            splitDocumentPart(current);
        }
        boolean visible = isVisibleParagraph(current);
        runStyleWriter.beginParagraph(current, visible);
        // Opens the frame div only for the first paragraph of a run of hidden paragraphs with
        // matching indents; writeFloatClear or finishParagraph closes it after the last one.
        if(isParagraphInSameBlock(current, currentParaStyle, prev, prevParaStyle))
        {
            listWriter.closeList();
            writeFrameStyle(currentParaStyle);
        }
        contentTracker.writeParagraph(current);
        roundtripMarker.beginGroup(current, currentParaStyle, options.getExportRoundtripInformation());
        // A paragraph holding only ignored type 9/10 children at a section end, not the document
        // end, writes only its group and section markers.
        if(isSectionEndParagraph(current))
        {
            roundtripMarker.endGroup(current);
            contentTracker.endSectionIfEnd(current);
            return 1;
        }
        // The list head found for the block decides whether the paragraph is written as a list
        // item.
        Paragraph listHead = findListHead(current, currentParaStyle);
        ListLabelInfo labelInfo = ListLabelInfo.forParagraph(listHead);
        // isSimpleTextParagraph is true only when every child is a blank type-21 run or an ignored
        // type 9/10 node; such paragraphs go through writeParagraphRuns and finishParagraph
        // instead of the general path.
        if(isSimpleTextParagraph(current))
        {
            writeParagraphRuns(current, labelInfo, currentParaStyle, next, nextParaStyle);
            finishParagraph(current, currentParaStyle, next, nextParaStyle);
            return 1;
        }
        shadingTracker.pushShading(current.getParaPr().getShading());
        // Column and page breaks at the start of the text are written before the paragraph element
        // opens, so they sit outside it.
        writeLeadingBreaks(current, labelInfo, currentParaStyle);
        if(labelInfo.isListItem())
        {
            FrameProperties listHeadStyle = CssUtils.getParagraphStyle(listHead);
            listWriter.writeListItem(listHead, listHeadStyle, roundtripMarker.getState(), visible);
        } else
        {
            listWriter.closeList();
            listItemWriter.exportParagraph(current, currentParaStyle, roundtripMarker.getState(), visible);
        }
        footnoteWriter.applyDefaultFont();
        commentWriter.finish();
        linkState.onParagraphStart();
        return 0;
    }

    /**
     * Returns early when the paragraph breaks from the next CSS block and is not whitespace-only.
     * Otherwise it flushes runs, pops the paragraph shading, writes the break mark, and closes
     * anchors and inline groups. It then ends the paragraph or list item, closes a frame div when
     * the hidden run ends, and reopens the list after the group closes.
     */
    @Override
    final int endParagraph(Paragraph current) throws Exception {
        FrameProperties currentParaStyle = CssUtils.getParagraphStyle(current);
        Paragraph next = CollectionUtil.safeCast(current.getNextCompositeNode(), Paragraph.class);
        FrameProperties nextParaStyle = CssUtils.getParagraphStyle(next);
        if(shouldStartBlock(current, currentParaStyle, next, nextParaStyle))
        {
            return 0;
        }
        runStyleWriter.flushPending();
        shadingTracker.pop();
        // needsParagraphBreak rules out paragraphs with marker descendants and some cell and
        // section ends.
        if(needsParagraphBreak(current))
        {
            breakWriter.writeParagraphMark(current.getParagraphBreakFont());
        }
        writeParagraphBreak(current);
        linkState.onParagraphEnd();
        fieldTracker.closeOpenAnchor();
        if(inlineStyleWriter != null)
            inlineStyleWriter.close();
        NodeUtils.validate(htmlBuilder.getCurrentNode());
        // Must run before roundtripMarker.endGroup, because it decides whether
        // listItemWriter.endParagraph is called and whether the list is reopened afterwards.
        boolean listItemStarted = handleListStart(current, currentParaStyle);
        writeFloatClear(current, currentParaStyle, next, nextParaStyle);
        closeListIfFloating();
        roundtripMarker.endGroup(current);
        contentTracker.endSectionIfEnd(current);
        // Reopening happens last, so a list item that continues is not closed by the group or
        // section end above.
        if(listItemStarted)
            listWriter.openList();
        return 0;
    }

    /**
     * With roundtrip information on, SDTs of any level except 3 and 4 get a div or span carrying
     * -aw-sdt-* style properties. A div is used at level 2 or when the builder has no current
     * node, and any open list is closed first so the div does not land inside it.
     */
    @Override
    final void startSdt(StructuredDocumentTag node) throws Exception {
        if(options.getExportRoundtripInformation() && node.getLevel() != 3 && node.getLevel() != 4)
        {
            boolean useDiv = htmlBuilder.getCurrentNode() == null || node.getLevel() == 2;
            if(useDiv)
                listWriter.closeList();
            htmlBuilder.openElement(useDiv ? "div" : "span", 0);
            PropertySet3 sdtStyle = new PropertySet3();
            sdtStyle.addQuoted("-aw-sdt-tag", node.getTag(), true);
            if(StringUtil.isNotEmpty(node.getTitle()))
                sdtStyle.addKeyword("-aw-sdt-title", node.getTitle());
            if(node.isShowingPlaceholderText())
                sdtStyle.addLiteral("-aw-sdt-content", "placeholder");
            htmlBuilder.addStyle(sdtStyle.toSheet());
            tagStack.push(new SdtState(useDiv));
        } else
        {
            tagStack.push(null);
        }
    }

    /**
     * Pops the entry pushed by startSdt; a null entry means no wrapper was opened. A div wrapper
     * closes the open list before the div, matching what startSdt did on opening.
     */
    @Override
    final void endSdt() throws Exception {
        tagStack.size();
        SdtState state = tagStack.pop();
        if(state == null)
            return;
        if(state.isDivWrapper)
        {
            listWriter.closeList();
            htmlBuilder.closeNamedElement("div");
            return;
        }
        htmlBuilder.closeNamedElement("span");
    }

    /**
     * Runs that do not cross a part boundary are written with revision markers and shading,
     * through writeRuby or textWriter. While splitting, a run that ends the current part is cut at
     * endOffset. The head goes to the current part, the part is closed, and the rest starts the
     * next part. This repeats while successive parts end inside the same run.
     */
    @Override
    final int writeInline(Inline node) throws Exception {
        nodeVisitor.isLocked();
        runStyleWriter.setInline(node);
        boolean matchesPart = false;
        // The inline grouper returns export flags for this run; they are cleared again at the end
        // of the method.
        if(inlineStyleWriter != null)
        {
            int flags = inlineStyleWriter.update(node);
            runStyleWriter.setExportFlags(flags);
        }
        if(documentSplitter != null)
        {
            int startPos = 0;
            // Loops because a single run can contain several part boundaries.
            for(; currentPart.endNode == node;)
            {
                matchesPart = true;
                String fullText = node.getText();
                // Writes text from startPos up to endOffset; for "abcdef" with startPos 0 and
                // endOffset 2 this writes "ab".
                if(currentPart.endOffset > startPos)
                {
                    String partial = fullText.substring(startPos, startPos + (currentPart.endOffset - startPos));
                    textWriter.writeText(partial, node.getFont());
                }
                // When no part follows, the visitor is locked so later content in the document is
                // not written.
                if(!documentSplitter.hasNextPart())
                {
                    nodeVisitor.lock();
                    return 1;
                }
                if(inlineStyleWriter != null)
                    inlineStyleWriter.close();
                NodeUtils.validate(htmlBuilder.getCurrentNode());
                runStyleWriter.flushPending();
                // Closes either the plain paragraph or the li that the list writer opened, before
                // splitDocumentPart closes the section and body.
                if(!listWriter.isInParagraph())
                {
                    listItemWriter.endParagraph();
                } else
                {
                    htmlBuilder.closeNamedElement("li");
                }
                splitDocumentPart(node.getParentParagraph());
                // Scans forward from the new part's start node for an inline sibling to reopen the
                // paragraph in the new part.
                Node probe = currentPart.node;
                for(; probe != null && !(probe instanceof Inline);)
                {
                    probe = probe.getNextSibling();
                }
                if(probe instanceof Inline)
                {
                    pendingBreakSkip = false;
                    Paragraph para = ((Inline)probe).getParentParagraph();
                    FrameProperties style = para.getFrameProperties(3);
                    listItemWriter.exportParagraph(para, style, 0, true);
                } else
                {
                    pendingBreakSkip = true;
                }
                // If the new part starts inside this same run, startPos moves to its offset. For
                // "abcdef" with startOffset 2 and a part ending elsewhere, "cdef" is written; if
                // the part also ends here, the loop writes the next slice.
                if(currentPart.node == node)
                {
                    startPos = currentPart.startOffset;
                    fullText.length();
                    if(currentPart.endNode != node)
                    {
                        String remaining = fullText.substring(startPos);
                        textWriter.writeText(remaining, node.getFont());
                    }
                }
            }

        }
        if(!matchesPart)
        {
            if(node.getRunPr().hasInsertRevision())
                revisionWriter.startInsertRevision(true, options.getExportRoundtripInformation(), node.getRunPr().getInsertRevision().getAuthor(), node.getRunPr().getInsertRevision().getDateTimeValue(), false);
            if(node.getRunPr().hasDeleteRevision())
                revisionWriter.startDeleteRevision(true, options.getExportRoundtripInformation(), node.getRunPr().getDeleteRevision().getAuthor(), node.getRunPr().getDeleteRevision().getDateTimeValue(), false);
            shadingTracker.pushShading(node.getRunPr().getShading());
            // Run property 885 holds MathFieldData; when it is present, the run is written as a
            // ruby element instead of plain text.
            MathFieldData rubyData = (MathFieldData)node.getRunPr().get(885);
            if(rubyData != null)
            {
                writeRuby(node, rubyData);
            } else
            {
                PropertyCollection2 savedProps = null;
                // Revision formatting is applied to a clone of the run properties, and the
                // originals are put back after writeRun, so the document node keeps its own
                // formatting.
                if(node.getRunPr().hasInsertRevision() || node.getRunPr().hasDeleteRevision())
                {
                    PropertyCollection2 runProps = node.getRunPr();
                    savedProps = runProps;
                    node.setRunPr((PropertyCollection2)runProps.cloneProperties());
                    if(node.getRunPr().hasInsertRevision())
                        revisionWriter.applyInsertRevisionFormat(node.getFont(), node.getRunPr().getInsertRevision().getAuthor(), false);
                    if(node.getRunPr().hasDeleteRevision())
                        revisionWriter.applyDeleteRevisionFormat(node.getFont(), node.getRunPr().getDeleteRevision().getAuthor(), false);
                }
                textWriter.writeRun(node);
                if(savedProps != null)
                    node.setRunPr(savedProps);
            }
            shadingTracker.pop();
            revisionWriter.closeRevisions();
        }
        // Closes the inline group if it ends at this run, and resets the flags set at the top.
        if(inlineStyleWriter != null)
        {
            inlineStyleWriter.closeIfMatches(node);
            runStyleWriter.setExportFlags(0);
        }
        return 0;
    }

    @Override
    final void writeSpecialChar(SpecialChar node) throws Exception {
        footnoteWriter.writeSpecialChar(node);
    }

    /**
     * Only the first field start is kept; later ones are ignored until handleListStart clears the
     * field.
     */
    @Override
    final void writeFieldStart(FieldStart node) {
        if(pendingFieldParagraph == null)
            pendingFieldParagraph = node.getParentParagraph();
    }

    @Override
    final void writeTextFrame(OleEmbeddedControl node) {
        htmlBuilder.addText(node.getClsid());
    }

    /**
     * Mode 0 and unknown modes return 1 without output. Mode 1 renders the math as markup inside
     * revision wrappers chosen by isInlineUniform and isJustificationUniform, and returns 1. Mode
     * 2 returns 0.
     */
    @Override
    final int writeOfficeMath(OfficeMath node) throws Exception {
        switch(options.getOfficeMathOutputMode())
        {
            case 0:
                return 1;

            case 1:
                if(node.isInlineUniform())
                    revisionWriter.startInsertRevision(false, false, "", DateTimeValue.EMPTY, false);
                if(node.isJustificationUniform())
                    revisionWriter.startDeleteRevision(false, false, "", DateTimeValue.EMPTY, false);
                MathRenderer.render(node, new XmlWriterAdapter(htmlBuilder), false);
                revisionWriter.closeRevisions();
                return 1;

            case 2:
                return 0;
        }
        return 1;
    }

    /**
     * Opens a block span sized by xPos and yPos; endShapeGroup closes it.
     */
    @Override
    final void writePosition(double xPos, double yPos) {
        htmlBuilder.openElement("span", 2);
        PropertySet3 posStyle = new PropertySet3();
        posStyle.addLiteral("display", "block");
        posStyle.addScaled("width", xPos, 4);
        posStyle.addScaled("height", yPos, 4);
        styleWriter.writeCurrentStyle(posStyle);
    }

    @Override
    final void endShapeGroup() {
        htmlBuilder.closeNamedElement("span");
    }

    @Override
    final int startFootnote(Footnote node) throws Exception {
        return footnoteWriter.writeFootnote(node);
    }

    /**
     * Closes any list opened inside the footnote before the saved run is restored.
     */
    @Override
    final int endFootnote(Footnote node) throws Exception {
        listWriter.closeList();
        return footnoteWriter.restoreSavedRun(node);
    }

    @Override
    final int startComment(Comment node) throws Exception {
        return commentWriter.startComment(node);
    }

    @Override
    final int endComment(Comment node) throws Exception {
        listWriter.closeList();
        return commentWriter.endComment(node);
    }

    @Override
    final boolean isInsideComment() {
        return false;
    }

    /**
     * Comment range starts are ignored, returning 1, when the save format is 52.
     */
    @Override
    final int writeCommentRangeStart(CommentRangeStart node) {
        if(options.getSaveFormat() != 52)
        {
            return commentWriter.startRange(node);
        } else
        {
            return 1;
        }
    }

    @Override
    final int writeCommentRangeEnd(CommentRangeEnd node) {
        if(options.getSaveFormat() == 52)
            return 1;
        else
            return commentWriter.endRange(node);
    }

    /**
     * When the shape maps to an OfficeMath, insert and delete revision wrappers are opened around
     * it as in writeOfficeMath; closeRevisions runs in either case.
     */
    @Override
    final void writeLinkedShape(ShapeBase shape, boolean visible, String altText, Rect bounds, Canvas2 content) throws Exception {
        OfficeMath math = shapeMathMap.getOfficeMath(shape);
        if(math != null)
        {
            if(math.isInlineUniform())
                revisionWriter.startInsertRevision(false, false, "", DateTimeValue.EMPTY, false);
            if(math.isJustificationUniform())
                revisionWriter.startDeleteRevision(false, false, "", DateTimeValue.EMPTY, false);
        }
        shapeWriter.writeShape(shape, visible, altText, bounds, content);
        revisionWriter.closeRevisions();
    }

    @Override
    final void writeShapeTarget(ShapeBase shape, String target, Rect bounds) throws Exception {
        shapeWriter.writeShapeLink(shape, target, bounds);
    }

    /**
     * Writes an hr element. Its width comes from the horizontal-rule format when defined,
     * otherwise from the shape width converted to pixels and rounded. HTML5 output uses CSS for
     * height, margins and the no-shade color; older output uses size, align and noshade
     * attributes. The hr style is applied before hr closes, and the block style after it.
     */
    @Override
    final void writeShape(Shape shape) throws Exception {
        shape.isHorizontalRule();
        shape.isTopLevel();
        // Built before the hr opens and applied only after the hr closes, to the element that is
        // current then.
        PropertySet3 blockStyle = shapeWriter.buildParagraphStyle(shape);
        htmlBuilder.openElement("hr", 1);
        // A ParagraphUnwrapper for this hr is queued and runs when the part is flushed.
        deferTask(new ParagraphUnwrapper(htmlBuilder.getCurrentNode()));
        PropertySet3 shapeStyle = new PropertySet3();
        ShapeFormat2 shapeProps = shape.getShapeProps().getHorizontalRuleFormat();
        if(!MathUtil.isUndefined(shapeProps.getWidthPoints()))
        {
            shapeStyle.addLength("width", shapeProps.getWidthPoints());
        } else
        {
            double width = shape.getWidth();
            shapeStyle.addScaled("width", MathUtil.round(CollectionUtil.pointToPixel(width)), 6);
        }
        // In HTML5 mode, width unit 0 zeroes margin-left and unit 2 zeroes margin-right; other
        // units add no margin.
        if(options.isHtml5Format())
        {
            shapeStyle.addScaled("height", shape.getHeight(), 4);
            switch(shapeProps.getWidthUnits())
            {
                default:
                    break;

                case 0:
                    shapeStyle.addNumber("margin-left", 0.0D);
                    break;

                case 2:
                    shapeStyle.addNumber("margin-right", 0.0D);
                    break;
            }
            if(shapeProps.getNoShade())
            {
                shapeStyle.addColor("color", shape.getFill().getColorValue());
                shapeStyle.addColor("background-color", shape.getFill().getColorValue());
                shapeStyle.addNumber("border-width", 0.0D);
            }
        } else
        {
            double height = shape.getHeight();
            htmlBuilder.addIntProperty("size", MathUtil.round(CollectionUtil.pointToPixel(height)));
            htmlBuilder.addProperty("align", CssUtils.alignmentName(shapeProps.getWidthUnits()));
            if(shapeProps.getNoShade())
            {
                htmlBuilder.addProperty("noshade", "");
                shapeStyle.addColor("color", shape.getFill().getColorValue());
                shapeStyle.addColor("background-color", shape.getFill().getColorValue());
            }
        }
        styleWriter.writeCurrentStyle(shapeStyle);
        htmlBuilder.closeNamedElement("hr");
        styleWriter.writeCurrentStyle(blockStyle);
        htmlBuilder.closeNamedElement("div");
    }

    @Override
    final void writeAbsolutePositionTab() {
        warningReporter.warning(65536, "Absolute position tabs are not supported in HTML, using regular tab character.");
    }

    @Override
    final void applyFont(Font font) throws Exception {
        runStyleWriter.writeNbsp(font, 0);
    }

    @Override
    public final String resolveLink(String url) {
        if(FileNameUtils.isBookmarkLink(url))
        {
            String bookmarkName = url.substring(1);
            String uniqueId;
            if(bookmarkAnchors != null && (uniqueId = bookmarkAnchors.get(bookmarkName) ) != null)
            {
                url = (new StringBuilder()).append("#").append(uniqueId).toString();
            }
            SplitPart split;
            if(documentSplitter != null && (split = documentSplitter.getPartByBookmark(bookmarkName) ) != null && split != currentPart)
            {
                url = split.fileName + url;
            }
        } else
        if(!FileNameUtils.hasScheme(url) && FileNameUtils.isRootedPath(url))
        {
            url = MessageFormatter.format("file:///{0}", url);
        }
        return url;
    }

    @Override
    public final void acceptNode(Node node) throws Exception {
        node.accept(nodeVisitor);
    }

    /**
     * Drops a task when any queued task matches it, so each distinct task runs once per flush.
     */
    @Override
    public final void deferTask(Task task) throws Exception {
        for(Task existing : deferredTasks)
        {
            if(task.matches(existing))
                return;
        }

        deferredTasks.addLast(task);
    }

    /**
     * Compares by identity against the collected anchors and returns null when none matches.
     */
    @Override
    public final ShapeEntry2 findShapeAnchor(ShapeBase shape) {
        ShapeEntry2[] anchors = shapeAnchors;
        int count = anchors.length;
        for(int i = 0; i < count; i++)
        {
            ShapeEntry2 anchor = anchors[i];
            if(anchor.getShape() == shape)
                return anchor;
        }

        return null;
    }

    @Override
    public final DomTreeBuilder getHtmlBuilder() {
        return htmlBuilder;
    }

    /**
     * Returns "" when the output is not split.
     */
    @Override
    public final String getCurrentPartName() {
        return currentPart == null ? "" : currentPart.fileName;
    }

    @Override
    public final HtmlNodeWriter getStyleWriter() {
        return styleWriter;
    }

    /**
     * A null paragraph never counts as empty.
     */
    private boolean isEmptyParagraph(Paragraph current, FrameProperties currentStyle, Paragraph nextParagraph, FrameProperties nextStyle)
    {
        if(current == null)
            return false;
        return current.getFirstChild() == null && !isSameCssBlock(current, currentStyle, nextParagraph, nextStyle);
    }

    /**
     * True when prev has content, is not an empty paragraph, and is in a different CSS block from
     * current.
     */
    private boolean isSeparatedFromPrevious(Paragraph current, Paragraph prev, FrameProperties prevStyle, FrameProperties currentStyle)
    {
        return !isWhitespaceOnly(prev) && !isEmptyParagraph(prev, prevStyle, current, currentStyle) && !isSameCssBlock(prev, prevStyle, current, currentStyle);
    }

    /**
     * Order matters: the stylesheet builder exists before section, root and font rules are added,
     * and components are created before the first output part is prepared, since that step reads
     * the splitter's current part.
     */
    private void initWriters() throws Exception {
        shadingTracker = new ShadingStack();
        styleSheet = new StyleSheetBuilder(document, options, shadingTracker);
        if(options.getExportFontResources())
        {
            fontExporter = createFontExporter();
            fontExporter.collectFonts();
        }
        writeSectionStyles();
        writeRootStyles();
        createComponents();
        prepareOutputPart();
    }

    /**
     * Font faces are added to the stylesheet before the links are written, so the stylesheet
     * includes them. Without splitting, saveCallback gets a single entry with null name and title.
     */
    private void finishExport() throws Exception {
        if(fontExporter != null)
        {
            FontFaceRule fontFaces[] = fontExporter.buildFontFaces();
            styleSheet.addFontFaces(fontFaces);
        }
        writeStylesheetLinks();
        flushDocumentParts();
        if(documentSplitter == null && saveCallback != null)
            saveCallback.addEntry(null, null);
    }

    /**
     * Each component is built after the components it receives, e.g. fieldTracker before
     * linkState, and linkState before imageWriter and footnoteWriter. Reordering these
     * constructors would pass null collaborators.
     */
    private void createComponents() throws Exception {
        firstHeaderFooters = new HeaderFooter[headerFooterSlots];
        renderedHeaderFooters = new HeaderFooter[headerFooterSlots];
        warningReporter = new VmlShapeBuilder(document);
        shadingTracker = new ShadingStack();
        languageWriter = new BidiTracker(document, options.getExportLanguageInformation(), this);
        revisionWriter = new RevisionWriter(document.getLayoutOptions().getRevisionOptions(), this);
        stylesheetLinker = new StylesheetLinker(fileName, options, document, exportingNode, outputSink, warningReporter);
        fieldTracker = new BookmarkExporter(bookmarkAnchors, options, this);
        linkState = new HyperlinkWriter2(document, options.isEpubFormat(), this, fieldTracker);
        DelegatingReferenceListener listener = new DelegatingReferenceListener(fontExporter);
        imageWriter = new ShapeImageWriter(this, linkState, options.getImagesExportMode(), createImageSink(), document.getDocumentProperties(), listener, options.getExportOriginalUrlForLinkedImages(), options.isEpubFormat(), options.getPrettyFormat());
        styleWriter = new HtmlNodeWriter(document, styleSheet, this, options, shadingTracker, imageWriter);
        contentTracker = new BlockGroupWriter(this, document.getStyleCache(), options.getExportRoundtripInformation());
        listItemWriter = new ParagraphExporter(document, this, options, saveCallback, languageWriter, shadingTracker);
        runStyleWriter = new HtmlRunWriter(document, this, languageWriter, options);
        shapeWriter = new ShapeHtmlWriter(this, styleWriter, revisionWriter, options, shapeMathMap, warningReporter);
        footnoteWriter = new FootnoteHtmlWriter(this, linkState, fieldTracker, runStyleWriter, document.getFootnoteOptions(), document.getEndnoteOptions(), options.getExportRoundtripInformation());
        commentWriter = new CommentWriter(document, this, linkState, fieldTracker, shapeMathMap);
        inlineWriter = new TableExporter(document, this, languageWriter, options, contentTracker, exportingNode);
        breakWriter = new SpecialCharWriter(runStyleWriter, this, inlineWriter);
        // Language mode 3 is passed to RunTextWriter when language information is exported,
        // otherwise 1.
        int languageMode = options.getExportLanguageInformation() ? 3 : 1;
        textWriter = new RunTextWriter(breakWriter, document.getCompatibilityOptions(), languageMode);
        RangeMarkerDispatcher rangeDispatcher = new RangeMarkerDispatcher(this, fieldTracker);
        listWriter = new HtmlListWriter(options, languageWriter, this, listItemWriter, textWriter, revisionWriter, styleSheet, saveCallback, rangeDispatcher);
        roundtripMarker = new ParagraphGroup(this, listWriter);
        if(options.getCssStyleSheetType() == 0)
            inlineStyleWriter = new SpanGrouper2(this, options.getExportRoundtripInformation());
        FieldWriter fieldWriter = new FieldWriter(document, options, textWriter, linkState, this, runStyleWriter, fieldTracker);
        // The first part is taken right away so currentPart is set before prepareOutputPart asks
        // for its file name.
        if(options.getDocumentSplitCriteria() != 0)
        {
            documentSplitter = new HtmlSplitVisitor(document, fileName, options, fieldWriter, options.getCssStyleSheetType() == 0);
            currentPart = documentSplitter.nextPart();
        }
        ShapeVisitor shapeVisitor = new ShapeVisitor(this, imageWriter, listWriter);
        nodeVisitor = new ContentVisitor(document, listWriter, this, fieldWriter, fieldTracker, inlineWriter, shadingTracker, shapeVisitor, rangeDispatcher);
        // Collected last, after every writer exists; findShapeAnchor reads the result.
        collectTopLevelShapes();
    }

    /**
     * True only for paragraphs with no children or only ignored type 9/10 children at a section
     * end that is not the document end, in a story that does not end with a section break.
     */
    private static boolean isSectionEndParagraph(Paragraph current)
    {
        return hasOnlyBookmarks(current) && current.isEndOfSection() && !current.isEndOfDocument() && !current.getParentStory().endsWithSectionBreak();
    }

    /**
     * Despite the parameter order, startParagraph passes current first and prev second; it returns
     * true when current is hidden and does not share the layout of prev.
     */
    private static boolean isParagraphInSameBlock(Paragraph first, FrameProperties firstStyle, Paragraph second, FrameProperties secondStyle)
    {
        return CssUtils.isParagraphHidden(first, firstStyle) && !haveSameLayout(second, secondStyle, first, firstStyle);
    }

    /**
     * Opens the frame div that wraps a run of hidden paragraphs. Width and height are the char
     * spacings divided by 20, e.g. 2880 gives 144, used only when properties 1310 and 1430 are
     * set; otherwise they are "auto". A nonzero getSuppressAutoHyphens adds a float, right when
     * getFirstLineIndent is 3 or 5, else left.
     */
    private void writeFrameStyle(FrameProperties style)
    {
        int spacingAfterTwips = style.getSpacingAfterChars();
        double frameWidth = (double)spacingAfterTwips / 20D;
        int spacingBeforeTwips = style.getSpacingBeforeChars();
        double frameHeight = (double)spacingBeforeTwips / 20D;
        PropertySet3 frameStyle = new PropertySet3();
        if(style.hasProperty(1310))
            frameStyle.addScaled("width", frameWidth, 4);
        else
            frameStyle.addLiteral("width", "auto");
        if(style.hasProperty(1430))
            frameStyle.addScaled("height", frameHeight, 4);
        else
            frameStyle.addLiteral("height", "auto");
        if(style.getSuppressAutoHyphens() != 0)
            if(style.getFirstLineIndent() == 3 || style.getFirstLineIndent() == 5)
                frameStyle.addLiteral("float", "right");
            else
                frameStyle.addLiteral("float", "left");
        htmlBuilder.openElement("div", 0);
        styleWriter.writeCurrentStyle(frameStyle);
    }

    /**
     * For non-list paragraphs it returns early when getSpacingTrailing is 0, when the split
     * criterion is 1 or 2, or for form-feed-only paragraphs. Then it scans leading characters of
     * leading inlines: char 14 writes a column break and char 12 writes a page break. It stops at
     * the first other character or non-inline node; "\f\fHi" writes two page breaks.
     */
    private void writeLeadingBreaks(Paragraph para, ListLabelInfo labelInfo, FrameProperties style)
        throws Exception
    {
        if(!labelInfo.isListItem())
        {
            if(style.getSpacingTrailing() == 0)
                return;
            if(options.getDocumentSplitCriteria() == 1)
                return;
            if(options.getDocumentSplitCriteria() == 2)
                return;
            if(CssUtils.isFormFeedOnly(para))
                return;
        }
        breakWriter.resetPendingBreaks();
        if(inlineWriter.isInsideTable())
            return;
        for(Node node = para.getFirstContentChild(); node != null; node = node.getNextSiblingSkippingMarkers())
        {
            if(!(node instanceof Inline))
                return;
            Inline inline = (Inline)node;
            String text = inline.getText();
            for(int i = 0; i < text.length(); i++)
                switch(text.charAt(i))
                {
                case 14: // '\016'
                    writeColumnBreak(true);
                    break;

                case 12: // '\f'
                    writeColumnBreak(false);
                    break;

                default:
                    return;
                }

        }

    }

    /**
     * Writes a clone so the document is untouched. The clone keeps the real parent for context and
     * gets list formatting copied when it is a list item, and its indents are zeroed. The first
     * run's text is swapped only while visitParagraphStart runs. Each run then loses highlight
     * color, underline and strike-through before it is visited. isSimpleTextParagraph already
     * required at least one run.
     */
    private void writeParagraphRuns(Paragraph current, ListLabelInfo labelInfo, FrameProperties currentStyle, Paragraph next, FrameProperties nextStyle)
        throws Exception
    {
        Paragraph cloneParagraph = (Paragraph)current.deepClone(true);
        cloneParagraph.setParentNode(current.getParentNode());
        if(labelInfo.isListItem())
            cloneParagraph.copyListFormatFrom(current);
        cloneParagraph.getParagraphFormat().setLeftIndentValue(0.0D);
        cloneParagraph.getParagraphFormat().setFirstLineIndentValue(0.0D);
        Run firstRun = cloneParagraph.getFirstRun();
        String oldText = firstRun.getText();
        firstRun.setText("firstDummyRun");
        nodeVisitor.visitParagraphStart(cloneParagraph);
        firstRun.setText(oldText);
        Iterator runs = cloneParagraph.getRuns().iterator();
        do
        {
            if(!runs.hasNext())
                break;
            Run run = (Run)runs.next();
            if(!run.getFont().getHighlightColorValue().isEmpty())
                run.getFont().setHighlightColorValue(ColorValue.BLACK_KEY);
            if(run.getFont().getUnderline() != 0)
                run.getFont().setUnderline(0);
            if(run.getFont().getStrikeThrough())
                run.getFont().setStrikeThrough(false);
            if(run.getFont().getDoubleStrikeThrough())
                run.getFont().setDoubleStrikeThrough(false);
            run.accept(nodeVisitor);
        } while(true);
        // The paragraph end is visited only when the next paragraph belongs to the same CSS block.
        if(isSameCssBlock(current, currentStyle, next, nextStyle))
            nodeVisitor.visitParagraphEnd(cloneParagraph);
    }

    /**
     * Returns whether the list head counts as a list item. The pending field paragraph is used
     * instead of the list head when it shares a CSS block with its next paragraph. The plain
     * paragraph is ended unless the list writer is mid list item; pendingBreakSkip skips this once
     * after a split.
     */
    private boolean handleListStart(Paragraph current, FrameProperties currentStyle)
    {
        boolean hasListStart = false;
        if(pendingFieldParagraph != null)
        {
            FrameProperties pendingStyle = CssUtils.getParagraphStyle(pendingFieldParagraph);
            Paragraph pendingLast = CollectionUtil.safeCast(pendingFieldParagraph.getNextCompositeNode(), Paragraph.class);
            FrameProperties pendingLastStyle = CssUtils.getParagraphStyle(pendingLast);
            if(isSameCssBlock(pendingFieldParagraph, pendingStyle, pendingLast, pendingLastStyle))
                hasListStart = true;
        }
        boolean isListItem = ListLabelInfo.forParagraph(hasListStart ? pendingFieldParagraph : findListHead(current, currentStyle)).isListItem();
        pendingFieldParagraph = null;
        if(pendingBreakSkip)
        {
            pendingBreakSkip = false;
        } else
        if(!isListItem || listWriter.isInParagraph())
        {
            listItemWriter.endParagraph();
        }
        return isListItem;
    }

    /**
     * Closes the list when the roundtrip group state is 3.
     */
    private void closeListIfFloating()
        throws Exception
    {
        if(roundtripMarker.getState() == 3)
            listWriter.closeList();
    }

    /**
     * Closes the frame div opened in startParagraph when this hidden paragraph is the last of a
     * run with matching indents. When getSuppressAutoHyphens is 1 or 3, a br with clear:both
     * follows.
     */
    private void writeFloatClear(Paragraph current, FrameProperties currentStyle, Paragraph next, FrameProperties nextStyle)
        throws Exception
    {
        if(CssUtils.isParagraphHidden(current, currentStyle) && !haveSameLayout(current, currentStyle, next, nextStyle))
        {
            listWriter.closeList();
            htmlBuilder.closeNamedElement("div");
            if(currentStyle.getSuppressAutoHyphens() == 3 || currentStyle.getSuppressAutoHyphens() == 1)
            {
                htmlBuilder.openElement("br", 1);
                PropertySet3 clearStyle = new PropertySet3();
                clearStyle.addLiteral("clear", "both");
                htmlBuilder.addStyle(clearStyle.toSheet());
                htmlBuilder.closeNamedElement("br");
            }
        }
    }

    /**
     * Marker descendants suppress the mark. A cell end is also suppressed right after a table, and
     * a non-final section end only writes one when the story ends with a section break.
     */
    private static boolean needsParagraphBreak(Paragraph current)
    {
        boolean result = !current.containsMarkerDescendant();
        if(current.isEndOfCell())
        {
            result = result && !(current.getPreviousCompositeNode() instanceof Table);
        } else
        if(current.isEndOfSection() && !current.isEndOfDocument())
            result = result && current.getParentStory().endsWithSectionBreak();
        return result;
    }

    /**
     * Writes a non-breaking space with mode 7 for paragraphs that hold only qualifying shapes or
     * end with a line break.
     */
    private void writeParagraphBreak(Paragraph current)
        throws Exception
    {
        if(hasOnlyShapes(current) || endsWithLineBreak(current))
            runStyleWriter.writeNbsp(current.getParagraphBreakFont(), 7);
    }

    /**
     * Returns true when current breaks from the next CSS block and is not whitespace-only;
     * endParagraph then returns 0 at once.
     */
    private boolean shouldStartBlock(Paragraph current, FrameProperties currentStyle, Paragraph next, FrameProperties nextStyle)
    {
        return !isSameCssBlock(current, currentStyle, next, nextStyle) && !isWhitespaceOnly(current);
    }

    /**
     * Despite the name, it only accepts paragraphs whose children are blank type-21 runs or type
     * 9/10 nodes with ignored names, and it needs at least one run.
     */
    private static boolean isSimpleTextParagraph(Paragraph current)
    {
        if(current.getRuns().getCount() == 0)
            return false;
        Iterator children = current.getChildNodes().iterator();
        do
        {
            if(!children.hasNext())
                break;
            Node node = (Node)children.next();
            if(node.getNodeType() != 21 || !StringUtil.isBlank(((Run)node).getText()))
            {
                String bookmarkName;
checkChild:
                {
                    if(node.getNodeType() == 9 || node.getNodeType() == 10)
                    {
                        bookmarkName = CollectionUtil.safeCast(node, Named.class).getName();
                        if(BookmarkExporter.isIgnoredBookmark(bookmarkName))
                            break checkChild;
                    }
                    return false;
                }
            }
        } while(true);
        return true;
    }

    /**
     * Empty paragraphs return true.
     */
    private static boolean hasOnlyBookmarks(Paragraph para)
    {
        for(Node item = para.getFirstChild(); item != null;)
        {
            if(item.getNodeType() != 9 && item.getNodeType() != 10)
                return false;
            String name = CollectionUtil.safeCast(item, Named.class).getName();
            if(!BookmarkExporter.isIgnoredBookmark(name))
                return false;
            item = item.getNextSibling();
        }

        return true;
    }

    /**
     * Ignored-name nodes are skipped. At least one type-9 node is needed, and type-10 nodes may
     * only come before the first type 9: [10, 9] gives true, [9, 10] false, and an empty or null
     * paragraph false.
     */
    private static boolean isWhitespaceOnly(Paragraph paragraph)
    {
        if(paragraph == null)
            return false;
        boolean hasWhitespace = false;
        Iterator children = paragraph.getChildNodes().iterator();
        do
        {
            if(!children.hasNext())
                break;
            Node node = (Node)children.next();
            Named bookmark = CollectionUtil.safeCast(node, Named.class);
            if(bookmark == null || !BookmarkExporter.isIgnoredBookmark(bookmark.getName()))
            {
                if(node.getNodeType() == 10 && !hasWhitespace)
                    continue;
                if(node.getNodeType() != 9)
                    return false;
                hasWhitespace = true;
            }
        } while(true);
        return hasWhitespace;
    }

    /**
     * Type 9/10 nodes are skipped. It needs at least one shape, and every shape must either be
     * invisible at top level or have wrap type 3 and floating position. Any other child returns
     * false.
     */
    private static boolean hasOnlyShapes(Paragraph current)
    {
        boolean hasShape = false;
        for(Node node = current.getFirstChild(); node != null;)
        {
            if(node.getNodeType() != 9 && node.getNodeType() != 10)
                if(node instanceof ShapeBase)
                {
                    ShapeBase shape = (ShapeBase)node;
                    boolean isVisible = ShapeVisitor.isTopLevelVisible(shape);
                    if(isVisible && (shape.getWrapType() != 3 || !ShapeVisitor.isFloatingPositioned(shape)))
                        return false;
                    hasShape = true;
                } else
                {
                    return false;
                }
            node = node.getNextSibling();
        }

        return hasShape;
    }

    private static boolean endsWithLineBreak(Paragraph current)
    {
        Run last = current.getLastRun(false);
        return last != null && last.getText().endsWith(ControlChar.LINE_BREAK);
    }

    /**
     * Returns true when either paragraph is null. It only returns false with stylesheet type 0,
     * when next does not end the current part and CssUtils.shouldKeepBreak is false.
     */
    private boolean isSameCssBlock(Paragraph current, FrameProperties currentStyle, Paragraph next, FrameProperties nextStyle)
    {
        if(current == null || next == null)
            return true;
        boolean result = true;
        if(options.getCssStyleSheetType() == 0 && !isDocumentSplitPoint(next) && !CssUtils.shouldKeepBreak(current, currentStyle, next, nextStyle))
            result = false;
        return result;
    }

    /**
     * A paragraph is invisible only when its break font is hidden and it is whitespace-only.
     */
    private static boolean isVisibleParagraph(Paragraph para)
    {
        boolean isHiddenParagraph = para.getParagraphBreakFont().getHidden() && isWhitespaceOnly(para);
        return !isHiddenParagraph;
    }

    /**
     * Both must exist, both be hidden per CssUtils, and have equal left and right char indents.
     */
    private static boolean haveSameLayout(Paragraph current, FrameProperties currentStyle, Paragraph next, FrameProperties nextStyle)
    {
        if(current == null || next == null)
            return false;
        return CssUtils.isParagraphHidden(current, currentStyle) && CssUtils.isParagraphHidden(next, nextStyle) && currentStyle.getLeftIndentChars() == nextStyle.getLeftIndentChars() && currentStyle.getRightIndentChars() == nextStyle.getRightIndentChars();
    }

    /**
     * Starts from the paragraph findFirstInBlock reaches and walks back while consecutive
     * paragraphs break CSS blocks. It returns the earliest one on that walk that contains a marker
     * descendant, or the walk's start when none does.
     */
    private Paragraph findListHead(Paragraph current, FrameProperties currentStyle)
    {
        Paragraph start = findFirstInBlock(current, currentStyle);
        FrameProperties startStyle = CssUtils.getParagraphStyle(start);
        Paragraph parent = CollectionUtil.safeCast(start.getPreviousCompositeNode(), Paragraph.class);
        FrameProperties parentStyle = CssUtils.getParagraphStyle(parent);
        Paragraph result = start;
        for(; !isSameCssBlock(parent, parentStyle, start, startStyle); parentStyle = CssUtils.getParagraphStyle(parent))
        {
            if(parent.containsMarkerDescendant())
                result = parent;
            start = parent;
            startStyle = parentStyle;
            parent = CollectionUtil.safeCast(start.getPreviousCompositeNode(), Paragraph.class);
        }

        return result;
    }

    /**
     * Walks forward through next paragraphs while each breaks the CSS block with its successor,
     * returning where the chain stops. A null successor stops it, because isSameCssBlock returns
     * true for null.
     */
    private Paragraph findFirstInBlock(Paragraph current, FrameProperties currentStyle)
    {
        Paragraph start = current;
        FrameProperties startStyle = currentStyle;
        Paragraph last = CollectionUtil.safeCast(start.getNextCompositeNode(), Paragraph.class);
        FrameProperties lastStyle = CssUtils.getParagraphStyle(last);
        for(; !isSameCssBlock(start, startStyle, last, lastStyle); lastStyle = CssUtils.getParagraphStyle(last))
        {
            start = last;
            startStyle = lastStyle;
            last = CollectionUtil.safeCast(start.getNextCompositeNode(), Paragraph.class);
        }

        return start;
    }

    /**
     * Unsplit output always writes to outputTarget. Split parts first offer the part to
     * DocumentPartSavingCallback, which may rename it or supply a stream; a supplied stream is
     * rejected when outputSink is set. Otherwise the first part goes to outputTarget, later parts
     * go to a memory buffer for outputSink or to a file beside fileName, or an exception is
     * thrown. Each part gets a new DomTreeBuilder.
     */
    private void prepareOutputPart() throws Exception {
        if(documentSplitter == null)
        {
            documentPartWriter = new StreamTarget(outputTarget, true);
        } else
        {
            StreamTarget stream = null;
            if(options.getDocumentPartSavingCallback() != null)
            {
                DocumentPartSavingArgs args = new DocumentPartSavingArgs(document, currentPart.fileName);
                options.getDocumentPartSavingCallback().documentPartSaving(args);
                if(outputSink != null && args.hasPartStream())
                    throw new IllegalStateException("DocumentPartStream cannot be specified. When saving to EPUB format that is a container based on HTML, all document parts must be encapsulated into the output package.");
                currentPart.fileName = args.getDocumentPartFileName();
                if(args.hasPartStream())
                    stream = args.createSnapshot();
            }
            if(stream == null)
            {
                boolean needStream = documentPartWriter == null;
                if(needStream && outputTarget != null)
                    stream = new StreamTarget(outputTarget, true);
                else
                if(outputSink != null)
                    stream = new StreamTarget(new ByteBuffer2(), true);
                else
                if(StringUtil.isNotEmpty(fileName))
                {
                    String mainFilePath = PathUtils.getDirectoryName(fileName);
                    String absPath = PathUtils.combine(mainFilePath, currentPart.fileName);
                    stream = new StreamTarget(CollectionUtil.createFileStream(absPath), false);
                } else
                {
                    throw new IllegalStateException("Document part file cannot be written. When saving the document either output file name should be specified or custom streams should be provided via DocumentPartSavingCallback. Please see documentation for details.");
                }
            }
            documentPartWriter = stream;
        }
        htmlBuilder = new DomTreeBuilder();
        deferredTasks.size();
    }

    /**
     * Tasks are removed before running, and the loop checks size each time, so tasks queued while
     * others run are also drained. Margin collapsing and manifest reading operate on the finished
     * tree before it is serialized. For split output the part's bytes are copied into outputSink
     * when it exists, the stream is finished, and the part is reported to saveCallback.
     */
    private void flushDocumentParts() throws Exception {
        while(deferredTasks.size() != 0) 
        {
            Task task = deferredTasks.removeFirst();
            task.run();
        }
        if(!options.getAllowNegativeIndent() && htmlBuilder.getRootNode() != null)
            MarginCollapser.process(htmlBuilder.getRootNode(), styleSheet.getRules(), options, document.getWarningCallback());
        if(htmlBuilder.getRootNode() != null)
            OfficeXmlWriter.readManifest(htmlBuilder.getRootNode());
        OutputSink outputStream = documentPartWriter.getTarget();
        if(htmlBuilder.getRootNode() != null)
        {
            PrettyHtmlWriter writer = new PrettyHtmlWriter(outputStream, options);
            htmlBuilder.getRootNode().writeTo(writer);
            writer.flush();
        }
        if(documentSplitter != null)
        {
            if(outputSink != null)
            {
                byte partData[] = CollectionUtil.toByteArray(documentPartWriter.getTarget());
                ByteArraySource snapshot = new ByteArraySource(options.getEncoding(), options.getContentType(), currentPart.fileName, partData, 0, partData.length);
                outputSink.add(snapshot);
            }
            documentPartWriter.finish();
            if(saveCallback != null)
                saveCallback.addEntry(currentPart.fileName, currentPart.partTitle);
        }
    }

    /**
     * An images folder or alias equal to "" falls back to the resource folder or alias. The
     * warning text depends on exportingNode.
     */
    private CallbackImageSaver createImageSink()
        throws Exception
    {
        String imageFolder = !MessageFormatter.areEqual(options.getImagesFolder(), "") ? options.getImagesFolder() : options.getResourceFolder();
        String imageAlias = !MessageFormatter.areEqual(options.getImagesFolderAlias(), "") ? options.getImagesFolderAlias() : options.getResourceFolderAlias();
        String exportWarning = exportingNode ? "Image file cannot be written to disk. When saving the node ImagesFolder should be specified or custom streams should be provided via ImageSavingCallback or ExportImagesAsBase64 option should be true. Please see documentation for details." : "Image file cannot be written to disk. When saving the document to a stream either ImagesFolder should be specified or custom streams should be provided via ImageSavingCallback. Please see documentation for details.";
        return new CallbackImageSaver(fileName, outputSink, imageFolder, imageAlias, exportWarning, isImageFolderUnset(), options.getImageSavingCallback());
    }

    /**
     * Font folder and alias fall back to the resource ones in the same way as images; the
     * save-as-files flag comes from shouldSaveFontsAsFiles.
     */
    private FontResourceSaver createFontExporter()
        throws Exception
    {
        String fontFolder = !MessageFormatter.areEqual(options.getFontsFolder(), "") ? options.getFontsFolder() : options.getResourceFolder();
        String fontAlias = !MessageFormatter.areEqual(options.getFontsFolderAlias(), "") ? options.getFontsFolderAlias() : options.getResourceFolderAlias();
        String exportWarning = exportingNode ? "Font file cannot be written to disk. When saving the node either FontsFolder should be specified or custom streams should be provided via FontSavingCallback. Please see documentation for details." : "Font file cannot be written to disk. When saving the document to a stream either FontsFolder should be specified or custom streams should be provided via FontSavingCallback. Please see documentation for details.";
        return new FontResourceSaver(fileName, outputSink, fontFolder, fontAlias, exportWarning, shouldSaveFontsAsFiles(), isFontFolderUnset(), document, options);
    }

    /**
     * True when a resource folder or alias is set, fonts folder and alias are not, the stylesheet
     * type is 2, and readCssStyleSheet yields "".
     */
    private boolean shouldSaveFontsAsFiles()
        throws Exception
    {
        return (!MessageFormatter.areEqual(options.getResourceFolder(), "") || !MessageFormatter.areEqual(options.getResourceFolderAlias(), "")) && MessageFormatter.areEqual(options.getFontsFolder(), "") && MessageFormatter.areEqual(options.getFontsFolderAlias(), "") && options.getCssStyleSheetType() == 2 && MessageFormatter.areEqual(readCssStyleSheet(), "");
    }

    /**
     * True when a resource folder or alias is set but neither the fonts folder nor its alias is.
     */
    private boolean isFontFolderUnset()
    {
        return (!MessageFormatter.areEqual(options.getResourceFolder(), "") || !MessageFormatter.areEqual(options.getResourceFolderAlias(), "")) && MessageFormatter.areEqual(options.getFontsFolder(), "") && MessageFormatter.areEqual(options.getFontsFolderAlias(), "");
    }

    /**
     * True when a resource folder or alias is set but neither the images folder nor its alias is.
     */
    private boolean isImageFolderUnset()
    {
        return (!MessageFormatter.areEqual(options.getResourceFolder(), "") || !MessageFormatter.areEqual(options.getResourceFolderAlias(), "")) && MessageFormatter.areEqual(options.getImagesFolder(), "") && MessageFormatter.areEqual(options.getImagesFolderAlias(), "");
    }

    /**
     * Returns the directory part of the CSS stylesheet file name, or "" when no name is set.
     */
    private String readCssStyleSheet()
        throws Exception
    {
        if(!MessageFormatter.areEqual(options.getCssStyleSheetFileName(), ""))
        {
            return PathUtils.getDirectoryName(options.getCssStyleSheetFileName());
        } else
        {
            return "";
        }
    }

    /**
     * A non-null getVbaSigner sends the body through the frameset writers; otherwise sections are
     * written in order.
     */
    private void writeDocument() throws Exception {
        htmlBuilder.beginDocument();
        if(options.isHtml5Format())
            languageWriter.initLocale();
        writeHead();
        if(document.getVbaSigner() != null)
        {
            writeFramesetBody();
            return;
        } else
        {
            writeBodyAndSections();
            return;
        }
    }

    /**
     * Content type kind 2 writes a charset meta; kinds 0, 1 and 3 write http-equiv metas; other
     * kinds write neither. The title element is always written, with an HTML5 warning when it is
     * empty. With document-property export on, the properties are written as XML to a buffer,
     * which is rewound to position 0 before being read back and inserted after the raw text.
     */
    private void writeHead()
        throws Exception
    {
        htmlBuilder.openElement("head", 0);
        switch(options.getContentTypeKind())
        {
        case 2: // '\002'
            writeCharsetMeta();
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 3: // '\003'
            writeHttpEquivMeta();
            break;
        }
        writeMetaTag("description", document.getBuiltInDocumentProperties().getSubject());
        writeMetaTag("keywords", document.getBuiltInDocumentProperties().getKeywords());
        if(options.isUpdateBookmarks())
            writeMetaTag("generator", "Aspose.Words for Java 21.1.0");
        htmlBuilder.openElement("title", 0);
        htmlBuilder.addEscapedText(document.getBuiltInDocumentProperties().getTitle());
        htmlBuilder.closeNamedElement("title");
        if(options.isHtml5Format() && MessageFormatter.areEqual(document.getBuiltInDocumentProperties().getTitle(), ""))
            warningReporter.warning(0x10000000, "Document title is empty that doesn't conform to HTML5 standard (element title must not be empty).");
        if(options.getExportDocumentProperties())
        {
            ByteBuffer2 buffer = new ByteBuffer2();
            XmlWriter xmlWriter = new XmlWriter(buffer, options.getPrettyFormat());
            NodeUtils.writeDocumentProperties(document, xmlWriter, true);
            xmlWriter.flush();
            buffer.setPosition(0L);
            HtmlContentWriter cmWriter = new HtmlContentWriter(buffer);
            String xmlMarkup = cmWriter.readToEnd();
            htmlBuilder.addRawText("gte mso 9");
            htmlBuilder.openElement("xml", 0);
            htmlBuilder.addPreservedText(xmlMarkup, true);
            htmlBuilder.closeNamedElement("xml");
            htmlBuilder.addLineBreak();
        }
        htmlBuilder.closeNamedElement("head");
    }

    /**
     * Content falls back to "text/html" when no content type is set, e.g. "text/html;
     * charset=utf-8".
     */
    private void writeHttpEquivMeta()
    {
        htmlBuilder.openElement("meta", 1);
        htmlBuilder.addProperty("http-equiv", "Content-Type");
        String contentType = StringUtil.isNotEmpty(options.getContentType()) ? options.getContentType() : "text/html";
        htmlBuilder.addProperty("content", MessageFormatter.format("{0}; charset={1}", contentType, options.getEncoding().getEncodingName()));
        htmlBuilder.closeNamedElement("meta");
        htmlBuilder.openElement("meta", 1);
        htmlBuilder.addProperty("http-equiv", "Content-Style-Type");
        htmlBuilder.addProperty("content", "text/css");
        htmlBuilder.closeNamedElement("meta");
    }

    private void writeCharsetMeta()
    {
        htmlBuilder.openElement("meta", 1);
        htmlBuilder.addProperty("charset", options.getEncoding().getEncodingName());
        htmlBuilder.closeNamedElement("meta");
    }

    /**
     * Skips the tag entirely when content is null or empty.
     */
    private void writeMetaTag(String name, String content)
    {
        StringUtil.isNotEmpty(name);
        if(!StringUtil.isNotEmpty(content))
            return;
        htmlBuilder.openElement("meta", 1);
        htmlBuilder.addProperty("name", name);
        htmlBuilder.addProperty("content", content);
        htmlBuilder.closeNamedElement("meta");
    }

    /**
     * For EPUB, a nonzero bidi flag adds an -epub-writing-mode rule on html. A displayed, filled
     * background shape with fill type 7 adds height 100 on html. Default rules are added for any
     * stylesheet type other than 0.
     */
    private void writeRootStyles()
        throws Exception
    {
        if(options.isEpubFormat())
        {
            int bidiFlags = CssValueUtils.toBidiFlag(document.getFirstSection().getPageSetup().zzYYL());
            if(bidiFlags != 0)
            {
                PropertySet3 rtlStyle = new PropertySet3();
                rtlStyle.addLiteral("-epub-writing-mode", CssValueUtils.writingModeName(bidiFlags));
                RuleGroup rtlRule = new RuleGroup(GlyfCompiler.forElement("html"), rtlStyle);
                styleSheet.addRule(rtlRule);
            }
        }
        if(document.getViewOptions().getDisplayBackgroundShape() && document.getBackgroundShape() != null && document.getBackgroundShape().getFilled() && document.getBackgroundShape().getFill().getFillType() == 7)
        {
            PropertySet3 bgStyle = new PropertySet3();
            bgStyle.addLength("height", 100D);
            styleSheet.addRule(new RuleGroup(GlyfCompiler.forElement("html"), bgStyle));
        }
        if(options.getCssStyleSheetType() != 0)
            styleSheet.addDefaultRules();
    }

    private void writeSectionStyles()
    {
        if(!options.getExportPageSetup() && !options.getExportPageMargins())
            return;
        for(int i = 0; i < document.getSections().getCount(); i++)
        {
            PropertySet3 sectionStyle = new PropertySet3();
            String pageName = styleSheet.getUniqueName((new StringBuilder()).append("Section").append(NumberParser.formatInt(i + 1)).toString());
            if(options.getExportPageSetup())
            {
                PropertySet3 pageProps = new PropertySet3();
                ParagraphCssUtils.applyPageSetup(document.getSections().get(i).getPageSetup(), pageProps);
                TermList2 pageTerms = new TermList2(new LiteralTerm(pageName));
                styleSheet.addPageRule(new PageRule2(pageTerms, pageProps.toSheet()));
                sectionStyle.addLiteral("page", pageName);
            }
            if(options.getExportPageMargins())
            {
                PageSetup pageSetup = document.getSections().get(i).getPageSetup();
                sectionStyle.addScaled("margin-top", pageSetup.getTopMargin(), 4);
                sectionStyle.addScaled("margin-left", pageSetup.getLeftMargin(), 4);
                sectionStyle.addScaled("margin-right", pageSetup.getRightMargin(), 4);
                sectionStyle.addScaled("margin-bottom", pageSetup.getBottomMargin(), 4);
            }
            sectionStyle.getCount();
            RuleGroup sectionRule = new RuleGroup(GlyfCompiler.forElement("div").withClass(pageName), sectionStyle);
            styleSheet.addRule(sectionRule);
        }

    }

    /**
     * HTML5 output builds a full-height body, with classes for a table and its iframes, through
     * TableHtmlWriter; older output uses FramesetWriter. Both get the same FrameFileSaver.
     */
    private void writeFramesetBody()
        throws Exception
    {
        FrameFileSaver targetTracker = new FrameFileSaver(fileName, outputSink);
        if(options.isHtml5Format())
        {
            htmlBuilder.openElement("body", 0);
            PropertySet3 defaultTableStyle = new PropertySet3();
            defaultTableStyle.addLength("height", 100D);
            styleSheet.addRule(new RuleGroup(GlyfCompiler.forElement("html"), defaultTableStyle));
            PropertySet3 bodyStyle = new PropertySet3();
            bodyStyle.addLength("height", 100D);
            bodyStyle.addMargins(0.0D, 0.0D, 0.0D, 0.0D);
            styleSheet.addRule(new RuleGroup(GlyfCompiler.forElement("body"), bodyStyle));
            String tableClassName = styleSheet.getUniqueName("aw-iframe-table");
            String rowClassName = styleSheet.getUniqueName("aw-iframe");
            PropertySet3 defaultRowStyle = new PropertySet3();
            defaultRowStyle.addLength("width", 100D);
            defaultRowStyle.addLength("height", 100D);
            styleSheet.addRule(new RuleGroup(GlyfCompiler.forClass(tableClassName), defaultRowStyle));
            styleSheet.addRule(new RuleGroup(GlyfCompiler.forClass(rowClassName), defaultRowStyle));
            TableHtmlWriter tableWriter = new TableHtmlWriter(htmlBuilder, targetTracker, warningReporter, tableClassName, rowClassName);
            tableWriter.write(document);
            htmlBuilder.closeNamedElement("body");
        } else
        {
            FramesetWriter framesetWriter = new FramesetWriter(htmlBuilder, targetTracker);
            framesetWriter.write(document);
        }
    }

    /**
     * Each top-level child of the document is cast to Section and exported in sibling order.
     */
    private void writeBodyAndSections()
        throws Exception
    {
        writeBodyOpen();
        for(Node sectionNode = document.getFirstChild(); sectionNode != null;)
        {
            exportSection((Section)sectionNode);
            sectionNode = sectionNode.getNextSibling();
        }

        writeBodyClose();
    }

    private void writeBodyOpen()
        throws Exception
    {
        htmlBuilder.openElement("body", 0);
        if(!options.isHtml5Format() && options.getExportLanguageInformation())
            languageWriter.initLocale();
        writeBackground();
    }

    /**
     * Content tracking, notes and comments are flushed before the current element, expected to be
     * body, is closed.
     */
    private void writeBodyClose()
        throws Exception
    {
        contentTracker.close();
        footnoteWriter.writeNotes();
        commentWriter.flush(options.getExportRoundtripInformation());
        if(!"body".equals(htmlBuilder.getCurrentNode().getName()))
        {
            htmlBuilder.getCurrentNode().getName();
        }
        htmlBuilder.closeElement();

    }

    private void writeStylesheetLinks()
        throws Exception
    {
        stylesheetLinker.write(styleSheet, htmlBuilder);
    }

    /**
     * A filled background shape's color is pushed as the base shading; it is not popped here.
     */
    private void writeBackground()
        throws Exception
    {
        styleWriter.writeBackground();
        Shape bgShape = document.getBackgroundShape();
        if(bgShape != null && bgShape.getFilled())
        {
            Shading bgShading = new Shading();
            bgShading.copyFrom(bgShape.getFill().getColorValue());
            shadingTracker.pushShading(bgShading);
        }
    }

    /**
     * When the current part ends at this section, the part is closed and the next opened first. A
     * br carrying the section's break-before style is written for non-first sections, except after
     * such a switch or in EPUB. The section div is skipped while the visitor is locked.
     */
    private void exportSection(Section section)
        throws Exception
    {
        boolean forceBreak = false;
        if(documentSplitter != null)
        {
            if(currentPart.endNode == section)
            {
                nodeVisitor.isLocked();
                listWriter.closeList();
                writeBodyClose();
                writeStylesheetLinks();
                flushDocumentParts();
                currentPart = documentSplitter.nextPart();
                forceBreak = currentPart != null;
                prepareOutputPart();
                htmlBuilder.beginDocument();
                writeHead();
                writeBodyOpen();
            }
        }
        if(!nodeVisitor.isLocked())
        {
            if(!forceBreak && !section.isFirstChild() && !options.isEpubFormat())
            {
                htmlBuilder.openElement("br", 1);
                PropertySet3 breakStyle = new PropertySet3();
                ParagraphCssUtils.applyBreakBefore(section.getPageSetup().getSectionStart(), breakStyle);
                styleWriter.writeCurrentStyle(breakStyle);
                htmlBuilder.closeNamedElement("br");
            }
            writeSectionOpen(section);
        }
        exportBody(section.getBody());
        if(!nodeVisitor.isLocked())
            writeSectionClose(section);
    }

    /**
     * Marks the div with node kind 2 and writes headers inside it, so section styles and bidi
     * apply to them.
     */
    private void writeSectionOpen(Section section)
        throws Exception
    {
        htmlBuilder.openElement("div", 0);
        htmlBuilder.getCurrentNode().setNodeKind(2);
        styleWriter.writeSection(section);
        languageWriter.applySectionBidi(section);
        exportHeadersFooters(section, true);
    }

    private void writeSectionClose(Section section)
        throws Exception
    {
        exportHeadersFooters(section, false);
        htmlBuilder.closeNamedElement("div");
    }

    private void exportBody(Body body)
        throws Exception
    {
        if(body != null)
            acceptAndClose(body);
    }

    /**
     * Mode 1 writes each section's primary header (type 1) and footer (type 3). Mode 2 keeps only
     * the first section's header and the last section's footer. Mode 3 uses types 4 and 5. A
     * header/footer not flagged in the page layout's story index is dropped. Roundtrip output adds
     * -aw-headerfooter-type, which becomes "linked" when the same object was already emitted and
     * the section has no own unlinked one.
     */
    private void exportHeadersFooters(Section current, boolean isStartOfSection)
        throws Exception
    {
        HeaderFooter headerFooter = null;
        switch(options.getExportHeadersFootersMode())
        {
        case 1: // '\001'
            headerFooter = selectHeaderFooter(current, isStartOfSection ? 1 : 3);
            break;

        case 2: // '\002'
            int headerFooterType = isStartOfSection ? 1 : 3;
            headerFooter = selectHeaderFooter(current, headerFooterType);
            if(headerFooterType == 1 && !current.isFirstChild() || headerFooterType == 3 && !current.isLastChild())
                headerFooter = null;
            break;

        case 3: // '\003'
            headerFooter = selectHeaderFooter(current, isStartOfSection ? 4 : 5);
            break;
        }
        if(headerFooter != null)
        {
            if(storyTypeIndex == null)
                storyTypeIndex = new StoryTypeIndex(document.getPageLayout().getHeaderFooterFlags());
            if(!storyTypeIndex.hasStoryFlag(current, headerFooter.getHeaderFooterType()))
                headerFooter = null;
        }
        if(headerFooter != null)
        {
            String role = "";
            switch(headerFooter.getHeaderFooterType())
            {
            case 1: // '\001'
                role = "header-primary";
                break;

            case 4: // '\004'
                role = "header-first";
                break;

            case 3: // '\003'
                role = "footer-primary";
                break;

            case 5: // '\005'
                role = "footer-first";
                break;
            }
            if(StringUtil.isNotEmpty(role))
            {
                htmlBuilder.openElement("div", 0);
                htmlBuilder.getCurrentNode().setNodeKind(3);
                HeaderFooter unlinked = current.getHeadersFooters().getByHeaderFooterType(headerFooter.getHeaderFooterType());
                if((unlinked == null || unlinked.isLinkedToPrevious()) && headerFooter == renderedHeaderFooters[headerFooter.getHeaderFooterType()])
                    role = "linked";
                PropertySet3 headerFooterStyle = new PropertySet3();
                if(options.getExportRoundtripInformation())
                {
                    headerFooterStyle.addLiteral("-aw-headerfooter-type", role);
                    if(current.getPageSetup().getDifferentFirstPageHeaderFooter())
                        headerFooterStyle.addLiteral("-aw-different-first-page", "true");
                }
                headerFooterStyle.addLiteral("clear", "both");
                styleWriter.writeCurrentStyle(headerFooterStyle);
            }
            acceptAndClose(headerFooter);
            renderedHeaderFooters[headerFooter.getHeaderFooterType()] = headerFooter;
            if(StringUtil.isNotEmpty(role))
                htmlBuilder.closeNamedElement("div");
        }
    }

    /**
     * A missing or linked header/footer falls back to the last one remembered for that type; an
     * unlinked one replaces the remembered entry.
     */
    private HeaderFooter selectHeaderFooter(Section current, int headerFooterType)
    {
        HeaderFooter result = current.getHeadersFooters().getByHeaderFooterType(headerFooterType);
        if(result == null || result.isLinkedToPrevious())
        {
            result = firstHeaderFooters[headerFooterType];
        } else
        {
            firstHeaderFooters[headerFooterType] = result;
        }
        return result;
    }

    /**
     * Closing the list after the visit keeps list markup opened by the node from leaking into
     * later output.
     */
    private void acceptAndClose(Node node)
        throws Exception
    {
        node.accept(nodeVisitor);
        listWriter.closeList();
    }

    /**
     * Records a pending break and closes any open list before writing a br with clear:both.
     * clearAll true marks a column break, false a page break.
     */
    private void writeColumnBreak(boolean clearAll)
        throws Exception
    {
        breakWriter.addPendingBreak();
        listWriter.closeList();
        htmlBuilder.openElement("br", 1);
        PropertySet3 breakStyle = new PropertySet3();
        if(clearAll)
        {
            breakStyle.addLiteral("mso-column-break-before", "always");
            breakStyle.addLiteral("clear", "both");
        } else
        {
            breakStyle.addLiteral("page-break-before", "always");
            breakStyle.addLiteral("clear", "both");
        }
        styleWriter.writeCurrentStyle(breakStyle);
        htmlBuilder.closeNamedElement("br");
    }

    /**
     * True only when splitting and current is the end node of the part being written.
     */
    private boolean isDocumentSplitPoint(Paragraph current)
    {
        if(documentSplitter == null)
            return false;
        if(currentPart.endNode != current)
            return false;
        return true;
    }

    /**
     * Closes the list, section div and body, writes stylesheet links and flushes the part. It then
     * opens the next part with a new head, body and a div for the same section, so content
     * continues inside it.
     */
    private void splitDocumentPart(Paragraph current)
        throws Exception
    {
        listWriter.closeList();
        writeSectionClose(current.getParentSection());
        writeBodyClose();
        writeStylesheetLinks();
        flushDocumentParts();
        currentPart = documentSplitter.nextPart();
        prepareOutputPart();
        htmlBuilder.beginDocument();
        writeHead();
        writeBodyOpen();
        writeSectionOpen(current.getParentSection());
    }

    /**
     * Gathers shapes of wrap type 3 from node types 18 and 17, searched deep; shapeAnchors is null
     * when there are none.
     */
    private void collectTopLevelShapes()
        throws Exception
    {
        ArrayList topLevelShapes = new ArrayList<>();
        for(Iterator shapeRefs = document.getChildNodes(18, true).iterator(); shapeRefs.hasNext();)
        {
            ShapeBase shape = (ShapeBase)shapeRefs.next();
            if(shape.getWrapType() == 3)
                CollectionUtil.addItem(topLevelShapes, shape);
        }

        for(Iterator shapeRefs = document.getChildNodes(17, true).iterator(); shapeRefs.hasNext();)
        {
            ShapeBase shape = (ShapeBase)shapeRefs.next();
            if(shape.getWrapType() == 3)
                CollectionUtil.addItem(topLevelShapes, shape);
        }

        shapeAnchors = topLevelShapes.size() == 0 ? null : ShapeEntry2.collect(document, topLevelShapes);
    }

    /**
     * Mode 0 centers, 3 and 4 align left and right, and 1, 2 and 5 set only ruby-align, as does
     * any other mode. Base and annotation fonts start from the paragraph style's expanded run
     * properties, overlaid with the first run's properties. The annotation uses numeratorSize for
     * both size and bi size. rt style is applied while rt is current, and ruby style after rt
     * closes.
     */
    private void writeRuby(Inline current, MathFieldData rubyData)
        throws Exception
    {
        htmlBuilder.openElement("ruby", 0);
        PropertySet3 rubyStyle = new PropertySet3();
        PropertySet3 rtStyle = new PropertySet3();
        switch(rubyData.mode)
        {
        case 0: // '\0'
            rubyStyle.addLiteral("ruby-align", "center");
            rtStyle.addLiteral("text-align", "center");
            break;

        case 1: // '\001'
            rubyStyle.addLiteral("ruby-align", "distribute-letter");
            break;

        case 2: // '\002'
            rubyStyle.addLiteral("ruby-align", "distribute-space");
            break;

        case 3: // '\003'
            rubyStyle.addLiteral("ruby-align", "left");
            rtStyle.addLiteral("text-align", "left");
            break;

        case 4: // '\004'
            rubyStyle.addLiteral("ruby-align", "right");
            rtStyle.addLiteral("text-align", "right");
            break;

        case 5: // '\005'
            rubyStyle.addLiteral("ruby-align", "right-vertical");
            break;
        }
        PropertyCollection2 defaultStyle = current.getParentParagraph().getParagraphFormat().getStyle().getExpandedRunPr(1);
        PropertyCollection2 rbStyle = new PropertyCollection2();
        defaultStyle.copyTo(rbStyle);
        rubyData.getDenominator().getRunAt(0).runPr.copyTo(rbStyle);
        htmlBuilder.openElement("rb", 0);
        textWriter.writeText(rubyData.getDenominator().getText(), new Font(rbStyle, current.getDocument()));
        htmlBuilder.closeNamedElement("rb");
        PropertyCollection2 rtStyle2 = new PropertyCollection2();
        defaultStyle.copyTo(rtStyle2);
        rubyData.getNumerator().getRunAt(0).runPr.copyTo(rtStyle2);
        rtStyle2.setSize(rubyData.numeratorSize);
        rtStyle2.setSizeBi(rtStyle2.getSize());
        htmlBuilder.openElement("rt", 0);
        textWriter.writeText(rubyData.getNumerator().getText(), new Font(rtStyle2, current.getDocument()));
        if(rtStyle.getCount() > 0)
            styleWriter.writeCurrentStyle(rtStyle);
        htmlBuilder.closeNamedElement("rt");
        styleWriter.writeCurrentStyle(rubyStyle);
        htmlBuilder.closeNamedElement("ruby");
    }

    /**
     * Same closing as endParagraph's group, section and frame-div steps, for the blank-run path in
     * startParagraph, without the clear-both br.
     */
    private void finishParagraph(Paragraph current, FrameProperties currentStyle, Paragraph next, FrameProperties nextStyle)
    {
        roundtripMarker.endGroup(current);
        contentTracker.endSectionIfEnd(current);
        if(CssUtils.isParagraphHidden(current, currentStyle) && !haveSameLayout(current, currentStyle, next, nextStyle))
            htmlBuilder.closeNamedElement("div");
    }

    /**
     * Records which wrapper element startSdt opened, so endSdt closes the matching element.
     */
    static final class SdtState
    {
        boolean isDivWrapper;


        SdtState(boolean isDivWrapper)
        {
            this.isDivWrapper = isDivWrapper;
        }
    }

}
