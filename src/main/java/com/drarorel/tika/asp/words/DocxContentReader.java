package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

import java.util.ArrayList;

abstract class DocxContentReader {
    protected DocxContentReader(
            PartHandler partHandler, ChildNodeReader childNodeReader, ParagraphElementReader elementMatcher,
            FieldCharReader fieldCharReader, SimpleFieldReader simpleFieldReader, HyperlinkElementReader elementHandler,
            ShapeProvider shapeCollector) {
        this.partHandler = partHandler;
        this.childNodeReader = childNodeReader;
        this.elementMatcher = elementMatcher;
        this.fieldCharReader = fieldCharReader;
        this.simpleFieldReader = simpleFieldReader;
        this.elementHandler = elementHandler;
        this.shapeCollector = shapeCollector;
    }

    final void readContent(XmlDocumentReaderBase builder) throws Exception {
        readInto(builder, null);
    }

    final void readText(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        XmlReader contentReader = builder.getNodeBuilder();
        String contentNodeName = contentReader.getLocalName();
        boolean preserveSpaces = builder.isPreserveWhitespace() || "preserve".equals(contentReader.getAttribute("space", ""))
                || !"t".equals(contentNodeName);

        while (contentReader.moveToNext(contentNodeName, 3)) {
            switch (elementNames.indexOf(contentReader.getLocalName())) {
                case 0:
                    String text = contentReader.getValue();
                    String spaceFix = text.replace(ControlChar.CR_LF, ControlChar.SPACE);
                    String lineFeedFix = MessageFormatter.trim(spaceFix, '\n');
                    String newlineFix = lineFeedFix.replace(ControlChar.LF,
                            ControlChar.SPACE);
                    String fixed = newlineFix.replace(ControlChar.CR, ControlChar.SPACE);
                    if (!preserveSpaces) {
                        fixed = MessageFormatter.trim(fixed, WHITESPACE_CHARS);
                        fixed = MessageFormatter.replace(fixed, '\t', ' ');
                    }

                    if (isEnSpace(fixed)) {
                        appendSpecialChar(builder, props, fixed.charAt(0));
                        break;
                    }

                    if (!isBreakOnly(fixed)) {
                        NodeUtils.appendString(contentReader.getTextBuffer(), fixed);
                    }
                    break;
                case 1:
                    NodeUtils.appendString(contentReader.getTextBuffer(), ControlChar.NON_BREAKING_HYPHEN);
                    break;
                case 2:
                    relocateParagraph(builder, props);
                    break;
                case 3:
                    handleBlockItem(builder);
                    break;
                default:
                    dispatchElement(builder, props);
                    break;
            }
        }
    }

    final void readInto(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        if (props == null) {
            props = new RunAttrCollection();
        }

        XmlReader reader = builder.getNodeBuilder();
        if (!builder.getLoadOptions().hasDocumentMode()) {
            while (reader.moveToNextAttribute()) {
                switch (elementNames.indexOf(reader.getLocalName())) {
                    case 5:
                        int rsid = SdtLockMode.parseHex(reader.getValue());
                        if (rsid != Integer.MIN_VALUE && rsid != reader.getLevel()) {
                            props.set(40, rsid);
                        }
                        break;
                    case 6:
                        int revisionMark = SdtLockMode.parseHex(reader.getValue());
                        if (revisionMark != Integer.MIN_VALUE) {
                            props.set(30, revisionMark);
                        }
                        break;
                }

            }
        }

        readRunContent(builder, props, false);
        flushText(builder, props);
    }

    private void readRunContent(XmlDocumentReaderBase builder, RunAttrCollection props, boolean isContainNonReadablePrit) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        boolean pendingFlush = false, returnConstant = false;
        reader.moveToContent();

        String itemElementName = reader.getLocalName();
        while (reader.moveToNextChild(itemElementName)) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 1:
                    NodeUtils.appendString(reader.getTextBuffer(), ControlChar.NON_BREAKING_HYPHEN);
                    break;
                case 7:
                    if (pendingFlush) {
                        flushText(builder, props);
                        props = new RunAttrCollection();
                        pendingFlush = false;
                        returnConstant = true;
                    }

                    childNodeReader.readRunProperties(builder, props);
                    break;
                case 8:
                    childNodeReader.readAttributes(reader, props);
                    break;
                case 9:
                    readRuby(builder, props);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                    readText(builder, props);
                    pendingFlush = true;
                    break;
                case 14:
                    if (!isContainNonReadablePrit) {
                        NodeUtils.appendString(reader.getTextBuffer(), ControlChar.TAB);
                        pendingFlush = true;
                    }
                    break;
                case 15:
                    NodeUtils.appendString(reader.getTextBuffer(), ControlChar.PARAGRAPH_BREAK);
                    break;
                case 16:
                    NodeUtils.appendString(reader.getTextBuffer(), ControlChar.OPTIONAL_HYPHEN);
                    break;
                case 17:
                    readFootnoteRef(builder, props);
                    break;
                case 20:
                case 21:
                    readFootnote(builder, props, 0);
                    break;
                case 18:
                case 19:
                    readFootnote(builder, props, 1);
                    break;
                case 22:
                case 23:
                    appendSpecialChar(builder, props, '\u0002');
                    break;
                case 24:
                    appendSpecialChar(builder, props, '\u0003');
                    break;
                case 25:
                    appendSpecialChar(builder, props, '\u0004');
                    break;
                case 27:
                case 28:
                case 26:
                    if (!builder.isPendingFlag()) {
                        readComment(builder, props);
                    }
                    break;
                case 29:
                    appendSpecialChar(builder, props, '\u0005');
                    break;
                case 30:
                    appendSymbol(builder, props);
                    break;
                case 31:
                    readAlternateContent(builder, (RunAttrCollection) props.deepClone());
                    break;
                case 32:
                    readAbsolutePositionTab(builder, props);
                    break;
                default:
                    if (!dispatchElement(builder, props)) {
                        readRunContent(builder, props, true);
                    }
                    break;
            }
        }

        if (returnConstant) {
            flushText(builder, props);
        }
    }

    private static void readAbsolutePositionTab(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        AbsolutePositionTab posTab = new AbsolutePositionTab(builder.getDocument(), props);
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 35:
                    posTab.setRelativeTo(SdtEnumParser.parseTabRelativeTo(reader.getValue()));
                    break;
                case 33:
                    posTab.setAlignment(SdtEnumParser.parseTabAlignment(reader.getValue()));
                    break;
                case 34:
                    posTab.setLeader(SdtEnumParser.parseTabLeader(reader.getValue()));
                    break;
            }
        }

        builder.insertAfterCurrent(posTab);
    }

    static void flushText(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        String text = reader.getTextBuffer().toString();

        if (StringUtil2.isNotEmpty(text) || props.containsKey(885)) {
            Run run = new Run(builder.getDocument(), text, props);
            builder.insertAfterCurrent(run);
            if (props.containsKey(885)) {
                applyRubySize(run);
            }

            builder.collectRunStyles(run);
            reader.getTextBuffer().setLength(0);
        }
    }

    final boolean dispatchElement(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        boolean result = true;
        switch (elementNames.indexOf(reader.getLocalName())) {
            case 2:
                result = handleSdtElement(builder, props);
                break;
            case 3:
                handleBlockItem(builder);
                break;
            case 7:
                childNodeReader.readRunProperties(builder, props);
                break;
            case 37:
            case 36:
                result = readShapes(builder, props);
                break;
            case 38:
                readShapeElement(builder, props);
                break;
            case 39:
                reader.getTextBuffer().append(readSymbolChar(reader, props));
                break;
            case 40:
                readField(builder, props);
                break;
            case 41:
                simpleFieldReader.writeSimpleField(builder);
                break;
            case 42:
                readInto(builder, (RunAttrCollection) props.deepClone());
                break;
            case 43:
                finishParagraph(builder);
                break;
            case 44:
                RevisionHandler.rejectRevisions(builder);
                break;
            case 46:
            case 45:
                flushAndHandle(builder, props);
                break;
            case 47:
                readRunContent(builder, props, false);
                break;
            case 48:
                builder.finishSection(false);
                break;
            case 49:
                flushText(builder, props);
                com.drarorel.tika.asp.words.NodeUtils.readBookmarkStart(builder);
                break;
            case 50:
                flushText(builder, props);
                com.drarorel.tika.asp.words.NodeUtils.readBookmarkEnd(builder);
                break;
            default:
                result = handleUnknown(reader.getLocalName(), builder, props);
                break;
        }
        return result;
    }

    protected abstract boolean handleUnknown(String localName, XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception;

    // The ruby base text size follows the run's font size.
    private static void applyRubySize(Run run) throws Exception {
        int fontSize = (int) run.fetchInheritedRunAttr(190);
        FractionData rubyData = (FractionData) run.getRunProperties().get(885);
        rubyData.setDenominatorSize(fontSize);
        rubyData.renderTo(run);
    }

    private static boolean isEnSpace(String text) {
        return text.length() == 1 && text.charAt(0) == '\u2002';
    }

    private static boolean isBreakOnly(String text) {
        return (text.length() > 0 && text.charAt(0) == '\r' && StringUtil2.isLineBreakRun(text));
    }

    private void flushAndHandle(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        flushText(builder, props);
        elementHandler.handleElement(builder);
    }

    private void finishParagraph(XmlDocumentReaderBase builder) throws Exception {
        Paragraph p = (Paragraph) builder.getCurrentComposite();
        builder.popNodeOfType(NodeType.PARAGRAPH);

        if (p.getChildNodes().getCount() == 0) {
            p.remove();
        }

        partHandler.writeElement(builder);
        builder.pushCompositeNode(new Paragraph(builder.getDocument()));
    }

    private void handleBlockItem(XmlDocumentReaderBase builder) throws Exception {
        switch (builder.getCurrentComposite().getNodeType()) {
            case NodeType.PARAGRAPH:
                handleCommentParagraph(builder);
                break;
            case NodeType.STRUCTURED_DOCUMENT_TAG:
                handleTableSdt(builder);
                break;
            default:
                builder.getNodeBuilder().warnUnexpectedElement(builder.isInsideField());
                break;
        }
    }

    private void handleTableSdt(XmlDocumentReaderBase builder) throws Exception {
        TagNodeRearranger rearranger = builder.getCustomXmlRoot();

        StructuredDocumentTag currentSdt = rearranger.getCurrentTag();
        int slotId = rearranger.reserveSlot((StructuredDocumentTag) builder.getCurrentComposite(), 5);

        flushPendingState(builder);
        rearranger.setSlotNode(currentSdt, (Table) builder.getCurrentComposite().getLastSignificantChild(), slotId);
    }

    private void handleParagraphSdt(XmlDocumentReaderBase builder) throws Exception {
        TagNodeRearranger rearranger = builder.getCustomXmlRoot();

        StructuredDocumentTag currentSdt = rearranger.getCurrentTag();
        int slotId = rearranger.reserveSlot((StructuredDocumentTag) builder.getCurrentComposite(), 8);

        elementMatcher.matches(builder);
        rearranger.setSlotNode(currentSdt, (Paragraph) builder.getCurrentComposite().getLastSignificantChild(), slotId);
    }

    private void handleCommentParagraph(XmlDocumentReaderBase builder) throws Exception {
        Paragraph p = (Paragraph) builder.getCurrentComposite();
        builder.popNodeOfType(NodeType.PARAGRAPH);

        if (p.getChildNodes().getCount() == 0) {
            p.remove();
        }

        flushPendingState(builder);
        builder.pushCompositeNode(new Paragraph(builder.getDocument()));
    }

    protected abstract void flushPendingState(XmlDocumentReaderBase builder) throws Exception;

    private void relocateParagraph(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        flushText(builder, props);

        CompositeNode paragraph = builder.getCurrentComposite();
        builder.setCurrentComposite(paragraph.getParentNode());
        boolean matchesStructure = elementMatcher.matches(builder);
        Paragraph bookmarkStart = NodeUtils.castTo(builder.getCurrentComposite().getLastSignificantChild(), Paragraph.class);

        if (matchesStructure) {
            builder.startNewSection();
            builder.getCurrentComposite().appendChild(paragraph);
        } else {
            paragraph.getParentNode().insertBefore(bookmarkStart, paragraph);
        }

        if (bookmarkStart != null) {
            Node node = bookmarkStart.getFirstChild();
            while ((paragraph.getFirstChild()) != null) {
                bookmarkStart.insertBefore(paragraph.getFirstChild(), node);
            }
        }

        builder.setCurrentComposite(paragraph);
    }

    private static void appendSpecialChar(XmlDocumentReaderBase builder, RunAttrCollection props, char ch) throws Exception {
        flushText(builder, props);
        builder.insertAfterCurrent(new SpecialChar(builder.getDocument(), ch, props));
    }

    private void readFootnoteRef(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        flushText(builder, props);
        RunAttrCollection footnoteProps = (RunAttrCollection) props.deepClone();
        footnoteProps.remove(400);

        XmlReader reader = builder.getNodeBuilder();
        char ch = reader.readSymbolFont(footnoteProps);
        footnoteProps.set(890, Boolean.TRUE);

        if (ch != '\u00a0') {
            FontInfo fontInfo = builder.getDocument().getFontInfos().get(footnoteProps.getNameAscii());
            if (fontInfo != null && fontInfo.getCharset() == 2) {
                ch = CharMapper.mapSymbol(ch);
            }
        }

        if (isFootnoteText(builder, footnoteProps)) {
            ((Footnote) builder.getCurrentComposite().getLastSignificantChild())
                    .setReferenceMark(((Footnote) builder.getCurrentComposite()
                            .getLastSignificantChild()).getReferenceMark() + ch);
        } else {
            builder.insertAfterCurrent(new Run(builder.getDocument(), Character.toString(ch), footnoteProps));
        }
    }

    private static boolean isFootnoteText(XmlDocumentReaderBase builder, RunAttrCollection props) {
        Node lastNode = builder.getCurrentComposite().getLastSignificantChild();
        Footnote footnote = lastNode != null && lastNode.getNodeType() == NodeType.FOOTNOTE
                ? (Footnote) lastNode
                : null;

        if (footnote == null || footnote.isAuto() || footnote.getReferenceMark().length() >= 10) {
            return false;
        }

        Style style = builder.getDocument().getStyles().getByIdentifier(38, false);
        return props.containsKey(50) && style != null && props.getStyleIndex() == style.getIndex()
                && footnote.getRunProperties().matches(props, RunAttrCollection.COMPARE_MASK);
    }

    private void readFootnote(XmlDocumentReaderBase builder, RunAttrCollection props, int type) throws Exception {
        flushText(builder, props);

        int id = -1;
        boolean custom = false;

        XmlReader reader = builder.getNodeBuilder();
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 54:
                    custom = reader.getValueAsBoolean();
                    break;
                case 51:
                    id = reader.getIntValue();
                    break;
                case 53:
                    custom = reader.getValueAsBoolean();
                    break;
            }
        }

        Footnote footnote = createFootnote(builder, id, type, props);
        if (footnote != null) {
            footnote.isAuto(!custom);
            footnote.setRunProperties(props);

            if (custom) {
                readFootnoteMark(builder, props, reader, footnote, id);
            }

            builder.insertAfterCurrent(footnote);
        }
    }

    protected abstract Footnote createFootnote(XmlDocumentReaderBase builder, int id, int type, RunAttrCollection props) throws Exception;

    private static void readFootnoteMark(
            XmlDocumentReaderBase builder, RunAttrCollection props, XmlReader reader,
            Footnote footnote, int id) {
        if (reader.moveToNextChild("r")) {
            if ("t".equals(reader.getLocalName()) || "delText".equals(reader.getLocalName()) || "instrText".equals(reader.getLocalName())) {
                if (!(reader.moveToNext("t", 3) && "".equals(reader.getLocalName()))) {
                    builder.emitWarning(WarningType.DATA_LOSS, WarningSource.DOCX, MessageFormatter.format("Custom footnote mark '{0}' with empty reference mark, ignored.", id));
                    return;
                }

                footnote.setReferenceMark(reader.getValue());
            } else if ("br".equals(reader.getLocalName())) {
                char ch = readSymbolChar(reader, props);
                footnote.setReferenceMark(Character.toString(ch));
            } else if ("sym".equals(reader.getLocalName())) {
                char ch = builder.getNodeBuilder().readSymbolFont(props);
                footnote.setReferenceMark(Character.toString(ch));
            } else if ("tab".equals(reader.getLocalName())) {
                footnote.setReferenceMark(ControlChar.TAB);
            } else {
                throw new IllegalStateException("Unsupported footnote reference mark.");
            }
        } else {
            builder.emitWarning(WarningType.DATA_LOSS, WarningSource.DOCX, MessageFormatter.format("Custom footnote mark '{0}' without reference mark, ignored.", id));
        }
    }

    private void readComment(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        flushText(builder, props);

        IWarningCallback warningCallback = builder.getLoadOptions().getWarningCallback();

        Comment comment = createComment(builder, props);
        if (comment != null) {

            if (comment.getParentNode() == null) {
                comment.setRunProperties(props);
                builder.insertAfterCurrent(comment);
            } else if (warningCallback != null) {
                warningCallback.warning(new WarningInfo(WarningType.DATA_LOSS, WarningSource.DOCX, MessageFormatter.format("Custom comment with id={0} was already added", Integer.toString(comment.getId()))));
            }
        }
    }

    protected abstract Comment createComment(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception;

    private boolean readShapes(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        flushText(builder, props);
        if (shapeCollector == null) {
            return false;
        }

        ArrayList<ShapeBase> shapes = shapeCollector.collectShapes(builder);
        for (ShapeBase shapeBase : shapes) {
            ShapeBase shape = shapeBase;
            if (shape != null) {
                shape.setRunAttrs(props);
                if (shape.getShapeType() == 75) {
                    ((Shape) shape).updateImageSize(builder.isInsideField());
                }

                builder.insertAfterCurrent(shape);
            }
        }

        return true;
    }

    private static void readShapeElement(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        flushText(builder, props);

        ShapeBase shape = ((ShapeSupplier) builder).createShape();
        if (shape != null) {
            builder.moveRangeTracker.flushTo(props, shape);
            shape.setRunAttrs(props);

            builder.trackShape(shape);
        }
    }

    private void readField(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        flushText(builder, props);
        fieldCharReader.readFieldContent(builder, props);
    }

    private static void appendSymbol(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        flushText(builder, props);
        Node[] symbolNodes = com.drarorel.tika.asp.words.NodeUtils.createNodes(builder.getDocument(), props);
        for (int i = 0; i < symbolNodes.length; i++) {
            Node node = symbolNodes[i];
            builder.insertAfterCurrent(node);
        }
    }

    static char readSymbolChar(XmlReader reader, RunAttrCollection props) {
        char ch = '\u000b';

        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 52:
                    ch = BooleanParser.parseBreakType(reader.getValue());
                    break;
                case 55:
                    int charIndex = BooleanParser.parseBreakClear(reader.getValue());
                    props.set(45, charIndex);
                    break;
            }
        }
        return ch;
    }

    final void readAlternateContent(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        AlternateContentChoice choice = null;

        XmlReader reader = builder.getNodeBuilder();
        boolean readChoice = false;
        while (reader.moveToNextChild("AlternateContent")) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 57:
                    readAlternateBranch(builder, props, choice);

                    if (!readChoice) {
                        return;
                    }
                    builder.getImportSettings().ensureBasicCompliance();
                    break;
                case 56:
                    readChoice = true;
                    choice = readChoice(builder, props);
                    break;
                default:
                    reader.finishWithWarning(16777216, 14, reader.getLocalName());
                    break;
            }
        }
    }

    private AlternateContentChoice readChoice(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        boolean deepClone = false;
        AlternateContentChoice choice = new AlternateContentChoice();
        XmlReader reader = builder.getNodeBuilder();
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 58:
                    String val = reader.getValue();
                    if (StringUtil2.isNotEmpty(val) && isIgnorableNamespace(reader.lookupNamespace(val))) {
                        deepClone = true;
                        choice.setName(val);
                    }
                    break;
                default:
                    reader.emitWarning(16777216, 14, reader.getLocalName());
                    break;
            }
        }

        if (deepClone) {
            CompositeNode paragraph = builder.getCurrentComposite();
            builder.popNodeOfType(paragraph.getNodeType());
            paragraph.remove();

            CompositeNode anotherParagraph = (CompositeNode) paragraph.deepClone(false);
            builder.pushCompositeNode(anotherParagraph);
            readRunContent(builder, props, false);
            builder.popNodeOfType(anotherParagraph.getNodeType());
            anotherParagraph.remove();
            builder.pushCompositeNode(paragraph);
            while (anotherParagraph.hasChildNodes()) {
                builder.getCurrentComposite().appendChild(anotherParagraph.getFirstChild());
            }
            return choice;
        }
        return null;
    }

    static boolean isIgnorableNamespace(String ns) {
        return OoxmlNamespaces.isIgnorable(ns) || OoxmlNamespaces.isChartEx(ns) || OoxmlNamespaces.isVml(ns);
    }

    private void readChoiceContent(XmlDocumentReaderBase builder, RunAttrCollection props, AlternateContentChoice choice) throws Exception {
        String itemElementName = builder.getNodeBuilder().getLocalName();

        CompositeNode previous = builder.getCurrentComposite();
        CompositeNode fallbackNode = (CompositeNode) builder.getCurrentComposite().deepClone(false);

        builder.pushCompositeNode(fallbackNode);
        try {
            readRunContent(builder, (RunAttrCollection) props.deepClone(), false);
        } catch (Exception ex) {
            while (builder.getNodeBuilder().moveToNextChild(itemElementName)) {
                builder.getNodeBuilder().finishElement();
            }

            restoreNode(builder, fallbackNode, previous);
            fallbackNode = null;
            builder.emitWarning(WarningType.MINOR_FORMATTING_LOSS, WarningSource.SHAPES, MessageFormatter.format("Read 'Fallback' element failed. Error details: {0}", ex.getMessage()));
        }

        choice.setNode(fallbackNode);

        Node shape = NodeUtils.castTo(fallbackNode != null ? fallbackNode.getFirstChild() : null, ShapeBase.class);
        if (shape != null) {
            ((ShapeBase) shape).markFlagged(true);
        }

        props.setAlternateContent(choice);
        restoreNode(builder, fallbackNode, previous);
    }

    private static void restoreNode(XmlDocumentReaderBase builder, CompositeNode node, CompositeNode previous) {
        if (node == null) {
            return;
        }

        builder.setCurrentComposite(previous);
        node.remove();
    }

    private void readAlternateBranch(XmlDocumentReaderBase builder, RunAttrCollection props, AlternateContentChoice choice) throws Exception {
        if (choice != null) {
            readChoiceContent(builder, props, choice);
        } else {
            readRunContent(builder, props, false);
        }
    }

    private boolean handleSdtElement(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        switch (builder.getCurrentComposite().getNodeType()) {
            case NodeType.PARAGRAPH:
                relocateParagraph(builder, props);
                return true;
            case NodeType.STRUCTURED_DOCUMENT_TAG:
                handleParagraphSdt(builder);
                return true;
        }

        return false;
    }

    private void readRuby(XmlDocumentReaderBase builder, RunAttrCollection props) throws Exception {
        FractionData ruby = new FractionData();
        props.set(885, ruby);

        XmlReader reader = builder.getNodeBuilder();
        while (reader.moveToNextChild("ruby")) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 60:
                    readRubySequence(builder, ruby.getNumerator());
                    break;
                case 61:
                    readRubySequence(builder, ruby.getDenominator());
                    break;
                case 59:
                    readRubyProperties(builder,ruby);
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private void readRubySequence(XmlDocumentReaderBase builder, RunSequence sequence) throws Exception {
        InternalXmlReader reader = builder.getNodeBuilder();
        String n = reader.getLocalName();

        Paragraph paraNew = new Paragraph(builder.getDocument());
        while (reader.moveToNextChild(n)) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 42:
                case 62:
                case 63:
                    Run run;
                    TextSegment segment;

                    CompositeNode paraOld = builder.getCurrentComposite();

                    builder.setCurrentComposite(paraNew);
                    paraNew.getChildNodes().clear();

                    readInto(builder, null);
                    builder.setCurrentComposite(paraOld);

                    run = paraNew.getSingleRun();
                    // An empty run (or an ins/del without runs) gives no text segment.
                    if (run == null) {
                        break;
                    }
                    segment = new TextSegment();

                    segment.text = run.getText();

                    RunAttrCollection runProperties2=run.getRunProperties();
                    segment.runProperties = (RunAttrCollection) runProperties2.deepClone();

                    sequence.add(segment);
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private static void readRubyProperties(XmlDocumentReaderBase builder, FractionData ruby) {
        XmlReader reader = builder.getNodeBuilder();
        DocumentCompliance settings = builder.getImportSettings();
        while (reader.moveToNextChild("rubyPr")) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 64:
                    ruby.setAlignment(BooleanParser.parseRubyAlign(reader.getAttribute("val", null)));
                    break;
                case 65:
                    ruby.setNumeratorSize(reader.readIndent(settings));
                    break;
                case 66:
                    ruby.setRaise(reader.readIndent(settings));
                    break;
                case 67:
                    ruby.setDenominatorSize(reader.readIndent(settings));
                    break;
                case 68:
                    ruby.setLanguageId(BooleanParser.parseLocaleId(reader.getAttribute("val", null), builder.isInsideField()));
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private static char[] WHITESPACE_CHARS = {' ', '\u0009'};
    private PartHandler partHandler;
    private ChildNodeReader childNodeReader;
    private ParagraphElementReader elementMatcher;
    private FieldCharReader fieldCharReader;
    private SimpleFieldReader simpleFieldReader;
    private HyperlinkElementReader elementHandler;
    private ShapeProvider shapeCollector;

    private static final KeywordTable elementNames = new KeywordTable(
            "", //
            "noBreakHyphen", "p", "tbl", "rsidDel", "rsidR", //
            "rsidRPr", "rPr", "rFonts", "ruby", "t", //
            "instrText", "delText", "delInstrText", "tab", "cr",  //
            "softHyphen", "sym", "endnoteReference", "endnote", "footnoteReference", //
            "footnote", "footnoteRef", "endnoteRef", "separator", "continuationSeparator", //
            "commentReference", "annotation", "content", "annotationRef", "pgNum",  //
            "AlternateContent", "ptab", "alignment", "leader", "relativeTo",  //
            "pict", "object", "drawing", "br", "fldChar",  //
            "fldSimple", "r", "body", "oMath", "hlink",  //
            "hyperlink", "sect", "sectPr", "bookmarkStart", "bookmarkEnd",  //
            "id", "type", "customMarkFollows", "suppressRef", "clear",  //
            "Choice", "Fallback", "Requires", "rubyPr",  "rt", //
            "rubyBase", "ins", "del", "rubyAlign",  "hps",//
            "hpsRaise", "hpsBaseText", "lid"
    );
}
