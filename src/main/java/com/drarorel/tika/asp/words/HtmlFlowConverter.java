package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ChunkReader;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.ImageException;
import com.drarorel.tika.asp.words.internal.ImageTypes;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts a parsed HTML document into document nodes through a DocumentBuilder.
 */
final class HtmlFlowConverter implements Visitable
{
    HtmlFlowConverter(HtmlLoadOptions options, int sourceType,
                      ResourceLoader resourceLoader)
    {
        this.sourceType = sourceType;
        this.resourceLoader = resourceLoader;
        tableDepth = 0;
        paragraphStyles = new StyleScopeStack();
        comments = new com.drarorel.tika.asp.words.internal.IdMap2<>();
        commentEnds = new com.drarorel.tika.asp.words.internal.IdMap2<>();
        emittedCommentIds = new ArrayList<>();
        footnotes = new com.drarorel.tika.asp.words.internal.IdMap2<>();
        endnotes = new com.drarorel.tika.asp.words.internal.IdMap2<>();
        openBookmarks = new ArrayList<>();
        bookmarkEnds = new com.drarorel.tika.asp.words.internal.EndMarkerMap<>();
        closedBookmarks = new ArrayList<>();
        imageCache = new HashMap<>();
        fieldStack = new ObjectStack<>();

        if (options.getSupportVml())
        {
            namespaces.add(new VersionedFeature("vml", 1, 0));
            namespaces.add(new VersionedFeature("mso", 1, 0));
        }

        legacyMode = options.isFlagSet();
        controlType = options.getPreferredControlType();
        mswVersion = options.getMswVersion();
        ignoreNoscript = options.getIgnoreNoscriptElements();
        listTracker = new ListTracker();
    }

    final void loadDocument(InputSource input, Encodings encoding, Document document)
            throws Exception
    {
        loadIntoBuilder(input, encoding, new DocumentBuilder(document));
    }

    /**
     * Main entry
     */
    final void loadIntoBuilder(InputSource input, Encodings encoding, DocumentBuilder builder)
            throws Exception
    {
        if (!legacyMode)
        {
            builder.getDocument().getCompatibilityOptions().optimizeFor(mswVersion);
        }
        builder.getDocument().getFontSettingsOrDefault().clearCache();
        builder.pushRunAttrs();

        if (encoding == null)
        {
            com.drarorel.tika.asp.words.internal.ChunkReader reader = new ChunkReader(input, null);
            FileFormatInfo info;
            try
            {
                info = EncodingDetector.detect(reader);
            } finally
            {
                reader.flushOutput();
            }
            encoding = info != null && info.getEncodingInternal() != null ?
                    info.getEncodingInternal() : com.drarorel.tika.asp.words.internal.Encodings.getDefault();
        }
        encoding = normalizeCharset(encoding);
        boolean hebrew = com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(encoding.getWebName(), "iso-8859-8");
        FlagState state = new FlagState();
        if (legacyMode)
        {
            state.setEnabled(true);
            state.setActive(true);
        }

        setUpState(builder, true, state, hebrew);
        LanguageDocument languageDoc = LanguageDocument.loadFromStream(
                input, encoding, namespaces, ignoreNoscript);
        buildLayout(languageDoc);
        walkChildren(languageDoc.getRoot(), true);
        removeTrailingEmptyParagraphs();
        textBuffer.flush();
        builder.popRunAttrs();
        docWriter.checkStack();
    }

    final void insertHtmlFragment(String s, DocumentBuilder builder, FlagState state) throws Exception
    {
        ParagraphAttrCollection savedParaAttrs = builder.cloneParagraphAttrs();
        RunAttrCollection savedRunAttrs = (RunAttrCollection) builder.getCurrentParagraph().getParagraphBreakRunProperties().deepClone();
        builder.pushRunAttrs();
        setUpState(builder, false, state, false);
        LanguageDocument languageDoc = LanguageDocument.loadFromString(s, namespaces, ignoreNoscript);
        buildLayout(languageDoc);
        walkChildren(languageDoc.getRoot(), true);
        textBuffer.flush();
        docWriter.applyParagraphStyle(savedParaAttrs, savedRunAttrs);
        builder.popRunAttrs();
        docWriter.checkStack();
    }

    private static com.drarorel.tika.asp.words.internal.Encodings normalizeCharset(com.drarorel.tika.asp.words.internal.Encodings encoding)
    {
        switch (tagNames.indexOf(encoding.getWebName()))
        {
            case 0:
            case 1:
                return com.drarorel.tika.asp.words.internal.Encodings.getEncoding("windows-1252");
            case 2:
                return com.drarorel.tika.asp.words.internal.Encodings.getEncoding("windows-1254");
            default:
                return encoding;
        }
    }

    private void setUpState(DocumentBuilder builder, boolean isRootPass,
                            FlagState state, boolean bidi)
    {
        this.builder = builder;
        baseUri = builder.getDocument().getBaseUri();
        baseUri = baseUri == null ? "" : baseUri;
        this.isRootPass = isRootPass;
        conversionOptions = state;
        defaultFont = conversionOptions.isEnabled() ? builder.cloneRunAttrs() :
                new RunAttrCollection();
        paragraphFormat = conversionOptions.isActive() ?
                builder.cloneParagraphAttrs() : new ParagraphAttrCollection();
        leftIndent = conversionOptions.isActive() ?
                builder.getParagraphFormat().getLeftIndent() : 0.0;
        this.bidi = bidi;
        textBuffer = new BidiRunBuffer(this.builder, bidi);
        shapeBuilder = new VmlShapeHandler(builder, resourceLoader);
        textSplitter = new FontRunSplitter(builder.getDocument().getCustomProperties());
    }

    @Override
    public final void accept(HtmlDomElement element) throws Exception
    {
        walkChildren(element, false);
        Cell cell;
        Paragraph lastParagraph;
        if ((lastParagraph = (cell = builder.getCurrentParagraph().getParentCell())
                .getLastParagraph()).isEndOfCell() && cell.getCellAttributes().isMarkHidden()
                && docWriter.isUsed(lastParagraph))
        {
            cell.getCellAttributes().setMarkHidden(false);
        }

        if (lastParagraph.getChildNodes().getCount() == 0 &&
                lastParagraph.getPreviousNonMarkupSibling() instanceof Paragraph &&
                !docWriter.isUsed(lastParagraph))
        {
            builder.moveTo(lastParagraph.getPreviousNonMarkupSibling());
            lastParagraph.remove();
        }
    }

    private void buildLayout(LanguageDocument doc) throws Exception
    {
        int flags = 0;
        if (conversionOptions.isEnabled())
        {
            flags |= 1;
        }
        if (conversionOptions.isActive())
        {
            flags |= 2;
        }
        com.drarorel.tika.asp.words.internal.Color2 defaultColor = conversionOptions.isEnabled() ? null : com.drarorel.tika.asp.words.internal.Color2.EMPTY;
        StylesheetFactory factory;
        StylesheetCollector collector;
        (collector = (factory = new StylesheetFactory(StyleValueHelper.clampDirection(doc.getDepth()),
                flags, defaultColor, legacyMode))
                .create(baseUri, resourceLoader))
                .collect(doc.getRoot());
        matchedRules = collector.getCollectedRules();
        int paraStyle = conversionOptions.isEnabled() || conversionOptions.isActive() ?
                builder.getParagraphFormat().getStyle().getIndex() : 0;
        int fontStyle = conversionOptions.isEnabled() ?
                builder.getFont().getStyle().getIndex() : 10;
        cssStyles = factory.createContext(collector.getCollectedRules());
        HtmlDomElement html;
        String htmlStyle = (html = doc.getRoot().findChild("html")) != null ?
                html.getAttributeMap().getAttributeValue("style", "") : "";
        HtmlDomElement body;
        String bodyStyle = (body = html.findChild("body")) != null ?
                body.getAttributeMap().getAttributeValue("style", "") : "";
        LayoutStack layout = factory.createReport(collector.getCollectedRules(), collector.getPageRules(),
                htmlStyle, bodyStyle, cssStyles, legacyMode);
        cssState = legacyMode ? new StyleApplier(builder.getDocument(), layout) :
                new StyleApplier(builder.getDocument(), paraStyle, fontStyle,
                        flags, layout);
        controlHandler = controlType == 1 ?
                new ContentControlBuilder(builder, cssState) :
                new LegacyFormFieldBuilder(builder, cssState);
        styleFilter = factory.createBuilder();
        if (isRootPass)
        {
            cssState.applyPending();
        }

        docWriter = new ParagraphBuilder(this, textBuffer, builder,
                cssState, paragraphStyles, paragraphFormat, listTracker);
    }

    private void walkChildren(HtmlDomElement element, boolean includeRoot) throws Exception
    {
        HtmlTreeWalker walker = new HtmlTreeWalker(element);
        while (walker.moveNext())
        {
            if (walker.getCurrent() instanceof HtmlDomElement)
            {
                int closeAfter;
                HtmlDomElement child = (HtmlDomElement) walker.getCurrent();
                closeAfter = (walker.getCurrent() != element || includeRoot) ? 1 : 0;
                if (walker.isDescending())
                {
                    if (closeAfter != 0) cssState.setRunFlag(child, true);
                    if (classifyElement(child, true) != 1)
                    {
                        walker.skipChildren();
                        if (closeAfter != 0) cssState.clearRun();
                    } else
                    {
                        flushListMarker(1);
                    }
                } else
                {
                    flushListMarker(2);
                    classifyElement(child, false);
                    if (closeAfter != 0) cssState.clearRun();
                }
            } else
            {
                if (walker.getCurrent() instanceof EscapedText)
                {
                    walker.isDescending();
                    final EscapedText text = (EscapedText) walker.getCurrent();
                    if (text.previousSiblingNode() != null || !cssState.isDefaultSet() || isWhitespaceText(text))
                    {
                        writeText(text.getText());
                    }
                }
            }
        }
    }

    private void flushListMarker(int i) throws Exception
    {
        boolean skip;
        skip = "li".equals(cssState.getRunState().getTagName()) && i == 1;
        if (skip) return;
        if (cssState.hasFlag(i, true))
        {
            writeText(cssState.getDefaultName());
            cssState.hasFlag(0, false);
        }
    }

    // Returns 1 to walk into the element's children, 2 to skip them.
    private int classifyElement(HtmlDomElement element, boolean isStart) throws Exception
    {
        if (inlineBuffer != null && cssState.isDefaultSet())
        {
            inlineBuffer.flush();
            inlineBuffer = null;
        }
        if (cssState.isDefaultSet() || isPassThroughTag(element))
        {
            textBuffer.flush();
        }
        if (isStart)
        {
            flushPendingSectionBreak();
        }
        int byName;
        if ("urn:schemas-microsoft-com:vml".equals(element.getNamespace()) &&
                cssState.getIndentLevel() == 0)
        {
            if (element.getName().endsWith("textbox"))
            {
                return "body".equals(element.parentNode().getName()) && element.parentNode().getChildList().getCount() == 1 ? 1 : 2;
            } else
                return shapeBuilder.handleShape(element);
        }

        if ((byName = handleTagByName(element, isStart, cssState.getStyleType())) != 0)
        {
            return byName;
        }
        int listContext = handleListContext(element, isStart);
        if (listContext != 0)
        {
            return listContext;
        }

        int tableCell = handleTableCell(element, isStart);
        if (tableCell != 0)
        {
            return tableCell;
        }

        int framed = handleFramedElement(element, isStart);
        if (framed != 0)
            return framed;

        int inlineBlock = handleInlineBlock(element, isStart);
        if (inlineBlock != 0)
        {
            return inlineBlock;
        }

        return isEmbeddedContent() ? 2 : 1;
    }

    private int handleTagByName(HtmlDomElement element, boolean isStart, int i)
            throws Exception
    {
        switch (tagNames.indexOf(element.getName()))
        {
            case 6:
                if (isStart)
                {
                    handleMeta(element);
                }
                return 2;
            case 5:
                if (isStart)
                {
                    builder.getDocument().getBuiltInDocumentProperties()
                            .get("Title").setStringValue(element.getInnerText());
                }
                return 2;
            case 7:
                if (isStart)
                {
                    baseUri = getEscapedAttribute(element, "href");
                }
                return 2;
            case 4:
                return 1;
            case 3:
                if (isStart)
                {
                    shapeBuilder.collectNamespaces(element);
                }
                return 1;
            case 8:
                if (!scriptWarned)
                {
                    warn(16777216,
                            "HTML client-side scripts are not supported. Scripts have been ignored.");
                    scriptWarned = true;
                }
                return 2;
            case 9:
                if (ignoreNoscript)
                {
                    return 2;
                }
                return 0;
            case 15:
                if (isEmbeddedContent() || (cssState.getIndentLevel() != 0))
                {
                    return 2;
                }
                handleOption(element, isStart);
                return 2;
            case 24:
                return 1;
            case 10:
            case 11:
                return 2;
            case 12:
                handleBackgroundImage(isStart);
                return 1;
            case 44:
                if (isStart && cssState.getIndentLevel() == 0)
                {
                    applyRevisionAttributes(cssState.getFirstStyle());
                }
                return 0;
            case 45:
                if (isStart && cssState.getIndentLevel() == 0)
                {
                    applyRevisionAttributes(cssState.getSecondStyle());
                }
                return 0;
            case 40:
                if (inlineBuffer != null)
                {
                    if (cssState.getIndentLevel() == 2)
                    {
                        return 2;
                    }
                    inlineBuffer.setInRubyText(isStart);
                }
                return 1;
            case 13:
                if (cssState.getIndentLevel() != 0)
                {
                    return 1;
                }
                docWriter.checkPending();
                if (isStart)
                {
                    handleInput(element);
                }
                return 1;
            case 14:
                if (cssState.getIndentLevel() != 0)
                {
                    return 1;
                }
                docWriter.checkPending();
                handleTextarea(element, isStart);
                return 1;
            case 16:
                if (isEmbeddedContent())
                {
                    return 2;
                }
                if (cssState.getIndentLevel() == 0)
                {
                    handleAnchor(element, isStart);
                }
                return 1;
            case 46:
                if (isStart)
                {
                    builder.write(ControlChar.PAGE_BREAK);
                }
                return 1;
            case 17:
                if (isStart && cssState.getIndentLevel() == 0)
                {
                    handlePageBreak(element);
                }
                return 1;
            case 18:
                if (cssState.getIndentLevel() != 0)
                {
                    return 1;
                }
                docWriter.checkPending();
                if (isStart)
                {
                    handleImage(element);
                }
                return 1;
            case 19:
                if (isEmbeddedContent() || (i == 12) || (i == 11) || (i == 14))
                {
                    return 2;
                }
                handleEmbeddedObject(element, cssState.getIndentLevel() == 0);
                docWriter.checkPending();
                return 2;
            case 20:
                if (isEmbeddedContent() || (i == 12) || (i == 11) || (i == 14))
                {
                    return 2;
                }
                if (cssState.getIndentLevel() == 0)
                {
                    handleMath(element);
                }
                docWriter.checkPending();
                return 2;
            case 21:
                if (cssState.getIndentLevel() != 0)
                {
                    return 1;
                }
                docWriter.checkPending();
                if (isStart)
                {
                    handleEmbedImage(element);
                }
                return 1;
            case 22:
                if (cssState.getIndentLevel() != 0)
                {
                    return 1;
                }
                docWriter.checkPending();
                if (isStart)
                {
                    return handleObjectImage(element);
                }
                return 1;
            case 23:
                if (cssState.getIndentLevel() != 0)
                {
                    return 2;
                }
                docWriter.checkPending();
                if (isStart)
                {
                    handleEmbedSrc(element);
                }
                docWriter.checkPending();
                return 2;
            case 25:
                if (cssState.getIndentLevel() != 0)
                {
                    return 2;
                }
                docWriter.checkPending();
                handleTextBox(isStart);
                docWriter.checkPending();
                return 1;
            case 26:
                if (sourceType == 53)
                {
                    warn(1, "HTML frames are not supported when loading a CHM document.");
                } else
                {
                    HtmlFramesetReader reader;
                    (reader = new HtmlFramesetReader(builder.getDocument(),
                            baseUri, resourceLoader)).read(element);
                }
                return 2;
            case 41:
            case 42:
            case 43:
                if (isEmbeddedContent())
                {
                    return 2;
                }
                if (cssState.isDefaultSet())
                {
                    handleDivBreak(isStart);
                }
                return 1;
            case 27:
                if (cssState.getIndentLevel() == 0)
                {
                    tryBuildTable(element);
                }
                return 2;
            case 38:
                if (inlineBuffer != null)
                {
                    inlineBuffer.flush();
                    inlineBuffer = null;
                }
                if (isStart)
                {
                    inlineBuffer = new RubyWriter(builder, cssState.getSections(), bidi);
                }
                return 1;
            case 39:
                if (inlineBuffer == null)
                {
                    return 1;
                }
                return 2;
            case 33:
            case 34:
            case 35:
                if (cssState.getIndentLevel() == 0)
                {
                    handleBlockEnd(isStart);
                }
                return 1;
            case 36:
            case 37:
                if (!isEmbeddedContent() && cssState.getIndentLevel() == 0)
                {
                    if (i != 0 && i != 8 && i != 14 && i != 12 && i != 11)
                    {
                        handleListStart(isStart);
                    }
                    return 1;
                } else
                {
                    return 2;
                }
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                return 2;
        }
        return 0;
    }

    private int handleListContext(HtmlDomElement element, boolean isStart) throws Exception
    {
        if (!isListContext())
            return 0;
        if (cssState.getIndentLevel() != 0)
            return 1;
        handleListItemStart(element, isStart);
        return 1;
    }

    private int handleTableCell(HtmlDomElement element, boolean isStart) throws Exception
    {
        if (!isTableCellContext())
            return 0;
        if (cssState.getIndentLevel() != 0)
        {
            return 2;
        }
        if (tryBuildTable(element))
        {
            return 2;
        }

        if (cssState.getStyleType() == 5)
            handleParagraphBreak(isStart);
        else if (cssState.getStyleType() == 6)
            handleGenericElement(element, isStart);

        return 1;
    }

    private int handleFramedElement(HtmlDomElement element, boolean isStart) throws Exception
    {
        if (isBlockContext() && !isAbsolutePositioned())
        {
            switch (tagNames.indexOf(element.getName()))
            {
                case 47:
                    if (isLinkedHeaderFooter(element))
                    {
                        return 2;
                    }
                    handleSpan(element, isStart);
                    return 1;
                case 48:
                    if (isStart && cssState.getIndentLevel() == 0)
                    {
                        handleRuleShape(element);
                    }
                    return 1;
            }
            handleParagraphBreak(isStart);
            return 1;
        }
        return 0;
    }

    private boolean isAbsolutePositioned()
    {
        if ("absolute".equals(cssState.getSections().getString("position")))
        {
            return com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(cssState.getSections().getNumber("height"));
        }
        return false;
    }

    private int handleInlineBlock(HtmlDomElement element, boolean isStart)
            throws Exception
    {
        if (isRunContext())
            return handleGenericElement(element, isStart);
        return 0;
    }

    private boolean isTableCellContext()
    {
        switch (cssState.getStyleType())
        {
            case 5:
            case 6:
                return true;
        }
        return false;
    }

    private boolean isBlockContext()
    {
        String s = cssState.getRunState().getTagName();
        switch (cssState.getStyleType())
        {
            case 4:
            case 7:
            case 8:
            case 11:
            case 12:
            case 14:
            case 3:
            case 1:
                return true;
            case 15:
                return DisplayUtil.isBlockTag(s);
        }
        return false;
    }

    private boolean isRunContext()
    {
        String s = cssState.getRunState().getTagName();
        switch (cssState.getStyleType())
        {
            case 13:
            case 2:
            case 0:
                return true;
            case 15:
                if (!(DisplayUtil.isBlockTag(s)))
                    return true;
                return false;
        }
        return false;
    }

    private boolean isListContext()
    {
        String s = cssState.getRunState().getTagName();
        CssDeclaration property = CssValueParser.isParagraphOrHeadingTag(s) ? cssState.getSections().get("-aw-import") : null;
        if (property != null && property.getValue().matchesSingle(CssValue.IMPORT_LIST_PARAGRAPH))
        {
            return true;
        }
        if (cssState.getStyleType() == 3)
        {
            XmlNode parentNode = cssState.getRunState().getParent();
            return this.listTracker.currentState() != null &&
                    this.listTracker.currentState().currentLevelNumber() >= 0 ||
                    "li".equals(s) &&
                            (this.listTracker.currentState() == null ||
                                    this.listTracker.currentState().currentLevelNumber() == -1) &&
                            isBodyElement(parentNode) ||
                    !"li".equals(s) &&
                            cssState.isRightToLeft() &&
                            !isBodyElement(parentNode);
        }
        return "li".equals(s) && isBlockContext() && isCounterContent();
    }

    private boolean isEmbeddedContent()
    {
        if (cssState.getStyleType() == 10 ||
                cssState.getStyleType() == 9)
        {
            return true;
        }
        return false;
    }

    private static boolean isBodyElement(XmlNode node)
    {
        if (node != null && "body".equals(node.getTagName()))
        {
            return true;
        }
        return false;
    }

    private boolean tryBuildTable(HtmlDomElement element) throws Exception
    {
        textBuffer.isEmpty();
        docWriter.insertIfUsed();
        docWriter.startListItem();
        tableDepth++;
        HtmlTableModel tableModel;
        if ((tableModel = HtmlTableModel.create(element, cssState)).getRowCount() != 0 &&
                tableModel.getMaxColumns() != 0)
        {
            // The cells start with no list of their own; the list around the table comes back after.
            listTracker.pushRoot();
            TableBuilder tableBuilder = new TableBuilder(builder, cssState, paragraphStyles, this, legacyMode);
            Table table = tableBuilder.buildTable(tableModel, openBookmarks, tableDepth == 1);
            listTracker.popCurrent();
            if (table != null && table.getPreviousNonMarkupSibling() != null &&
                    table.getPreviousNonMarkupSibling().getNodeType() == NodeType.TABLE)
            {
                Table table1 = (Table) table.getPreviousNonMarkupSibling();
                Paragraph paragraph;
                (paragraph = new Paragraph(builder.getDocument())).getParagraphBreakRunProperties()
                        .setHidden(BoolEx.TRUE);
                table1.getParentNode().insertAfter(paragraph, table1);
            }
            tableDepth--;
            return true;
        }
        tableDepth--;
        return false;
    }

    private boolean isCounterContent()
    {
        CssDeclaration property;
        if ((property = cssState.getStyleSheets().get("content")) == null) return false;
        CssValue value;
        if (!((value = property.getValue().getFirstTerm()) instanceof FunctionNode))
        {
            return false;
        }
        FunctionNode cssValue = (FunctionNode) value;
        if (!cssValue.getName().equals("counter") && !cssValue.getName().equals("counters"))
            return false;
        return true;
    }

    private void handleBackgroundImage(boolean isStart) throws Exception
    {
        if (!isStart || !isRootPass) return;

        cssState.applyBackground(builder.getDocument(), getBackgroundImageBytes());
        applyParagraphDefaults();
    }

    private byte[] getBackgroundImageBytes() throws Exception
    {
        String s;
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s = cssState.getSections()
                .getUrl("background-image")))
        {
            return resourceLoader.loadResourceOrDefault(baseUri, s, false);
        }
        return null;
    }

    private void applyRevisionAttributes(InsertDeleteRevision revision)
    {
        String s;
        if (!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(s = cssState.getSections()
                .getText("-aw-revision-author"), ""))
        {
            revision.setAuthor(s);
        }
        String s1;
        com.drarorel.tika.asp.words.internal.DateValue dateTime;
        if (!com.drarorel.tika.asp.words.internal.DateValue.areEqual(
                dateTime = com.drarorel.tika.asp.words.internal.IntParser.parseDateTime(s1 = cssState.getSections()
                        .getText("-aw-revision-datetime")),
                com.drarorel.tika.asp.words.internal.DateValue.MIN_VALUE))
        {
            revision.setDateTime(dateTime);
        }
    }

    private void handleInput(HtmlDomElement element) throws Exception
    {
        textBuffer.isEmpty();
        docWriter.flushPending();
        String s = com.drarorel.tika.asp.words.internal.MessageFormatter.toLower(
                element.getAttributeMap().getAttributeValue("type", "text"));
        if ("image".equals(s))
        {
            handleImage(element);
        } else
        {
            controlHandler.buildControl(element, s);
        }
    }

    private void handleTextarea(HtmlDomElement element, boolean isStart) throws Exception
    {
        textBuffer.isEmpty();
        if (isStart)
        {
            docWriter.flushPending();
            selectOptions.size();
        } else
        {
            controlHandler.buildDropDown(element, selectOptions);
            selectOptions.clear();
        }
    }

    private void handleOption(HtmlDomElement element, boolean isStart)
    {
        textBuffer.isEmpty();
        if (!isStart)
            return;
        if (element.getAttributeMap().findAttribute("disabled") != null)
            return;

        String s = element.getAttributeMap().getAttributeValue("label", "");
        s = com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s) ? s :
                CssValueParser.collapseWhitespace(element.getInnerText(), true);
        boolean selected = element.getAttributeMap().findAttribute("selected") != null;
        String attributeValue = element.getAttributeMap().getAttributeValue("value", "");
        com.drarorel.tika.asp.words.internal.NodeUtils.addToList(selectOptions,
                new ValueToken(s, attributeValue, selected));
    }

    private void writeText(String s_) throws Exception
    {
        if (inCommentAnchor) return;
        if (inFootnoteRef)
        {
            writeFootnoteReference(s_);
            return;
        }

        flushPendingSectionBreak();
        if (cssState.isTableMode() || cssState.isSpaced() || cssState.isBidi())
        {
            docWriter.flushPending();
            applyCurrentRunFormat(true);
            String[] lines = MessageFormatter.split(s_, '\n');
            for (int i = 0; i < lines.length; i++)
            {
                if (i > 0)
                {
                    textBuffer.flush();
                    docWriter.insertNewParagraph();
                    builder.getParagraphFormat().clearFormatting();
                    applyParagraphDefaults();
                    paragraphStyles.addParagraphWithType(builder.getCurrentParagraph(),
                            cssState.getSections());
                }
                boolean first = i == 0, last = i == lines.length - 1;
                if (!first)
                {
                    builder.getParagraphFormat().setSpaceBefore(0.0);
                }
                if (!last)
                {
                    builder.getParagraphFormat().setSpaceAfter(0.0);
                }
                String s1 = lines[i];
                if (cssState.isSpaced())
                {
                    s1 = CssValueParser.normalizeWhitespace(s1, needsLeadingSpace());
                }
                if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s1))
                {
                    writeRun(CssValueParser.stripControlChars(s1));
                }
            }
        } else
        {
            String s1;
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s1 = CssValueParser
                    .normalizeWhitespace(s_, needsLeadingSpace())))
            {
                docWriter.flushPending();
                applyCurrentRunFormat(true);
                writeRun(s1);
                if (hasPendingWidth)
                {
                    com.drarorel.tika.asp.words.internal.ScaledFont scaledFont = builder.getDocument().getCustomProperties()
                            .createGlyphs(builder.getFont().getName(), (float) builder.getFont().getSize(),
                                    builder.getFont().getBoldItalicFlags());
                    int spaces;
                    if ((spaces = com.drarorel.tika.asp.words.internal.DoubleUtil
                            .toInt((pendingWidth - scaledFont.getTextWidthPoints(s1))
                                    / scaledFont.getTextWidthPoints(MessageFormatter.repeat(' ', 1))))
                            > 0)
                    {
                        writeRun(MessageFormatter.repeat(' ', spaces));
                    }
                    hasPendingWidth = false;
                }
            }
        }
    }

    private void writeFootnoteReference(String s) throws Exception
    {
        Paragraph currentParagraph;
        cssState.applyFont(builder.getFont(), (currentParagraph =
                builder.getCurrentParagraph()).buildParaMarkRunProps(0));
        currentFootnote.setRunProperties(builder.cloneRunAttrs());
        currentFootnote.getFont().setUnderline(0);
        currentFootnote.getFont().setColor(Color.BLACK);
        if (currentFootnote.isAuto())
        {
            RunAttrCollection runAttrs;
            SpecialChar sc;
            Footnote footnote;
            (sc = new SpecialChar(builder.getDocument(), '\u0002',
                    (RunAttrCollection) (runAttrs = currentFootnote.getRunProperties()).deepClone())).getFont()
                    .setStyleIdentifier(StyleHelper.getFootnoteReferenceStyle((footnote = currentFootnote).getFootnoteType()));
            currentFootnote.getFirstParagraph().prependChild(sc);
            return;
        }
        String s1 = CssValueParser.collapseWhitespace(s, needsLeadingSpace());
        currentFootnote.setReferenceMark(s1.substring(1, 1 + (s1.length() - 2)));
        RunAttrCollection runAttrs;
        Run run;
        Footnote footnote;
        (run = new Run(builder.getDocument(), currentFootnote.getReferenceMark(),
                (RunAttrCollection) (runAttrs = currentFootnote.getRunProperties()).deepClone()))
                .getFont().setStyleIdentifier(StyleHelper.getFootnoteReferenceStyle((footnote = currentFootnote).getFootnoteType()));
        currentFootnote.getFirstParagraph().prependChild(run);
    }

    private void writeRun(String s) throws Exception
    {
        com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s);
        boolean padded = false;
        CssDeclaration property;
        if ((property = cssState.getSections().get("-aw-import")) != null && property
                .getValue().matchesSingle(CssValue.IMPORT_SPACES) && isNbspPadding(s))
        {
            s = MessageFormatter.repeat(' ', s.length());
            padded = true;
        }
        RunAttrCollection runAttrs = builder.cloneRunAttrs();
        String s1;
        String s2 = MessageFormatter.replace(s1 = MessageFormatter.replace(s, '\u2011', '\u001e'), '\u00ad', '\u001f');
        FallbackFontSegment[] segments = textSplitter.splitByFallback(s2, builder.getFont());
        FallbackFontSegment[] segments1 = segments;
        FallbackFontSegment[] segments2 = segments;
        int length = segments.length;
        for (int i = 0; i < length; ++i)
        {
            FallbackFontSegment segment = segments2[i];
            RunAttrCollection segmentAttrs = runAttrs;
            if (segment.hasFallbackFont())
            {
                RunAttrCollection originalAttrs = segmentAttrs;
                segmentAttrs = (RunAttrCollection) segmentAttrs.deepClone();
                Font font;
                (font = new Font(segmentAttrs, builder.getDocument())).setName(segment.getFallbackFontName());
            }
            if (inlineBuffer != null)
            {
                inlineBuffer.addRubyRun(segment.getText(), segmentAttrs, cssState.getInternalState(), padded);
            } else
            {
                textBuffer.addRun(segment.getText(), segmentAttrs, cssState.getInternalState(), padded);
            }
        }
    }

    private static boolean isNbspPadding(String s)
    {
        if (s.length() == 1 && MessageFormatter.areEqual(s, ControlChar.NON_BREAKING_SPACE))
        {
            return true;
        }
        if (s.charAt(s.length() - 1) != ' ')
        {
            return false;
        }

        for (int i = 0; i < s.length() - 1; i++)
        {
            if (s.charAt(i) != '\u00a0')
            {
                return false;
            }
        }
        return true;
    }

    private void markBidiEmbed()
    {
        textBuffer.addDirectionMark(cssState.getInternalState());
    }

    private boolean needsLeadingSpace()
    {
        if (inlineBuffer != null && !inlineBuffer.isEmpty())
            return inlineBuffer.hasContent();
        if (!textBuffer.isEmpty())
            return textBuffer.endsWithSpace();
        if (!textBuffer.isEmpty() || inlineBuffer != null && !inlineBuffer.isEmpty())
            return false;
        if (!docWriter.isPending() && !builder.isAtStartOfParagraph() &&
                !CssValueParser.isOnlyFloatingShapes(builder.getCurrentParagraph()) &&
                !lastRunEndsWithSpace())
            return false;
        return true;
    }

    private boolean lastRunEndsWithSpace()
    {
        Node currentNode = builder.getCurrentNode();
        Paragraph currentParagraph = builder.getCurrentParagraph();
        Run run = null;
        boolean fromLastRun;
        Node node = (fromLastRun = lastRun != null && currentParagraph == lastRun.getParentNode()) ?
                lastRun : currentParagraph.getFirstChild();
        Node node1 = null;
        for (Node node2 = node; node2 != currentNode; node2 = node2.nextPreOrder(currentParagraph))
        {
            node1 = node2;
            if (node2.getNodeType() == NodeType.RUN)
                run = (Run) node2;
        }
        if (node1 != null && node1.getNodeType() == NodeType.SHAPE)
        {
            return false;
        }
        lastRun = run;
        boolean flag = false;
        String s;
        if (run != null && com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s = run.getText()))
        {
            char charAt;
            flag = (charAt = s.charAt(s.length() - 1)) == ' ' || charAt == '\u000b' || charAt == '\f' || charAt == '\u000e';
        }
        return flag;
    }

    private void handleSpan(HtmlDomElement element, boolean isStart) throws Exception
    {
        if (isIgnored())
        {
            return;
        }
        if (handleComment(element, isStart))
        {
            return;
        }
        if (handleFootnote(footnotes, "_ftn", element, isStart))
        {
            return;
        }
        if (handleFootnote(endnotes, "_edn", element, isStart))
        {
            return;
        }
        if (handleHeaderFooter(element, isStart))
        {
            return;
        }
        if (handleSdtTag(element, isStart))
        {
            return;
        }

        if (isStart)
        {
            if (builder.getCurrentStory() != null)
            {
                cssState.applyPageSetup(builder.getCurrentSection().getPageSetup());
            }
            paragraphStyles.pushContext(cssState.getSections());
            docWriter.startParagraph();
            applyParagraphDefaults();
            paragraphStyles.addParagraph(builder.getCurrentParagraph());
            applyPageBreakBefore();
        } else
        {
            paragraphStyles.popContext();
            double max;
            if (isSingleTextChild(element) &&
                    (max = Math.max(cssState.getSections().getNumber("height"),
                            cssState.getSections().getNumber("min-height"))) > 0.0)
            {
                builder.getFont().setSize(max);
                docWriter.insertNewParagraph();
            }
            docWriter.markPending();
            applyPageBreakAfter();
        }
    }

    private boolean isSingleTextChild(HtmlDomElement element)
    {
        if (element.getChildList().getCount() == 0)
        {
            return true;
        }
        if (element.getChildList().getCount() != 1 || !(element.getChildList().childAt(0) instanceof EscapedText))
        {
            return false;
        }
        String s;
        if (MessageFormatter.isNullOrEmpty(s = CssValueParser.normalizeWhitespace(
                ((EscapedText) element.getChildList().childAt(0)).getText(), needsLeadingSpace())))
        {
            return true;
        } else
            return false;
    }

    private void handleDivBreak(boolean isStart) throws Exception
    {
        if (isStart)
        {
            paragraphStyles.pushContext(cssState.getSections());
            docWriter.startParagraph();
            applyParagraphDefaults();
            paragraphStyles.addParagraph(builder.getCurrentParagraph());
        } else
        {
            paragraphStyles.popContext();
            docWriter.markPending();
        }
    }

    private void applyPageBreakBefore() throws Exception
    {
        CssDeclaration property;
        if ((property = cssState.getSections().get("page-break-before")) == null) return;
        if (property.getValue().matchesSingle(CssValue.AUTO))
        {
            builder.insertBreakOfType(BreakType.SECTION_BREAK_CONTINUOUS, false);
        } else if (property.getValue().matchesSingle(CssValue.LEFT))
        {
            builder.insertBreakOfType(BreakType.SECTION_BREAK_EVEN_PAGE, false);
        } else if (property.getValue().matchesSingle(CssValue.RIGHT))
        {
            builder.insertBreakOfType(BreakType.SECTION_BREAK_ODD_PAGE, false);
        } else
        {
            Node node;
            if (property.getValue().matchesSingle(CssValue.AVOID) &&
                    (node = builder.getCurrentParagraph().getPreviousNonMarkupSibling()) instanceof Paragraph)
            {
                ((Paragraph) node).getParagraphFormat().setKeepWithNext(true);
            }
        }
    }

    private void applyPageBreakAfter() throws Exception
    {
        CssDeclaration property;
        if ((property = cssState.getSections().get("page-break-after")) == null) return;
        if (property.getValue().matchesSingle(CssValue.AUTO))
        {
            builder.insertBreakOfType(BreakType.SECTION_BREAK_CONTINUOUS, false);
        }
        if (property.getValue().matchesSingle(CssValue.ALWAYS))
        {
            pendingSectionBreak = true;
        } else if (property.getValue().matchesSingle(CssValue.LEFT))
        {
            builder.insertBreakOfType(BreakType.SECTION_BREAK_EVEN_PAGE, false);
        } else if (property.getValue().matchesSingle(CssValue.RIGHT))
        {
            builder.insertBreakOfType(BreakType.SECTION_BREAK_ODD_PAGE, false);
        }
    }

    private void flushPendingSectionBreak() throws Exception
    {
        if (pendingSectionBreak)
        {
            builder.insertBreakOfType(BreakType.SECTION_BREAK_NEW_PAGE, false);
            pendingSectionBreak = false;
        }
    }

    private boolean handleComment(HtmlDomElement element, boolean isStart)
    {
        String attributeValue;
        if ((attributeValue = element.getAttributeMap().getAttributeValue("id", "")).startsWith("_cmnt"))
        {
            int commentId;
            if ((commentId = parseCommentId(attributeValue)) <= 0)
            {
                if (isStart)
                {
                    warn(256, MessageFormatter.format(
                            "Can't parse comment id from '{0}'. Positive integer is expected after prefix '{1}'. Comment's content has been treated as regular document's subtree.",
                            attributeValue, "_cmnt"));
                }
                return true;
            }

            if (comments.get(commentId) == null)
            {
                if (isStart)
                {
                    warn(256, MessageFormatter.format(
                            "There is no comment with comment id '{0}'. Comment's content has been treated as regular document's subtree.",
                            Integer.valueOf(commentId)));
                }
                return true;
            }

            if (isStart)
            {
                Comment comment = comments.get(commentId);
                String s = cssState.getSections().getText("-aw-comment-author");
                String s1 = cssState.getSections().getText("-aw-comment-initial");
                String s2 = cssState.getSections().getText("-aw-comment-datetime");
                if (MessageFormatter.areEqual(s, "") && MessageFormatter.areEqual(s1, "") && MessageFormatter.areEqual(s2, ""))
                {
                    s = element.getAttributeMap().getAttributeValue("data-comment-author", "");
                    s1 = element.getAttributeMap().getAttributeValue("data-comment-initial", "");
                    s2 = element.getAttributeMap().getAttributeValue("data-comment-datetime", "");
                }
                comment.setAuthor(s);
                comment.setInitial(s1);
                com.drarorel.tika.asp.words.internal.DateValue dateTime;
                if (!com.drarorel.tika.asp.words.internal.DateValue.areEqual(
                        dateTime = IntParser.parseDateTime(s2),
                        com.drarorel.tika.asp.words.internal.DateValue.MIN_VALUE))
                    comment.setDateTimeRaw(dateTime);
                Comment comment1 = null;
                int parentId;
                if ((parentId = parseCommentId(cssState.getSections().getString("-aw-comment-parent-id"))) > 0 && (comment1 = comments.get(parentId)) != null && comment1.getId() != comment.getId())
                    comment.setParentId(comment1.getId());
                comment.setDone("yes".equals(cssState.getSections()
                        .getString("-aw-comment-done")));
                docWriter.pushParagraph(comment.getFirstParagraph());
            } else
            {
                docWriter.popParagraph();
            }
            return true;
        }
        return false;
    }

    private static int parseCommentId(String s)
    {
        String s1;
        int id;
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s) && s.length() > 5 &&
                (id = IntParser.parseInt(s1 = s.substring(5))) > 0)
        {
            return id;
        }
        return Integer.MIN_VALUE;
    }

    private boolean handleFootnote(com.drarorel.tika.asp.words.internal.IdMap2<Footnote> notes, String s, HtmlDomElement element, boolean isStart)
    {
        String attributeValue;
        if ((attributeValue = element.getAttributeMap().getAttributeValue("id", "")).startsWith(s))
        {
            int id;
            if ((id = IntParser.parseInt(attributeValue.substring(s.length()))) != Integer.MIN_VALUE && id > 0)
            {
                Footnote footnote;
                if ((footnote = notes.get(id)) == null)
                {
                    if (isStart)
                    {
                        warn(256, MessageFormatter.format(
                                "There is no footnote with footnote id '{0}'. Footnote's content has been treated as regular document's subtree.",
                                Integer.valueOf(id)));
                    }
                    return true;
                }
                if (isStart)
                {
                    currentFootnote = footnote;
                    double isAutoValue;
                    int isAutoFlag;
                    if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(
                            isAutoValue = cssState.getSections().getLength("-aw-footnote-isauto")))
                        isAutoFlag = (int) isAutoValue;
                    else
                        isAutoFlag = element.getAttributeMap().getIntAttribute("data-footnote-isauto", -1);
                    Footnote target;
                    boolean b;
                    if (isAutoFlag != 0 && isAutoFlag != 1)
                    {
                        warn(65536, MessageFormatter.format(
                                "Can't determine if footnote with footnote id '{0}' is auto. Footnote has been treated as having custom mark.",
                                Integer.valueOf(id)));
                        target = currentFootnote;
                        b = false;
                    } else
                    {
                        target = currentFootnote;
                        b = isAutoFlag != 0;
                    }
                    target.isAuto(b);
                    docWriter.pushParagraph(currentFootnote.getFirstParagraph());
                } else
                {
                    currentFootnote = null;
                    docWriter.popParagraph();
                }
                return true;
            } else
            {
                if (isStart)
                {
                    warn(256, MessageFormatter.format(
                            "Can't parse footnote id from '{0}'. Positive integer is expected after prefix '{1}'. Footnotes's content has been treated as regular document's subtree.",
                            attributeValue, s));
                }
                return true;
            }
        }
        return false;
    }

    private boolean isLinkedHeaderFooter(HtmlDomElement element)
    {
        String s;
        if (MessageFormatter.areEqual(s = cssState.getSections().getString("-aw-headerfooter-type"), ""))
        {
            s = element.getAttributeMap().getAttributeValue("data-headerfooter-type", "");
        }
        return "linked".equals(s);
    }

    private boolean handleHeaderFooter(HtmlDomElement element, boolean isStart) throws Exception
    {
        String s;
        if (MessageFormatter.areEqual(s = cssState.getSections()
                .getString("-aw-headerfooter-type"), ""))
        {
            s = element.getAttributeMap().getAttributeValue("data-headerfooter-type", "");
        }
        int i;
        switch (tagNames.indexOf(s))
        {
            case 49:
                i = 1;
                break;
            case 50:
                i = 4;
                break;
            case 51:
                i = 3;
                break;
            case 52:
                i = 5;
                break;
            default:
                return false;

        }

        if (isStart)
        {
            HeaderFooter footer;
            (footer = new HeaderFooter(builder.getDocument(), i)).appendChild(
                    new Paragraph(builder.getDocument()));
            HeaderFooterCollection headersFooters;
            if ((headersFooters = builder.getCurrentSection().getHeadersFooters()).getByHeaderFooterType(i) == null)
            {
                headersFooters.add(footer);
            }
            if ("true".equals(cssState.getSections().getString(
                    "-aw-different-first-page")) ||
                    i == 4 || i == 5)
            {
                builder.getCurrentSection().getPageSetup().setDifferentFirstPageHeaderFooter(true);
            }
            docWriter.pushParagraph(footer.getFirstParagraph());
        } else
        {
            docWriter.popParagraph();
        }
        return true;
    }

    private void handleParagraphBreak(boolean isStart) throws Exception
    {
        if (isStart)
        {
            docWriter.startParagraph();
            applyParagraphDefaults();
            paragraphStyles.addParagraphWithType(builder.getCurrentParagraph(),
                    cssState.getSections());
        } else
        {
            docWriter.markPending();
        }
    }

    /**
     * Applies the current CSS run formatting to the builder font.
     */
    final void applyCurrentRunFormat(boolean keepDecorations) throws Exception
    {
        RunAttrCollection breakAttrs;
        RunAttrCollection savedBreakAttrs = (builder.isAtEndOfParagraph() ||
                !builder.getCurrentParagraph().hasNonBlankChild()) ?
                (RunAttrCollection) (breakAttrs = builder.getCurrentParagraph().getParagraphBreakRunProperties()).deepClone() : null;

        builder.setRunAttrs(defaultFont, true);
        if (cssState.getCurrentStyle() != null)
        {
            RunAttrCollection runAttrs = builder.cloneRunAttrs();
            cssState.getCurrentStyle().getRunProps().copyAllTo(runAttrs);
            builder.setRunAttrs(runAttrs, false);
        }
        Paragraph currentParagraph;
        cssState.applyFont(builder.getFont(), (currentParagraph = builder.getCurrentParagraph()).buildParaMarkRunProps(0));
        if (cssState.getIndentLevel() != 0)
        {
            builder.getFont().setHidden(true);
        }
        InsertDeleteRevision w;
        if ((w = cssState.getFirstStyle()) != null)
        {
            builder.setRunAttr(14, w);
        }
        if ((w = cssState.getSecondStyle()) != null)
        {
            builder.setRunAttr(12, w);

        }
        if (!keepDecorations)
        {
            builder.getFont().setUnderline(0);
            builder.getFont().setStrikeThrough(false);
        }
        if (!conversionOptions.isEnabled() && !legacyMode && builder
                .getParagraphFormat().getStyleIdentifier() == 1)
        {
            builder.getFont().setKerning(18.0);
        }
        if (!conversionOptions.isEnabled() && !legacyMode)
        {
            RunAttrCollection styleAttrs = builder.getParagraphFormat().getStyle().buildRunProps(1);
            builder.getFont().getStyle().applyRunAttrs(styleAttrs, 0);
            RunAttrCollection runAttrs;
            runAttrs = builder.cloneRunAttrs();
            removeEqualExcept(runAttrs, styleAttrs, 50);
            builder.setRunAttrs(runAttrs, false);
        }

        if (savedBreakAttrs != null)
            builder.getCurrentParagraph().setParagraphBreakRunProperties(savedBreakAttrs);
    }

    final void applyParagraphDefaults() throws Exception
    {
        if (listTracker.currentState() != null && !legacyMode)
            listTracker.currentState().applyIndent();
        cssState.applyParagraph(builder.getCurrentParagraph());
        if (bidi)
        {
            switch (builder.getParagraphFormat().getAlignment())
            {
                default:
                    break;
                case 0:
                    builder.getParagraphFormat().setAlignment(2);
                    break;
                case 2:
                    builder.getParagraphFormat().setAlignment(0);
                    break;
            }

            builder.getParagraphFormat().setBidi(true);
        }
        if (!conversionOptions.isActive() && !legacyMode)
        {
            ParagraphAttrCollection styleAttrs = builder.getParagraphFormat().getStyle().buildParaProps(1);
            ParagraphAttrCollection paraAttrs;
            removeEqualExcept(paraAttrs = builder.cloneParagraphAttrs(), styleAttrs, 1000);
            builder.getCurrentParagraph().setParagraphProperties(paraAttrs);
        }
    }

    private void handleBlockEnd(boolean isStart) throws Exception
    {
        textBuffer.isEmpty();
        if (tableDepth == 0) return;
        if (isStart)
        {
            docWriter.startParagraph();
            applyParagraphDefaults();
        } else
        {
            docWriter.markPending();
        }
    }

    private void handleAnchor(HtmlDomElement element, boolean isStart) throws Exception
    {
        textBuffer.isEmpty();
        String s;
        if (!MessageFormatter.areEqual(s = getEscapedAttribute(element, "href"), "") && !s.startsWith("#"))
        {
            s = StringUtil.resolveUrl(baseUri, s);
        }
        String s1;
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s1 = element.getAttributeMap().getAttributeValue("name", "")))
        {
            s1 = element.getAttributeMap().getAttributeValue("id", "");
        }
        if (handleCommentAnchor(s1, s, isStart))
        {
            return;
        }
        if (handleNoteRef(0, footnotes, "_ftnref", "#_ftn",
                "#_ftnref", s1, s, isStart))
        {
            return;
        }
        if (handleNoteRef(1, endnotes, "_ednref", "#_edn",
                "#_ednref", s1, s, isStart))
        {
            return;
        }
        if (isIgnored())
        {
            return;
        }
        boolean equals = "p".equals(element.parentNode().getName());
        if (isStart)
        {
            if (cssState.isDefaultSet())
            {
                docWriter.startParagraph();
                applyParagraphDefaults();
            }
            // A paragraph still pending after a block that ended before this anchor is inserted
            // first (as writeText and images do), so the field start and the bookmark land in the
            // anchor's own paragraph, not at the end of the block before it.
            docWriter.flushPending();
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s))
            {
                String s2 = getEscapedAttribute(element, "target");
                String attributeValue;
                if ((attributeValue = element.getAttributeMap().getAttributeValue("title", ""))
                        .length() > 2048)
                {
                    attributeValue = attributeValue.substring(0, 2047) + "…";
                }
                builder.startHyperlinkFromAddress(s, s2, attributeValue);
            }
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s1) && !openBookmarks.contains(s1))
            {
                openBookmark(s1, equals);
            }
        } else
        {
            if (cssState.isDefaultSet())
            {
                docWriter.markPending();
            }
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s))
            {
                builder.endHyperlinkField();
            }
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(s1) && !closedBookmarks.contains(s1))
            {
                closeBookmark(s1, equals);
            }
        }
    }

    private boolean isIgnored()
    {
        return "true".equals(cssState.getSections().getString("-aw-ignore"));
    }

    private boolean handleCommentAnchor(String s, String s1, boolean isStart) throws Exception
    {
        if (!s1.startsWith("#_cmnt") && !s1.startsWith("#_cmntref"))
        {
            if (s.startsWith("_cmntref"))
            {
                int id;
                if ((id = IntParser.parseInt(s.substring(8))) == Integer.MIN_VALUE)
                {
                    if (isStart)
                    {
                        warn(1, MessageFormatter.format(
                                "Can't parse comment id from '{0}' in anchor element. Positive integer is expected after prefix '{1}'. Comment possibly has been lost.",
                                s, "_cmntref"));
                    }
                    return true;
                }

                if (isStart)
                {
                    if (!comments.containsKey(id))
                    {
                        startComment(id);
                    }
                } else if (!emittedCommentIds.contains(id))
                {
                    endComment(id);
                }
                return true;
            } else
            {
                return false;
            }
        } else
        {
            inCommentAnchor = isStart;
            return true;
        }
    }

    private boolean handleNoteRef(int footnoteType, com.drarorel.tika.asp.words.internal.IdMap2<Footnote> notes, String s,
                                  String s2, String s3, String s4, String s5, boolean isStart) throws Exception
    {
        if (s5.startsWith(s3) && currentFootnote != null)
        {
            int id;
            if ((id = IntParser.parseInt(s5.substring(s3.length()))) != Integer.MIN_VALUE && notes.get(id) != null)
            {
                inFootnoteRef = isStart;
                return true;
            }
            return false;
        }
        if (s5.startsWith(s2))
        {
            int id;
            if ((id = IntParser.parseInt(s5.substring(s2.length()))) != Integer.MIN_VALUE && notes.get(id) != null)
            {
                inCommentAnchor = isStart;
                return true;
            }

            return false;
        }
        if (s4.startsWith(s))
        {
            int id;
            if ((id = IntParser.parseInt(s4.substring(s.length()))) == Integer.MIN_VALUE)
            {
                if (isStart)
                {
                    warn(1, MessageFormatter.format(
                            "Can't parse footnote id from '{0}'. Positive integer is expected after prefix '{1}'. Footnote has been lost.",
                            s4, s));
                }
                return true;
            }

            if (notes.containsKey(id))
            {
                warn(1, MessageFormatter.format(
                        "Document already contains footnote with footnote id '{0}'. Footnote has been lost.",
                        Integer.valueOf(id)));
                return false;
            }
            if (!isStart)
            {
                Footnote footnote;
                (footnote = new Footnote(builder.getDocument(), footnoteType)).getFont()
                        .setStyleIdentifier(StyleHelper.getFootnoteReferenceStyle(footnoteType));
                Paragraph paragraph;
                (paragraph = new Paragraph(builder.getDocument())).getParagraphFormat()
                        .setStyleIdentifier(StyleHelper.getFootnoteTextStyle(footnoteType));
                footnote.appendChild(paragraph);
                notes.put(id, footnote);
                builder.getCurrentParagraph().appendChild(footnote);
            }
            return true;
        }
        return false;
    }

    private void openBookmark(String s, boolean inParagraph) throws Exception
    {
        if (!inParagraph && builder.getCurrentParagraph().getPreviousRaw() != null &&
                !builder.getCurrentParagraph().hasChildNodes() &&
                builder.getCurrentParagraph().getPreviousRaw().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG)
        {
            BookmarkStart start = new BookmarkStart(builder.getDocument(), s);
            StructuredDocumentTag tag;
            (tag = (StructuredDocumentTag) builder.getCurrentParagraph().getPreviousRaw())
                    .insertAfter(start, tag.getLastChild());
        } else
        {
            builder.startBookmark(s);
        }
        com.drarorel.tika.asp.words.internal.NodeUtils.addToList(openBookmarks, s);
    }

    private void closeBookmark(String s, boolean inParagraph) throws Exception
    {
        if (!openBookmarks.contains(s))
        {
            return;
        }

        if (bookmarkEnds.containsKey(s))
        {
            BookmarkEnd end;
            (end = bookmarkEnds.get(s)).remove();
            bookmarkEnds.remove(s);
        }

        BookmarkEnd end;
        if (!inParagraph && builder.getCurrentParagraph().getPreviousRaw() != null &&
                !builder.getCurrentParagraph().hasChildNodes() &&
                builder.getCurrentParagraph().getPreviousRaw().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG)
        {
            end = new BookmarkEnd(builder.getDocument(), s);
            StructuredDocumentTag tag;
            (tag = (StructuredDocumentTag) builder.getCurrentParagraph().getPreviousRaw())
                    .insertAfter(end, tag.getLastChild());
        } else
        {
            end = builder.endBookmark(s);
        }
        bookmarkEnds.put(s, end);
    }

    private void startComment(int i) throws Exception
    {
        Comment comment = new Comment(builder.getDocument());
        comments.put(i, comment);
        CommentRangeStart start = new CommentRangeStart(builder.getDocument(), comment.getId());
        builder.getCurrentParagraph().appendChild(start);
        comment.appendChild(new Paragraph(builder.getDocument()));
    }

    private void endComment(int i) throws Exception
    {
        Comment comment = comments.get(i);
        CommentRangeEnd end;
        if (commentEnds.containsKey(i))
        {
            (end = commentEnds.get(i)).remove();
            comment.remove();
        } else
        {
            end = new CommentRangeEnd(builder.getDocument(), comment.getId());
            commentEnds.put(i, end);
        }
        builder.getCurrentParagraph().appendChild(end);
        builder.getCurrentParagraph().appendChild(comment);
    }

    private void handleMeta(HtmlDomElement element)
    {
        String s = element.getAttributeMap().getAttributeValue("name", "");
        String s1 = element.getAttributeMap().getAttributeValue("content", "");
        if (com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(s, "description"))
        {
            builder.getDocument().getBuiltInDocumentProperties()
                    .get("Subject").setStringValue(s1);
        } else if (com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(s, "keywords"))
        {
            builder.getDocument().getBuiltInDocumentProperties()
                    .get("Keywords").setStringValue(s1);
        }
    }

    private void handlePageBreak(HtmlDomElement element) throws Exception
    {
        textBuffer.isEmpty();
        if (legacyMode && isTrailingBreak(element)) return;
        String s = MessageFormatter.toLower(cssState.getSections().getString("page-break-before"));
        String s1 = MessageFormatter.toLower(cssState.getSections().getString("mso-break-type"));
        String s2 = MessageFormatter.toLower(cssState.getSections().getString("mso-column-break-before"));
        int i;
        if ("section-break".equals(s1))
        {
            switch (tagNames.indexOf(s))
            {
                case 53:
                    i = 5;
                    break;
                case 54:
                    i = 6;
                    break;
                case 55:
                    i = 7;
                    break;
                default:
                    i = "always".equals(s2) ? 4 : 3;
                    break;
            }
        } else
        {
            switch (tagNames.indexOf(s))
            {
                case 53:
                    i = 1;
                    break;
                default:
                    i = "always".equals(s2) ? 2 : 8;
                    break;
            }
        }
        switch (i)
        {
            default:
                docWriter.setPending(false);
                builder.insertBreakOfType(i, false);
                break;
            case 1:
            case 2:
                docWriter.flushPending();
                builder.insertBreakOfType(i, false);
                break;
            case 5:
                ParagraphAttrCollection paraAttrs = builder.cloneParagraphAttrs();
                Paragraph currentParagraph = builder.getCurrentParagraph();
                docWriter.flushPending();
                builder.insertBreakOfType(i, false);
                currentParagraph.setParagraphProperties(paraAttrs);
                break;
            case 8:
                if (hasContentInAncestors(element))
                {
                    docWriter.flushPending();
                    if (isRootPass && builder.getParagraphFormat().getAlignment() == 3)
                    {
                        builder.getDocument().getCompatibilityOptions().setDoNotExpandShiftReturn(true);
                    }
                    applyClearBreak();
                    builder.insertBreakOfType(i, false);
                    resetBreakAttr();
                } else
                {
                    if (hasAdjacentContent(element))
                    {
                        docWriter.flushPending();
                        if (applyClearBreak())
                        {
                            double size = builder.getFont().getSize();
                            double sizeBi = builder.getFont().getSizeBi();
                            builder.getFont().setSize(0.5);
                            builder.getFont().setSizeBi(0.5);
                            builder.insertBreakOfType(i, false);
                            builder.getFont().setSize(size);
                            builder.getFont().setSizeBi(sizeBi);
                            builder.getCurrentParagraph().getParagraphBreakRunProperties()
                                    .setSize(com.drarorel.tika.asp.words.internal.NodeUtils.toHalfPoints(size));
                            builder.getCurrentParagraph().getParagraphBreakRunProperties()
                                    .setSizeBi(com.drarorel.tika.asp.words.internal.NodeUtils.toHalfPoints(sizeBi));
                            resetBreakAttr();
                        } else
                        {
                            docWriter.insertNewParagraph();
                        }
                    } else
                    {
                        if (element.previousSiblingNode() != null || element.nextSiblingNode() != null)
                            break;
                        docWriter.markParagraphUsed();
                    }
                }
                break;
        }
    }

    private boolean applyClearBreak() throws Exception
    {
        String s = MessageFormatter.toLower(cssState.getSections().getString("clear"));
        switch (tagNames.indexOf(s))
        {
            default:
                return false;
            case 54:
                builder.setRunAttr(45, 1);
                return true;
            case 55:
                builder.setRunAttr(45, 2);
                return true;
            case 56:
                builder.setRunAttr(45, 3);
                return true;
        }
    }

    private void resetBreakAttr() throws Exception
    {
        builder.setRunAttr(45, 0);
    }

    private boolean hasAdjacentContent(HtmlNode node)
    {
        HtmlNode previous = node;
        while ((previous = previous.previousSiblingNode()) != null)
        {
            if (isSignificant(previous))
                return false;
            if (previous instanceof HtmlDomElement)
                break;
        }

        HtmlNode next = node;
        while ((next = next.nextSiblingNode()) != null)
        {
            if (isSignificant(next))
                return false;
            if (next instanceof HtmlDomElement)
                break;
        }
        if (previous == null && next == null)
            return false;
        return true;
    }

    private boolean isSignificant(HtmlNode node)
    {
        if (node instanceof EscapedText)
        {
            return isWhitespaceText((EscapedText) node);
        }
        if (node instanceof HtmlDomElement)
        {
            return isBlockElement((HtmlDomElement) node);
        }
        return false;
    }

    private boolean hasContentInAncestors(HtmlDomElement element)
    {
        HtmlNode node;
        while (true)
        {
            node = element;
            while ((node = node.previousSiblingNode()) != null)
            {
                if (!(node instanceof HtmlDomElement))
                {
                    if (node instanceof EscapedText && isWhitespaceText((EscapedText) node))
                    {
                        return true;
                    }
                } else
                {
                    String name = ((HtmlDomElement) node).getName();
                    if ("style".equals(name) || "title".equals(name))
                    {
                        continue;
                    }
                    if (isBlockElement((HtmlDomElement) node))
                    {
                        return true;
                    }
                    break;
                }
            }
            HtmlDomElement parent;
            if ((parent = element.parentNode()) == null ||
                    !isBlockElement(parent) || cssState.getIndentLevel() == 2)
            {
                return false;
            }
            element = parent;
        }
    }

    private boolean isBlockElement(HtmlDomElement element)
    {
        if (!styleFilter.matches(element, matchedRules)) return true;
        return false;
    }

    private boolean isTrailingBreak(HtmlDomElement element)
    {
        if (cssState.getIndentLevel() == 0) return false;
        HtmlNode node;
        HtmlNode node1 = isBreakElement(
                (node = isBreakElement(element.nextSiblingNode()) ?
                        element.nextSiblingNode() : element).previousSiblingNode()) ?
                node.previousSiblingNode() : element;
        if (node.nextSiblingNode() == null) return false;
        if (node1.previousSiblingNode() == null) return true;
        return false;
    }

    private static boolean isBreakElement(HtmlNode node)
    {
        if (node == null) return false;

        HtmlDomElement element;
        if ((element = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(node, HtmlDomElement.class)) != null &&
                "br".equals(element.getName()))
            return true;
        return false;
    }

    private void handleListStart(boolean isStart) throws Exception
    {
        if (isStart)
        {
            ensureListTracker();
            docWriter.startListItem();
            listTracker.currentState()
                    .beginList(cssState.getRunState().getTagName());
            docWriter.markPending();
        } else
        {
            listTracker.currentState();
            listTracker.currentState().endList();
        }
    }

    private void handleListItemStart(HtmlDomElement element, boolean isStart)
            throws Exception
    {
        if (isStart)
        {
            cssState.hasFlag(1, true);
            cssState.hasFlag(0, false);
            ensureListTracker();
            docWriter.startItemParagraph();
            listTracker.currentState().beginListItem(element);
            applyParagraphDefaults();
            paragraphStyles.addParagraphWithType(builder.getCurrentParagraph(),
                    cssState.getSections());
        } else
        {
            docWriter.markPending();
            listTracker.currentState();
            listTracker.currentState().endListItem();
        }
    }

    private void ensureListTracker()
    {
        if (listTracker.currentState() == null)
        {
            boolean z = !conversionOptions.isActive();
            listTracker.pushState(builder, cssState, resourceLoader, baseUri, leftIndent, z);
        }
    }

    private int handleGenericElement(HtmlDomElement element, boolean isStart) throws Exception
    {
        CssDeclaration property;
        if ((property = cssState.getSections().get("-aw-import")) != null &&
                property.getValue().matchesSingle(CssValue.IMPORT_EMPTY_PARAGRAPH))
        {
            if (MessageFormatter.areEqual(element.getInnerText(), ControlChar.NON_BREAKING_SPACE))
            {
                docWriter.markParagraphUsed();
            }
            return 2;
        }
        if (handleSdtTag(element, isStart))
            return 1;
        if (isStart)
        {
            if (handleBookmarkMarkers(element))
            {
                return 2;
            }
            if (handleCommentMarkers())
            {
                return 2;
            }
            if (handleTab(element))
            {
                return 2;
            }
            if (handleFieldMarkers())
            {
                return 2;
            }
            cssState.applyDefaults();
            handleLiteralWidth(element);
            return 1;
        } else
        {
            if (getLiteralWidth(element) >= 0.0)
            {
                textBuffer.flush();
            }
            handleBidiEmbed(element);
            cssState.resetApplier();
        }
        return 1;
    }

    private boolean handleSdtTag(HtmlDomElement element, boolean isStart) throws Exception
    {
        if (cssState.getSections().get("-aw-sdt-tag") == null)
        {
            return false;
        }
        textBuffer.flush();
        if (isStart)
        {
            StructuredDocumentTag tag;
            if ("span".equals(element.getName()))
            {
                tag = new StructuredDocumentTag(builder.getDocument(), 12, 1);
            } else
            {
                tag = new StructuredDocumentTag(builder.getDocument(), 11, 2);
            }

            tag.setTag(cssState.getSections().getText("-aw-sdt-tag"));
            tag.setTitle(cssState.getSections().getText("-aw-sdt-title"));
            tag.isShowingPlaceholderText("placeholder".equals(cssState.getSections()
                    .getString("-aw-sdt-content")));
            tag.getChildNodes().clear();
            if (builder.getCurrentParagraph().hasChildNodes())
            {
                boolean flag = true;
                Iterator iterator = builder.getCurrentParagraph().getChildNodes().iterator();
                while (iterator.hasNext())
                {
                    Node node = (Node) iterator.next();
                    if (node.getNodeType() != NodeType.BOOKMARK_START && node.getNodeType() != NodeType.BOOKMARK_END)
                    {
                        flag = false;
                        break;
                    }
                }

                if (flag)
                {
                    while (builder.getCurrentParagraph().hasChildNodes())
                    {
                        Node firstChild;
                        (firstChild = builder.getCurrentParagraph().getFirstChild()).remove();
                        builder.getCurrentParagraph().getParentNode()
                                .insertBefore(firstChild, builder.getCurrentParagraph());
                    }
                }
            }
            if (tag.getLevel() == 1)
            {
                Node node = tag.appendChild(new Run(builder.getDocument()));
                builder.insertNode(tag);
                docWriter.pushParagraph(node);
            } else
            {
                docWriter.flushPending();
                tag.appendChild(new Paragraph(builder.getDocument()));
                if (!builder.isAtStartOfParagraph())
                {
                    textBuffer.isEmpty();
                    docWriter.insertNewParagraph();
                }
                builder.getCurrentParagraph().getParentNode()
                        .insertBefore(tag, builder.getCurrentParagraph());
                docWriter.pushParagraph(tag);
            }
        } else
        {
            StructuredDocumentTag tag;
            if ((tag = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(
                    builder.getCurrentParagraph().getFirstChild(),
                    StructuredDocumentTag.class)) != null)
            {
                Node firstChild;
                while (tag.hasChildNodes() && ((firstChild = tag.getFirstChild())
                        .getNodeType() == NodeType.BOOKMARK_START || firstChild.getNodeType() == NodeType.BOOKMARK_END))
                {
                    firstChild.remove();
                    builder.getCurrentParagraph().getParentNode()
                            .insertBefore(firstChild, builder.getCurrentParagraph());
                }
            }

            StructuredDocumentTag tag1;
            Node firstChild1;
            if ((tag1 = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(
                    builder.getCurrentParagraph().getParentNode(),
                    StructuredDocumentTag.class)) != null &&
                    tag1.getFirstChild() != null &&
                    tag1.getFirstChild().getNodeType() == NodeType.PARAGRAPH)
            {
                Paragraph firstChild = (Paragraph) tag1.getFirstChild();

                while (firstChild.hasChildNodes() && ((firstChild1 = firstChild.getFirstChild()).getNodeType() == NodeType.BOOKMARK_START || firstChild1.getNodeType() == NodeType.BOOKMARK_END))
                {
                    firstChild1.remove();
                    tag1.getParentNode().insertBefore(firstChild1, tag1);
                }
            }
            applySdtFormatting();
            docWriter.popParagraph();
        }
        return true;
    }

    private void handleBidiEmbed(HtmlDomElement element)
    {
        if ("embed".equals(cssState.getSections().getString("unicode-bidi")) &&
                !element.isElement())
        {
            markBidiEmbed();
        }
    }

    private boolean handleBookmarkMarkers(HtmlDomElement element) throws Exception
    {
        boolean inParagraph = element.parentNode() != null && "p".equals(element.parentNode().getName());
        String s;
        if (!MessageFormatter.areEqual(s = cssState.getSections().getString("-aw-bookmark-start"), ""))
        {
            if (!openBookmarks.contains(s))
            {
                textBuffer.flush();
                openBookmark(s, inParagraph);
            }
            return true;
        }
        String s1;
        if (!MessageFormatter.areEqual(s1 = cssState.getSections().getString("-aw-bookmark-end"), ""))
        {
            if (openBookmarks.contains(s1))
            {
                textBuffer.flush();
                closeBookmark(s1, inParagraph);
                com.drarorel.tika.asp.words.internal.NodeUtils.addToList(closedBookmarks, s1);
            }
            return true;
        }
        return false;
    }

    private boolean handleCommentMarkers() throws Exception
    {
        if (!handleCommentStart() && !handleCommentEnd())
        {
            return false;
        }
        return true;
    }

    private boolean handleCommentStart() throws Exception
    {
        String s;
        if (MessageFormatter.areEqual(s = cssState.getSections().getString("-aw-comment-start"), ""))
        {
            return false;
        }
        int id;
        if ((id = IntParser.parseInt(s.substring("_cmntref".length()))) == Integer.MIN_VALUE)
        {
            warn(1, MessageFormatter.format(
                    "Can't parse comment id from '{0}' in span element. Positive integer is expected after prefix '{1}'. Original comment's start position possibly has been lost.",
                    s, "_cmntref"));
        } else if (!comments.containsKey(id))
        {
            textBuffer.flush();
            startComment(id);
        }
        return true;
    }

    private boolean handleCommentEnd() throws Exception
    {
        String s;
        if (MessageFormatter.areEqual(s = cssState.getSections().getString("-aw-comment-end"), ""))
        {
            return false;
        }
        int id;
        if ((id = IntParser.parseInt(s.substring(8))) == Integer.MIN_VALUE)
        {
            warn(1, MessageFormatter.format(
                    "Can't parse comment id from '{0}' in span element. Positive integer is expected after prefix '{1}'. Original comment's end position possibly has been lost.",
                    s, "_cmntref"));
        } else if (comments.containsKey(id))
        {
            textBuffer.flush();
            endComment(id);
            com.drarorel.tika.asp.words.internal.NodeUtils.addToList(emittedCommentIds, (Object) Integer.valueOf(id));
        }
        return true;
    }

    private boolean handleTab(HtmlDomElement element) throws Exception
    {
        CssDeclaration property;
        String s_ = element.getChildList().getCount() == 1 &&
                element.getChildList().childAt(0) instanceof EscapedText ?
                ((EscapedText) element.getChildList().childAt(0)).getText() : "";
        if ("\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0 ".equals(s_))
        {
            writeRun("\t");
            return true;
        }
        if ((property = cssState.getSections().get("display")) != null &&
                property.getValue().matchesSingle(CssValue.INLINE_BLOCK))
        {
            double width;
            if ((width = cssState.getSections().getNumber("width")) < 0.0)
                return false;
            String s1 = cssState.getSections().getString("-aw-tabstop-align");
            double position = cssState.getSections().getNumber("-aw-tabstop-pos");
            if (!MessageFormatter.areEqual(s1, "") && position > 0.0)
            {
                RefInt ri = new RefInt(0);
                boolean parsed = CssValueParser.parseTabStop(s1, ri);
                int get = ri.get();
                if (parsed)
                {
                    String s2 = cssState.getSections().getString("-aw-tabstop-leader");
                    RefInt ri1 = new RefInt(0);
                    boolean flag = !MessageFormatter.areEqual(s2, "") && !CssValueParser.parseTabLeader(s2, ri1);
                    int get1 = ri1.get();
                    if (!flag)
                    {
                        ParagraphAttrCollection paraAttrs;
                        if ((paraAttrs = builder.getCurrentParagraph().getParagraphProperties()).getTabStops() == null)
                        {
                            paraAttrs.setTabStops(new TabStopCollection());
                        }
                        paraAttrs.getTabStops().add(position, get, get1);
                    }
                }
            } else if (!MessageFormatter.areEqual(s_, ControlChar.NON_BREAKING_SPACE) && element.getChildList().getCount() != 0)
            {
                return false;
            }
            Paragraph currentParagraph;
            cssState.applyFont(builder.getFont(), (currentParagraph =
                    builder.getCurrentParagraph()).buildParaMarkRunProps(0));
            writeRun("\t");
            return true;
        } else
        {
            return false;
        }
    }

    private boolean handleFieldMarkers() throws Exception
    {
        if ("true".equals(cssState.getSections().getString("-aw-field-start")))
        {
            textBuffer.flush();
            FieldStart start = builder.startField(33);
            fieldStack.push(start);
            return true;
        }
        String s;
        if (!StringUtil2.isNotEmpty(s = cssState.getSections().getText("-aw-field-code")))
        {
            if ("true".equals(cssState.getSections().getString("-aw-field-separator")))
            {
                textBuffer.flush();
                FieldSeparator separator = builder.separateField(0);
                fieldStack.push(separator);
                return true;
            }

            if ("true".equals(cssState.getSections().getString("-aw-field-end")))
            {
                textBuffer.flush();
                FieldParts fieldParts;
                (fieldParts = new FieldParts()).setEnd(builder.endField(0, true));
                ObjectStack stack1;
                if ((stack1 = fieldStack).size() > 0 &&
                        fieldStack.peek() instanceof FieldSeparator)
                {
                    fieldParts.setSeparator((FieldSeparator) fieldStack.pop());
                }
                ObjectStack stack;
                if ((stack = fieldStack).size() > 0 &&
                        fieldStack.peek() instanceof FieldStart)
                {
                    fieldParts.setStart((FieldStart) fieldStack.pop());
                }

                if (fieldParts.getStart() != null && (fieldParts.getSeparator() != null || fieldParts.getEnd() != null))
                {
                    fieldParts.setFieldType(fieldParts.computeFieldType());
                }
                return true;
            }
            return false;
        }
        textBuffer.flush();
        builder.insertFieldCodeRun(s);
        return true;
    }

    private double getLiteralWidth(HtmlDomElement element)
    {
        if (element.getChildList().getCount() == 1 && element.getChildList().childAt(0) instanceof EscapedText)
        {
            if (sourceType != 51)
            {
                return -Double.MAX_VALUE;
            }
            int level = cssState.getStyleType();
            double width = cssState.getSections().getNumber("width");
            if (level != 0 && level != 2 || !(width >= 0.0))
            {
                return -Double.MAX_VALUE;
            }
            return width;
        } else
        {
            return -Double.MAX_VALUE;
        }
    }

    private void handleLiteralWidth(HtmlDomElement element) throws Exception
    {
        double width;
        if ((width = getLiteralWidth(element)) < 0.0)
            return;
        textBuffer.flush();
        hasPendingWidth = StyleHelper.shouldPadToWidth(cssState.getSections(),
                cssState.isVisibleFlag());
        pendingWidth = width;
    }

    private void handleImage(HtmlDomElement element) throws Exception
    {
        textBuffer.isEmpty();
        String attributeValue;
        if (MessageFormatter.isNullOrEmpty(attributeValue = element.getAttributeMap().getAttributeValue("src", "")))
        {
            attributeValue = element.getAttributeMap().getAttributeValue("recindex", "");
        }
        insertImageFromSrc(attributeValue, element);
    }

    private void handleEmbeddedObject(HtmlDomElement element, boolean visible) throws Exception
    {
        textBuffer.isEmpty();
        ResourceLoader loader;
        (loader = new ResourceLoader(builder.getDocument().getResourceLoadingCallback(),
                builder.getDocument().getWarningCallback()))
                .setWebRequestTimeout(resourceLoader.getWebRequestTimeout());
        SizeF size;
        if ((size = cssState.getBoxSize()) == null)
        {
            size = new SizeF(builder.getPageSetup().getPageWidth(),
                    builder.getPageSetup().getPageHeight());
        }
        SvgContext svgContext = new SvgContext(baseUri, loader, imageCache,
                matchedRules, cssStyles,
                builder.getDocument().getWarningCallback(),
                builder.getDocument().getCustomProperties());
        ImageRenderer renderer = (new SvgLoader(element.getOuterXml(), svgContext,
                element.parentNode())).createDocument(size);
        int i;
        if ((i = visible && renderer.isVisible() ? 1 : 0) == 0) return;
        if (cssState.isListStyle() || cssState.getStyleType() == 4)
        {
            docWriter.setPending(true);
        }
        docWriter.flushPending();
        applyCurrentRunFormat(conversionOptions.isEnabled());

        byte[] bs;
        ByteBuffer2 buffer = new ByteBuffer2();
        try
        {
            renderer.render(buffer, 2);
            bs = NodeUtils.toByteArray(buffer);
        } finally
        {
            buffer.close();
        }
        builder.insertImage(bs);
    }

    private void handleMath(HtmlDomElement element) throws Exception
    {
        textBuffer.isEmpty();
        if (cssState.isListStyle() || cssState.getStyleType() == 4)
        {
            docWriter.setPending(true);
        }
        docWriter.flushPending();
        OfficeMath officeMath = MathMlConverter.convert(element.getOuterXml(),
                builder.getDocument(), builder.getDocument().getWarningCallback());
        builder.insertNode(officeMath);
    }

    private void handleEmbedImage(HtmlDomElement element) throws Exception
    {
        textBuffer.isEmpty();
        String s = element.getAttributeMap().getAttributeValue("src", "");
        if (isImageUrl(s)) insertImageFromSrc(s, element);
    }

    private int handleObjectImage(HtmlDomElement element) throws Exception
    {
        textBuffer.isEmpty();
        String s = element.getAttributeMap().getAttributeValue("data", "");
        byte[] bs;
        if (isImageUrl(s) &&
                (bs = resourceLoader.loadResourceOrDefault(baseUri, s, false)) != null)
        {
            insertImageBytes(bs, s, element);
            return 2;
        } else
        {
            return 1;
        }
    }

    private void handleEmbedSrc(HtmlDomElement element) throws Exception
    {
        textBuffer.isEmpty();
        String s = element.getAttributeMap().getAttributeValue("src", "");
        if (isImageUrl(s)) insertImageFromSrc(s, element);
    }

    private void handleTextBox(boolean isStart) throws Exception
    {
        textBuffer.isEmpty();
        docWriter.flushPending();
        if (isStart)
        {
            Shape shape;
            (shape = new Shape(builder.getDocument(), 202))
                    .setWrapType(0);
            double paddingTop = cssState.getSections().getNumber("padding-top");
            shape.getTextBox().setInternalMarginTop(!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(paddingTop) ? paddingTop : 2.0);
            double paddingRight = cssState.getSections().getNumber("padding-right");
            shape.getTextBox().setInternalMarginRight(!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(paddingRight) ? paddingRight : 2.0);
            double paddingBottom = cssState.getSections().getNumber("padding-bottom");
            shape.getTextBox().setInternalMarginBottom(!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(paddingBottom) ? paddingBottom : 2.0);
            double paddingLeft = cssState.getSections().getNumber("padding-left");
            shape.getTextBox().setInternalMarginLeft(!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(paddingLeft) ? paddingLeft : 2.0);
            double width = cssState.getSections().getNumber("width");
            shape.setWidth(!com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(width, -Double.MAX_VALUE) ? width : 144.0);
            double height = cssState.getSections().getNumber("height");
            shape.setHeight(!com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(height, -Double.MAX_VALUE) ? height : 28.0);
            if (hasBorderStyle("border-top-style") &&
                    hasBorderStyle("border-right-style") &&
                    hasBorderStyle("border-bottom-style") &&
                    hasBorderStyle("border-left-style"))
            {
                shape.setStroked(false);
            }
            Paragraph paragraph = new Paragraph(builder.getDocument());
            shape.appendChild(paragraph);
            builder.insertNode(shape);
            docWriter.pushParagraph(paragraph);
        } else
        {
            docWriter.popParagraph();
        }
    }

    private boolean hasBorderStyle(String s)
    {
        CssDeclaration property;
        if ((property = cssState.getSections().get(s)) != null &&
                (property.getValue().matchesSingle(CssValue.NONE) || property.getValue().matchesSingle(CssValue.HIDDEN)))
        {
            return true;
        }
        return false;
    }

    private void insertImageFromSrc(String s, HtmlDomElement element) throws Exception
    {
        insertImageBytes(this.resourceLoader.loadResourceOrDefault(this.baseUri, s, true), s, element);
    }

    private void insertImageBytes(byte[] bs, String s, HtmlDomElement element) throws Exception
    {
        docWriter.flushPending();
        applyCurrentRunFormat(conversionOptions.isEnabled());
        Shape shape;
        if (bs != null)
        {
            try
            {
                shape = builder.insertImage(bs);
            } catch (ImageException e)
            {
                bs = ImageUtils.getNoImageBytes();
                shape = builder.insertImage(bs);
            }
            if (com.drarorel.tika.asp.words.internal.ImageUtils.isPlaceholder(bs))
            {
                warn(1, "Image has been replaced with a placeholder.");
            }
            com.drarorel.tika.asp.words.internal.ImageInfo info;
            if (!DoubleUtil.areEqual((info = ImageUtils.readImageInfo(bs))
                    .getHorizontalResolution(), 96.0, 1.0) || !DoubleUtil.areEqual(info.getVerticalResolution(), 96.0, 1.0))
            {
                shape.applySize(ConvertUtil.pixelToPoint(info.getWidthPixels()), ConvertUtil.pixelToPoint(info.getHeightPixels()));
            }
        } else
        {
            (shape = new Shape(builder.getDocument(), 75)).setWrapType(0);
            shape.getImageData().setSourceFullName(StringUtil.resolveUrl(baseUri, s));
            builder.insertNode(shape);
        }
        shape.setShapeAttr(897, element.getAttributeMap().getAttributeValue("alt", ""));
        if (element.getAttributeMap().findAttribute("title") != null)
            shape.setShapeAttr(4103, element.getAttributeMap().getAttributeValue("title", ""));
        cssState.applyShape(shape);
        String s1 = cssState.getSections().getString("-aw-wrap-type");
        RefInt ri = new RefInt(0);
        boolean wrapFlag = (!MessageFormatter.areEqual(s1, "") && CssValueParser.parseWrapType(s1, ri));
        int get = ri.get();
        if (wrapFlag)
        {
            shape.setWrapType(get);
            String s2 = cssState.getSections().getString("-aw-rel-hpos");
            RefInt ri1 = new RefInt(0);
            boolean hFlag = (!MessageFormatter.areEqual(s2, "") && CssValueParser.parseHorizontalRelativeTo(s2, ri1));
            int get1 = ri1.get();
            if (hFlag)
            {
                shape.setRelativeHorizontalPosition(get1);
            }
            String s3 = cssState.getSections().getString("-aw-rel-vpos");
            RefInt ri2 = new RefInt(0);
            boolean vFlag = (!MessageFormatter.areEqual(s3, "") && CssValueParser.parseVerticalRelativeTo(s3, ri2));
            int get2 = ri2.get();
            if (vFlag)
            {
                shape.setRelativeVerticalPosition(get2);
            }
            double position;
            if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(position = cssState.getSections().getNumber("-aw-top-pos")))
            {
                shape.setTop(position);
            }
            if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(position = cssState.getSections().getNumber("-aw-left-pos")))
            {
                shape.setLeft(position);
            }
        }
        String attributeValue;
        HtmlDomElement parent;
        if (!shape.isInline() && (parent = element.parentNode()) != null &&
                "a".equals(parent.getName()) &&
                com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(attributeValue = parent.getAttributeMap()
                        .getAttributeValue("href", "")))
        {
            shape.setHRef(attributeValue);
        }
        if (builder.getCurrentParagraph().isInCell() &&
                com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(builder.getCurrentParagraph().getParagraphFormat().getLineSpacing()) &&
                builder.getCurrentParagraph().getParagraphFormat().getLineSpacingRule() == LineSpacingRule.MULTIPLE)
        {
            builder.getCurrentParagraph().getParagraphFormat().setLineSpacing(12.0);
        }
    }

    private boolean isImageUrl(String s)
    {
        int imageType;
        if ((imageType = ImageTypes.getTypeFromExtension(StringUtil.combinePath(baseUri, s))) == 0) return false;
        String s1;
        return (s1 = com.drarorel.tika.asp.words.internal.ImageTypes.getMimeType(imageType)).startsWith("image/");
    }

    private void handleRuleShape(HtmlDomElement element) throws Exception
    {
        if (isFootnoteSeparator(element)) return;
        cssState.clearRun();
        docWriter.flushPending();
        cssState.setRunFlag(element, false);
        Shape shape = Shape.createHorizontalRule(builder.getDocument());
        builder.insertNode(shape);
        cssState.applyShape(shape);
        docWriter.setPending(true);
    }

    private boolean isFootnoteSeparator(HtmlDomElement element)
    {
        PropertySet sections;
        if (com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual((sections = cssState.getSections()).getPercent("width"), 33.0) &&
                com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(sections.getNumber("height"), 0.75) && "left"
                .equals(sections.getString("text-align")))
        {
            int i = -1;
            int i1 = -1;
            int i2 = -1;
            double footnoteType;
            if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(footnoteType = sections.getLength("-aw-footnote-type")))
            {
                i = (int) footnoteType;
                double numberStyle;
                if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(numberStyle = sections.getLength("-aw-footnote-numberstyle")))
                {
                    i1 = (int) numberStyle;
                    double startNumber;
                    if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(startNumber = sections.getLength("-aw-footnote-startnumber")))
                    {
                        i2 = (int) startNumber;
                    }
                }
            }

            if (i == -1 && i1 == -1 && i2 == -1)
            {
                if ((i = element.getAttributeMap().getIntAttribute("data-footnote-type", -1)) != -1 && (i1 = element.getAttributeMap().getIntAttribute("data-footnote-numberstyle", -1)) != -1)
                {
                    i2 = element.getAttributeMap().getIntAttribute("data-footnote-startnumber", -1);
                }
            }
            if (i != -1 && i1 != -1 && i2 != -1)
            {
                switch (i)
                {
                    case 0:
                        builder.getDocument().getFootnoteOptions().setNumberStyle(i1);
                        builder.getDocument().getFootnoteOptions().setStartNumber(i2);
                        break;
                    case 1:
                        builder.getDocument().getEndnoteOptions().setNumberStyle(i1);
                        builder.getDocument().getEndnoteOptions().setStartNumber(i2);
                        break;
                }
            }
            return true;
        }
        return false;
    }

    private void warn(int i, String s)
    {
        if (builder.getDocument().getWarningCallback() != null)
        {
            builder.getDocument().getWarningCallback()
                    .warning(new WarningInfo(i, WarningSource.HTML, s));
        }
    }

    private static String getEscapedAttribute(HtmlDomElement element, String s)
    {
        String attributeValue;
        return (attributeValue = element.getAttributeMap().getAttributeValue(s, "")).replace("\"", "%22");
    }

    private boolean isWhitespaceText(EscapedText text)
    {
        if (cssState.isTableMode() || cssState.isBidi())
        {
            com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(text.getText());
            return true;
        }
        if (cssState.isSpaced())
        {
            return CssValueParser.containsNonWhitespace(text.getText(), false);
        } else
        {
            return CssValueParser.containsNonWhitespace(text.getText(), true);
        }
    }

    private void removeTrailingEmptyParagraphs()
    {
        for (Section section : builder.getDocument().getSections())
        {
            Paragraph paragraph;
            while ((paragraph = NodeUtils.safeCast(section.getBody().getLastChild(), Paragraph.class)) != null && !paragraph.isFirstChild())
            {
                boolean flag = paragraph.getPreviousSibling() != null && paragraph.getPreviousSibling().getNodeType() == NodeType.TABLE;
                if (paragraph.hasChildNodes() || docWriter.isUsed(paragraph) || flag || paragraph.hasParagraphAttrs() || paragraph.isListItem())
                {
                    break;
                }
                paragraph.remove();
            }
        }
    }

    private void applySdtFormatting()
    {
        StructuredDocumentTag tag;
        if ((tag = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(builder.getCurrentParagraph().getParentNode(), StructuredDocumentTag.class)) == null)
        {
            tag = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(builder.getCurrentParagraph().getFirstChild(),
                    StructuredDocumentTag.class);
        }
        if (tag == null)
        {
            return;
        } else
        {
            applySdtLocale(tag);
            return;
        }
    }

    private void applySdtLocale(StructuredDocumentTag tag)
    {
        if (tag.getRunAttrs().getOwn(340) != null)
            return;
        Node firstChild;
        if ((firstChild = tag.getFirstChild()) == null)
            return;
        if (firstChild.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG)
        {
            StructuredDocumentTag tag1 = (StructuredDocumentTag) firstChild;
            applySdtLocale(tag1);
            copyLocale(tag.getRunAttrs(), tag1.getRunAttrs());
            return;
        }
        Run run;
        if (firstChild.getNodeType() == NodeType.PARAGRAPH)
        {
            if ((run = ((Paragraph) firstChild).getFirstRun()) != null)
            {
                copyLocale(tag.getRunAttrs(), run.getRunProperties());
            }
            return;
        }
        if (firstChild.getNodeType() == NodeType.RUN)
        {
            copyLocale(tag.getRunAttrs(), ((Run) firstChild).getRunProperties());
        }
    }

    private static void copyLocale(RunAttrCollection target, RunAttrCollection source)
    {
        if (!source.getBidiFlag().toBool())
        {
            return;
        } else
        {
            target.set(265, BoolEx.TRUE);
            if (source.getLocaleIdBi() == 1037)
            {
                target.setLocaleIdBi(source.getLocaleIdBi());
            }
            return;
        }
    }

    private static boolean isPassThroughTag(HtmlDomElement element)
    {
        if (!"urn:schemas-microsoft-com:vml".equals(element.getNamespace()) &&
                com.drarorel.tika.asp.words.internal.ArrayUtil
                        .indexOf(passThroughTags, element.getName(), 0, passThroughTags.length) < 0)
            return false;
        return true;
    }

    private FeatureRegistry namespaces = new FeatureRegistry();
    private Map<String, SvgNode> imageCache;
    private ResourceLoader resourceLoader;
    private int sourceType;
    private Node lastRun;
    private DocumentBuilder builder;
    private String baseUri;
    private int tableDepth;
    private ListTracker listTracker;
    private boolean bidi;
    private boolean hasPendingWidth;
    private double pendingWidth;
    private CssStyleStack cssStyles;
    private StyleApplier cssState;
    private DisplayUtil styleFilter;
    private ArrayList<RuleSet> matchedRules;
    private StyleScopeStack paragraphStyles;
    private boolean inCommentAnchor;
    private boolean inFootnoteRef;
    private Footnote currentFootnote;
    private com.drarorel.tika.asp.words.internal.IdMap2<Comment> comments;
    private com.drarorel.tika.asp.words.internal.IdMap2<CommentRangeEnd> commentEnds;
    private ArrayList<Integer> emittedCommentIds;
    private com.drarorel.tika.asp.words.internal.IdMap2<Footnote> footnotes, endnotes;
    private ArrayList<String> openBookmarks;
    private com.drarorel.tika.asp.words.internal.EndMarkerMap<BookmarkEnd> bookmarkEnds;
    private ArrayList<String> closedBookmarks;
    private boolean isRootPass;
    private FlagState conversionOptions;
    private ParagraphAttrCollection paragraphFormat;
    private double leftIndent;
    private RunAttrCollection defaultFont;
    private BidiRunBuffer textBuffer;
    private static String[] passThroughTags =
            {
                    "br", "input", "img", "svg", "math", "object", "embed", "iframe", "select",
                    "option", "textarea", "a", "ruby", "table", "caption", "th", "td"
            };
    private boolean scriptWarned;
    private boolean pendingSectionBreak;
    private VmlShapeHandler shapeBuilder;
    private RubyWriter inlineBuffer;
    private FontRunSplitter textSplitter;
    private boolean legacyMode;
    private int mswVersion;
    private FormControlBuilder controlHandler;
    private int controlType;
    private ArrayList<ValueToken> selectOptions =
            new ArrayList<>();
    private ParagraphBuilder docWriter;
    private com.drarorel.tika.asp.words.internal.ObjectStack<Node> fieldStack;
    private boolean ignoreNoscript;
    // Charset names, tag names and CSS keywords; switch cases use their indexes.
    private static final com.drarorel.tika.asp.words.internal.KeywordTable tagNames =
            new com.drarorel.tika.asp.words.internal.KeywordTable(
                    "us-ascii", "iso-8859-1", "iso-8859-9", "html", "head", "title", "meta", "base",
                    "script", "noscript", "style", "link", "body", "input", "select", "option", "a", "br", "img", "svg", "math", "embed",
                    "object", "iframe", "plaintext", "textarea", "frameset", "table", "thead", "tbody", "tfoot", "colgroup", "col", "th",
                    "td", "caption", "ul", "ol", "ruby", "rp", "rt", "dl", "dt", "dd", "ins", "del", "mbp:pagebreak", "div", "hr", "header-primary",
                    "header-first", "footer-primary", "footer-first", "always", "left", "right", "both"
            );

    /**
     * Removes the attributes that repeat the value the base (the style) already gives, except the
     * one under keepKey: that is the style reference, which must stay for the attributes to keep
     * pointing at the style.
     */
    private static void removeEqualExcept(AttrCollection attrs, AttrCollection base, int keepKey)
    {
        for (int i = 0; i < base.getCount(); i++)
        {
            int key = base.keyAt(i);
            if (key == keepKey)
                continue;
            int index = attrs.indexOfKey(key);
            if (index < 0)
                continue;
            Object baseValue = base.valueAt(i);
            if (baseValue != null && baseValue.equals(attrs.valueAt(index)))
                attrs.removeAt(index);
        }
    }
}
