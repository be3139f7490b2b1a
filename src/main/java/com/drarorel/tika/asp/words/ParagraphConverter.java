package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Processes elements that can contain paragraphs and inline text.
 * <p>Also reuses paragraphs buffered in the reader context when available.
 */
final class ParagraphConverter
{
    static void processListElement(OdfReaderContext context, String parentName, String tagName, CompositeNode parent, com.drarorel.tika.asp.words.OdfListStyle listStyle, boolean is) throws Exception {
        convertElement(context, parentName, parent);

        // An 'p' or 'h' might be a list item if it is not below a 'list-header'.
        if (isListItem(context, tagName, listStyle))
        {
            Paragraph paragraph = (Paragraph) parent.getLastSignificantChild();
            applyListFormat(context, paragraph, listStyle, is);
        }
    }

    private static boolean isListItem(OdfReaderContext context, String tagName, com.drarorel.tika.asp.words.OdfListStyle listStyle) {
        return listStyle != null && !"list-header".equals(tagName)
                && context.isListItem();
    }

    /**
     * Applies list formatting to the specified paragraph.
     */
    private static void applyListFormat(OdfReaderContext context, Paragraph paragraph, com.drarorel.tika.asp.words.OdfListStyle listStyle, boolean isPic)
    {
        ParagraphAttrCollection paragraphFormat = paragraph.getParagraphProperties();
        int listLevel = context.getListLevel();
        if (!isPic)
        {
            paragraphFormat.setLeftIndent(listStyle.getList().getListLevels().get(listLevel).getParagraphAttrs().getLeftIndent());
        }
        else
        {
            com.drarorel.tika.asp.words.List list = listStyle.getList();
            boolean isOutline = "Outline".equals(listStyle.getName());
            if (!isOutline && !context.isContinueList() && listStyle.isConsecutiveNumbering())
            {
                if (list.getListLevels().get(listLevel).getNumberStyle() != 23)
                {
                    // For consecutive numbering, need to use a new list and create a new override (unless the
                    // list is a bullet list).
                    list = context.getDocument().getLists().createList(1);
                    list.setListDefinition(listStyle.getList().getListDefinition());

                    ListLevelOverride listLevelOverride = new ListLevelOverride(context.getDocument(), listLevel);
                    listLevelOverride.startOverride = 1;
                    listLevelOverride.hasStartOverride = true;

                    list.getLevelOverrides().addLevel(listLevelOverride);
                }
            }

            // Apply list numbering to the paragraph.
            // For Outline list style, we need to apply numbering from list (not from list format) and according to the Outline level.
            if (isOutline)
            {
                listLevel = context.getOutlineLevel();
            }

            paragraphFormat.setListId(list.getListId());
            paragraphFormat.setListLevel(listLevel);

            listStyle.setConsecutiveNumbering(true);
        }
    }

    /**
     * Converts a paragraph-like ODR element to a Paragraph node and children.
     */
    static void convertElement(OdfReaderContext context, String parentName, CompositeNode parent) throws Exception
    {
        Paragraph readParagraphFromBuffer = createParagraph(context, parent);

        // Insert pending field markers if needed.
        addFieldMarkers(context, readParagraphFromBuffer);

        readHeadingAttributes(context, readParagraphFromBuffer);

        // Create the paragraph style.
        // The style is parsed after the field marker but before anything else.
        BreakStyleTarget breakStyle = (BreakStyleTarget) context.getStyleTable().find(context.getStyleName(),
                "paragraph", context.isUseAltStyles(), true);

        RunAttrCollection textFrameProperties = breakStyle == null ? null : breakStyle.getStyle();

        // Store the current reader so it can be restored after parsing the content.
        ReaderCursor startPosition = context.getXmlReader();
        context.getXmlReader().moveToElement();

        // Parse the content from a separate reader built from the element's XML text.
        String content = OdfTextNormalizer.normalize(context.getXmlReader().readRawXml());

        context.setXmlReader(new ReaderCursor(new ByteBuffer2(Encodings.getDefault().getBytes(content))));
        // The normalizer wraps the element in a <p> that declares the prefixes; the reader is moved
        // onto the element itself, whose children are read below.
        context.getXmlReader().moveToNextChild("p");

        processChildren(context, readParagraphFromBuffer, parentName, textFrameProperties, parent);

        // Do any post-processing necessary once all the runs of this paragraph have been parsed.
        context.setXmlReader(startPosition);

        applyParagraphProperties(context, breakStyle, readParagraphFromBuffer);
        alignCellParagraph(readParagraphFromBuffer);
        applyFontSizeFromLayout(breakStyle, readParagraphFromBuffer);
    }

    /**
     * Sets the paragraph indent from the font size of its single run or of its paragraph break.
     */
    private static void applyFontSizeFromLayout(BreakStyleTarget breakStyle, Paragraph paragraph) {
        if (breakStyle == null) {
            return;
        }
        if (breakStyle.isAutoTextIndent()) {
            double fontSize = (paragraph.getRuns().getCount() == 1) ? paragraph.getFirstRun().getFont().getSize() : paragraph.getParagraphBreakFont().getSize();
            paragraph.getParagraphProperties().setRightIndent(NodeUtils.toTwips(fontSize));
        }
    }

    private static Paragraph createParagraph(OdfReaderContext context, CompositeNode parent) throws Exception
    {
        Paragraph readParagraphFromBuffer;

        // If there is a buffer of text/paragraphs, use that.
        if (context.getParagraphs().size() > 0 && parent instanceof Body)
        {
            readParagraphFromBuffer = context.getParagraphs().get(context.getParagraphs().size() - 1);
            context.getParagraphs().remove(context.getParagraphs().size() - 1);

            if (readParagraphFromBuffer.getParentNode() != parent)
                parent.appendChild(readParagraphFromBuffer);

        }
        else
        {
            readParagraphFromBuffer = new Paragraph(context.getDocument());
            parent.appendChild(readParagraphFromBuffer);
        }

        return readParagraphFromBuffer;
    }

    private static void addFieldMarkers(OdfReaderContext context, Paragraph paragraph) throws Exception {
        FieldState state;

        // If a field is pending and not yet applied, insert its start, code, separator and, if needed,
        // its end at the beginning of the paragraph.
        if ((state = context.getPageState()) != null && !state.isFieldClosed())
        {
            Document document = context.getDocument();
            // Field start.
            paragraph.insertBefore(new FieldStart(document, new RunAttrCollection(), state.getFieldType()),
                    paragraph.getFirstChild());
            Node runSeparator = paragraph.insertAfter(new Run(document, state.getInstruction(), new RunAttrCollection()),
                    paragraph.getFirstChild());
            runSeparator = paragraph.insertAfter(new FieldSeparator(document, new RunAttrCollection(), state.getFieldType()),
                    runSeparator);

            // Field end.
            if (state.needsFieldEnd())
                paragraph.insertAfter(new FieldEnd(document, new RunAttrCollection(), state.getFieldType(), true), runSeparator);

            state.markFieldClosed();
        }
    }

    static void applyParagraphProperties(OdfReaderContext context, BreakStyleTarget breakStyle, Paragraph readParagraphFromBuffer) throws Exception {
        applyColumnBreak(context, readParagraphFromBuffer, breakStyle);

        Document document = context.getDocument();

        if (breakStyle == null)
        {
            String styleName = context.getStyleName();

            Style paragraphStyle;
            if (styleName != null && (paragraphStyle = document.getStyles().get(styleName)) != null)
                readParagraphFromBuffer.getParagraphFormat().setStyle(paragraphStyle);
        }
        else
        {
            if (breakStyle.getExtraProperties() != null)
                readParagraphFromBuffer.setParagraphProperties((ParagraphAttrCollection) breakStyle.getExtraProperties().deepClone());

            if (StringUtil2.isNotEmpty(breakStyle.getParentStyleName()))
            {
                Style paragraphStyle = document.getStyles().get(breakStyle.getParentStyleName());
                if (paragraphStyle != null)
                {
                    readParagraphFromBuffer.getParagraphProperties().setStyleIndex(paragraphStyle.getIndex());
                    // Copy the style's tab stops into the paragraph's own tab stops.
                    copyTabStops(readParagraphFromBuffer.getParagraphFormat().getStyle().getParagraphProps().getTabStops()
                            , readParagraphFromBuffer.getParagraphProperties().getTabStops());
                }
            }

            // Set text rotation for the cell paragraph.
            if (readParagraphFromBuffer.isInCell() && breakStyle.getTextOrientation() != 0)
                readParagraphFromBuffer.getParentCell().getCellAttributes().setLocal(3050, breakStyle.getTextOrientation());

            applyPageSettings(context, readParagraphFromBuffer, breakStyle);
        }

        splitDropCap(readParagraphFromBuffer, breakStyle);
    }

    /**
     * Reads the paragraph type attributes.
     */
    static void readHeadingAttributes(OdfReaderContext context, Paragraph readParagraphFromBuffer)
    {
        ReaderCursor reader = context.getXmlReader();

        context.setStyleName(null);

        String qName = MessageFormatter.format("{0}:{1}", reader.getPrefix(), reader.getLocalName());
        String localName;

        while (reader.moveToNextAttribute())
        {
            localName = reader.getLocalName();

            if ("class-names".equals(localName) || "cond-style-name".equals(localName) ||
                    "id".equals(localName))
                context.warnImportCurrentTag(256, false, qName);

            context.parseStyleName(context.getXmlReader());
        }

        if ("text:h".equals(qName))
            readOutlineLevel(context, readParagraphFromBuffer);
    }

    /**
     * Apply section/page related paragraph styles.
     */
    private static void applyPageSettings(OdfReaderContext context, Paragraph readParagraphFromBuffer, BreakStyleTarget breakStyle) throws Exception {
        Section section;
        com.drarorel.tika.asp.words.SectionFormat sectionFormat;

        if ((section = readParagraphFromBuffer.getParentSection()) != null && readParagraphFromBuffer == section.getBody().getFirstParagraph())
        {
            sectionFormat = section.getSectionProperties();

            if (StringUtil2.isNotEmpty(breakStyle.getPageNumber()))
            {
                sectionFormat.setLocal(2200, IntParser.parseInt(breakStyle.getPageNumber()));
                sectionFormat.setLocal(2050, true);
            }

            if (section.getHeadersFooters().getCount() == 0)
            {
                // Copy the headers and footers of the master page into the section.
                com.drarorel.tika.asp.words.MasterPage masterPage = IndexBodyHandler.findMasterPage(context.getNumberingTable(), breakStyle.getMasterPageName());

                for (HeaderFooter headerFooter : masterPage.getSection().getHeadersFooters())
                    section.getHeadersFooters().add(headerFooter.deepClone(true));
            }

            if (breakStyle.getLineNumber() > 0 && sectionFormat.getLineNumberRestartMode() != 2)
            {
                // Apply restart.
                sectionFormat.setLocal(2180, breakStyle.getLineNumber());
                sectionFormat.setLocal(2110, 1);
                readParagraphFromBuffer.getParagraphProperties().setLocal(1130, false);
            }
        }
    }

    /**
     * Synchronize paragraph and cell alignment.
     */
    static void alignCellParagraph(Paragraph readParagraphFromBuffer) {
        if (!readParagraphFromBuffer.isInCell() || readParagraphFromBuffer.getParentCell().getCellAttributes()
                .getOrientation() != 3)
            return;

        CellProperties cellFormat = readParagraphFromBuffer.getParentCell().getCellAttributes();
        int cellFormatVerticalAlignment = cellFormat.getVerticalAlignment();
        ParagraphAttrCollection paragraphFormat = readParagraphFromBuffer.getParagraphProperties();
        int paragraphFormatAlignment = paragraphFormat.getAlignment();

        if (cellFormatVerticalAlignment == 2)
        {
            if (paragraphFormatAlignment == 0)
                cellFormat.setVerticalAlignment(0);
            else if (paragraphFormatAlignment == 2)
                paragraphFormat.setAlignment(0);
            else if (paragraphFormatAlignment == 1)
            {
                paragraphFormat.setAlignment(0);
                cellFormat.setVerticalAlignment(1);
            }
        }
        else
        {
            if (paragraphFormatAlignment == 0)
                paragraphFormat.setAlignment(2);
            else if (paragraphFormatAlignment == 2)
                cellFormat.setVerticalAlignment(2);
            else if (paragraphFormatAlignment == 1)
            {
                paragraphFormat.setAlignment(2);
                cellFormat.setVerticalAlignment(1);
            }
        }
    }

    /**
     * Copies tab stops from a source collection to the destination collection but only if the destination
     * collection does not contain a tab stop at a specific position.
     */
    private static void copyTabStops(com.drarorel.tika.asp.words.TabStopCollection source, com.drarorel.tika.asp.words.TabStopCollection destination)
    {
        if (source == null || destination == null)
            return;

        for (int i = 0; i < source.getCount(); i++)
        {
            // If there is a tab stop already at this position, ignore it.
            if (destination.getByPositionTwips(source.get(i).getPositionTwips()) == null)
            {
                com.drarorel.tika.asp.words.TabStop tabStop = source.get(i).copy();
                // Copied tab stops get the clear alignment.
                tabStop.setAlignment(TabAlignment.CLEAR);

                destination.add(tabStop);
            }
        }
    }

    /**
     * Splits paragraph content if a drop cap is required.
     */
    private static void splitDropCap(Paragraph paragraph, BreakStyleTarget breakStyle) throws Exception {
        if (!needsDropCap(paragraph, breakStyle))
            return;

        // Insert a new paragraph in which drop cap will happen.
        Paragraph dropCapParagraph = (Paragraph) paragraph.deepClone(false);
        paragraph.getParentNode().insertBefore(dropCapParagraph, paragraph);

        int charactersToGet;

        if (breakStyle.getDropCapLines() > 1)
            charactersToGet = breakStyle.getDropCapLines();
        else
            charactersToGet = 1;

        // Get number of characters in the first word.
        if (breakStyle.isDropCapWord())
        {
            Matcher2 words = RegexPattern.match(paragraph.getText(), "\\w+");
            if (words.getCount() > 0)
                charactersToGet = words.getMatch(0).getLength();
        }

        // Start at the first run of the first paragraph and keep removing runs until number of characters is satisfied.
        // A removed run shifts the next run to the same index, so the index only advances when a run is split.
        for (int i = 0; i < paragraph.getRuns().getCount(); )
        {
            if (charactersToGet <= 0)
                break;

            Run run = paragraph.getRuns().get(i);
            int index = 0;
            Run newRun = (Run) run.deepClone(true);
            String text = run.getText();

            // If there is more text that we need to get, just add the run.
            if (charactersToGet >= text.length())
            {
                run.remove();
                // Subtract the number of removed characters.
                charactersToGet -= text.length();
            }
            // Otherwise substring the first part and modify the initial run.
            else
            {
                newRun.setText(newRun.getText().substring(0, index + charactersToGet));
                run.setText(text.substring(charactersToGet));
                charactersToGet = 0;
                i++;
            }

            dropCapParagraph.getRuns().add(newRun);
        }

        // Configure the paragraph that contains the drop cap.
        dropCapParagraph.getParagraphProperties().setLocal(1440, 1);
        dropCapParagraph.getParagraphProperties().setLocal(1340, 2);

        // Remove the drop cap attribute from the main paragraph if there will be any content left in it.
        if (paragraph.hasChildNodes())
            paragraph.getParagraphProperties().remove(1450);
        else
            paragraph.remove();
    }

    /**
     * Returns true if the paragraph has the drop cap property, has runs and has a style.
     */
    private static boolean needsDropCap(Paragraph paragraph, BreakStyleTarget breakStyle) {
        return paragraph.getParagraphProperties().containsKey(1450)
                && paragraph.getRuns().getCount() != 0
                && breakStyle != null;
    }

    /**
     * Reads the 'outline-level' attribute and sets the correct list attributes to the Paragraph if applicable.
     */
    private static void readOutlineLevel(OdfReaderContext context, Paragraph readParagraphFromBuffer)
    {
        ReaderCursor reader;
        (reader = context.getXmlReader()).moveToElement();

        while (reader.moveToNextAttribute())
        {
            String localName = reader.getLocalName();

            if ("outline-level".equals(reader.getLocalName()) && StringUtil2.isNotEmpty(reader.getValue()))
            {
                int level = IntParser.parseInt(reader.getValue());

                readParagraphFromBuffer.getParagraphProperties().setLocal(1000, level);
                context.setOutlineLevel(level - 1);

                OdfListStyle listStyle = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(context.getStyleTable().lookup("Outline", null), OdfListStyle.class);

                if (listStyle != null)
                    applyListFormat(context, readParagraphFromBuffer, listStyle, true);
            }

            if ("is-list-header".equals(localName) || "restart-numbering".equals(localName) ||
                    "start-value".equals(localName))
                context.warnImportCurrentTag(256, false, "text:h");
        }
    }

    /**
     * Reads a stream of paragraph content nodes and adds them to the current paragraph.
     */
    static void processChildren(OdfReaderContext context, Paragraph paragraph,
                                String parentName, RunAttrCollection defaultRunProps,
                                com.drarorel.tika.asp.words.CompositeNode parent) throws Exception {
        ReaderCursor reader = context.getXmlReader();

        String styleFamily = "span".equals(parentName) ? "text" : "paragraph";

        TextBoxProperties styleInfo = findStyleInfo(context, context.getStyleName(), styleFamily);

        RunAttrCollection runProperties = mergeRunProperties(defaultRunProps, styleInfo);

        Style resolvedStyle = resolveTextStyle(context, styleInfo, styleFamily);

        clearKeepFlag(styleInfo, runProperties);

        context.setHasFlowStyle(true);

        while (reader.moveToNext(parentName, 7))
        {
            dispatchElement(context, paragraph, parentName, runProperties, parent,
                    runProperties, resolvedStyle);
        }

        applyParagraphStyleLink(paragraph, parentName, styleInfo);
    }

    private static void clearKeepFlag(TextBoxProperties styleInfo, RunAttrCollection runProperties) {
        if (styleInfo != null && styleInfo.isVisible())
        {
            runProperties.remove(160);
        }
    }

    private static Style resolveTextStyle(OdfReaderContext context, TextBoxProperties styleInfo, String styleFamily) {
        Style textStyle = null;
        if (styleInfo != null && "text".equals(styleFamily) && StringUtil2.isNotEmpty(styleInfo.getParentStyleName()))
            textStyle = context.getDocument().getStyles().get(styleInfo.getParentStyleName());
        return textStyle;
    }

    private static RunAttrCollection mergeRunProperties(RunAttrCollection defaultRunProps, TextBoxProperties styleInfo) {
        RunAttrCollection runProperties = new RunAttrCollection();
        // Spans are to be treated like styled runs.
        if (styleInfo != null && styleInfo.getStyle() != null)
            runProperties = styleInfo.resolveStyle(defaultRunProps);
        else if (defaultRunProps != null)
        {
            RunAttrCollection propertyCollection2 = defaultRunProps;
            runProperties = (RunAttrCollection) defaultRunProps.deepClone();
        }
        return runProperties;
    }

    private static TextBoxProperties findStyleInfo(OdfReaderContext context, String styleName, String styleFamily) {
        // Even if we don't need to apply the style for text:p, try and find/read the style
        // just in case there are character properties on it.
        // Read the automatic style as well else we will lose some formatting.
        TextBoxProperties styleInfo = (TextBoxProperties) context.getStyleTable().find(styleName, styleFamily, context.isUseAltStyles(), true);

        if (styleInfo == null)
            styleInfo = (TextBoxProperties) context.getStyleTable().find(styleName, styleFamily, false, false);

        return styleInfo;
    }

    /**
     * 根据 localName 分支处理 paragraph 中的子标签（span、s、tab、line-break、script 等）。
     * <p>
     * 将对应标签内容追加到段落或嵌套节点中。
     *
     * @param context             解析上下文
     * @param paragraph           当前段落节点
     * @param parentName          父标签名称（如 "p" 或 "span"）
     * @param defaultRunProps     默认运行属性（父级样式）
     * @param parent              上级复合节点（如段落或单元格）
     * @param mergedRunProperties 合并后的运行属性
     * @param resolvedStyle       解析出的文本样式对象
     * @throws Exception 可能出现的解析或节点操作异常
     */
    private static void dispatchElement(OdfReaderContext context, Paragraph paragraph, String parentName, RunAttrCollection defaultRunProps, CompositeNode parent, RunAttrCollection mergedRunProperties, Style resolvedStyle) throws Exception {
        ReaderCursor reader = context.getXmlReader();
        if (OdfReaderContext.parseElement(context, paragraph, mergedRunProperties, resolvedStyle, parentName)) {
            context.setHasFlowStyle(true);
            return;
        }

        switch (elementNames.indexOf(reader.getLocalName())) {
            case 0:
                addEscapedText(context, paragraph, mergedRunProperties, resolvedStyle);
                break;
            case 1:
                addCharSpace(context, paragraph, mergedRunProperties, resolvedStyle);
                break;
            case 2:
                addTab(context, paragraph, mergedRunProperties, resolvedStyle);
                break;
            case 3:
                addText(context, paragraph, mergedRunProperties, ControlChar.LINE_BREAK, resolvedStyle);
                break;
            case 4:
                addScript(context, paragraph);
                break;
            case 5:
                addSpan(context, paragraph, defaultRunProps, parent);
                context.setHasFlowStyle(true);
                break;
            case 6:
                addFootnote(context, paragraph, mergedRunProperties, defaultRunProps);
                context.setHasFlowStyle(true);
                break;

            case 7:
                addAnnotation(context, paragraph, mergedRunProperties);
                context.setHasFlowStyle(true);
                break;

            case 8:
                addBookmarkPair(context, paragraph);
                break;

            case 9:
                NamedItem bookmarkStart = addBookmarkStart(context, paragraph);
                context.getNameSet().add(bookmarkStart.getName());
                break;
            case 10:
                addBookmarkEnd(context, paragraph);
                break;
            case 11:
                addRuby(context, paragraph, mergedRunProperties, defaultRunProps, parent);
                break;

            case 12:
                TrackedChangesReader.readChange(context, paragraph);
                break;
            case 13:
                TrackedChangesReader.readChangeStart(context);
                break;
            case 14:
                TrackedChangesReader.readChangeEnd(context);
                break;

            default:
                if (OdfFieldImporter.importField(context, paragraph, mergedRunProperties, resolvedStyle, defaultRunProps, parent)) {
                    context.setHasFlowStyle(true);
                } else {
                    context.warnImportCurrentTag(1, true, parentName);
                    processChildren(context, paragraph, reader.getLocalName(), mergedRunProperties, parent);
                }

                break;
        }
    }

    private static void applyParagraphStyleLink(Paragraph paragraph, String parentName, TextBoxProperties styleInfo) {
        TextBoxProperties styleInfoCopy = styleInfo;

        if ((styleInfo == null ? 0 : 1) == 0)
            return;

        if (styleInfo.getStyle() != null && ("p".equals(parentName) || "h".equals(parentName)))
            paragraph.setParagraphBreakRunProperties(styleInfo.getStyle());
    }

    private static NamedItem addBookmarkStart(OdfReaderContext context, Paragraph paragraph) throws Exception {
        BookmarkStart bookmarkStart = new BookmarkStart(context.getDocument());
        readBookmarkName(context, bookmarkStart);
        paragraph.appendChild(bookmarkStart);
        context.setHasFlowStyle(true);
        return bookmarkStart;
    }

    private static void addBookmarkEnd(OdfReaderContext context, Paragraph paragraph) throws Exception {
        NamedItem bookmarkEnd = new BookmarkEnd(context.getDocument());
        readBookmarkName(context, bookmarkEnd);

        if (context.getNameSet().contains(bookmarkEnd.getName()))
        {
            paragraph.appendChild((Node) bookmarkEnd);
            context.setHasFlowStyle(true);
            context.getNameSet().remove(bookmarkEnd.getName());
        }
    }

    private static void addBookmarkPair(OdfReaderContext context, Paragraph paragraph) throws Exception {
        NamedItem bookmarkStart = addBookmarkStart(context, paragraph);
        paragraph.appendChild(new BookmarkEnd(context.getDocument(), bookmarkStart.getName()));
    }

    private static void readBookmarkName(OdfReaderContext context, NamedItem bookmark)
    {
        ReaderCursor reader = context.getXmlReader();
        String qName = reader.getName();

        while (reader.moveToNextAttribute())
        {
            switch (elementNames.indexOf(reader.getLocalName()))
            {
                case 15:
                    bookmark.setName(reader.getValue());
                    break;

                default:
                    context.warnImportElementOrAttribute(256, false, qName, reader.getName());
                    break;
            }
        }
    }

    private static void addScript(OdfReaderContext context, Paragraph paragraph) throws Exception
    {
        ReaderCursor reader = context.getXmlReader();
        Shape shape = new Shape(context.getDocument());

        shape.setAlternativeText2("text/javascript");

        while (reader.moveToNext("script", 7))
            shape.setTitle2(MessageFormatter.format("{0}{1}", shape.getTitle2(), reader.getValue()));

        shape.getShapeAttrs().setLocal(952, true);

        paragraph.appendChild(shape);
    }

    private static void addRuby(OdfReaderContext context, Paragraph paragraph, RunAttrCollection mergedRunProperties, RunAttrCollection defaultRunProps, CompositeNode parent) throws Exception {
        Document document = context.getDocument();
        RunAttrCollection propertyCollection2 = mergedRunProperties;
        Run container = new Run(document, "", (RunAttrCollection) mergedRunProperties.deepClone());
        paragraph.appendChild(container);

        FractionData fractionData = new FractionData();
        container.getRunProperties().put(885, fractionData);

        ReaderCursor reader = context.getXmlReader();
        String rubyStyleName = reader.getAttribute("style-name", null);

        CounterNode counter = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(context.getStyleTable().lookup(rubyStyleName, "ruby"), CounterNode.class);

        if (counter != null) {
            fractionData.justification = counter.getCounter();
        }

        while (reader.moveToNextChild("ruby")) {
            switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
                case 16:
                    readRubyText(context, fractionData);
                    break;

                case 17: {
                    Paragraph paragraph1 = new Paragraph(context.getDocument());
                    processChildren(context, paragraph1, reader.getLocalName(), defaultRunProps, parent);
                    fractionData.getDenominator().add(new TextSegment());
                    fractionData.getDenominator().getRun(0).text = MessageFormatter.trimEnd(paragraph1.getText(), '\r');
                }
                break;

                default:
                    context.getXmlReader().skip();
                    break;
            }
        }
    }

    private static void readRubyText(OdfReaderContext context, FractionData fractionData)
    {
        ReaderCursor reader = context.getXmlReader();
        String styleName = reader.getAttribute("style-name", null);
        TextBoxProperties style = NodeUtils.castOrNull(context.getStyleTable().lookup(styleName, "text"), TextBoxProperties.class);

        // get the text of first rt
        fractionData.getNumerator().add(new TextSegment());
        if (style != null && style.getStyle() != null) {
            fractionData.getNumerator().getRun(0).runProperties = (RunAttrCollection) style.getStyle().deepClone();
        }

        fractionData.getNumerator().getRun(0).text = reader.readElementText();
    }

    /**
     * 将文本添加到段落。<p>
     * 可以追加时追加到最后一个 Run，否则创建一个新的 Run。
     */
    private static void addText(OdfReaderContext context, Paragraph paragraph, RunAttrCollection mergedRunProperties, String text, Style style) throws Exception {

        if (canAppendRun(context, paragraph)) {
            setLocaleFromText(mergedRunProperties, text);
            Run run = createTextRun(context, mergedRunProperties, text, style);
            paragraph.getRuns().add(run);
            context.setHasFlowStyle(false);
        } else {
            Run run = paragraph.getRuns().get(paragraph.getRuns().getCount() - 1);
            setLocaleFromText(run.getRunProperties(), text);
            run.setText(MessageFormatter.format("{0}{1}", run.getText(), text));
        }
    }

    private static void setLocaleFromText(RunAttrCollection mergedRunProperties, String text) {
        for (int i = 0; i < text.length(); i++) {
            char letter;

            if (com.drarorel.tika.asp.words.internal.NodeUtils.isThai(letter = text.charAt(i)) && mergedRunProperties.getOwn(340) == null)
                mergedRunProperties.setLocaleIdBi(1054);

            if (FieldUtils.isSupportedFlag(letter) && !mergedRunProperties.getComplexScript().toBool())
                mergedRunProperties.setLocal(268, BoolEx.TRUE);
        }
    }

    private static Run createTextRun(OdfReaderContext context, RunAttrCollection mergedRunProperties, String text, Style style) throws Exception {
        RunAttrCollection propertyCollection2 = mergedRunProperties;
        Run run = new Run(context.getDocument(), text, (RunAttrCollection) mergedRunProperties.deepClone());
        OdfReaderContext.applyStyleFont(run, style);
        TrackedChangesReader.applyInsertionRunProperties(context, run);

        return run;
    }

    /**
     * 返回 true 表示需要创建新的 Run，而不是把文本追加到最后一个 Run。
     */
    private static boolean canAppendRun(OdfReaderContext context, Paragraph paragraph) {
        if (!context.hasFlowStyle() && paragraph.getRuns().getCount() != 0)
            return false;

        return true;
    }

    /**
     * Applies column or page breaks to the paragraph before or after.
     */
    private static void applyColumnBreak(OdfReaderContext context, Paragraph paragraph, BreakStyleTarget breakStyle) throws Exception {
        if (context.getPendingBreak())
        {
            paragraph.getParagraphProperties().setLocal(1060, true);
            context.setPendingBreak(false);
        }

        context.setPendingBreak(breakStyle != null && breakStyle.isBreakAfter());

        // If the paragraph has no style, return.
        if (breakStyle == null)
            return;

        boolean breakBefore = needsColumnBreak(paragraph, breakStyle);

        if (paragraph.getRuns().getCount() > 0)
        {
            if (breakBefore)
                paragraph.getFirstRun().setText(
                        MessageFormatter.format("{0}{1}",
                                ControlChar.COLUMN_BREAK, paragraph.getFirstRun().getText()));

            if (breakStyle.isColumnBreakAfter())
            {
                Run lastRun = paragraph.getRuns().get(paragraph.getRuns().getCount() - 1);
                lastRun.setText(MessageFormatter.format("{0}{1}",
                        lastRun.getText(), ControlChar.COLUMN_BREAK));
            }
        }
        else
        {
            // If the paragraph is empty but has a break set, insert a break character.
            if (breakBefore || breakStyle.isColumnBreakAfter())
                paragraph.getRuns().add(new Run(context.getDocument(), ControlChar.COLUMN_BREAK));
        }
    }

    /**
     * Returns true if a column break should be inserted.
     */
    private static boolean needsColumnBreak(Paragraph paragraph, BreakStyleTarget breakStyle) {
        boolean result;
        com.drarorel.tika.asp.words.Section section = paragraph.getParentSection();
        result = breakStyle.isColumnBreakBefore()
                && (section != null
                && section.getBody().getFirstParagraph() != paragraph
                || paragraph.isInCell());

        return result;
    }

    /**
     * Reads 'text:s' and its 'c' attribute and adds the matching number of spaces.
     */
    private static void addCharSpace(OdfReaderContext context, Paragraph paragraph, RunAttrCollection mergedRunProperties, Style style) throws Exception {
        ReaderCursor reader = context.getXmlReader();
        String value = ControlChar.SPACE;

        while (reader.moveToNextAttribute())
            if ("c".equals(reader.getLocalName())) {
                value = MessageFormatter.repeat(' ', reader.getIntValue());
            }

        addText(context, paragraph, mergedRunProperties, value, style);
    }

    /**
     * 读取 text:tab 标签并添加制表符
     */
    private static void addTab(OdfReaderContext context, Paragraph paragraph, RunAttrCollection mergedRunProperties, Style style) throws Exception {
        addText(context, paragraph, mergedRunProperties, ControlChar.TAB, style);

        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextAttribute()) {
            if ("tab-ref".equals(reader.getLocalName())) {
                context.warnImportCurrentTag(256, false, "text:tab");
                return;
            }
        }
    }

    /**
     * Reads the styles from the scope of the 'text:span' attribute.
     */
    private static void addSpan(OdfReaderContext context, Paragraph paragraph, RunAttrCollection mergedRunProperties, CompositeNode parent) throws Exception {
        String backupStyleName = context.getStyleName();

        ReaderCursor xmlReader = context.getXmlReader();

        while (xmlReader.moveToNextAttribute()) {
            if (!context.parseStyleName(xmlReader) && "class-names".equals(xmlReader.getLocalName())) {
                context.warnImportCurrentTag(256, false, "span");
            }
        }

        processChildren(context, paragraph, "span", mergedRunProperties, parent);
        context.setStyleName(backupStyleName);
    }

    private static void addFootnote(OdfReaderContext context, Paragraph paragraph, RunAttrCollection mergedRunProperties, RunAttrCollection defaultRunProps) throws Exception {
        Footnote footnote = createFootnote(context, defaultRunProps);
        readNoteChildren(context, paragraph, mergedRunProperties, footnote);

        if (footnote.getFirstParagraph() != null)
            addFootnoteReference(context, defaultRunProps, footnote);

        paragraph.appendChild(footnote);
    }

    private static void addFootnoteReference(OdfReaderContext context, RunAttrCollection defaultRunProps, Footnote footnote) throws Exception
    {
        Inline refInline;

        if (footnote.isAuto())
        {
            Document document = context.getDocument();
            RunAttrCollection propertyCollection2 = defaultRunProps;
            refInline = new SpecialChar(document, '\u0002', (RunAttrCollection) defaultRunProps.deepClone());
        }
        else
        {
            Document document = context.getDocument();
            String label = footnote.getReferenceMark();
            RunAttrCollection propertyCollection2 = defaultRunProps;
            refInline = new Run(document, label, (RunAttrCollection) defaultRunProps.deepClone());
        }

        // Give the reference mark the same style as the footnote.
        refInline.getRunProperties().setStyleIndex(footnote.getRunProperties().getStyleIndex());

        footnote.getFirstParagraph().insertBefore(refInline, footnote.getFirstParagraph().getFirstChild());
    }

    private static void readNoteChildren(OdfReaderContext context, Paragraph paragraph, RunAttrCollection mergedRunProperties, Footnote footnote) throws Exception {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextChild("note"))
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 18:
                    String refmark;

                    if ((refmark = reader.getAttribute("label", null)) != null) {
                        footnote.isAuto(false);
                        footnote.setReferenceMark(refmark);
                        break;
                    } break;
                case 19:
                    context.setSkipContent(true);
                    processContainer(context, paragraph, "note-body", mergedRunProperties, footnote);
                    context.setSkipContent(false);

                    break;

                default:
                    reader.skip();
                    break;
            }
    }

    /**
     * Creates a footnote node from the attributes found in the current 'text:note' attribute.
     */
    private static Footnote createFootnote(OdfReaderContext context, RunAttrCollection defaultRunProps) {
        ReaderCursor reader = context.getXmlReader();

        int fnType = 0; // 0: footnote; 1: endnote

        while (reader.moveToNextAttribute())
            if ("note-class".equals(reader.getLocalName())) {
                if ("endnote".equals(reader.getValue()))
                    fnType = 1;// endnote;
            } else if ("id".equals(reader.getLocalName()))
                context.warnImportCurrentTag(256, false, "text:note");

        Document document = context.getDocument();
        RunAttrCollection propertyCollection2 = defaultRunProps;
        Footnote footnote = new Footnote(document, fnType, true, null, (RunAttrCollection) defaultRunProps.deepClone());
        defaultRunProps.copyAllTo(footnote.getRunProperties());

        int styleIdentifier = StyleHelper.getFootnoteReferenceStyle(fnType);
        // Apply the note style to the new Footnote node.
        footnote.getRunProperties().setStyleIndex(context.getDocument().getStyles().getByStyleIdentifier(styleIdentifier).getIndex());

        return footnote;
    }

    /**
     * Reads an ODR container and imports it to the specified composite.
     * From this container we process child nodes (such as table,heading,paragraph..),.
     */
    static void processContainer(OdfReaderContext context, Paragraph paragraph,
                                         String parentName, RunAttrCollection defaultRunProps,
                                         com.drarorel.tika.asp.words.CompositeNode parent) throws Exception {

        ReaderCursor reader = context.getXmlReader();

        String styleFamily = toParagraphKind(parentName);
        TextBoxProperties styleInfo;
        RunAttrCollection mergedRunProperties;
        Style resolvedStyle;

        styleInfo = findStyleInfo(context, context.getStyleName(), styleFamily);
        mergedRunProperties = mergeRunProperties(defaultRunProps, styleInfo);
        resolvedStyle = resolveTextStyle(context, styleInfo, styleFamily);

        context.setHasFlowStyle(true);
        MasterPage masterPage = IndexBodyHandler.resolveMasterPage(context);

        while (reader.moveToNextChild(parentName))
        {
            String localName = reader.getLocalName();

            if (FieldUtils.isIndexStyleName(localName))
            {
                if (!TocFieldHandler.handle(context, parent, masterPage, parentName))
                    context.getXmlReader().skip();

                continue;
            }

            if (OdfReaderContext.parseElement(context, paragraph, mergedRunProperties, resolvedStyle, parentName))
            {
                context.setHasFlowStyle(true);
                continue;
            }

            switch (elementNames.indexOf(localName))
            {
                case 12:
                case 13:
                case 14:
                case 25:
                case 26:
                    context.warnImportCurrentTag(1, true, parentName);
                    break;

                case 20 /*p*/:
                case 21 /*h*/:
                    convertElement(context, localName, parent);
                    break;

                case 22 /*list*/:
                    ListParser.parseList(context, parent, null);
                    break;

                case 23 /*table*/:
                    TableConverter.appendTable(context, parent);
                    break;

                case 24 /*section*/:
                    SectionImporter.importSection(context, masterPage, paragraph, parentName);
                    break;

                default:
                    reader.skip();
                    break;
            }
        }

        applyParagraphStyleLink(paragraph, parentName, styleInfo);
    }

    private static String toParagraphKind(String parentName) {
        return "span".equals(parentName) ? "text" : "paragraph";
    }

    /**
     * 解析 office:annotation 中的标签，校验属性是否支持并读取评论内容
     */
    private static void addAnnotation(OdfReaderContext context, Paragraph paragraph,
                                      RunAttrCollection defaultRunProps) throws Exception {
        // 校验标签属性，必要时给出警告
        checkAnnotationAttributes(context);

        // 实际构建 Comment 对象并追加到段落
        Comment comment = createComment(context, defaultRunProps);
        paragraph.appendChild(comment);
    }

    /**
     * 仅检查 office:annotation 中的标签属性
     */
    private static void checkAnnotationAttributes(OdfReaderContext context) {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 15:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                    context.warnImportCurrentTag(256, false, "office:annotation");
                    break;

                default:
                    context.warnUnexpectedTag("office:annotation", reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reads a stream of annotation content nodes and adds them to the current annotation.
     */
    private static Comment createComment(OdfReaderContext context, RunAttrCollection defaultRunProps) throws Exception {
        ReaderCursor reader = context.getXmlReader();

        Comment comment = new Comment(context.getDocument(), defaultRunProps);

        while (reader.moveToNextChild("annotation")) {
            switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
                case 20: /*p*/ {
                    convertElement(context, reader.getLocalName(), comment);
                    break;
                }
                case 22: /*list*/ {
                    ListParser.parseList(context, comment, null);
                    break;
                }

                case 48: /*creator*/ {
                    comment.setAuthor(reader.readElementText());
                    if (StringUtil2.isNotEmpty(comment.getAuthor()))
                        // Comment.Initial keeps only one capital letter.
                        comment.setInitial(comment.getAuthor().substring(0, 1).toUpperCase());
                    break;
                }
                case 49: /*date*/ {
                    comment.setDateTimeRaw(IntParser.parseDateTime(reader.readElementText()));
                    break;
                }
                case 50: /*date-string*/ {
                    context.warnImportCurrentTag(1, true, "office:annotation");
                    break;
                }
                default: {
                    context.getXmlReader().skip();
                    break;
                }
            }
        }

        return comment;
    }

    /**
     * Reads a text node and maps non-breaking and soft hyphens to their control characters.
     */
    private static void addEscapedText(OdfReaderContext context, Paragraph paragraph, RunAttrCollection mergedRunProperties, Style style) throws Exception {
        String parseText = context.getXmlReader().getValue();

        parseText = MessageFormatter.replace(parseText, '\u2011', '\u001e');
        parseText = MessageFormatter.replace(parseText, '\u00ad', '\u001f');

        if (StringUtil2.isNotEmpty(parseText))
        {
            addText(context, paragraph, mergedRunProperties, parseText, style);
        }
    }

    /**
     * Keywords used by the ODR reader.
     */
    private static final KeywordTable elementNames
            = new KeywordTable(
            "", // 0
            "s", // 1
            "tab", // 2
            "line-break", // 3
            "script", // 4
            "span", // 5
            "note", // 6
            "annotation", // 7
            "bookmark", // 8
            "bookmark-start", // 9
            "bookmark-end", // 10
            "ruby", // 11
            "change", // 12
            "change-start", // 13
            "change-end", // 14
            "name", // 15
            "ruby-text", // 16
            "ruby-base", // 17
            "note-citation", // 18
            "note-body", // 19
            "p", // 20
            "h", // 21
            "list", // 22
            "table", // 23
            "section", // 24
            "soft-page-break", // 25
            "numbered-paragraph", // 26
            "caption-point-x", // 27
            "caption-point-y", // 28
            "class-names", // 29
            "corner-radius", // 30
            "id", // 31
            "layer", // 32
            "style-name", // 33
            "text-style-name", // 34
            "transform", // 35
            "z-index", // 36
            "display", // 37
            "height", // 38
            "width", // 39
            "x", // 40
            "y", // 41
            "end-cell-address", // 42
            "end-x", // 43
            "end-y", // 44
            "table-background", // 45
            "anchor-page-number", // 46
            "anchor-type", // 47
            "creator", // 48
            "date", // 49
            "date-string" // 50
    );
}
