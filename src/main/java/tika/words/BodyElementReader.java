package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlReaderBase;

import java.util.ArrayList;

abstract class BodyElementReader
{
    protected BodyElementReader(ElementVisitor paragraphHandler, MathContext fieldHandler, ElementMatcher nodeHandler, FieldCharReader contentHandler, FieldInstructionWriter mathHandler, BlockReader objectHandler, ShapeCollector2 shapeFactory)
    {
        this.paragraphHandler = paragraphHandler;
        this.fieldHandler = fieldHandler;
        this.nodeHandler = nodeHandler;
        this.contentHandler = contentHandler;
        this.mathHandler = mathHandler;
        this.objectHandler = objectHandler;
        this.shapeFactory = shapeFactory;
    }

    /// <summary>
    /// Reads a run element with fresh run properties.
    /// </summary>
    final void readNode(Element2 parent) throws Exception
    {
        readProperties(parent, null);
    }

    /// <summary>
    /// Reads the content of a text element (t, instrText, delText, delInstrText).
    /// </summary>
    final void readText(Element2 parent, PropertyCollection2 props) throws Exception
    {
        XmlReader reader = parent.getNodeWriter();

        String textElement = reader.getLocalName();

        // Whitespace is collapsed only inside a "t" element without xml:space="preserve".
        boolean layoutPreserved = parent.getKeepLayout() ||
            "preserve".equals(reader.getAttributeValue("space", ""))
            || !"t".equals(textElement);

        while (reader.readChildNode(textElement, 3))
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 0:
                {
                    String text = reader.getValue();

                    //replace EOL with single spaces
                    text = text.replace(ControlChar.CR_LF, ControlChar.space);
                    text = MessageFormatter.trimChar(text, '\n');
                    text = text.replace(ControlChar.LF, ControlChar.space);
                    text = text.replace(ControlChar.CR, ControlChar.space);

                    if (!layoutPreserved)
                        text = MessageFormatter.replaceChar(MessageFormatter.trimChars(text, SPACE_CHARS), '\t',
                            ' ');

                    if (isEnSpace(text))
                    {
                        readSpecialChar(parent, props, text.charAt(0));
                    }
                    else if (!isCarriageReturnText(text))
                    {
                        CollectionUtil.addLast(reader.getTextBuffer(), text);
                    }

                    break;
                }
                case 1: // noBreakHyphen
                {
                    CollectionUtil.addLast(reader.getTextBuffer(), ControlChar.nonBreakingHyphen);
                    break;
                }
                case 2: // p
                    readHyperlink(parent, props);
                    break;
                case 3: // tbl
                    readMarkup(parent);
                    break;
                default:
                    readElement(parent, props);
                    break;
            }
        }
    }

    /// <summary>
    /// Reads the rsid attributes of the element, then its content, and flushes the collected run.
    /// </summary>
    private void readProperties(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        if (runAttrs == null)
            runAttrs = new PropertyCollection2();

        XmlReader reader = parent.getNodeWriter();

        if (!parent.getLoadOptions().getSkipRsids())
            while (reader.readAttribute())
            {
                switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
                {
                    case 5: // rsidR
                    {
                        int level = NumberParser.parseIntegerValue(reader.getValue());
                        if (level != Integer.MIN_VALUE && level != reader.getNestingLevel())
                            runAttrs.set(40, level);
                        break;
                    }
                    case 6: // rsidRPr
                    {
                        int listId = NumberParser.parseIntegerValue(reader.getValue());
                        if (listId != Integer.MIN_VALUE)
                            runAttrs.set(30, listId);
                        break;
                    }
                }
            }

        readContent(parent, runAttrs, false);
        flushRun(parent, runAttrs);
    }

    /// <summary>
    /// Reads the child elements of the current element.
    /// </summary>
    private void readContent(Element2 parent, PropertyCollection2 runAttrs, boolean complex) throws Exception
    {
        XmlReader reader = parent.getNodeWriter();

        boolean canMergeNodes = false; // set once text has been collected for the current properties
        boolean requiresSeparateRun = false; // set once the properties were split into a new collection

        reader.moveToElement();

        String currentElement = reader.getLocalName();

        while (reader.readChildElement(currentElement))
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 1: // noBreakHyphen
                {
                    CollectionUtil.addLast(reader.getTextBuffer(), ControlChar.nonBreakingHyphen);
                    break;
                }
                case 7: //rPr
                {
                    // Text collected so far keeps the previous properties.
                    if (canMergeNodes)
                    {
                        flushRun(parent, runAttrs);
                        runAttrs = new PropertyCollection2();
                        canMergeNodes = false;
                        requiresSeparateRun = true;
                    }

                    this.fieldHandler.readRunProperties(parent, runAttrs);
                    break;
                }
                case 8: // rFonts
                    this.fieldHandler.readFonts(reader, runAttrs);
                    break;
                case 9: // ruby
                    readRuby(parent, runAttrs);
                    break;
                case 10:
                case 11:
                case 12:
                case 13: // t, instrText, delText, delInstrText
                    readText(parent, runAttrs);
                    canMergeNodes = true;
                    break;
                case 14: // tab
                    if (!complex)
                    {
                        CollectionUtil.addLast(reader.getTextBuffer(), ControlChar.TAB);
                        canMergeNodes = true;
                    }
                    break;
                case 15: // cr
                    CollectionUtil.addLast(reader.getTextBuffer(), ControlChar.PARAGRAPH_BREAK);
                    break;
                case 16: // softHyphen
                    CollectionUtil.addLast(reader.getTextBuffer(), ControlChar.optionalHyphen);
                    break;
                case 17: //sym
                    readSymbol(parent, runAttrs);
                    break;
                case 18:
                case 19: //endnote
                    readFootnote(parent, runAttrs, 1);
                    break;
                case 20:
                case 21: //footnote
                    readFootnote(parent, runAttrs, 0);
                    break;
                case 22:
                case 23: // footnoteRef, endnoteRef
                    readSpecialChar(parent, runAttrs, '\u0002');
                    break;
                case 24: // separator
                    readSpecialChar(parent, runAttrs, '\u0003');
                    break;
                case 25: //continuationSeparator
                    readSpecialChar(parent, runAttrs, '\u0004');
                    break;
                case 26:
                case 27:
                case 28: //commentReference, annotation, content
                    if (!parent.isInFrame())
                        readComment(parent, runAttrs);
                    break;
                case 29: // annotationRef
                    readSpecialChar(parent, runAttrs, '\u0005');
                    break;
                case 30: //pgNum
                    readPageNumber(parent, runAttrs);
                    break;
                case 31: //AlternateContent
                    // AlternateContent has it's own formatting so keep original.
                    readAlternateContent(parent, (PropertyCollection2) runAttrs.copy());
                    break;
                case 32: //ptab
                    readAbsolutePositionTab(parent, runAttrs);
                    break;
                default:
                    if (!readElement(parent, runAttrs))
                        // If there is useful deeper content within this element, read it.
                        readContent(parent, runAttrs, true);
                    break;
            }
        }

        if (requiresSeparateRun)
            flushRun(parent, runAttrs);
    }

    /// <summary>
    /// Reads custom tab element
    /// </summary>
    private static void readAbsolutePositionTab(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        XmlReader reader = parent.getNodeWriter();
        AbsolutePositionTab tab = new AbsolutePositionTab(parent.getDocument(), runAttrs);
        while (reader.readAttribute())
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 33: // alignment
                    tab.setAlignment(SdtEnumParser.parseAlignment(reader.getValue()));
                    break;
                case 34: // leader
                    tab.setLeader(SdtEnumParser.parseLeader(reader.getValue()));
                    break;
                case 35: // relativeTo
                    tab.setRelativeTo(SdtEnumParser.parseRelativeTo(reader.getValue()));
                    break;
            }
        }

        parent.appendNode(tab);
    }

    /// <summary>
    /// Gives the opportunity for a subclass to read elements that are not handled here.
    /// </summary>
    /// <param name="elementName"> WordprocessingML element name.
    /// </param>
    /// <param name="parent"></param>
    /// <param name="props"></param>
    /// <returns>true if the element was handled.</returns>
    protected abstract boolean readExtension(String elementName, Element2 parent, PropertyCollection2 props) throws Exception;

    /// <summary>
    /// Creates a run node from the collected text and the specified property collection.
    /// </summary>
    static void flushRun(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        XmlReader reader = parent.getNodeWriter();

        String text = reader.getTextBuffer().toString();

        // A run is also created without text when it carries ruby data.
        if (StringUtil.isNotEmpty(text) || runAttrs.containsKey(885))
        {
            Run r = new Run(parent.getDocument(), text, runAttrs);
            parent.appendNode(r);

            if (runAttrs.containsKey(885))
                applyRubyHeight(r);

            NodeUtils.normalizeRun(r);
            parent.recordInheritedStyles(r);
            reader.getTextBuffer().setLength(0);
        }
    }

    /// <summary>
    /// Reads element.
    /// </summary>
    /// <returns> returns true if it successfully read element.</returns>
    final boolean readElement(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        // Check if the current element matches one of the the well-known ones,
        // otherwise use an extension to handle reading the element.

        XmlReader reader = parent.getNodeWriter();
        boolean readSuccessful = true;

        switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
        {
            case 2: // p
                readSuccessful = readSdtNode(parent, runAttrs);
                break;
            case 3: // tbl
                readMarkup(parent);
                break;
            case 7: // rPr
                this.fieldHandler.readRunProperties(parent, runAttrs);
                break;
            case 36: // pict
            case 37: // object
                readSuccessful = readShapes(parent, runAttrs);
                break;
            case 38: // drawing
                readShapeAnchor(parent, runAttrs);
                break;
            case 39: // br
                reader.getTextBuffer().append(readTextProperty(reader, runAttrs));
                break;
            case 40: // fldChar
                readFieldChar(parent, runAttrs);
                break;
            case 41: // fldSimple
                this.mathHandler.writeField(parent);
                break;
            case 42: // r
                readProperties(parent, (PropertyCollection2) runAttrs.copy());
                break;
            case 43: // body
                finishParagraph(parent);
                break;
            case 44: // oMath
                OfficeMathReader.read(parent);
                break;
            case 45: // hlink
            case 46: // hyperlink
                readObject(parent, runAttrs);
                break;
            case 47: // sect
                readContent(parent, runAttrs, false);
                break;
            case 48: // sectPr
                parent.finishSection(false);
                break;
            case 49: // bookmarkStart
                flushRun(parent, runAttrs);
                NodeUtils.readBookmarkStart(parent);
                break;
            case 50: // bookmarkEnd
                flushRun(parent, runAttrs);
                NodeUtils.readBookmarkEnd(parent);
                break;
            default:
            {
                readSuccessful = readExtension(reader.getLocalName(), parent, runAttrs);
            }
            break;
        }

        return readSuccessful;
    }

    private static void applyRubyHeight(Run r) throws Exception
    {
        // Copies the run's resolved attribute into the ruby data before expanding it.
        int height = (Integer) NodeUtils.getInheritedAttr((RunAttrSource) r, 190);
        MathFieldData mathField = (MathFieldData) r.getRunPr().get(885);
        mathField.denominatorSize = height;
        mathField.expandInto(r);
    }

    private static boolean isEnSpace(String text)
    {
        return (text.length() == 1 && (text.charAt(0) == '\u2002'));
    }

    private static boolean isCarriageReturnText(String text)
    {
        return text.length() > 0 && text.charAt(0) == '\r' && StringUtil.isBlank(text);
    }

    /// <summary>
    /// Reads a hyperlink element.
    /// </summary>
    private void readObject(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        flushRun(parent, runAttrs);
        this.objectHandler.write(parent);
    }

    /// <summary>
    /// Handles a body element met inside a paragraph.
    /// </summary>
    private void finishParagraph(Element2 parent) throws Exception
    {
        Paragraph cur = (Paragraph) parent.getCurrentNode();

        parent.leaveNode(8);

        if (cur.getChildNodes().getCount() == 0)
        {
            cur.remove();
        }

        this.paragraphHandler.onEnd(parent);

        parent.enterNode(new Paragraph(parent.getDocument()));
    }


    /// <summary>
    /// Reads a table element nested in a paragraph or in a structured document tag.
    /// </summary>
    /// <param name="parent"></param>
    private void readMarkup(Element2 parent) throws Exception
    {
        switch (parent.getCurrentNode().getNodeType())
        {
            case 8: // paragraph
                readCommentParagraph(parent);
                break;
            case 28: // structured document tag
                readSdtTable(parent);
                break;
            default:
                parent.getNodeWriter().finishUnexpectedElement(parent.isInComment());
                break;
        }
    }

    private void readSdtTable(Element2 parent) throws Exception
    {
        ListRebuilder listBuilder = parent.getCurrentContext();
        StructuredDocumentTag currentSdt = listBuilder.getCurrentTag();

        int addedItem = listBuilder.addListItem((StructuredDocumentTag) parent.getCurrentNode(), 5);

        //read the actual table
        readTableContent(parent);

        listBuilder.setTableItem(currentSdt, (Table) parent.getCurrentNode().getLastContentChild(), addedItem);
    }

    private void readSdtParagraph(Element2 parent) throws Exception
    {
        ListRebuilder listBuilder = parent.getCurrentContext();
        StructuredDocumentTag currentSdt = listBuilder.getCurrentTag();

        int addedItem = listBuilder.addListItem((StructuredDocumentTag) parent.getCurrentNode(), 8);

        this.nodeHandler.matches(parent);

        listBuilder.setParagraphItem(currentSdt, (Paragraph) parent.getCurrentNode().getLastContentChild(), addedItem);
    }

    /// <summary>
    /// Reads a table found inside a paragraph.
    /// </summary>
    private void readCommentParagraph(Element2 parent) throws Exception
    {
        Paragraph cur = (Paragraph) parent.getCurrentNode();

        parent.leaveNode(8);
        if (cur.getChildNodes().getCount() == 0)
        {
            cur.remove();
        }

        readTableContent(parent);
        parent.enterNode(new Paragraph(parent.getDocument()));
    }

    protected abstract void readTableContent(Element2 parent) throws Exception;

    /// <summary>
    /// Reads a paragraph element nested inside the current node.
    /// </summary>
    private void readHyperlink(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        flushRun(parent, runAttrs);
        CompositeNode parentNode = parent.getCurrentNode();

        // leave current node
        parent.setCurrentNode(parentNode.getParentNode());

        boolean isSectionStart = this.nodeHandler.matches(parent);
        Paragraph targetParagraph = CollectionUtil.safeCast(parent.getCurrentNode().getLastContentChild(),
            Paragraph.class);

        if (isSectionStart)
        {
            parent.startNewSection();
            parent.getCurrentNode().appendChild(parentNode);
        }
        else
            parentNode.getParentNode().insertBefore(targetParagraph, parentNode);

        if (targetParagraph != null)
        {
            Node firstChild = targetParagraph.getFirstChild();

            while (parentNode.getFirstChild() != null)
                targetParagraph.insertBefore(parentNode.getFirstChild(), firstChild);
        }

        // return back to current node
        parent.setCurrentNode(parentNode);
    }

    /// <summary>
    /// Adds a special character node.
    /// </summary>
    private static void readSpecialChar(Element2 parent, PropertyCollection2 runAttrs, char kind) throws Exception
    {
        flushRun(parent, runAttrs);
        parent.appendNode(new SpecialChar(parent.getDocument(), kind, runAttrs));
    }

    /// <summary>
    /// Builds a simple text node to represent the symbol font character.
    /// </summary>
    private static void readSymbol(Element2 parent, PropertyCollection2 props) throws Exception
    {
        flushRun(parent, props);
        PropertyCollection2 attrs = (PropertyCollection2) props.copy();
        attrs.remove(400);

        char c = parent.getNodeWriter().readSymbolChar(attrs);

        attrs.set(890, Boolean.TRUE);

        // Characters of a font with symbol charset are mapped.
        FontInfo info;
        if (c != '\u00a0' && (info = parent.getDocument().getFontInfos().get(attrs.getNameAscii())) != null && info.getCharset() == 2)
            c = CharEscaperUtils.mapSymbolChar(c);

        if (isInFootnote(parent, attrs))
        {
            Footnote footnote = ((Footnote) parent.getCurrentNode().getLastContentChild());

            footnote.setReferenceMark(footnote.getReferenceMark() + c);
        }
        else
            parent.appendNode(new Run(parent.getDocument(), Character.toString(c), attrs));
    }

    /// <summary>
    /// Checks whether current <see cref="Footnote"/> node should be considered as a container for current symbol.
    /// </summary>
    private static boolean isInFootnote(Element2 parent, PropertyCollection2 runAttrs)
    {
        Node footnoteNode = parent.getCurrentNode().getLastContentChild();

        Footnote currentFootnote = footnoteNode != null && footnoteNode.getNodeType() == 20 ? (Footnote) footnoteNode : null;

        if (currentFootnote == null)
            return false;

        if (currentFootnote.isAuto() || currentFootnote.getReferenceMark().length() >= 10)
            return false;

        Style footnoteStyle = parent.getDocument().getStyles().getBuiltInStyle(38, false);
        if (!runAttrs.containsKey(50) || footnoteStyle == null ||
            runAttrs.getStyleIndex() != footnoteStyle.getIndex())
            return false;

        return currentFootnote.getRunPr().equalsForKeys(runAttrs, PropertyCollection2.REFERENCE_MARK_KEYS);
    }

    /// <summary>
    /// Reads an element that represents a footnote or endnote.
    /// </summary>
    private void readFootnote(Element2 parent, PropertyCollection2 runAttrs, int type) throws Exception
    {
        flushRun(parent, runAttrs);

        int listId = -1;
        boolean mark = false;

        XmlReader reader = parent.getNodeWriter();

        while (reader.readAttribute())
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 51: // id
                    listId = reader.readIntValue();
                    break;
                case 53: // customMarkFollows
                    mark = reader.readBoolValue();
                    break;
                case 54: // suppressRef
                    mark = reader.readBoolValue();
                    break;
            }
        }

        Footnote footnote = createFootnote(parent, listId, type, runAttrs);
        if (footnote == null)
            return;

        footnote.isAuto(!mark);
        footnote.applyRunAttrs(runAttrs);

        if (mark)
            readFootnoteMark(parent, runAttrs, reader, footnote, listId);

        parent.appendNode(footnote);
    }


    /// <summary>
    /// Create a new Footnote in the document, used as current node.
    /// </summary>
    protected abstract Footnote createFootnote(Element2 parent, int id, int type, PropertyCollection2 mark) throws Exception;

    /// <summary>
    /// Reads an optional custom reference mark of a footnote.
    /// </summary>
    /// <param name="parent"> Current container.</param>
    /// <param name="runAttrs"> Parent element properties.</param>
    /// <param name="reader"> Reader pointed to a node that can contain custom reference mark.</param>
    /// <param name="footnote"> Target reference, which should accept a mark.</param>
    /// <param name="refId"> The reference's id, for warning.</param>
    private static void readFootnoteMark(Element2 parent, PropertyCollection2 runAttrs, XmlReader reader,
                                         Footnote footnote, int refId)
    {
        if (reader.readChildElement("r"))
        {
            if ("t".equals(reader.getLocalName()) ||
                "delText".equals(reader.getLocalName()) ||
                "instrText".equals(reader.getLocalName()))
            {
                if (reader.readChildNode("t", 3) && "".equals(reader.getLocalName()))
                {
                    String mark = reader.getValue();

                    footnote.setReferenceMark(mark);
                }
                else
                    parent.reportWarning(1, 9,
                        MessageFormatter.format("Custom footnote mark '{0}' with empty reference mark, ignored.", refId));
            }
            else if ("br".equals(reader.getLocalName()))
            {
                char mark = readTextProperty(reader, runAttrs);
                footnote.setReferenceMark(Character.toString(mark));
            }
            else if ("sym".equals(reader.getLocalName()))
                footnote.setReferenceMark(Character.toString(parent.getNodeWriter().readSymbolChar(runAttrs)));
            else if ("tab".equals(reader.getLocalName()))
                footnote.setReferenceMark(ControlChar.TAB);
            else
                throw new IllegalStateException("Unsupported footnote reference mark.");
        }
        else
            parent.reportWarning(1, 9,
                    MessageFormatter
                            .format("Custom footnote mark '{0}' without reference mark, ignored.", refId));
    }

    /// <summary>
    /// Reads an element that represents a comment.
    /// </summary>
    private void readComment(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        flushRun(parent, runAttrs);

        IWarningCallback callback = parent.getLoadOptions().getWarningCallback();
        Comment comment = createComment(parent, runAttrs);

        if (comment == null)
            return;

        if (comment.getParentNode() != null)
        {
            if (callback != null)
            {
                String message = MessageFormatter.format("Custom comment with id={0} was already added", Integer.toString(comment.getId()));
                callback.warning(new WarningInfo(1, 9, message));
            }

            return;
        }

        comment.applyRunAttrs(runAttrs);
        parent.appendNode(comment);
    }

    /// <summary>
    /// Creates a new Comment in the document, used as current node.
    /// </summary>
    protected abstract Comment createComment(Element2 parent, PropertyCollection2 mark) throws Exception;

    /// <summary>
    /// Reads a shape node and adds it to the current one.
    /// </summary>
    private boolean readShapes(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        flushRun(parent, runAttrs);

        if (this.shapeFactory == null)
            return false;

        ArrayList<ShapeBase>  shapes = this.shapeFactory.collectShapes(parent);
        for (ShapeBase shapeBase : shapes)
        {
            ShapeBase shape = shapeBase;
            if (shape == null)
                continue;

            shape.setRunAttrs(runAttrs);

            if (shape.getShapeType() == 75)
                ((Shape) shape).adjustSizeToImage(parent.isInComment());

            parent.appendNode(shape);
        }

        return true;
    }

    private static void readShapeAnchor(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        flushRun(parent, runAttrs);
        ShapeBase shapeBase = ((ShapeSupplier) parent).getCurrentShape();
        if (shapeBase != null)
        {
            parent.pendingState.registerShape(runAttrs, shapeBase);
            shapeBase.setRunAttrs(runAttrs);
            parent.indexShape(shapeBase);
        }
    }

    private void readFieldChar(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        flushRun(parent, runAttrs);
        this.contentHandler.read(parent, runAttrs);
    }

    private static void readPageNumber(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        flushRun(parent, runAttrs);
        Node[] nodes = NodeUtils.createPageNumberField(parent.getDocument(), runAttrs);
        for (int i = 0; i < nodes.length; i++)
        {
            parent.appendNode(nodes[i]);
        }
    }

    /// <summary>
    /// Reads the attributes of a break element and returns the break character.
    /// </summary>
    static char readTextProperty(XmlReader reader, PropertyCollection2 rPr)
    {
        char specialChar = '\u000b';

        while (reader.readAttribute())
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 52: // type
                    specialChar = MsWord.convertLineBreakType(reader.getValue());
                    break;
                case 55: // clear
                    rPr.set(45, MsWord.convertTextBreakClear(reader.getValue()));
                    break;
            }
        }

        return specialChar;
    }

    /// <summary>
    /// Reads the AlternateContent node.
    /// </summary>
    final void readAlternateContent(Element2 parent, PropertyCollection2 parentProps) throws Exception
    {
        BorderComplexAttr choice = null;

        XmlReader reader = parent.getNodeWriter();

        boolean choiceFound = false;

        while (reader.readChildElement("AlternateContent"))
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 56: // Choice
                    choice = readChoice(parent, parentProps);
                    choiceFound = true;
                    break;
                case 57: // Fallback
                    readChoiceOrContent(parent, parentProps, choice);
                    if (!choiceFound)
                        return;
                    parent.getImporter().ensureAtLeastOne();
                    break;
                default:
                    reader.finishWithWarning(16777216, 14, reader.getLocalName());
                    break;
            }
        }
    }

    /// <summary>
    /// Reads the Choice node.
    /// </summary>
    private BorderComplexAttr readChoice(Element2 parent, PropertyCollection2 parentProps) throws Exception
    {
        boolean processChoice = false;
        BorderComplexAttr choice = new BorderComplexAttr();

        XmlReader reader = parent.getNodeWriter();
        while (reader.readAttribute())
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 58: // Requires
                {
                    String prefix = reader.getValue();
                    if (StringUtil.isNotEmpty(prefix) && isSupportedChoice(reader.lookupNamespace(prefix)))
                    {
                        processChoice = true;
                        choice.addRequiredPrefix(prefix);
                    }
                    break;
                }
                default:
                    reader.warn(16777216, 14, reader.getLocalName());
                    break;
            }
        }

        if (processChoice)
        {
            // Read the choice content into a detached copy of the current node.
            CompositeNode curNode = parent.getCurrentNode();
            parent.leaveNode(curNode.getNodeType());
            curNode.remove();

            CompositeNode newNode = (CompositeNode) curNode.deepClone(false);
            parent.enterNode(newNode);
            readContent(parent, parentProps, false);

            parent.leaveNode(newNode.getNodeType());
            newNode.remove();
            parent.enterNode(curNode);
            // Adding back choice branch content.
            while (newNode.hasChildNodes())
            {
                parent.getCurrentNode().appendChild(newNode.getFirstChild());
            }

            return choice;
        }

        return null;
    }

    /// <summary>
    /// Checks if given namespace is supported.
    /// </summary>
    static boolean isSupportedChoice(String namespaceUri)
    {
        return CompatibilityFlags.isSupportedNamespace(namespaceUri) || CompatibilityFlags.isSupportedExtensionNamespace(namespaceUri) || CompatibilityFlags.isSupportedLegacyNamespace(namespaceUri);
    }

    /// <summary>
    /// Reads any elements that exist in fallback block.
    /// </summary>
    private void readFallback(Element2 parent, PropertyCollection2 parentProps, BorderComplexAttr choice) throws Exception
    {
        String elementName = parent.getNodeWriter().getLocalName();

        CompositeNode oldNode = parent.getCurrentNode();
        CompositeNode newNode = (CompositeNode) (parent.getCurrentNode().deepClone(false));
        parent.enterNode(newNode);

        try
        {
            readContent(parent, (PropertyCollection2) parentProps.copy(), false);
        }
        catch (Exception ex)
        {
            // Skip to the end of the fallback branch before restoring to initial node.
            while (parent.getNodeWriter().readChildElement(elementName))
                parent.getNodeWriter().finishSimple();
            restoreNode(parent, newNode, oldNode);
            newNode = null;
            parent.reportWarning(65536, 4,
                    MessageFormatter
                            .format("Read 'Fallback' element failed. Error details: {0}", ex.getMessage()));
        }

        choice.setFallbackNode(newNode);

        if (CollectionUtil.safeCast(newNode != null ? newNode.getFirstChild() : null, ShapeBase.class) != null)
            ((ShapeBase) newNode.getFirstChild()).setFallbackShape(true);

        parentProps.setAlternateContent(choice);

        restoreNode(parent, newNode, oldNode);
    }

    /// <summary>
    /// Restores the current node after the fallback was read or failed.
    /// </summary>
    private static void restoreNode(Element2 parent, CompositeNode newNode, CompositeNode oldNode)
    {
        if (newNode == null)
            return;

        parent.setCurrentNode(oldNode);
        newNode.remove();
    }

    /// <summary>
    /// Reads the Fallback node as fallback content when a Choice was read, otherwise as plain content.
    /// </summary>
    /// <param name="parent"></param>
    /// <param name="parentProps"></param>
    /// <param name="choice"></param>
    private void readChoiceOrContent(Element2 parent, PropertyCollection2 parentProps,
        BorderComplexAttr choice) throws Exception
    {
        if (choice != null)
            readFallback(parent, parentProps, choice);
        else
            readContent(parent, parentProps, false);
    }

    /// <summary>
    /// Reads a paragraph element depending on the type of the current node.
    /// </summary>
    /// <param name="parent"></param>
    /// <param name="runAttrs"></param>
    /// <returns></returns>
    private boolean readSdtNode(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        switch (parent.getCurrentNode().getNodeType())
        {
            case 8: // paragraph
                readHyperlink(parent, runAttrs);
                return true;
            case 28: // structured document tag
                readSdtParagraph(parent);
                return true;
            default:
                return false;
        }
    }


    /// <summary>
    /// Read ruby properties.
    /// </summary>
    private static void readRubyProperties(Element2 parent, MathFieldData rubyData)
    {
        XmlReader reader = parent.getNodeWriter();
        CompatibilitySettings settings = parent.getImporter();

        while (reader.readChildElement("rubyPr"))
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 64: // rubyAlign
                    rubyData.mode = MsWord.parseRubyAlign(
                            reader.getAttributeValue("val", null));
                    break;
                case 65: // hps
                    rubyData.numeratorSize = reader.readMeasure(settings);
                    break;
                case 66: // hpsRaise
                    rubyData.spacing = reader.readMeasure(settings);
                    break;
                case 67: // hpsBaseText
                    rubyData.denominatorSize = reader.readMeasure(settings);
                    break;
                case 68: // lid
                    rubyData.offset = MsWord.parseLanguageId(reader.getAttributeValue("val", null), parent.isInComment());
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
    }


    /// <summary>
    /// Read single ruby part (rt, rubyBase) into a list of text spans.
    /// </summary>
    private void readRubyBase(Element2 parent, TextSpanList rubyData) throws Exception
    {
        XmlReaderBase reader = parent.getNodeWriter();

        String rubyElementName = reader.getLocalName();
        Paragraph ruby = new Paragraph(parent.getDocument());
        while (reader.readChildElement(rubyElementName))
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 42: // r
                case 62: // ins
                case 63: // del
                {
                    CompositeNode tempNode = parent.getCurrentNode();
                    // Clean up and move into temp paragraph.
                    parent.setCurrentNode(ruby);
                    ruby.getChildNodes().clear();

                    readProperties(parent, null);

                    while (ruby.hasChildNodes())
                    {
                        Node child = ruby.getFirstChild();
                        child.remove();
                        if (!(child instanceof Run))
                            continue;
                        Run run = (Run) child;
                        TextSpan rtText = new TextSpan();
                        rtText.text = run.getText();
                        rtText.runProperties = (PropertyCollection2) run.getRunPr().copy();
                        rubyData.add(rtText);
                    }

                    // Return back to the previous node to process the rest.
                    parent.setCurrentNode(tempNode);
                    break;
                }
                default:
                    reader.skip();
                    break;
            }
        }
    }

    /// <summary>
    /// Read ruby element (rubyPr, rt and rubyBase).
    /// </summary>
    private void readRuby(Element2 parent, PropertyCollection2 runAttrs) throws Exception
    {
        MathFieldData rubyData = new MathFieldData();
        runAttrs.set(885, rubyData);

        XmlReader reader = parent.getNodeWriter();

        while (reader.readChildElement("ruby"))
        {
            switch (ELEMENT_NAMES.getIndex(reader.getLocalName()))
            {
                case 59: // rubyPr
                    readRubyProperties(parent, rubyData);
                    break;
                case 60: // rt
                    readRubyBase(parent, rubyData.getNumerator());
                    break;
                case 61: // rubyBase
                    readRubyBase(parent, rubyData.getDenominator());
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
    }

    private static char[] SPACE_CHARS = new char[]
    {
        ' ', '\t'
    };

    // Handlers
    private ElementVisitor paragraphHandler;
    private MathContext fieldHandler;
    private ElementMatcher nodeHandler;
    private FieldCharReader contentHandler;
    private FieldInstructionWriter mathHandler;
    private BlockReader objectHandler;
    private ShapeCollector2 shapeFactory;

    private final static KeywordTable ELEMENT_NAMES = new KeywordTable("",
            /* 1  */"noBreakHyphen",
            /* 2  */"p",
            /* 3  */"tbl",
            /* 4  */"rsidDel",
            /* 5  */"rsidR",
            /* 6  */"rsidRPr",
            /* 7  */"rPr",
            /* 8  */"rFonts",
            /* 9  */"ruby",
            /* 10  */"t",
            /* 11  */"instrText",
            /* 12  */"delText",
            /* 13  */"delInstrText",
            /* 14  */"tab",
            /* 15  */"cr",
            /* 16  */"softHyphen",
            /* 17  */"sym",
            /* 18  */"endnoteReference",
            /* 19  */"endnote",
            /* 20  */"footnoteReference",
            /* 21  */"footnote",
            /* 22  */"footnoteRef",
            /* 23  */"endnoteRef",
            /* 24  */"separator",
            /* 25  */"continuationSeparator",
            /* 26  */"commentReference",
            /* 27  */"annotation",
            /* 28  */"content",
            /* 29  */"annotationRef",
            /* 30  */"pgNum",
            /* 31  */"AlternateContent",
            /* 32  */"ptab",
            /* 33  */"alignment",
            /* 34  */"leader",
            /* 35  */"relativeTo",
            /* 36  */"pict",
            /* 37  */"object",
            /* 38  */"drawing",
            /* 39  */"br",
            /* 40  */"fldChar",
            /* 41  */"fldSimple",
            /* 42  */"r",
            /* 43  */"body",
            /* 44  */"oMath",
            /* 45  */"hlink",
            /* 46  */"hyperlink",
            /* 47  */"sect",
            /* 48  */"sectPr",
            /* 49  */"bookmarkStart",
            /* 50  */"bookmarkEnd",
            /* 51  */"id",
            /* 52  */"type",
            /* 53  */"customMarkFollows",
            /* 54  */"suppressRef",
            /* 55  */"clear",
            /* 56  */"Choice",
            /* 57  */"Fallback",
            /* 58  */"Requires",
            /* 59  */"rubyPr",
            /* 60  */"rt",
            /* 61  */"rubyBase",
            /* 62  */"ins",
            /* 63  */"del",
            /* 64  */"rubyAlign",
            /* 65  */"hps",
            /* 66  */"hpsRaise",
            /* 67  */"hpsBaseText",
            /* 68  */"lid"
    );
}
