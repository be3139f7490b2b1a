/*
 * Holds the shared state for reading an OpenDocument text package into a Document, and offers the
 * attribute and element helpers that the reader classes call while they walk the XML. The
 * constructor opens the zip package, resets the tables and counters, and imports digital
 * signatures. decrypt then drives the whole import in a fixed order: manifest, optional per-part
 * decryption, meta, settings, styles, and content. Most helpers work on the current ReaderCursor
 * and branch on one keyword table whose positions are the case labels. They write values into
 * property collections under numeric keys and report unsupported input through the load options'
 * warning callback. Mutable fields carry data between helpers and their callers, among them the
 * paragraph list, the current style name, the link target, the frame size and the image crop
 * results. The static probes read manifest, mimetype and signature streams to detect the format,
 * encryption and signatures.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ShapeRegistry;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InputSourceReader;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.RefDouble;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the Encryptable passed to the reading pipeline: isEncrypted and getDataStream report no
 * whole-stream encryption, because decrypt decrypts each package part in place.
 */
final class OdfReaderContext implements Encryptable
{
    OdfReaderContext(InputSource source, LoadOptions loadOptions,
                     Document document) throws Exception
    {
        this.packageReader = new ZipPackage(source);
        this.loadOptions = loadOptions;
        this.document = document;
        // resetState writes into the document's settings and styles, so the document must already
        // be assigned when it runs.
        this.resetState();

        ZipPackagePart part;
        // Signatures are imported here at construction, before decrypt runs, and only when the
        // package holds that part.
        if ((part = this.packageReader.getPart(
                "/META-INF/documentsignatures.xml")) != null)
        {
            SignatureParser.parse(part.getStream(),
                    new FontResolverImpl(this.packageReader),
                    this.document.getDigitalSignatures(),
                    loadOptions.getWarningCallback());
        }
    }

    /**
     * Replaces the paragraph list and the style, numbering and font tables with new instances, and
     * restores the counters and levels to their starting values. Frame width and height become
     * NaN, meaning no frame size has been read yet. The method also clears the document's sections
     * and writes fixed defaults into its display settings and default paragraph attributes.
     */
    private void resetState()
    {
        this.paragraphs = new ArrayList<Paragraph>();
        this.styleTable = new OdfStyleRegistry();
        this.numberingTable = new MasterPageCollection();
        this.fontTable = new ResourceGroupList();

        this.elementCounter = 0;
        this.listLevel = -1;
        this.outlineLevel = -1;
        this.frameWidth = Double.NaN;
        this.frameHeight = Double.NaN;

        this.document.getDisplaySettings().defaultTabStop = 1134;
        this.document.getDisplaySettings().setAllFlags(false);
        this.document.getSections().clear();
        this.document.getStyles().getDefaultParagraphAttributes().set(1470, Boolean.FALSE);

        this.styleTable.clear();
        this.numberingTable.clear();
    }

    @Override
    public final void decrypt() throws Exception
    {
        // The manifest is read first because hasEncryptedParts and decryptParts walk frameList.
        // That field has no initializer, so it must be assigned through setFrameList before the
        // check below.
        SfntReader.readManifest(this);

        if (this.hasEncryptedParts())
        {
            // A password is demanded only when some manifest entry is encrypted. A null or empty
            // password fails here, before any part is touched.
            if (!StringUtil2.isNotEmpty(loadOptions.getPassword()))
                throw new IncorrectPasswordException("The document password is not set.");

            this.decryptParts(loadOptions.getPassword());
        }

        // These readers run after decryption, so each one reads the part streams that decryptParts
        // replaced with plain bytes. Their order is fixed: meta, settings, styles, then content.
        OdfMetaReader.readDocumentMeta(this);
        SettingsReader.readSettings(this);
        DocumentStylesImporter.read(this);
        ContentXmlParser.parseContent(this);
    }

    @Override
    public final boolean isEncrypted()
    {
        return false;
    }

    @Override
    public final InputSource getDataStream()
    {
        return null;
    }

    final void warnImportAttributeValue(int warningType, String tagName,
                                        String attrName, String value)
    {
        this.addWarning(256,
                MessageFormatter.format("Import of '{0}' value for '{1}' -> '{2}' attribute is not supported for this format by Aspose.Words",
                        value, tagName, attrName));
    }

    final void warnImportElementOrAttribute(int warningType,
                                            boolean isElement, String fromName, String toName)
    {
        this.addWarning(warningType,
                MessageFormatter.format("Import of '{0}'->'{1}' {2} is not supported for this format by Aspose.Words",
                        fromName, toName,
                        isElement ? "element" : "attribute"));
    }

    final void warnImportCurrentTag(int warningType, boolean isElement,
                                    String fromName)
    {
        // Builds the target name from the cursor's current node. For example, with the cursor on a
        // frame element in the draw namespace, the message names "draw:frame".
        this.warnImportElementOrAttribute(warningType
                , isElement
                , fromName
                ,
                MessageFormatter.format("{0}:{1}", this.xmlReader.getPrefix(),
                        this.xmlReader.getLocalName()));
    }

    final void addWarning(int warningType, String description)
    {
        // When there are no load options or no callback, the warning is dropped without any other
        // effect.
        if (this.getWarningCallback() != null)
        {
            WarningInfo warningInfo =
                    new WarningInfo(warningType, WarningSource.ODT, description);
            this.getWarningCallback().warning(warningInfo);
        }
    }

    final void warnUnexpectedTag(String elementName, String tagName)
    {
        this.addWarning(16777216,
                MessageFormatter.format("Tag or attribute with name '{0}' is unexpected for '{1}' element.",
                        tagName, elementName));
    }

    /**
     * Returns true whenever the attribute is break-before or break-after, even if its value is not
     * recognised, so the caller treats the attribute as consumed.
     */
    static boolean parseBreakAttributes(ReaderCursor cursor,
                                        BreakStyleTarget section, ParagraphAttrCollection frameProps)
    {
        String localName = cursor.getLocalName();
        String attrValue = cursor.getValue();

        if ("break-before".equals(localName))
        {
            // Only "page" and "auto" change the local paragraph flag and the section's page break.
            // Any other value, such as "column", leaves both as they were.
            if ("page".equals(attrValue))
            {
                frameProps.setLocal(1060, Boolean.TRUE);
                section.setBreakBefore(true);
            }

            if ("auto".equals(attrValue))
            {
                frameProps.setLocal(1060, Boolean.FALSE);
                section.setBreakBefore(false);
            }

            // Runs for every break-before value, so "page" or "auto" also clears an earlier column
            // break.
            section.setColumnBreakBefore("column".equals(attrValue));
        }
        else
        if ("break-after".equals(localName))
        {
            // Both flags are written on each break-after, so a value other than "page" or "column"
            // clears both.
            section.setBreakAfter("page".equals(attrValue));
            section.setColumnBreakAfter("column".equals(attrValue));
        }
        else
            return false;

        return true;
    }

    static boolean parseBorderAttributes(ReaderCursor cursor,
                                         CellBorderSet borderSet)
    {
        String attrValue = cursor.getValue();

        // Table positions 0 to 4 are "border", "border-top", "border-bottom", "border-left" and
        // "border-right".
        switch (OdfReaderContext.keywordTable.indexOf(cursor.getLocalName()))
        {
            case 0:
                // Each side is parsed on top of its current value, so the parser receives the
                // existing border together with the new text.
                borderSet.setTop(BorderParser.parseBorderValue(borderSet.getTop(),
                        attrValue));
                borderSet.setBottom(BorderParser.parseBorderValue(borderSet.getBottom(),
                        attrValue));
                borderSet.setLeft(BorderParser.parseBorderValue(borderSet.getLeft(),
                        attrValue));
                borderSet.setRight(BorderParser.parseBorderValue(borderSet.getRight(),
                        attrValue));
                return true;
            case 1:
                borderSet.setTop(BorderParser.parseBorderValue(borderSet.getTop(),
                        attrValue));
                return true;
            case 2:
                borderSet.setBottom(BorderParser.parseBorderValue(borderSet.getBottom(),
                        attrValue));
                return true;
            case 3:
                borderSet.setLeft(BorderParser.parseBorderValue(borderSet.getLeft(),
                        attrValue));
                return true;
            case 4:
                borderSet.setRight(BorderParser.parseBorderValue(borderSet.getRight(),
                        attrValue));
                return true;
        }
        return false;
    }

    static boolean parsePaddingAttributes(ReaderCursor cursor,
                                          PageMargins margins)
    {
        String attrValue = cursor.getValue();

        // Table positions 5 to 9 are "padding" and its four sides. Each value is converted to
        // centimetres, and "padding" sets all four margins to the same length.
        switch (OdfReaderContext.keywordTable.indexOf(cursor.getLocalName()))
        {
            case 5:
                margins.setTopMargin(LengthUnits.toCentimeters(attrValue));
                margins.setBottomMargin(LengthUnits.toCentimeters(attrValue));
                margins.setLeftMargin(LengthUnits.toCentimeters(attrValue));
                margins.setRightMargin(LengthUnits.toCentimeters(attrValue));
                return true;
            case 6:
                margins.setTopMargin(LengthUnits.toCentimeters(attrValue));
                return true;
            case 7:
                margins.setBottomMargin(LengthUnits.toCentimeters(attrValue));
                return true;
            case 8:
                margins.setLeftMargin(LengthUnits.toCentimeters(attrValue));
                return true;
            case 9:
                margins.setRightMargin(LengthUnits.toCentimeters(attrValue));
                return true;
        }
        return false;
    }

    private boolean parsePositionAttributes(ReaderCursor cursor,
                                            PropertySource props)
    {
        // Width and height are tried before x and y. Evaluation stops at the first helper that
        // consumes the attribute.
        if (!this.parseSizeAttributes(cursor, props) &&
                !OdfReaderContext.parseXY(cursor, props))
            return false;

        return true;
    }

    private static boolean parseXY(ReaderCursor cursor, PropertySource props)
    {
        if ("x".equals(cursor.getLocalName()))
        {
            // The x and y offsets, in points, are stored under keys 4129 and 4130. parseTransform
            // later reads these same keys as the starting point for translation.
            props.set(4129,
                    LengthUnits.toPoints(cursor.getValue()));
            return true;
        }

        if ("y".equals(cursor.getLocalName()))
        {
            props.set(4130,
                    LengthUnits.toPoints(cursor.getValue()));
            return true;
        }
        return false;
    }

    private void parseTransform(PropertySource props, String transformString,
                                String nodeName)
    {
        // A null or empty transform leaves the properties untouched.
        if (!StringUtil2.isNotEmpty(transformString))
            return;

        // Spaces are removed and a '|' is appended after each unit, so that splitting on '(', ')'
        // and '|' yields separate tokens. For example, "rotate (0.5) translate(1cm 2cm)" becomes
        // "rotate(0.5)translate(1cm|2cm|)", which splits into rotate, 0.5, translate, 1cm and 2cm.
        transformString = transformString.replace(" ", "")
                .replace("cm", "cm|")
                .replace("mm", "mm|")
                .replace("in", "in|")
                .replace("pt", "pt|")
                .replace("pc", "pc|")
                .replace("px", "px|");

        String[] transforms = MessageFormatter.split(transformString,
                OdfReaderContext.transformSeparators);

        Object origX = props.get(4129);
        Object origY = props.get(4130);
        Object origRotate = props.get(4);

        // Offsets or a rotation that were not set earlier start at 0.
        double x = origX == null ? 0 : (double) origX;
        double y = origY == null ? 0 : (double) origY;
        // The stored rotation is a fixed-point value with 16 fractional bits, so 5898240 is read
        // as 90. It is converted back with NodeUtils.toFixed when it is written out.
        double rotate = origRotate == null ? 0 : (int) origRotate / 65536.0;

        for (int i = 0; i < transforms.length; i++)
        {
            // The index and the running values are wrapped in Ref objects so that
            // applyTransformToken can consume argument tokens and move i past them. The loop then
            // resumes after the last argument it read.
            RefInt ref$i = new RefInt(i);
            RefDouble refX = new RefDouble(x);
            RefDouble refY = new RefDouble(y);
            RefDouble refRotate = new RefDouble(rotate);

            this.applyTransformToken(nodeName, transforms, ref$i,
                    refX, refY, refRotate);

            i = ref$i.get();
            x = refX.get();
            y = refY.get();
            rotate = refRotate.get();
        }

        // All three keys are written back even when no token was recognised, so keys that were
        // absent end up holding 0.
        props.set(4129, x);
        props.set(4130, y);
        props.set(4,
                NodeUtils.toFixed(
                        rotate));
    }

    private void applyTransformToken(String nodeName, String[] transforms,
                                     RefInt i,
                                     RefDouble x,
                                     RefDouble y,
                                     RefDouble rotate)
    {
        String token;
        // The split can produce empty tokens, and these are ignored.
        if (StringUtil2.isNotEmpty(token = transforms[i.get()]))
            switch (OdfReaderContext.keywordTable.indexOf(token))
            {
                // For "translate", the next two tokens are read as lengths in points and added to
                // x and y. This consumes both tokens.
                case 10:
                    x.set(x.get() + LengthUnits.toPoints(
                            transforms[i.set(
                                    i.get() +
                                            1)]));
                    y.set(y.get() + LengthUnits.toPoints(
                            transforms[i.set(
                                    i.get() +
                                            1)]));
                    break;
                case 11:
                    // For "rotate", the argument is in radians. It is turned into degrees with the
                    // sign flipped and added to the total, so an argument of 0.5 adds about
                    // -28.65.
                    rotate.set(rotate.get() + -(180.0 *
                            IntParser.parseDouble(
                                    transforms[i.set(
                                            i.get() +
                                                    1)])) /
                            Math.PI);
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                    // For matrix, scale, skewX and skewY, a warning is raised but no argument
                    // token is consumed. The outer loop then reaches those numbers, which match no
                    // case and are passed over.
                    this.addWarning(256,
                            MessageFormatter.format("Import of '{0}' transformation for '{1}' -> 'draw:transform' attribute is not supported for this format by Aspose.Words",
                                    token, nodeName));

                    break;
            }
    }

    private boolean parseSizeAttributes(ReaderCursor cursor, PropertySource props)
    {
        // Besides writing the shape property, the size is kept in frameWidth and frameHeight.
        // applyImageSize later uses these to get the frame's aspect ratio, and they keep their
        // values until the next width or height is read.
        if ("width".equals(cursor.getLocalName()))
        {
            this.frameWidth =
                    LengthUnits.toPoints(cursor.getValue());
            props.set(4131, this.frameWidth);
            return true;
        }

        if ("height".equals(cursor.getLocalName()))
        {
            this.frameHeight =
                    LengthUnits.toPoints(cursor.getValue());
            props.set(4132, this.frameHeight);
            return true;
        }

        return false;
    }

    final boolean parseAnchorType(OdfReaderContext context, PropertySource props,
                                  String nodeName)
    {
        ReaderCursor cursor = context.xmlReader;
        if (!"anchor-type".equals(cursor.getLocalName()))
            return false;

        // "as-char" and "page" are table positions 16 and 17, and each writes its own property
        // key.
        switch (OdfReaderContext.keywordTable.indexOf(cursor.getValue()))
        {
            case 16:
                props.set(4097, 0);
                break;
            case 17:
                props.set(914, 1);
                break;
            default:
                // An unsupported anchor value is reported but still counts as handled, so the
                // method returns true.
                warnImportAttributeValue(256,
                        nodeName, "text:anchor-type", cursor.getValue());
                break;
        }
        return true;
    }

    final void parseChildren(ReaderCursor cursor, PropertySource props, String nodeName)
    {
        // The result of parseChild is ignored, so attributes that no helper recognises are passed
        // over without a warning.
        while (cursor.moveToNextAttribute())
            this.parseChild(this, props, nodeName);

        // Moves the cursor back from the last attribute to its element, so that the caller's next
        // child navigation starts from the element.
        cursor.moveToElement();
    }

    private boolean parseChild(OdfReaderContext context, PropertySource props, String nodeName)
    {
        ReaderCursor cursor = context.xmlReader;
        // Tried in order: style-name first, then size and position, then anchor type. The empty
        // statement after the condition makes any match fall through to return true.
        if (context.parseStyleName(cursor) ||
                context.parsePositionAttributes(cursor, props) ||
                this.parseAnchorType(context, props, nodeName));
        else
            return false;

        return true;
    }

    final boolean parseTransformChild(OdfReaderContext context, PropertySource props, String nodeName)
    {
        ReaderCursor cursor = context.xmlReader;
        // Position 18 is z-index and position 19 is transform. Positions 20 to 35 are drawing
        // attributes that are recognised but only reported as unsupported.
        switch (OdfReaderContext.keywordTable.indexOf(cursor.getLocalName()))
        {
            case 18:
                props.set(4154, cursor.getIntValue());
                break;
            case 19:
                this.parseTransform(props, cursor.getValue(), nodeName);
                break;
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
            case 32:
            case 33:
            case 34:
            case 35:
                context.warnImportCurrentTag(256,
                        false, nodeName);
                break;
            default:
                return false;
        }
        return true;
    }

    final void skipUnknownDrawChildren(OdfReaderContext context, String nodeName, PropertySource props)
    {
        ReaderCursor cursor = context.xmlReader;
        while (cursor.moveToNextChild(nodeName))
        {
            // desc and title are read into the properties before the switch.
            if (this.parseDescAndTitle(props))
                continue;

            switch (OdfReaderContext.keywordTable.indexOf(cursor.getLocalName()))
            {
                // glue-point, event-listeners, list and p (positions 36 to 39) are reported as
                // unsupported instead of being passed to skip.
                case 36:
                case 37:
                case 38:
                case 39:
                    context.warnImportCurrentTag(1,
                            true, nodeName);
                    continue;
            }

            // Any other child is skipped.
            cursor.skip();
        }
    }

    static boolean parseStyleNameAttributes(ReaderCursor cursor, OdfNamedStyle style)
    {
        if ("name".equals(cursor.getLocalName()))
        {
            // The style name has its escaped characters decoded, while display-name is stored as
            // it appears.
            style.setName(
                    FieldUtils.decodeEscapedChars(
                            cursor.getValue()));
            return true;
        }

        if ("display-name".equals(cursor.getLocalName()))
        {
            style.setDisplayName(cursor.getValue());
            return true;
        }

        return false;
    }

    final boolean parseStyleName(ReaderCursor cursor)
    {
        // A style-name in the presentation namespace returns false, which leaves that attribute
        // for other handlers.
        if ("style-name".equals(cursor.getLocalName()) &&
                !"presentation".equals(cursor.getPrefix()))
        {
            this.styleName = FieldUtils.decodeEscapedChars(
                    cursor.getValue());
            return true;
        }
        return false;
    }

    static boolean parsePageMargin(ReaderCursor cursor,
                                   StyleContext styleContext)
    {
        // margin-top and margin-bottom go to the auto-styles pair, and margin-left and
        // margin-right go to the styles pair. "margin" writes the same centimetre value into all
        // four.
        DoublePair autoMargin = styleContext.getAutoStyles();
        OptionalDoublePair marginStyle = styleContext.getStyles();

        // The nested conditions return true as soon as one of the three forms is recognised. Only
        // an unrelated attribute reaches return false.
        if (!OdfReaderContext.parseMarginTopBottom(cursor, autoMargin))
            if (!OdfReaderContext.parseMarginLeftRight(cursor, marginStyle))
            {
                if ("margin".equals(cursor.getLocalName()))
                {
                    double margin = LengthUnits.toCentimeters(cursor.getValue());

                    autoMargin.setFirstValue(margin);
                    autoMargin.setSecondValue(margin);

                    marginStyle.setFirstValue(margin);
                    marginStyle.setSecondValue(margin);
                    return true;
                }
            }
            else
                return true;
        else
            return true;

        return false;
    }

    static boolean parseElement(OdfReaderContext context, CompositeNode rootNode,
                                RunAttrCollection collection2, Style style, String nodeName)
            throws Exception
    {
        ReaderCursor cursor = context.xmlReader;
        String localName = cursor.getLocalName();
        // The parent is resolved before the dispatch, so drawing elements met directly under a
        // Body are placed into a paragraph instead of the body.
        CompositeNode rootNode2 =
                OdfReaderContext.resolveParentNode(context, rootNode);

        switch (OdfReaderContext.keywordTable.indexOf(localName))
        {
            case 40:
                OdfGroupShapeConverter.convert(context, rootNode2, collection2);
                break;
            case 41:
                // The result of parseDrawLink is returned directly, because it returns false for
                // an "a" outside the draw namespace so the caller can handle that element.
                return OdfReaderContext.parseDrawLink(context, rootNode2);
            case 42:
                OdfFrameConverter.convert(context, rootNode2,
                        collection2);
                break;
            case 43:
                ControlParser.processControl(context, rootNode2, collection2, style);
                break;
            case 44:
                NodeUtils.convertLine(context, rootNode2, collection2, localName);
                break;
            case 45:
                ConnectorShapeParser.parseConnector(context, rootNode2, collection2);
                break;
            case 46:
                RectReader.readRect(context, rootNode2, collection2);
                break;
            case 47:
            case 48:
                OdfDrawShapeParser.parseShape(context, rootNode2, collection2,
                        localName);
                break;
            case 49:
            case 50:
            case 51:
                // When skipContent is set, custom-shape, polyline and polygon return false and are
                // not converted here.
                if (context.skipContent)
                    return false;

                ShapeFormulaConverter formulaConverter =
                        new ShapeFormulaConverter(context);

                formulaConverter.convertShape(rootNode2, collection2, localName);
                break;
            case 52:
                PathReader pathReader = new PathReader(context);
                pathReader.readPath(rootNode2, collection2);
                break;
            case 53:
                CaptionShapeBuilder.appendCaption(context, rootNode2, collection2);
                break;
            case 54:
            case 55:
            case 56:
            case 57:
                // regular-polygon, page-thumbnail, measure and scene only raise a warning.
                context.warnImportCurrentTag(1, true, nodeName);
                break;
            default:
                // False tells the caller that the element is not a drawing element handled here.
                return false;
        }
        return true;
    }

    private static CompositeNode resolveParentNode(OdfReaderContext context,
                                                   CompositeNode sectionNode)
            throws Exception
    {
        ReaderCursor cursor = context.xmlReader;
        // Redirection happens only when the parent is a Body and isBlockElement accepts the
        // current element. Every other parent is returned unchanged.
        if ((sectionNode instanceof Body) && isBlockElement(cursor))
        {
            ArrayList<Paragraph> paragraphArray = context.paragraphs;
            // When no paragraph is tracked yet, the body's last paragraph is used. If the body has
            // none, a new one is appended and also added to the tracked list. An existing last
            // paragraph is returned without being added to the list.
            if (paragraphArray.size() == 0)
            {
                Body sectionBody;
                if (((sectionBody = (Body)sectionNode).getLastParagraph() == null))
                {
                    sectionBody.appendChild(new Paragraph(context.document));
                    paragraphArray.add(sectionBody.getLastParagraph());
                }
                return sectionBody.getLastParagraph();
            }
            else
                return paragraphArray.get(paragraphArray.size() - 1);
        }
        return sectionNode;
    }

    private static boolean isBlockElement(ReaderCursor cursor)
    {
        // frame and control (positions 42 and 43) are not listed, so they keep a Body as their
        // parent at this step. "a" counts only when it is in the draw namespace.
        switch (keywordTable.indexOf(cursor.getLocalName()))
        {
            case 40:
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
            case 54:
            case 55:
            case 56:
            case 57:
                return true;
            case 41:
                if ("draw".equals(cursor.getPrefix()))
                    return true;
        }
        return false;
    }

    /**
     * Reads a desc or title child element into the shape properties.
     */
    final boolean parseDescAndTitle(PropertySource paragraphs)
    {
        // readElementText reads the element's text content. desc is stored under key 897 and title
        // under key 4157.
        ReaderCursor cursor = this.xmlReader;
        if ("desc".equals(cursor.getLocalName()))
        {
            paragraphs.set(897, cursor.readElementText());
            return true;
        }

        if ("title".equals(cursor.getLocalName()))
        {
            paragraphs.set(4157, cursor.readElementText());
            return true;
        }
        return false;
    }

    /**
     * Reads a draw:a hyperlink element together with the shapes inside it.
     */
    private static boolean parseDrawLink(OdfReaderContext context, CompositeNode parentNode)
            throws Exception
    {
        if (!"draw".equals(context.xmlReader.getPrefix()))
            return false;

        // The attributes are read before the children, so hRef and target are already set, through
        // getHRef and getTarget, while the frames inside the link are converted.
        OdfReaderContext.parseLinkAttributes(context);
        OdfReaderContext.parseLinkChildren(context, parentNode);

        // Both are cleared afterwards so that the link does not carry over to shapes read after
        // this element.
        context.hRef = null;
        context.target = null;
        return true;
    }

    /**
     * Reads the children of a draw:a element; only frames are imported.
     */
    private static void parseLinkChildren(OdfReaderContext context,
                                          CompositeNode parentNode) throws Exception
    {
        ReaderCursor cursor = context.xmlReader;
        // Loops until the end of the "a" element. Drawing elements other than frames are only
        // reported, and unknown children are skipped.
        while (cursor.moveToNextChild("a"))
            switch (OdfReaderContext.keywordTable.indexOf(cursor.getLocalName()))
            {
                case 40:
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
                case 54:
                case 55:
                case 56:
                case 57:
                    context.warnImportCurrentTag(1, true, "draw:a");
                    break;
                case 42:
                    // The frame is converted with no run attributes.
                    OdfFrameConverter.convert(context, parentNode, null);
                    break;
                default:
                    cursor.skip();
                    break;
            }
    }

    /**
     * Reads the href and target-frame-name attributes of a draw:a element.
     */
    private static void parseLinkAttributes(OdfReaderContext context)
    {
        ReaderCursor cursor = context.xmlReader;
        // Both start as empty strings, so when an attribute is absent the context receives ""
        // rather than null.
        String href = "";
        String xmlNamespacePrefix = "";

        while (cursor.moveToNextAttribute())
            switch (OdfReaderContext.keywordTable.indexOf(cursor.getLocalName()))
            {
                // Position 59 is target-frame-name, whose value becomes the target. Position 58 is
                // href, which is normalised before being stored.
                case 59:
                    xmlNamespacePrefix = cursor.getValue();
                    break;
                case 58:
                    href = FieldUtils.normalizeUri(cursor.getValue());
                    break;
                // id, name, server-map, title, actuate, show and type are reported as unsupported
                // with type 256. Any other attribute is reported as unexpected with type 16777216.
                case 35:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 23:
                    context.warnImportCurrentTag(256, false, "draw:a");
                    break;
                default:
                    context.warnImportCurrentTag(16777216, false, "draw:a");
                    break;
            }
        context.hRef = href;
        context.target = xmlNamespacePrefix;
    }

    /**
     * Sets the image crop from a viewBox string, optionally stretching
     * the width or height to the aspect ratio of the frame.
     */
    final void applyImageSize(String viewBox, boolean scaleX, boolean scaleY, PropertySource imageProps)
    {
        // These results are reset first, so an early return does not leave values from a previous
        // image in place.
        this.shrunkWidth = false;
        this.shrunkHeight = false;
        this.scale = 1.0;

        if (!StringUtil2.isNotEmpty(viewBox))
            return;

        int[] viewBoxPart;
        if ((viewBoxPart = OdfReaderContext.parseViewBox(viewBox)) == null)
            return;

        // Width and height are the third value minus the first and the fourth value minus the
        // second. For example, "0 0 2000 1000" gives 2000 by 1000.
        int width = viewBoxPart[2] - viewBoxPart[0];
        int height = viewBoxPart[3] - viewBoxPart[1];

        this.imageRight = viewBoxPart[2];
        this.imageBottom = viewBoxPart[3];

        // Checking height > 0 avoids dividing by zero. If no frame size has been read, frameRatio
        // is NaN, both comparisons are false, and no stretching happens.
        if (height > 0)
        {
            double ratio = (double) width / height;
            double frameRatio = this.frameWidth / this.frameHeight;
            // Example: with a 2000 by 1000 box (ratio 2) in a 200 by 50 point frame (ratio 4),
            // width becomes 8000, scale becomes 4, and shrunkWidth is set.
            if (scaleX && ratio < frameRatio)
            {
                width = (int)(width * frameRatio);
                this.scale = frameRatio;
                this.shrunkWidth = true;
            }

            // Example: with the same 2000 by 1000 box in a 50 by 50 frame (ratio 1), height stays
            // at 1000 / 1 = 1000, scale becomes 1, and shrunkHeight is set.
            if (scaleY && ratio > frameRatio)
            {
                height = ((int)(height / frameRatio));
                this.scale = frameRatio;
                this.shrunkHeight = true;
            }
        }

        // One zoom factor is computed from the final width and height and applied to both, so
        // their proportions are kept. The zoom is readable afterwards through getZoom.
        this.zoom = FieldUtils.computeScaleFactor(width, height);
        int scaledWidth = FieldUtils.scaleToInt(width, this.zoom);
        int scaledHeight = FieldUtils.scaleToInt(height, this.zoom);

        // The first two viewBox values are stored unchanged as the crop origin. The scaled width
        // and height go under the next two keys.
        imageProps.set(4125, viewBoxPart[0]);
        imageProps.set(4126, viewBoxPart[1]);
        imageProps.set(4127, scaledWidth);
        imageProps.set(4128, scaledHeight);
    }

    private static int[] parseViewBox(String viewBox)
    {
        String[] viewBoxParts =
                MessageFormatter.split(MessageFormatter.trim(viewBox), ' ');

        // Values that are missing stay 0, and any values after the fourth are ignored.
        int[] ibox = new int[4];

        for (int i = 0; i < viewBoxParts.length && i < 4; i++)
        {
            int val;

            // tryParseInt uses Integer.MIN_VALUE to signal failure, so one unparsable value among
            // the first four makes the whole viewBox null.
            if ((val = IntParser.tryParseInt(viewBoxParts[i])) == Integer.MIN_VALUE)
                return null;

            ibox[i] = val;
        }
        return ibox;
    }

    static boolean parseShapeElement(OdfReaderContext context, Shape shape)
            throws Exception
    {
        ReaderCursor cursor = context.xmlReader;
        String localName = cursor.getLocalName();

        // Inside a shape, only paragraphs and lists are converted. Any other child returns false
        // for the caller to handle.
        if ("p".equals(localName))
            ParagraphConverter.convertElement(context, localName, shape);
        else if ("list".equals(localName))
            ListParser.parseList(context, shape, null);
        else
            return false;

        return true;
    }

    static boolean parseImageElement(OdfReaderContext context, Shape shape)
            throws Exception
    {
        ReaderCursor cursor = context.xmlReader;
        String localName = cursor.getLocalName();
        String prefix = cursor.getPrefix();

        // The qualified name, such as "draw:image", is passed on for the reader to use.
        if ("image".equals(localName))
            OdfImageObjectReader.readShapeAttributes(context, shape,
                    MessageFormatter.format("{0}:{1}", prefix, localName), true);
        else
            return false;

        return true;
    }

    private static boolean parseMarginLeftRight(ReaderCursor cursor, OptionalDoublePair margin)
    {
        if ("margin-left".equals(cursor.getLocalName()))
        {
            margin.setFirstValue(LengthUnits.toCentimeters(cursor.getValue()));
            return true;
        }

        if ("margin-right".equals(cursor.getLocalName()))
        {
            margin.setSecondValue(LengthUnits.toCentimeters(cursor.getValue()));
            return true;
        }

        return false;
    }

    private static boolean parseMarginTopBottom(ReaderCursor cursor, DoublePair margin)
    {
        if ("margin-top".equals(cursor.getLocalName()))
        {
            margin.setFirstValue(LengthUnits.toCentimeters(cursor.getValue()));
            return true;
        }

        if ("margin-bottom".equals(cursor.getLocalName()))
        {
            margin.setSecondValue(LengthUnits.toCentimeters(cursor.getValue()));
            return true;
        }

        return false;
    }

    /**
     * For every text box style in the chosen group whose getRotation is above 0 and whose run
     * properties lack key 190, key 190 is set to round(font size * getRotation / 100). For
     * example, an inherited size of 24 and a getRotation of 150 give 36.
     */
    final void applyLineSpacing(boolean mainStyles, boolean autoStyles)
    {
        for (int i = 0; i < this.getStyleCount(mainStyles, autoStyles); i++)
        {
            OdfNamedStyle namedStyle;
            if ((namedStyle = this.getStyleAt(mainStyles, autoStyles,
                    i)) instanceof TextBoxProperties)
            {
                TextBoxProperties textBoxProperties;
                RunAttrCollection runProps;
                if (!((textBoxProperties =
                        NodeUtils.cast(namedStyle,
                                TextBoxProperties.class)).getRotation() <=
                        0.0) &&
                        (runProps = textBoxProperties.getStyle()) != null &&
                        !runProps.containsKey(190))
                    runProps.set(190,
                            MathUtil.round(
                                    this.resolveFontSize(
                                            textBoxProperties) *
                                            textBoxProperties.getRotation() /
                                            100.0));
            }
        }
    }

    private int getStyleCount(boolean mainStyles, boolean autoStyles)
    {
        // The flags select one group: mainStyles false gives the automatic styles, both true gives
        // the master styles, and mainStyles alone gives the common styles. getStyleAt uses the
        // same mapping, so counts and indexes always refer to the same group.
        int styleCount = this.styleTable.getCommonCount();

        if (!mainStyles)
            styleCount = this.styleTable.getAutomaticCount();
        else if (autoStyles)
            styleCount = this.styleTable.getMasterCount();

        return styleCount;
    }

    private OdfNamedStyle getStyleAt(boolean mainStyles, boolean autoStyles, int index)
    {
        OdfNamedStyle namedStyle;

        if (!mainStyles)
            namedStyle = this.styleTable.getAutomaticAt(index);
        else if (autoStyles)
            namedStyle = this.styleTable.getMasterAt(index);
        else
            namedStyle = this.styleTable.getCommonAt(index);

        return namedStyle;
    }

    private int resolveFontSize(TextBoxProperties textBoxProperties)
    {
        String parentStyle = textBoxProperties.getParentStyleName();
        TextBoxProperties parentProps;
        int fontSize = -1;

        // Climbs the parent chain by name within the style's family and stops at the first
        // ancestor whose run properties hold key 190.
        while ((parentProps =
                (TextBoxProperties)this.styleTable.lookup(
                        parentStyle, textBoxProperties.getFamily())) != null)
        {
            RunAttrCollection props;
            String currentStyle = parentStyle;
            parentStyle = null;

            if ((props = parentProps.getStyle()) != null &&
                    props.containsKey(190))
                fontSize = props.getSize();
            else
            if (!"Standard".equals(currentStyle))
                parentStyle = parentProps.getParentStyleName();

            String parentName = parentProps.getName();
            // The walk also ends at an ancestor without a name, even if that ancestor has a
            // parent.
            if (!StringUtil2.isNotEmpty(parentName) ||
                    fontSize != -1)
                break;
        }

        // When no ancestor supplies a size, 20 is used.
        if (fontSize == -1)
            fontSize = 20;

        return fontSize;
    }

    static void applyStyleFont(Inline inline, Style style) throws Exception
    {
        // A null style leaves the run's font unchanged.
        if (style != null)
            inline.getFont().setStyleId(style.getIndex());
    }

    static boolean hasDocumentSignatures(InputSource inputSource) throws Exception
    {
        ReaderCursor cursor = new ReaderCursor(inputSource);

        // Returns true at the first Signature child of document-signatures and skips any other
        // child. No Signature element means false.
        while (cursor.moveToNextChild("document-signatures"))
            if ("Signature".equals(cursor.getLocalName()))
                return true;
            else
                cursor.skip();

        return false;
    }

    static boolean hasEncryptionData(InputSource inputSource) throws Exception
    {
        ReaderCursor cursor = new ReaderCursor(inputSource);

        // Looks into each file-entry in the manifest and returns true as soon as one has an
        // encryption-data child.
        while (cursor.moveToNextChild("manifest"))
        {
            if ("file-entry".equals(cursor.getLocalName()))
            {
                while (cursor.moveToNextChild("file-entry"))
                    if ("encryption-data".equals(cursor.getLocalName()))
                        return true;
                    else
                        cursor.skip();
            }
            else
                cursor.skip();
        }
        return false;
    }

    static int getManifestMediaType(InputSource inputSource) throws Exception
    {
        ReaderCursor cursor = new ReaderCursor(inputSource);
        String path;

        while (cursor.moveToNextChild("manifest"))
        {
            if ("file-entry".equals(cursor.getLocalName()))
            {
                String mediaType = "";
                path = "";

                while (cursor.moveToNextAttribute())
                {
                    // Only the full-path and media-type attributes of each file-entry are read.
                    if ("full-path".equals(cursor.getLocalName()))
                        path = cursor.getValue();
                    if ("media-type".equals(cursor.getLocalName()))
                        mediaType = cursor.getValue();
                }

                // The entry with path "/" describes the package as a whole, so its media type
                // decides the result.
                if ("/".equals(path))
                    return OdfReaderContext.mimeTypeToFormat(mediaType);
            }
            else
                cursor.skip();
        }

        // 255 is returned when no root entry exists, and mimeTypeToFormat also returns it for an
        // unknown media type.
        return 255;
    }

    static int readMimeTypeFile(InputSource inputSource) throws Exception
    {
        InputSourceReader reader = new InputSourceReader(inputSource);
        // Only the first line of the mimetype stream is read.
        String mimeType = reader.readLine();

        return mimeTypeToFormat(mimeType);
    }

    private static int mimeTypeToFormat(String mimeType)
    {
        // Positions 65 and 66 are the OpenDocument text and text-template media types, which map
        // to 60 and 61. Any other string, including null, gives 255.
        switch (OdfReaderContext.keywordTable.indexOf(mimeType))
        {
            case 65:
                return 60;
            case 66:
                return 61;
            default:
                return 255;
        }
    }

    final void appendShape(CompositeNode rootNode, Shape shape) throws Exception
    {
        // A shape that already has a parent is left where it is.
        if (shape.getParentNode() != null)
            return;

        if (this.paragraphs.size() > 0)
        {
            Paragraph p;
            // When the last tracked paragraph sits inside a shape, the new shape gets its own host
            // paragraph instead. That host is only tracked in the list and is not attached to any
            // parent here.
            if ((p = this.paragraphs.get(this.paragraphs.size() - 1))
                    .getOuterParentNode() instanceof Shape)
            {
                Paragraph hostPara;
                (hostPara =
                        new Paragraph(this.document)).appendChild(shape);
                NodeUtils.add(this.paragraphs, (Object) hostPara);
            }
            else
                this.paragraphs.get(this.paragraphs.size() -
                        1).appendChild(shape);
        }
        else
        if (rootNode == null || (rootNode instanceof Body))
        {
            Paragraph hostPara;
            (hostPara = new Paragraph(this.document)).appendChild(shape);
            NodeUtils.add(this.paragraphs, (Object) hostPara);
            if (rootNode != null)
                rootNode.appendChild(this.paragraphs.get(this.paragraphs.size() - 1));
        }
        else
            rootNode.appendChild(shape);
    }

    static boolean isIgnoredElement(String nodeName)
    {
        if ("glue-point".equals(nodeName) ||
                "event-listeners".equals(nodeName))
            return true;
        else
            return false;
    }

    static void warnVersionTransform(OdfReaderContext context, String nodeName)
    {
        ReaderCursor cursor = context.xmlReader;
        // Every version or transformation attribute of the element is reported as unsupported.
        while (cursor.moveToNextAttribute())
            if ("version".equals(cursor.getLocalName()) ||
                "transformation".equals(cursor.getLocalName()))
                context.warnImportCurrentTag(65536,
                        false, nodeName);
    }

    static String notSupportedMessage(String format)
    {
        return MessageFormatter.format("Import of {0} is not supported for this format by Aspose.Words",
                format);
    }

    private void decryptParts(String password) throws Exception
    {
        for (ManifestEntry entry : this.frameList)
            if (entry.isEncrypted() && entry.isEncrypted())
            {
                ZipPackagePart part =
                        this.packageReader.getPart(entry.getNormalizedPath());
                ByteBuffer2 stream = part.getStream();
                // Each encrypted part is decrypted with the password and the entry's encryption
                // data.
                ByteBuffer2 byteBuffer = NodeUtils.decrypt(stream.toByteArray(), password,
                        entry.getEncryptionData());
                byte[] dataArray;
                try
                {
                    // Reading the entry's declared size from the decrypted buffer is where a wrong
                    // password shows itself. Any failure here is reported as an incorrect password
                    // rather than as the underlying error.
                    dataArray =
                            DoubleUtil.readBytes(
                                    byteBuffer, entry.getSize(), 0);
                }
                catch (Exception e)
                {
                    throw new IncorrectPasswordException(
                            "The document password is incorrect.");
                }
                // The part's stream is replaced with the plain bytes, so later readers get
                // decrypted content from the same package.
                part.setStream(new ByteBuffer2(dataArray));
            }
    }

    final Document getDocument() { return this.document; }

    final ZipPackage getPackageReader() {return this.packageReader; }

    final ReaderCursor getXmlReader() { return this.xmlReader; }

    final void setXmlReader(ReaderCursor value) { this.xmlReader = value; }

    final OdfStyleRegistry getStyleTable() { return this.styleTable; }

    final MasterPageCollection getNumberingTable() { return this.numberingTable; }

    final ResourceGroupList getFontTable() { return this.fontTable; }

    final String getStyleName() { return this.styleName; }

    final void setStyleName(String value) { this.styleName = value; }

    final boolean getPendingBreak() { return this.pendingBreak; }

    final void setPendingBreak(boolean value) { this.pendingBreak = value; }

    final boolean isUseAltStyles() { return this.useAltStyles; }

    final void setUseAltStyles(boolean value) { this.useAltStyles = value; }

    final int getListLevel() { return this.listLevel; }

    final void setListLevel(int value) { this.listLevel = value; }

    final int getOutlineLevel() { return this.outlineLevel; }

    final void setOutlineLevel(int value) { this.outlineLevel = value; }

    final String getListId() { return this.listId; }

    final void setListId(String value) { this.listId = value; }

    final ShapeRegistry<byte[]> getBinaryData() { return this.binaryData; }

    final ObjectStack<Section> getSections() { return this.sections; }

    final boolean isInTextBox() { return this.inTextBox; }

    final void setInTextBox(boolean value) { this.inTextBox = value; }

    final boolean isInFrame() { return this.inFrame; }

    final void setInFrame(boolean value) { this.inFrame = value; }

    final boolean isInHeader() { return this.inHeader; }

    final void setInHeader(boolean value) { this.inHeader = value; }

    final ArrayList<Paragraph> getParagraphs() { return this.paragraphs; }

    final FieldState getPageState() { return this.pageState; }

    final void setPageState(FieldState value) { this.pageState = value; }

    final boolean hasFlowStyle() { return this.hasFlowStyle; }

    final void setHasFlowStyle(boolean value) { this.hasFlowStyle = value; }

    final boolean isAuxiliaryMode() { return this.auxiliaryMode; }

    final void setAuxiliaryMode(boolean value) { this.auxiliaryMode = value; }

    final boolean isMarked() { return this.marked; }

    // The flag can only be raised; the argument is ignored.
    final void setMarked(boolean value) { this.marked = true; }

    final String getHRef() { return this.hRef; }

    final void setHRef(String value) {this.hRef = value; }

    final String getTarget() { return this.target; }

    final void setTarget(String value) { this.target = value; }

    final FlagSettings getListStyleInfo() { return this.listStyleInfo; }

    final void setListStyleInfo(FlagSettings value) { this.listStyleInfo = value; }

    final Map<String, String> getStringAttributes() { return this.stringAttributes; }

    final boolean isSkipContent() { return this.skipContent; }

    final void setSkipContent(boolean value) { this.skipContent = value; }

    final int getElementCount() { return this.elementCounter; }

    final void setElementCount(int value) { this.elementCounter = value; }

    final boolean isDefaultFlag() { return this.defaultFlag; }

    final void setDefaultFlag(boolean value) { this.defaultFlag = value; }

    final ArrayList<ManifestEntry> getFrameList() { return this.frameList; }

    final void setFrameList(ArrayList<ManifestEntry> value) { this.frameList = value; }

    final boolean isListItem() { return this.isListItemFlag; }

    /** Whether the list being read continues the numbering of the list before it. */
    final boolean isContinueList() { return this.continueList; }

    final void setContinueList(boolean value) { this.continueList = value; }

    /** Whether a section of the document is marked as protected. */
    final boolean hasProtectedSection() { return this.protectedSection; }

    final void setHasProtectedSection(boolean value) { this.protectedSection = value; }

    final void setListItem(boolean value) { this.isListItemFlag = value; }

    /**
     * Picks which of the two maps is in use, depending on useAltStyles, so callers always see the
     * map for the current mode.
     */
    final Map<String, StyleReference> getStyleMap()
    {
        if (this.useAltStyles)
            return this.altStyleMap;
        else
            return this.styleMap;
    }

    final IdMap2<StyleReference> getStyleSet()
    {
        return this.styleSet;
    }

    final double getZoom() { return this.zoom; }

    // Resets the zoom; the argument is ignored.
    final void setZoom(double value) { this.zoom = 1.0; }

    final boolean isShrunkWidth() { return this.shrunkWidth; }

    final boolean isShrunkHeight() { return this.shrunkHeight; }

    final int getImageRight() { return this.imageRight; }

    final int getImageBottom() { return this.imageBottom; }

    final double getScale() { return this.scale; }

    /**
     * Returns null when there are no load options, which is what makes addWarning skip reporting.
     */
    final IWarningCallback getWarningCallback()
    {
        if (this.loadOptions != null)
            return this.loadOptions.getWarningCallback();

        return null;
    }

    private boolean hasEncryptedParts()
    {
        for (ManifestEntry item : this.frameList)
            if (item.isEncrypted() && item.isEncrypted())
                return true;

        return false;
    }

    final ObjectSet<String> getNameSet()
    {
        return this.nameSet;
    }

    private ObjectStack<Section> sections = new ObjectStack<Section>();
    private ShapeRegistry<byte[]> binaryData = new ShapeRegistry<byte[]>();
    private LoadOptions loadOptions;
    private HashMap<String, String> stringAttributes =
            new HashMap<String, String>();
    private boolean auxiliaryMode;
    private boolean marked;
    private String hRef;
    private String target;
    private FlagSettings listStyleInfo;
    private boolean skipContent;
    /**
     * Separators for parseTransform: parentheses end function names and arguments, and '|' ends
     * each unit length.
     */
    private static char[] transformSeparators = new char[] {'(', ')', '|'};
    private int elementCounter;
    private boolean defaultFlag = true;
    private boolean isListItemFlag;
    private boolean continueList;
    private boolean protectedSection;
    private ArrayList<ManifestEntry> frameList;
    private HashMap<String, StyleReference> altStyleMap =
            new HashMap<String, StyleReference>();
    private HashMap<String, StyleReference> styleMap =
            new HashMap<String, StyleReference>();
    private IdMap2<StyleReference> styleSet = new IdMap2<StyleReference>();
    /**
     * zoom, shrunkWidth, shrunkHeight, imageRight, imageBottom and scale are results of the last
     * applyImageSize call, read back through their getters.
     */
    private double zoom = 1.0;
    private boolean shrunkWidth;
    private boolean shrunkHeight;
    private int imageRight;
    private int imageBottom;
    private double scale = 1.0;
    private ObjectSet<String> nameSet = new ObjectSet<String>();

    private ZipPackage packageReader;
    private ArrayList<Paragraph> paragraphs;
    private Document document;
    private ReaderCursor xmlReader;
    private FieldState pageState;
    private OdfStyleRegistry styleTable;
    private MasterPageCollection numberingTable;
    private ResourceGroupList fontTable;
    private String listId;
    private String styleName;
    private boolean pendingBreak;
    private boolean useAltStyles;
    private boolean inTextBox;
    private boolean inFrame;
    private boolean inHeader;
    private boolean hasFlowStyle;
    private int listLevel;
    private int outlineLevel;
    /**
     * NaN after resetState until parseSizeAttributes stores a width or height in points.
     */
    private double frameWidth;
    private double frameHeight;
    /**
     * The case labels throughout this class are positions in this list, starting at 0 with
     * "border". Inserting or removing an entry shifts every later position and breaks those
     * switches.
     */
    private static final KeywordTable keywordTable = new KeywordTable(
            "border","border-top",
                              "border-bottom","border-left",
                              "border-right",
                              "padding","padding-top",
                              "padding-bottom","padding-left",
                              "padding-right",
                              "translate",
                              "rotate",
                              "matrix",
                              "scale",
                              "skewX",
                              "skewY",
                              "as-char",
                              "page",
                              "z-index","transform",
                              "caption-id","class-names",
                              "layer","name",
                              "style-name","text-style-name",
                              "height",
                              "width","x","y",
                              "end-cell-address","end-x",
                              "end-y","table-background",
                              "anchor-page-number",
                              "id","glue-point","event-listeners",
                              "list",
                              "p",
                              "g",
                              "a",
                              "frame",
                              "control",
                              "line","connector",
                              "rect","circle","ellipse",
                              "custom-shape",
                              "polyline","polygon","path",
                              "caption",
                              "regular-polygon","page-thumbnail","measure","scene",
                              "href",
                              "target-frame-name","server-map",
                              "title",
                              "actuate","show","type",
                              "application/vnd.oasis.opendocument.text",
                              "application/vnd.oasis.opendocument.text-template"
    );
}
