package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.XmlConverter;

final class OdfParagraphConverter {
    private static final KeywordTable elementNames = new KeywordTable(
            "",
            "s",
            "tab",
            "line-break",
            "script",
            "span",
            "note",
            "annotation",
            "bookmark",
            "bookmark-start",
            "bookmark-end",
            "ruby",
            "change",
            "change-start",
            "change-end",
            "name",
            "ruby-text",
            "ruby-base",
            "note-citation",
            "note-body",
            "p",
            "h",
            "list",
            "table",
            "section",
            "soft-page-break",
            "numbered-paragraph",
            "caption-point-x",
            "caption-point-y",
            "class-names",
            "corner-radius",
            "id",
            "layer",
            "style-name",
            "text-style-name",
            "transform",
            "z-index",
            "display",
            "height",
            "width",
            "x",
            "y",
            "end-cell-address",
            "end-x",
            "end-y",
            "table-background",
            "anchor-page-number",
            "anchor-type",
            "creator",
            "date",
            "date-string");

    static void convertListParagraph(OdtReader reader, String localName, String name, CompositeNode parent, ListStyle listStyle, boolean isHeading) throws Exception {
        convertParagraph(reader, localName, parent);

        if(isListItemCandidate(reader, name, listStyle))
            applyListStyle(reader, (Paragraph)parent.getLastContentChild(), listStyle, isHeading);
    }

    private static boolean isListItemCandidate(OdtReader reader, String localName, ListStyle listStyle) {
        return listStyle != null && !"list-header".equals(localName) && reader.isListItem();
    }

    private static void applyListStyle(OdtReader reader, Paragraph para, ListStyle listStyle, boolean isHeading) {
        ParagraphProperties2 paraProps = para.getParagraphProperties();
        int listLevel = reader.getListLevel();

        if (isHeading) {
            List list = listStyle.getList();
            boolean isHeaderList = "Outline".equals(listStyle.getName());

            if (!isHeaderList && !reader.isInParagraph() && listStyle.isConsecutiveNumbering()) {
                ListLevel docLevel = list.getListLevels().get(listLevel);
                if (docLevel.getNumberStyle() != 23) {
                    list = reader.getDocument().getLists().addList(1);
                    list.setTemplate(listStyle.getList().getTemplate());

                    ListLevelFormat format = new ListLevelFormat(reader.getDocument(), listLevel);
                    format.startAt = 1;
                    format.customStart = true;
                    list.getLevelFormats().add(format);
                }
            }

            if (isHeaderList) listLevel = reader.getOutlineLevel();

            paraProps.setListId(list.getListId());
            paraProps.setListLevel(listLevel);
            listStyle.setConsecutiveNumbering(true);
        } else {
            ListLevel listLevelInfo = listStyle.getList().getListLevels().getLevel(listLevel);
            paraProps.setSpacingLeading(listLevelInfo.getParagraphProperties().getSpacingLeading());
        }
    }

    static void convertParagraph(OdtReader reader, String localName, CompositeNode parentNode) throws Exception {
        Paragraph paragraph = obtainParagraph(reader, parentNode);
        insertFieldCode(reader, paragraph);
        readHeadingAttributes(reader, paragraph);

        ParagraphStyle2 paragraphStyle = (ParagraphStyle2) reader.getStyleSheet().lookupStyle(reader.getStyleName(), "paragraph", reader.isInHeading(), true);
        RunProperties2 runProperties = (paragraphStyle == null ? null : paragraphStyle.getRunPr());

        ElementReader oldReader = reader.getXmlReader();
        reader.getXmlReader().getContent().reset();

        // The element content is read again through a reader built from its normalized text.
        String paraText = XmlConverter.convertToString(reader.getXmlReader().getContent());
        paraText = WhitespaceNormalizer.normalize(paraText);
        byte[] encoded = TextEncoding.getInstance().encode(paraText);
        ByteBuffer2 content = new ByteBuffer2(encoded);
        reader.setXmlReader(new ElementReader(content));

        convertSpanOrParagraph(reader, paragraph, localName, runProperties, parentNode);
        reader.setXmlReader(oldReader);

        applyParagraphProperties(reader, paragraphStyle, paragraph);
        alignCellParagraph(paragraph);
        applyDropCapSize(paragraphStyle, paragraph);
    }

    private static void applyDropCapSize(ParagraphStyle2 paragraphStyle, Paragraph paragraph) {
        if (paragraphStyle != null && paragraphStyle.isAutoSize())
            paragraph.getParagraphProperties().setSizeValue(CollectionUtil.toSizeValue(paragraph.getRuns().getCount() == 1
                    ? paragraph.getFirstRun().getFont().getSize() : paragraph.getParagraphBreakFont().getSize()));
    }

    private static Paragraph obtainParagraph(OdtReader reader, CompositeNode parentNode) throws Exception {
        Paragraph paragraph;
        if (reader.getParagraphStack().size() > 0 && parentNode instanceof Body) {
            paragraph = (Paragraph) reader.getParagraphStack().get(reader.getParagraphStack().size() - 1);
            reader.getParagraphStack().remove(reader.getParagraphStack().size() - 1);
            if (paragraph.getParentNode() != parentNode)
                parentNode.appendChild(paragraph);
        } else {
            paragraph = new Paragraph(reader.getDocument());
            parentNode.appendChild(paragraph);
        }

        return paragraph;
    }

    private static void insertFieldCode(OdtReader reader, Paragraph paragraph) throws Exception {
        FieldContext2 fieldContext = reader.getTableContext();
        if (fieldContext == null || fieldContext.isStarted())
            return;

        Document doc = reader.getDocument();
        paragraph.insertBefore(new FieldStart(doc, new RunProperties2(), fieldContext.getFieldType()), paragraph.getFirstChild());
        Node fieldInstr = paragraph.insertAfter(new Run(doc, fieldContext.getInstruction(), new RunProperties2()), paragraph.getFirstChild());
        Node fieldSepar = paragraph.insertAfter(new FieldSeparator(doc, new RunProperties2(), fieldContext.getFieldType()), fieldInstr);
        if (fieldContext.isEnded())
            paragraph.insertAfter(new FieldEnd(doc, new RunProperties2(), fieldContext.getFieldType(), true), fieldSepar);

        fieldContext.markStarted(true);
    }

    static void applyParagraphProperties(OdtReader reader, ParagraphStyle2 paragraphStyle, Paragraph paragraph) throws Exception {
        applyColumnBreak(reader, paragraph, paragraphStyle);
        Document doc = reader.getDocument();

        if(paragraphStyle == null) {
            String name = reader.getStyleName();

            if (name != null) {
                Style style = doc.getStyles().get(name);
                if(style != null)
                    paragraph.getParagraphFormat().setStyle(style);
            }
        } else {
            if (paragraphStyle.getParagraphProperties() != null) {
                ParagraphProperties2 source = paragraphStyle.getParagraphProperties();
                paragraph.setParagraphProperties((ParagraphProperties2) source.duplicate());
            }

            if (StringUtil.isNotEmpty(paragraphStyle.getTargetStyleName())) {
                Style targetStyle = doc.getStyles().get(paragraphStyle.getTargetStyleName());

                if (targetStyle != null) {
                    paragraph.getParagraphProperties().setStyleIndex(targetStyle.getStyleIndex());
                    copyTabStops(paragraph.getParagraphFormat().getStyle().getParagraphProperties().getTabStops(), paragraph.getParagraphProperties().getTabStops());
                }
            }

            if (paragraph.hasVerticalText() && paragraphStyle.getTextOrientation() != 0)
                paragraph.getCellContext().getCellFormat().setProperty(3050, Integer.valueOf(paragraphStyle.getTextOrientation()));

            applySectionProperties(reader, paragraph, paragraphStyle);
        }

        splitDropCapParagraph(paragraph, paragraphStyle);
    }

    static void readHeadingAttributes(OdtReader reader, Paragraph para) {
        ElementReader xmlReader = reader.getXmlReader();
        reader.setStyleName(null);
        String name = MessageFormatter.format("{0}:{1}", xmlReader.getPrefix(), xmlReader.getLocalName());

        while (xmlReader.hasNext()) {
            String localName = xmlReader.getLocalName();
            if ("class-names".equals(localName) || "cond-style-name".equals(localName) || "id".equals(localName))
                reader.warnUnsupportedNode(256, false, name);

            reader.parseStyleNameAttr(reader.getXmlReader());
        }

        if ("text:h".equals(name)) applyOutlineLevel(reader, para);
    }

    private static void applySectionProperties(OdtReader reader, Paragraph paragraph, ParagraphStyle2 paragraphStyle) throws Exception {
        Section section = paragraph.getParentSection();
        if (section == null || paragraph != section.getBody().getFirstParagraph()) return;

        SectionProperties properties = section.getSectionProperties();

        if (StringUtil.isNotEmpty(paragraphStyle.getPageNumber())) {
            properties.setProperty(2200, NumberParser.parseInt(paragraphStyle.getPageNumber()));
            properties.setProperty(2050, Boolean.TRUE);
        }

        if (section.getHeadersFooters().getCount() == 0) {
            MasterPage masterPage = SectionProcessor.getStyleOrDefault(reader.getListStyles(), paragraphStyle.getParentStyleName());
            for (HeaderFooter headerFooter : masterPage.getSection().getHeadersFooters())
                section.getHeadersFooters().add(headerFooter.deepClone(true));
        }

        if (paragraphStyle.getLineNumber() > 0 && properties.getLineNumberRestartMode() != 2) {
            properties.setProperty(2180, paragraphStyle.getLineNumber());
            properties.setProperty(2110, 1);
            paragraph.getParagraphProperties().setProperty(1130, Boolean.FALSE);
        }
    }

    static void alignCellParagraph(Paragraph paragraph) {
        if (!paragraph.isInCell() || paragraph.getCellContext().getCellFormat().getOrientation() != 3)
            return;

        CellFormat3 format = paragraph.getCellContext().getCellFormat();
        int verticalAlignment = format.getVerticalAlignment();
        ParagraphProperties2 paraProps = paragraph.getParagraphProperties();
        int paraAlignment = paraProps.getAlignment();

        if (verticalAlignment == 2) {
            if (paraAlignment == 0)
                format.setVerticalAlignment(0);
            else if (paraAlignment == 2)
                paraProps.setAlignment(0);
            else if (paraAlignment == 1) {
                paraProps.setAlignment(0);
                format.setVerticalAlignment(1);
            }
        } else {
            if (paraAlignment == 0)
                paraProps.setAlignment(2);
            else if (paraAlignment == 2)
                format.setVerticalAlignment(2);
            else if (paraAlignment == 1) {
                paraProps.setAlignment(2);
                format.setVerticalAlignment(1);
            }
        }
    }

    private static void copyTabStops(TabStopCollection source, TabStopCollection target) {
        if (source == null || target == null) return;

        for (int i = 0; i < source.getCount(); i++) {
            TabStop ts = target.findByPosition(source.get(i).getPositionTwips());
            if (ts == null) {
                ts = source.get(i).copy();
                ts.setAlignment(7);
                target.add(ts);
            }
        }
    }

    private static void splitDropCapParagraph(Paragraph paragraph, ParagraphStyle2 paragraphStyle) throws Exception {
        if (!needsDropCap(paragraph, paragraphStyle)) return;

        Paragraph pWithDropCap = (Paragraph) paragraph.deepClone(false);
        paragraph.getParentNode().insertBefore(pWithDropCap, paragraph);
        int copyLength = paragraphStyle.getIndentLevel() > 1 ? paragraphStyle.getIndentLevel() : 1;

        if (paragraphStyle.isDropCap()) {
            RegexMatch matches = RegexPattern.findAll(paragraph.getText(), "\\w+");
            if (matches.getCount() > 0)
                copyLength = matches.getMatch(0).getLength();
        }

        // Move the leading characters into the cloned paragraph, splitting a run where needed.
        for (int i = 0; i < paragraph.getRuns().getCount() && copyLength > 0; ) {
            Run run = paragraph.getRuns().get(i);
            Run runWithDropCap = (Run) run.deepClone(true);
            String runText = run.getText();

            if (copyLength >= runText.length()) {
                run.remove();
                copyLength -= runText.length();
            } else {
                runWithDropCap.setText(runWithDropCap.getText().substring(0, 0 + copyLength));
                run.setText(runText.substring(copyLength));
                copyLength = 0;
                i++;
            }

            pWithDropCap.getRuns().add(runWithDropCap);
        }

        pWithDropCap.getParagraphProperties().setProperty(1440, Integer.valueOf(1));
        pWithDropCap.getParagraphProperties().setProperty(1340, Integer.valueOf(2));

        if (paragraph.hasChildNodes())
            paragraph.getParagraphProperties().remove(1450);
        else
            paragraph.remove();
    }

    private static boolean needsDropCap(Paragraph paragraph, ParagraphStyle2 paragraphStyle) {
        return paragraph.getParagraphProperties().hasProperty(1450) && paragraph.getRuns().getCount() != 0 && paragraphStyle != null;
    }

    private static void applyOutlineLevel(OdtReader reader, Paragraph paragraph) {
        ElementReader xmlReader = reader.getXmlReader();
        xmlReader.reset();

        while (xmlReader.hasNext()) {
            String localName = xmlReader.getLocalName();

            if ("outline-level".equals(xmlReader.getLocalName()) && StringUtil.isNotEmpty(xmlReader.getValue())) {
                int outlineLevel = NumberParser.parseInt(xmlReader.getValue());
                paragraph.getParagraphProperties().setProperty(1000, Integer.valueOf(outlineLevel));
                reader.setOutlineLevel(outlineLevel - 1);
                ListStyle style = CollectionUtil.castTo(reader.getStyleSheet().resolveStyle("Outline", null), ListStyle.class);

                if (style != null)
                    applyListStyle(reader, paragraph, style, true);
            }

            if ("is-list-header".equals(localName) || "restart-numbering".equals(localName) || "start-value".equals(localName))
                reader.warnUnsupportedNode(256, false, "text:h");
        }
    }

    static void convertSpanOrParagraph(OdtReader reader, Paragraph paragraph, String localName, RunProperties2 inheritedProperties, CompositeNode parentNode) throws Exception {
        reader.getXmlReader();

        String styleFamily = "span".equals(localName) ? "text" : "paragraph";
        ParagraphProperties3 paragraphProperties = findStyle(reader, reader.getStyleName(), styleFamily);
        RunProperties2 newProperties = mergeStyleProperties(inheritedProperties, paragraphProperties);
        Style textStyle = getTextStyle(reader, paragraphProperties, styleFamily);

        removeHiddenProperty(paragraphProperties, newProperties);
        reader.setInFirstSection(true);

        while (reader.getXmlReader().isElement(localName, 7)) {
            dispatchElement(reader, paragraph, localName, newProperties, parentNode, newProperties, textStyle);
        }

        applyParagraphStyle(paragraph, localName, paragraphProperties);
    }

    private static void removeHiddenProperty(ParagraphProperties3 paragraphProperties, RunProperties2 newProperties) {
        if (paragraphProperties != null && paragraphProperties.isKeepLines())
            newProperties.remove(160);
    }

    private static Style getTextStyle(OdtReader reader, ParagraphProperties3 properties, String styleFamily) {
        Style textStyle = null;

        if (properties != null && "text".equals(styleFamily) && StringUtil.isNotEmpty(properties.getTargetStyleName()))
            textStyle = reader.getDocument().getStyles().get(properties.getTargetStyleName());

        return textStyle;
    }

    private static RunProperties2 mergeStyleProperties(RunProperties2 inheritedProperties, ParagraphProperties3 properties) {
        RunProperties2 mergedProperties = new RunProperties2();

        if (properties != null && properties.getRunPr() != null)
            mergedProperties = properties.mergeBorders(inheritedProperties);
        else if (inheritedProperties != null)
            mergedProperties = (RunProperties2) inheritedProperties.duplicate();

        return mergedProperties;
    }

    private static ParagraphProperties3 findStyle(OdtReader reader, String styleName, String styleFamily) {
        ParagraphProperties3 found = (ParagraphProperties3) reader.getStyleSheet().lookupStyle(styleName, styleFamily, reader.isInHeading(), true);

        if (found == null)
            found = (ParagraphProperties3) reader.getStyleSheet().lookupStyle(styleName, styleFamily, false, false);

        return found;
    }

    private static void dispatchElement(OdtReader reader, Paragraph paragraph, String localName, RunProperties2 inheritedProperties, CompositeNode parentNode, RunProperties2 newProperties, Style textStyle) throws Exception {
        ElementReader reader2 = reader.getXmlReader();

        if (OdtReader.parseElement(reader, paragraph, newProperties, textStyle, localName))
            reader.setInFirstSection(true);
        else {
            int elementId = elementNames.indexOf(reader2.getLocalName());

            switch (elementId) {
                case 0:
                    convertCharacters(reader, paragraph, newProperties, textStyle);
                    break;
                case 1:
                    convertSpace(reader, paragraph, newProperties, textStyle);
                    break;
                case 2:
                    convertTab(reader, paragraph, newProperties, textStyle);
                    break;
                case 3:
                    appendText(reader, paragraph, newProperties, ControlChar.LINE_BREAK, textStyle);
                    break;
                case 4:
                    convertScript(reader, paragraph);
                    break;
                case 5:
                    convertSpanElement(reader, paragraph, inheritedProperties, parentNode);
                    reader.setInFirstSection(true);
                    break;
                case 6:
                    convertNote(reader, paragraph, newProperties, inheritedProperties);
                    reader.setInFirstSection(true);
                    break;
                case 7:
                    appendAnnotation(reader, paragraph, newProperties);
                    reader.setInFirstSection(true);
                    break;
                case 8:
                    convertBookmark(reader, paragraph);
                    break;
                case 9:
                    Named bookmarkStart = convertBookmarkStart(reader, paragraph);
                    reader.getNameSet().add(bookmarkStart.getName());
                    break;
                case 10:
                    convertBookmarkEnd(reader, paragraph);
                    break;
                case 11:
                    convertRuby(reader, paragraph, newProperties, inheritedProperties, parentNode);
                    break;
                case 12:
                    NodeUtils.handleChange(reader, paragraph);
                    break;
                case 13:
                    NodeUtils.handleChangeStart(reader);
                    break;
                case 14:
                    NodeUtils.handleChangeEnd(reader);
                    break;
                default:
                    if (FieldConverter.convertElement(reader, paragraph, newProperties, textStyle, inheritedProperties, parentNode))
                        reader.setInFirstSection(true);
                    else {
                        reader.warnUnsupportedNode(1, true, localName);
                        convertSpanOrParagraph(reader, paragraph, reader2.getLocalName(), newProperties, parentNode);
                    }
            }
        }
    }

    private static void applyParagraphStyle(Paragraph paragraph, String localName, ParagraphProperties3 properties) {
        boolean hasStyle = properties != null;
        if (!hasStyle) return;

        if (properties.getRunPr() != null && ("p".equals(localName) || "h".equals(localName)))
            paragraph.applyRunProperties(properties.getRunPr());
    }

    private static Named convertBookmarkStart(OdtReader reader, Paragraph paragraph) throws Exception {
        BookmarkStart bookmark = new BookmarkStart(reader.getDocument());

        readBookmarkAttributes(reader, bookmark);
        paragraph.appendChild(bookmark);
        reader.setInFirstSection(true);

        return bookmark;
    }

    private static void convertBookmarkEnd(OdtReader reader, Paragraph paragraph) throws Exception {
        Named bookmark = new BookmarkEnd(reader.getDocument());

        readBookmarkAttributes(reader, bookmark);
        boolean containsKey = reader.getNameSet().contains(bookmark.getName());

        if(containsKey) {
            paragraph.appendChild((Node) bookmark);
            reader.setInFirstSection(true);
            reader.getNameSet().remove(bookmark.getName());
        }
    }

    private static void convertBookmark(OdtReader reader, Paragraph paragraph) throws Exception {
        Named bookmark = convertBookmarkStart(reader, paragraph);
        paragraph.appendChild(new BookmarkEnd(reader.getDocument(), bookmark.getName()));
    }

    private static void readBookmarkAttributes(OdtReader reader, Named bookmark) {
        ElementReader xmlReader = reader.getXmlReader();
        String name = xmlReader.getName();

        while (xmlReader.hasNext()) {
            int elementId = elementNames.indexOf(xmlReader.getLocalName());

            switch (elementId) {
                case 15:
                    bookmark.setName(xmlReader.getValue());
                    break;
                default:
                    reader.warnUnsupportedElement(256, false, name, xmlReader.getName());
            }
        }
    }

    private static void convertScript(OdtReader reader, Paragraph paragraph) throws Exception {
        ElementReader xmlReader = reader.getXmlReader();
        Shape shape = new Shape(reader.getDocument());

        shape.setDescription("text/javascript");

        while (xmlReader.isElement("script", 7))
            shape.setTitle3(MessageFormatter.format("{0}{1}", shape.getTitle3(), xmlReader.getValue()));

        shape.getShapeAttrs().setProperty(952, Boolean.TRUE);
        paragraph.appendChild(shape);
    }

    private static void convertRuby(OdtReader reader, Paragraph paragraph, RunProperties2 newProperties, RunProperties2 inheritedProperties, CompositeNode parentNode) throws Exception {
        Document doc = reader.getDocument();
        Run run = new Run(doc, "", (RunProperties2) newProperties.duplicate());
        paragraph.appendChild(run);

        MathFieldData mathFieldData = new MathFieldData();
        run.getRunPr().putProperty(885, mathFieldData);

        ElementReader xmlReader = reader.getXmlReader();
        String styleName = xmlReader.getAttributeValue("style-name", null);
        IndexedElement style = CollectionUtil.castTo(reader.getStyleSheet().resolveStyle(styleName, "ruby"), IndexedElement.class);

        if (style != null)
            mathFieldData.mode = style.getIndex();

        while (xmlReader.hasNextChild("ruby")) {
            int elementId = elementNames.indexOf(reader.getXmlReader().getLocalName());

            switch (elementId) {
                case 16:
                    readRubyAttributes(reader, mathFieldData);
                    break;
                case 17:
                    Paragraph docParagraph = new Paragraph(reader.getDocument());
                    convertSpanOrParagraph(reader, docParagraph, xmlReader.getLocalName(), inheritedProperties, parentNode);
                    mathFieldData.getDenominator().add(new TextSpan());
                    mathFieldData.getDenominator().get(0).text = MessageFormatter.stripChar(docParagraph.getText(), '\r');
                    break;
                default:
                    reader.getXmlReader().skip();
            }
        }
    }

    private static void readRubyAttributes(OdtReader reader, MathFieldData mathFieldData) {
        ElementReader xmlReader = reader.getXmlReader();
        String styleName = xmlReader.getAttributeValue("style-name", null);
        ParagraphProperties3 properties3 = CollectionUtil.castTo(reader.getStyleSheet().resolveStyle(styleName, "text"), ParagraphProperties3.class);

        mathFieldData.getNumerator().add(new TextSpan());

        if (properties3 != null && properties3.getRunPr() != null)
            mathFieldData.getNumerator().get(0).runProperties = (RunProperties2) properties3.getRunPr().duplicate();

        mathFieldData.getNumerator().get(0).text = xmlReader.getText();
    }

    private static void appendText(OdtReader reader, Paragraph paragraph, RunProperties2 runProperties, String text, Style textStyle) throws Exception {
        if (needsNewRun(reader, paragraph)) {
            applyTextLocale(runProperties, text);
            paragraph.getRuns().add(createTextRun(reader, runProperties, text, textStyle));
            reader.setInFirstSection(false);
        } else {
            Run lastRun = paragraph.getRuns().get(paragraph.getRuns().getCount() - 1);
            applyTextLocale(lastRun.getRunPr(), text);
            lastRun.setText(MessageFormatter.format("{0}{1}", lastRun.getText(), text));
        }
    }

    private static void applyTextLocale(RunProperties2 runProperties, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (CollectionUtil.isThai(c) && runProperties.getProperty(340) == null)
                runProperties.setLocaleIdBi(1054);

            if (ConversionUtil.isSupportedCode(c) && !runProperties.getFlagValue().toBool())
                runProperties.setFlag(BoolEx.TRUE);
        }
    }

    private static Run createTextRun(OdtReader reader, RunProperties2 runProperties, String text, Style textStyle) throws Exception {
        Run run = new Run(reader.getDocument(), text, (RunProperties2) runProperties.duplicate());
        OdtReader.applyStyleFont(run, textStyle);
        TrackedChanges.applyRevisionAttr(reader, run);

        return run;
    }

    private static boolean needsNewRun(OdtReader reader, Paragraph para) {
        return reader.isInFirstSection() || para.getRuns().getCount() == 0;
    }

    private static void applyColumnBreak(OdtReader reader, Paragraph paragraph, ParagraphStyle2 paraStyle) throws Exception {
        if (reader.isPendingColumnBreak()) {
            paragraph.getParagraphProperties().setProperty(1060, Boolean.TRUE);
            reader.setPendingColumnBreak(false);
        }

        reader.setPendingColumnBreak(paraStyle != null && paraStyle.isSuppressLineNumbers());
        if (paraStyle == null) return;

        boolean colBreak = needsColumnBreak(paragraph, paraStyle);

        if (paragraph.getRuns().getCount() > 0) {
            if (colBreak) {
                Run firstRun = paragraph.getFirstRun();
                firstRun.setText(MessageFormatter.format("{0}{1}", ControlChar.COLUMN_BREAK, paragraph.getFirstRun().getText()));
            }

            if (paraStyle.isKeepTogether()) {
                Run lastRun = paragraph.getRuns().get(paragraph.getRuns().getCount() - 1);
                lastRun.setText(MessageFormatter.format("{0}{1}", lastRun.getText(), ControlChar.COLUMN_BREAK));
            }
        } else if (colBreak || paraStyle.isKeepTogether()) {
            paragraph.getRuns().add(new Run(reader.getDocument(), ControlChar.COLUMN_BREAK));
        }
    }

    private static boolean needsColumnBreak(Paragraph paragraph, ParagraphStyle2 paraStyle) {
        Section section = paragraph.getParentSection();
        return paraStyle.isKeepWithNext() && ((section != null && section.getBody().getFirstParagraph() != paragraph) || paragraph.isInCell());
    }

    private static void convertSpace(OdtReader reader, Paragraph paragraph, RunProperties2 newProperties, Style textStyle) throws Exception {
        ElementReader xmlReader = reader.getXmlReader();
        String space = ControlChar.space;

        while (xmlReader.hasNext()) {
            if ("c".equals(xmlReader.getLocalName()))
                space = MessageFormatter.repeat(' ', xmlReader.getCount());
        }

        appendText(reader, paragraph, newProperties, space, textStyle);
    }

    private static void convertTab(OdtReader reader, Paragraph paragraph, RunProperties2 newProperties, Style textStyle) throws Exception {
        appendText(reader, paragraph, newProperties, ControlChar.TAB, textStyle);
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.hasNext()) {
            if ("tab-ref".equals(xmlReader.getLocalName())) {
                reader.warnUnsupportedNode(256, false, "text:tab");
                return;
            }
        }
    }

    private static void convertSpanElement(OdtReader reader, Paragraph paragraph, RunProperties2 inheritedProperties, CompositeNode parentNode) throws Exception {
        String oldStyleName = reader.getStyleName();
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.hasNext()) {
            boolean parsed = reader.parseStyleNameAttr(xmlReader);
            if (!parsed && "class-names".equals(xmlReader.getLocalName()))
                reader.warnUnsupportedNode(256, false, "span");
        }

        convertSpanOrParagraph(reader, paragraph, "span", inheritedProperties, parentNode);
        reader.setStyleName(oldStyleName);
    }

    private static void convertNote(OdtReader reader, Paragraph paragraph, RunProperties2 newProperties, RunProperties2 inheritedProperties) throws Exception {
        Footnote footnote = createFootnote(reader, inheritedProperties);
        readNoteContent(reader, paragraph, newProperties, footnote);

        if (footnote.getFirstParagraph() != null)
            insertNoteReference(reader, inheritedProperties, footnote);

        paragraph.appendChild(footnote);
    }

    private static void insertNoteReference(OdtReader reader, RunProperties2 inheritedProperties, Footnote footnote) throws Exception {
        Inline referenceNode;
        if (footnote.isAuto()) {
            referenceNode = new SpecialChar(reader.getDocument(), '\u0002', (RunProperties2) inheritedProperties.duplicate());
        } else {
            referenceNode = new Run(reader.getDocument(), footnote.getReferenceMark(), (RunProperties2) inheritedProperties.duplicate());
        }
        referenceNode.getRunPr().setStyleIndex(footnote.getRunPr().getStyleIndex());

        footnote.getFirstParagraph().insertBefore(referenceNode, footnote.getFirstParagraph().getFirstChild());
    }

    private static void readNoteContent(OdtReader reader, Paragraph paragraph, RunProperties2 newProperties, Footnote footnote) throws Exception {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.hasNextChild("note")) {
            int elementId = elementNames.indexOf(xmlReader.getLocalName());

            switch (elementId) {
                case 18:
                    String label = xmlReader.getAttributeValue("label", null);
                    if (label != null) {
                        footnote.isAuto(false);
                        footnote.setReferenceMark(label);
                    }
                    break;
                case 19:
                    reader.setInDrawing(true);
                    convertChildren(reader, paragraph, "note-body", newProperties, footnote);
                    reader.setInDrawing(false);
                    break;
                default:
                    xmlReader.skip();
            }
        }
    }

    private static Footnote createFootnote(OdtReader reader, RunProperties2 inheritedProperties) {
        ElementReader xmlReader = reader.getXmlReader();
        int noteType = 0;

        while (xmlReader.hasNext()) {
            if ("note-class".equals(xmlReader.getLocalName())) {
                if ("endnote".equals(xmlReader.getValue()))
                    noteType = 1;
            } else if ("id".equals(xmlReader.getLocalName())) {
                reader.warnUnsupportedNode(256, false, "text:note");
            }
        }

        Document doc = reader.getDocument();
        Footnote footnote = new Footnote(doc, noteType, true, null, (RunProperties2) inheritedProperties.duplicate());

        inheritedProperties.mergeFrom(footnote.getRunPr());
        int styleId = NodeUtils.getStyleIdentifier(noteType);
        footnote.getRunPr().setStyleIndex(reader.getDocument().getStyles().getByStyleIdentifier(styleId).getStyleIndex());

        return footnote;
    }

    private static void convertChildren(OdtReader reader, Paragraph paragraph, String localName, RunProperties2 newProperties, CompositeNode parentNode) throws Exception {
        ElementReader xmlReader = reader.getXmlReader();

        String styleFamily = getChildContentType(localName);
        ParagraphProperties3 paragraphProperties = findStyle(reader, reader.getStyleName(), styleFamily);
        RunProperties2 childProperties = mergeStyleProperties(newProperties, paragraphProperties);
        Style textStyle = getTextStyle(reader, paragraphProperties, styleFamily);
        reader.setInFirstSection(true);
        MasterPage currentStyle = SectionProcessor.resolveCurrentStyle(reader);

        while (xmlReader.hasNextChild(localName)) {
            String name = xmlReader.getLocalName();

            if (ConversionUtil.isKnownNumberFormat(name)) {
                boolean ignoreValue = TocFieldParser.parseTocField(reader, parentNode, currentStyle, localName);
                if (!ignoreValue)
                    reader.getXmlReader().skip();
            } else if (OdtReader.parseElement(reader, paragraph, childProperties, textStyle, localName)) {
                reader.setInFirstSection(true);
            } else {
                int elementId = elementNames.indexOf(name);

                switch (elementId) {
                    case 12:
                    case 13:
                    case 14:
                    case 25:
                    case 26:
                        reader.warnUnsupportedNode(1, true, localName);
                        break;
                    case 20:
                    case 21:
                        convertParagraph(reader, name, parentNode);
                        break;
                    case 22:
                        ListReader.readList(reader, parentNode, null);
                        break;
                    case 23:
                        TableConverter.convertTable(reader, parentNode);
                        break;
                    case 24:
                        SectionImporter.importSection(reader, currentStyle, paragraph, localName);
                        break;
                    default:
                        xmlReader.skip();
                }
            }
        }
        applyParagraphStyle(paragraph, localName, paragraphProperties);
    }

    private static String getChildContentType(String localName) {
        return "span".equals(localName) ? "text" : "paragraph";
    }

    private static void appendAnnotation(OdtReader reader, Paragraph paragraph, RunProperties2 newProperties) throws Exception {
        validateAnnotation(reader);

        Comment comment = createComment(reader, newProperties);
        paragraph.appendChild(comment);
    }

    private static void validateAnnotation(OdtReader reader) {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.hasNext()) {
            int elementId = elementNames.indexOf(xmlReader.getLocalName());

            switch (elementId) {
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
                    reader.warnUnsupportedNode(256, false, "office:annotation");
                    break;
                default:
                    reader.warnUnexpectedTag("office:annotation", xmlReader.getLocalName());
            }
        }
    }

    private static Comment createComment(OdtReader reader, RunProperties2 newProperties) throws Exception {
        ElementReader xmlReader = reader.getXmlReader();

        Comment comment = new Comment(reader.getDocument(), newProperties);

        while (xmlReader.hasNextChild("annotation")) {
            int elementId = elementNames.indexOf(reader.getXmlReader().getLocalName());

            switch (elementId) {
                case 20:
                    convertParagraph(reader, xmlReader.getLocalName(), comment);
                    break;
                case 22:
                    ListReader.readList(reader, comment, null);
                    break;
                case 48:
                    comment.setAuthor(xmlReader.getText());
                    if (StringUtil.isNotEmpty(comment.getAuthor())) {
                        comment.setInitial(comment.getAuthor().substring(0, 1).toUpperCase());
                    }
                    break;
                case 49:
                    comment.setRawDateTime(NumberParser.parseDate(xmlReader.getText()));
                    break;
                case 50:
                    reader.warnUnsupportedNode(1, true, "office:annotation");
                    break;
                default:
                    reader.getXmlReader().skip();
            }
        }

        return comment;
    }

    private static void convertCharacters(OdtReader reader, Paragraph paragraph, RunProperties2 newProperties, Style textStyle) throws Exception {
        String text = reader.getXmlReader().getValue();
        text = MessageFormatter.replaceChars(text, '\u2011', '\u001e');
        text = MessageFormatter.replaceChars(text, '\u00ad', '\u001f');

        if (StringUtil.isNotEmpty(text))
            appendText(reader, paragraph, newProperties, text, textStyle);
    }
}
