/*
 * Collects the \sn name text and the \sv value text of each {\sp} group into two builders,
 * switching between them as the control words open. The pair becomes one shape property when the
 * \sp element ends. Plain-keyed properties go straight into the shape's attribute map through a
 * name table that says whether the value is a flag, integer, colour or string; group sides,
 * relative bounds, flips and the picture name and flags are held in fields instead. resolve must
 * run after the last property is applied and before the coordinate getters are read, because only
 * it fills the coordinate origin and size and writes the flip attribute.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.HashMap;

/**
 * Reads the shape properties of an RTF shape: the {\sp{\sn name}{\sv value}} groups of
 * \shpinst, in the names and value forms RtfShapeWriter writes. A property with a plain key is
 * put into the shape's attributes as it is read (an integer, a 0/1 flag, a packed colour or a
 * string). The geometry ones (group coordinates, relative bounds, flips), the picture name and
 * its flags are kept here until resolve, when the shape has all of them; ShapeHandler then applies
 * them. A picture in a value (pib, fillBlip, lineFillBlip) is read into the shape by a
 * ShapePictureReader in picture mode.
 */
final class TextFrameHandler extends ElementHandler
{
    /**
     * All properties read by this handler, and the state kept for resolve, belong to this one
     * shape.
     */
    TextFrameHandler(RtfReaderState readerState, ShapeBase shape)
    {
        super(readerState);
        this.shape = shape;
    }

    @Override
    void beginElement(RtfToken token) throws Exception
    {
        // The token's control word decides which builder the following text goes to; other words
        // leave part unchanged.
        startPart(token.getName());
    }

    @Override
    void handleProperty(RtfToken token) throws Exception
    {
        // \sn and \sv may also come as control words at the start of a plain group.
        startPart(token.getName());
    }

    @Override
    void handleValue(RtfToken token) throws Exception
    {
        // Text arriving while no \sn or \sv is open (part NONE) is discarded, and text split
        // across several tokens is joined in order.
        if (part == NAME)
            name.append(token.getText());
        else if (part == VALUE)
            value.append(token.getText());
    }

    @Override
    void onGroupEnd() throws Exception
    {
        // A group end stops collection, so text after a closed \sn or \sv group is not added until
        // the next \sn or \sv opens.
        part = NONE;
    }

    @Override
    void endElement() throws Exception
    {
        // Only the end of a whole \sp group turns the collected pair into a property; the builders
        // are then cleared so the next group starts empty.
        if ("\\sp".equals(getCurrentKey().getName()))
        {
            // The name is trimmed here but the value goes through untrimmed, so string properties
            // keep surrounding spaces while readInt and isTrue trim for themselves.
            applyProperty(name.toString().trim(), value.toString());
            name.setLength(0);
            value.setLength(0);
        }
        part = NONE;
    }

    /**
     * A picture in the value of pib, fillBlip or lineFillBlip goes into the shape; other nested
     * groups stay in this destination.
     */
    @Override
    ElementHandler createChildHandler(HandlerKey key) throws Exception
    {
        // The picture's target comes from the name already collected, so \sn must precede the \sv
        // that holds the \pict; a shape that is not a Shape never gets a picture reader.
        if ("\\pict".equals(key.getName()) && shape instanceof Shape)
        {
            int pictureKey = pictureKey(name.toString().trim());
            if (pictureKey != 0)
                return new ShapePictureReader(readerState, (Shape) shape, pictureKey);
        }
        // Returning this keeps nested groups inside the same handler, so their text is appended to
        // the current name or value.
        return this;
    }

    private void startPart(String control)
    {
        // \sn and \sv each start their builder afresh, so a repeated \sn inside one \sp keeps only
        // the last name.
        if ("\\sn".equals(control))
        {
            part = NAME;
            name.setLength(0);
        }
        else if ("\\sv".equals(control))
        {
            part = VALUE;
            value.setLength(0);
        }
        else if ("\\sp".equals(control))
        {
            // \sp opens a new property, and nothing is collected until its \sn or \sv appears.
            part = NONE;
            name.setLength(0);
            value.setLength(0);
        }
    }

    /**
     * Returns the picture key for a property whose value holds a picture, and 0 for any other
     * name; the match is case-sensitive.
     */
    private static int pictureKey(String propertyName)
    {
        switch (propertyName)
        {
            case "pib":
                return 4102;
            case "fillBlip":
                return 4110;
            case "lineFillBlip":
                return 4111;
            default:
                return 0;
        }
    }

    /**
     * Puts one property into the shape, or keeps it for resolve. A value that is not a number
     * where one is expected is reported and dropped.
     */
    private void applyProperty(String propertyName, String text) throws Exception
    {
        // A \sp group with no name, or with only whitespace as its name, is ignored.
        if (propertyName.length() == 0)
            return;

        switch (propertyName)
        {
            case "groupLeft":
                // Group sides fall back to their current value, so an invalid number keeps the
                // earlier one (0 if none), yet the group still counts as given.
                groupLeft = readInt(propertyName, text, groupLeft);
                hasGroup = true;
                return;
            case "groupTop":
                groupTop = readInt(propertyName, text, groupTop);
                hasGroup = true;
                return;
            case "groupRight":
                groupRight = readInt(propertyName, text, groupRight);
                hasGroup = true;
                return;
            case "groupBottom":
                groupBottom = readInt(propertyName, text, groupBottom);
                hasGroup = true;
                return;
            case "relLeft":
                // Relative bounds are only stored for the getters; they never set hasGroup.
                boundsLeft = readInt(propertyName, text, boundsLeft);
                return;
            case "relTop":
                boundsTop = readInt(propertyName, text, boundsTop);
                return;
            case "relRight":
                boundsRight = readInt(propertyName, text, boundsRight);
                return;
            case "relBottom":
                boundsBottom = readInt(propertyName, text, boundsBottom);
                return;
            case "fFlipH":
            case "fRelFlipH":
                // The plain and the relative flip names write the same flag, so the later one in
                // the stream wins.
                flipH = isTrue(text);
                hasFlip = true;
                return;
            case "fFlipV":
            case "fRelFlipV":
                flipV = isTrue(text);
                hasFlip = true;
                return;
            case "pibName":
                // Kept exactly as written, including spaces.
                pictureReference = text;
                return;
            case "pibFlags":
                // An invalid pibFlags value resets the flags to 0, so isPictureIdReference then
                // reports false.
                pictureFlags = readInt(propertyName, text, 0);
                return;
            case "shapeType":
            {
                // An invalid shape type leaves the shape's index unchanged.
                int type = readInt(propertyName, text, Integer.MIN_VALUE);
                if (type != Integer.MIN_VALUE)
                    shape.setShapeIndex(type);
                return;
            }
            case "geoLeft":
                // The four geometry sides go straight into the shape's attributes, each skipped
                // with a warning when not a number.
                putInt(4125, propertyName, text);
                return;
            case "geoTop":
                putInt(4126, propertyName, text);
                return;
            case "geoRight":
                putInt(4127, propertyName, text);
                return;
            case "geoBottom":
                putInt(4128, propertyName, text);
                return;
            // Both line-ending forms end up as carriage return plus line feed: for example
            // "a\r\nb\nc" first becomes "a\nb\nc" and then "a\r\nb\r\nc".
            case "gtextUNICODE":
                // Lines are written with bare line feeds; the text keeps carriage return pairs.
                shape.getShapeAttrs().put(192, text.replace("\r\n", "\n").replace("\n", "\r\n"));
                return;
            default:
                break;
        }

        // Any name not handled by the switch above is looked up in the table, matched
        // case-sensitively.
        Object[] entry = PROPERTIES.get(propertyName);
        if (entry == null)
        {
            // Picture property names have no table entry, but their pictures arrive through a
            // child reader, so they get no warning.
            if (pictureKey(propertyName) == 0)
                readerState.warn(65536, MessageFormatter.format("Shape property {0} is not supported.", propertyName));
            return;
        }

        // The entry holds the name, attribute key and value form at indexes 0, 1 and 2.
        int key = (Integer) entry[1];
        switch ((Integer) entry[2])
        {
            case BOOL:
                // A flag is always stored, as false when the text is neither 1 nor true.
                shape.getShapeAttrs().put(key, isTrue(text));
                break;
            case INT:
                putInt(key, propertyName, text);
                break;
            case COLOR:
            {
                // A colour is read as one packed integer and stored in the form
                // ColorPalette.unpackColor returns; an invalid one stores nothing.
                int packed = readInt(propertyName, text, Integer.MIN_VALUE);
                if (packed != Integer.MIN_VALUE)
                    shape.getShapeAttrs().put(key, ColorPalette.unpackColor(packed));
                break;
            }
            default:
                // String properties, and any entry whose form is not BOOL, INT or COLOR, store the
                // raw value text.
                shape.getShapeAttrs().put(key, text);
                break;
        }
    }

    private void putInt(int key, String propertyName, String text)
    {
        // Nothing is stored when the text is not a number, so an attribute already present stays.
        int number = readInt(propertyName, text, Integer.MIN_VALUE);
        if (number != Integer.MIN_VALUE)
            shape.getShapeAttrs().put(key, number);
    }

    private int readInt(String propertyName, String text, int fallback)
    {
        // A result of Integer.MIN_VALUE is taken as failure: the warning names the property and
        // its untrimmed text, and fallback is returned.
        int number = IntParser.parse(text.trim());
        if (number == Integer.MIN_VALUE)
        {
            readerState.warn(65536, MessageFormatter.format("Invalid value of shape property {0}: {1}.", propertyName, text));
            return fallback;
        }
        return number;
    }

    /** A flag value: 1 (or true) is on, anything else off. */
    private static boolean isTrue(String text)
    {
        // For example " 1 " and "TRUE" are on, while "0", "yes" and an empty value are off.
        String trimmed = text.trim();
        return "1".equals(trimmed) || "true".equalsIgnoreCase(trimmed);
    }

    /**
     * Completes the kept values once every property of the shape is read: the group coordinate
     * space (the shape's own when no group property was given) and the flips.
     */
    final void resolve()
    {
        // Must run after every \sp of the shape has ended and before the coordinate getters are
        // used; until then they return 0.
        if (hasGroup)
        {
            coordOriginX = groupLeft;
            coordOriginY = groupTop;
            // Size is the difference of the sides: groupLeft 100 and groupRight 1100 give origin X
            // 100 and width 1000, and a side never given counts as 0.
            coordSizeWidth = groupRight - groupLeft;
            coordSizeHeight = groupBottom - groupTop;
        }
        else
        {
            // Without group properties the shape's own packed origin and size are split, with the
            // low 32 bits giving X or width and the high 32 bits Y or height; a packed origin of
            // (5 << 32) | 3 gives X 3 and Y 5.
            long origin = shape.getCoordOriginPacked();
            long size = shape.getCoordSizePacked();
            coordOriginX = (int) origin;
            coordOriginY = (int) (origin >> 32);
            coordSizeWidth = (int) size;
            coordSizeHeight = (int) (size >>> 32);
        }

        // Bit 1 is the horizontal flip and bit 2 the vertical one, so both flips give 3; without
        // any flip property the attribute is left untouched.
        if (hasFlip)
            shape.getShapeAttrs().put(4096, (flipH ? 1 : 0) | (flipV ? 2 : 0));
    }

    final int getCoordOriginX()
    {
        return coordOriginX;
    }

    final int getCoordOriginY()
    {
        return coordOriginY;
    }

    final int getCoordSizeWidth()
    {
        return coordSizeWidth;
    }

    final int getCoordSizeHeight()
    {
        return coordSizeHeight;
    }

    /** The left of a shape in a group, in the group's coordinates (relLeft). */
    final int getBoundsLeft()
    {
        return boundsLeft;
    }

    /**
     * relTop, relRight and relBottom are kept the same way, and all four stay 0 when not given.
     */
    final int getBoundsTop()
    {
        return boundsTop;
    }

    final int getBoundsRight()
    {
        return boundsRight;
    }

    final int getBoundsBottom()
    {
        return boundsBottom;
    }

    /** The picture's name (pibName): the linked file, or the title of an embedded picture. */
    final String getPictureReference()
    {
        return pictureReference;
    }

    /**
     * Whether pibName names a linked file: pibFlags has the link-to-file bit (2), as the writer
     * writes 10 or 14 for a linked picture.
     */
    final boolean isPictureIdReference()
    {
        // For example flags 14 (8+4+2) give true and 8 gives false; with no pibFlags property the
        // flags stay 0.
        return (pictureFlags & 2) != 0;
    }

    /**
     * Value forms, stored as the third item of each table entry.
     */
    private static final int BOOL = 0;
    private static final int INT = 1;
    private static final int COLOR = 2;
    private static final int STRING = 3;

    /**
     * Which builder handleValue currently appends to.
     */
    private static final int NONE = 0;
    private static final int NAME = 1;
    private static final int VALUE = 2;

    /** The properties with a plain key: name, key and value form, as RtfShapeWriter writes them. */
    private static final HashMap<String, Object[]> PROPERTIES = new HashMap<String, Object[]>();

    static
    {
        // Each row is a name, an attribute key and a value form; the key is where the value is put
        // in the shape's attributes.
        Object[][] entries = {
            {"rotation", 4, INT}, {"fLockRotation", 119, BOOL}, {"fLockAspectRatio", 120, BOOL},
            {"fLockPosition", 121, BOOL}, {"fLockAgainstSelect", 122, BOOL}, {"fLockCropping", 123, BOOL},
            {"fLockVerticies", 124, BOOL}, {"fLockText", 125, BOOL}, {"fLockAdjustHandles", 126, BOOL},
            {"fLockAgainstGrouping", 127, BOOL}, {"lTxid", 128, INT}, {"dxTextLeft", 129, INT},
            {"dyTextTop", 130, INT}, {"dxTextRight", 131, INT}, {"dyTextBottom", 132, INT},
            {"WrapText", 133, INT}, {"scaleText", 134, INT}, {"anchorText", 135, INT},
            {"txflTextFlow", 136, INT}, {"cdirFont", 137, INT}, {"hspNext", 138, INT},
            {"fSelectText", 187, BOOL}, {"fAutoTextMargin", 188, BOOL}, {"fRotateText", 189, BOOL},
            {"fFitShapeToText", 190, BOOL}, {"fFitTextToShape", 191, BOOL}, {"gtextUNICODE", 192, STRING},
            {"gtextRTF", 193, BOOL}, {"gtextSize", 195, INT}, {"gtextSpacing", 196, INT},
            {"gtextFont", 197, STRING}, {"gtextFReverseRows", 240, BOOL}, {"fGtext", 241, BOOL},
            {"gtextFVertical", 242, BOOL}, {"gtextFKern", 243, BOOL}, {"gtextFTight", 244, BOOL},
            {"gtextFStretch", 245, BOOL}, {"gtextFShrinkFit", 246, BOOL}, {"gtextFBestFit", 247, BOOL},
            {"gtextFNormalize", 248, BOOL}, {"gtextFDxMeasure", 249, BOOL}, {"gtextFBold", 250, BOOL},
            {"gtextFItalic", 251, BOOL}, {"gtextFUnderline", 252, BOOL}, {"gtextFShadow", 253, BOOL},
            {"gtextFSmallcaps", 254, BOOL}, {"gtextFStrikethrough", 255, BOOL}, {"cropFromTop", 256, INT},
            {"cropFromBottom", 257, INT}, {"cropFromLeft", 258, INT}, {"cropFromRight", 259, INT},
            {"pictureTransparent", 263, COLOR}, {"pictureContrast", 264, INT},
            {"pictureBrightness", 265, INT}, {"pictureGamma", 266, INT}, {"pictureId", 267, INT},
            {"pictureDblCrMod", 268, COLOR}, {"pictureFillCrMod", 269, COLOR},
            {"pictureLineCrMod", 270, COLOR}, {"pictureGray", 317, BOOL}, {"pictureBiLevel", 318, BOOL},
            {"pictureActive", 319, BOOL}, {"adjustValue", 327, INT}, {"adjust2Value", 328, INT},
            {"adjust3Value", 329, INT}, {"adjust4Value", 330, INT}, {"adjust5Value", 331, INT},
            {"adjust6Value", 332, INT}, {"adjust7Value", 333, INT}, {"adjust8Value", 334, INT},
            {"adjust9Value", 335, INT}, {"adjust10Value", 336, INT}, {"xLimo", 339, INT},
            {"yLimo", 340, INT}, {"cxk", 344, INT}, {"fShadowOK", 378, BOOL}, {"f3DOK", 379, BOOL},
            {"fLineOK", 380, BOOL}, {"fGtextOK", 381, BOOL}, {"fFillShadeShapeOK", 382, BOOL},
            {"fFillOK", 383, BOOL}, {"fillType", 384, INT}, {"fillColor", 385, COLOR},
            {"fillOpacity", 386, INT}, {"fillBackColor", 387, COLOR}, {"fillBackOpacity", 388, INT},
            {"fillCrMod", 389, INT}, {"fillBlipName", 391, STRING}, {"fillAngle", 395, INT},
            {"fillFocus", 396, INT}, {"fillToLeft", 397, INT}, {"fillToTop", 398, INT},
            {"fillToRight", 399, INT}, {"fillToBottom", 400, INT}, {"fillDztype", 405, INT},
            {"fillOriginX", 408, INT}, {"fillOriginY", 409, INT}, {"fillShapeOriginX", 410, INT},
            {"fillShapeOriginY", 411, INT}, {"fillShadeType", 412, INT},
            {"fRecolorFillAsPicture", 441, BOOL}, {"fUseShapeAnchor", 442, BOOL}, {"fFilled", 443, BOOL},
            {"fHitTestFill", 444, BOOL}, {"fillShape", 445, BOOL}, {"fillUseRect", 446, BOOL},
            {"fNoFillHitTest", 447, BOOL}, {"lineColor", 448, COLOR}, {"lineOpacity", 449, INT},
            {"lineBackColor", 450, COLOR}, {"lineType", 452, INT}, {"lineFillBlipName", 454, STRING},
            {"lineFillWidth", 456, INT}, {"lineFillHeight", 457, INT}, {"lineFillDztype", 458, INT},
            {"lineWidth", 459, INT}, {"lineMiterLimit", 460, INT}, {"lineStyle", 461, INT},
            {"lineDashing", 462, INT}, {"lineStartArrowhead", 464, INT}, {"lineEndArrowhead", 465, INT},
            {"lineStartArrowWidth", 466, INT}, {"lineStartArrowLength", 467, INT},
            {"lineEndArrowWidth", 468, INT}, {"lineEndArrowLength", 469, INT}, {"lineJoinStyle", 470, INT},
            {"lineEndCapStyle", 471, INT}, {"fArrowheadsOK", 507, BOOL}, {"fLine", 508, BOOL},
            {"fHitTestLine", 509, BOOL}, {"fNoLineDrawDash", 511, BOOL}, {"shadowType", 512, INT},
            {"shadowColor", 513, COLOR}, {"shadowHighlight", 514, COLOR}, {"shadowCrMod", 515, INT},
            {"shadowOpacity", 516, INT}, {"shadowOffsetX", 517, INT}, {"shadowOffsetY", 518, INT},
            {"shadowSecondOffsetX", 519, INT}, {"shadowSecondOffsetY", 520, INT},
            {"shadowScaleXToX", 521, INT}, {"shadowScaleYToX", 522, INT}, {"shadowScaleXToY", 523, INT},
            {"shadowScaleYToY", 524, INT}, {"shadowPerspectiveX", 525, INT},
            {"shadowPerspectiveY", 526, INT}, {"shadowWeight", 527, INT}, {"shadowOriginX", 528, INT},
            {"shadowOriginY", 529, INT}, {"fShadow", 574, BOOL}, {"fShadowObscured", 575, BOOL},
            {"perspectiveType", 576, INT}, {"perspectiveOffsetX", 577, INT},
            {"perspectiveOffsetY", 578, INT}, {"perspectiveScaleXToX", 579, INT},
            {"perspectiveScaleYToX", 580, INT}, {"perspectiveScaleXToY", 581, INT},
            {"perspectiveScaleYToY", 582, INT}, {"perspectivePerspectiveX", 583, INT},
            {"perspectivePerspectiveY", 584, INT}, {"perspectiveWeight", 585, INT},
            {"perspectiveOriginX", 586, INT}, {"perspectiveOriginY", 587, INT}, {"fPerspective", 639, BOOL},
            {"c3DSpecularAmt", 640, INT}, {"c3DDiffuseAmt", 641, INT}, {"c3DShininess", 642, INT},
            {"c3DEdgeThickness", 643, INT}, {"c3DExtrudeForward", 644, INT},
            {"c3DExtrudeBackward", 645, INT}, {"c3DExtrudePlane", 646, INT},
            {"c3DExtrusionColor", 647, COLOR}, {"c3DCrMod", 648, INT}, {"f3D", 700, BOOL},
            {"fc3DMetallic", 701, BOOL}, {"fc3DUseExtrusionColor", 702, BOOL}, {"fc3DLightFace", 703, BOOL},
            {"c3DYRotationAngle", 704, INT}, {"c3DXRotationAngle", 705, INT}, {"c3DRotationAxisX", 706, INT},
            {"c3DRotationAxisY", 707, INT}, {"c3DRotationAxisZ", 708, INT}, {"c3DRotationAngle", 709, INT},
            {"c3DRotationCenterX", 710, INT}, {"c3DRotationCenterY", 711, INT},
            {"c3DRotationCenterZ", 712, INT}, {"c3DRenderMode", 713, INT}, {"c3DTolerance", 714, INT},
            {"c3DXViewpoint", 715, INT}, {"c3DYViewpoint", 716, INT}, {"c3DZViewpoint", 717, INT},
            {"c3DOriginX", 718, INT}, {"c3DOriginY", 719, INT}, {"c3DSkewAngle", 720, INT},
            {"c3DSkewAmount", 721, INT}, {"c3DAmbientIntensity", 722, INT}, {"c3DKeyX", 723, INT},
            {"c3DKeyY", 724, INT}, {"c3DKeyZ", 725, INT}, {"c3DKeyIntensity", 726, INT},
            {"c3DFillX", 727, INT}, {"c3DFillY", 728, INT}, {"c3DFillZ", 729, INT},
            {"c3DFillIntensity", 730, INT}, {"fc3DConstrainRotation", 763, BOOL},
            {"fC3DRotationCenterAuto", 764, BOOL}, {"fc3DParallel", 765, BOOL}, {"fc3DKeyHarsh", 766, BOOL},
            {"fc3DFillHarsh", 767, BOOL}, {"cxstyle", 771, INT}, {"bWMode", 772, INT},
            {"bWModePureBW", 773, INT}, {"bWModeBW", 774, INT}, {"dgmLayout", 777, INT},
            {"dgmNodeKind", 778, INT}, {"fOleIcon", 826, BOOL}, {"fPreferRelativeResize", 827, BOOL},
            {"fLockShapeType", 828, BOOL}, {"fDeleteAttachedObject", 830, BOOL}, {"spcot", 832, INT},
            {"dxyCalloutGap", 833, INT}, {"spcoa", 834, INT}, {"spcod", 835, INT},
            {"dxyCalloutDropSpecified", 836, INT}, {"dxyCalloutLengthSpecified", 837, INT},
            {"fCallout", 889, BOOL}, {"fCalloutAccentBar", 890, BOOL}, {"fCalloutTextBorder", 891, BOOL},
            {"fCalloutMinusX", 892, BOOL}, {"fCalloutMinusY", 893, BOOL}, {"fCalloutDropAuto", 894, BOOL},
            {"fCalloutLengthSpecified", 895, BOOL}, {"wzName", 896, STRING}, {"wzDescription", 897, STRING},
            {"dxWrapDistLeft", 900, INT}, {"dyWrapDistTop", 901, INT}, {"dxWrapDistRight", 902, INT},
            {"dyWrapDistBottom", 903, INT}, {"wzTooltip", 909, STRING}, {"wzScript", 910, STRING},
            {"posh", 911, INT}, {"posrelh", 912, INT}, {"posv", 913, INT}, {"posrelv", 914, INT},
            {"pctHR", 915, INT}, {"alignHR", 916, INT}, {"wzScriptExtAttr", 919, STRING},
            {"scriptLang", 920, INT}, {"wzScriptLangAttr", 922, STRING}, {"borderTopColor", 923, COLOR},
            {"borderLeftColor", 924, COLOR}, {"borderBottomColor", 925, COLOR},
            {"borderRightColor", 926, COLOR}, {"fIsBullet", 945, BOOL}, {"fStandardHR", 946, BOOL},
            {"fNoshadeHR", 947, BOOL}, {"fAllowOverlap", 950, BOOL}, {"fScriptAnchor", 952, BOOL},
            {"fEditedWrap", 953, BOOL}, {"fBehindDocument", 954, BOOL}, {"fOnDblClickNotify", 955, BOOL},
            {"fIsButton", 956, BOOL}, {"fOneD", 957, BOOL}, {"fHidden", 958, BOOL}, {"fPrint", 959, BOOL},
            {"dgmt", 1280, INT}, {"dgmtStyle", 1281, INT}, {"dgmScaleX", 1285, INT},
            {"dgmScaleY", 1286, INT}, {"dgmDefaultFontSize", 1287, INT}, {"fDoFormat", 1340, BOOL},
            {"fReverse", 1341, BOOL}, {"fDoLayout", 1342, BOOL}, {"wzSigSetupId", 1921, STRING},
            {"wzSigSetupProvId", 1922, STRING}, {"wzSigSetupSuggSigner", 1923, STRING},
            {"wzSigSetupSuggSigner2", 1924, STRING}, {"wzSigSetupSuggSignerEmail", 1925, STRING},
            {"wzSigSetupSignInst", 1926, STRING}, {"wzSigSetupAddlXml", 1927, STRING},
            {"wzSigSetupProvUrl", 1928, STRING}, {"fSigSetupShowSignDate", 1980, BOOL},
            {"fSigSetupAllowComments", 1981, BOOL}, {"fSigSetupSignInstSet", 1982, BOOL},
            {"fIsSignatureLine", 1983, BOOL}, {"pctHoriz", 1984, INT}, {"pctVert", 1985, INT},
            {"pctHorizPos", 1986, INT}, {"pctVertPos", 1987, INT}, {"sizerelh", 1988, INT},
            {"sizerelv", 1989, INT}
        };
        // The whole row is kept as the map value, so its index layout must match what
        // applyProperty reads; a name listed twice keeps its last row.
        for (Object[] entry : entries)
            PROPERTIES.put((String) entry[0], entry);
    }

    private final ShapeBase shape;
    /**
     * Reused for every property; cleared at each \sn, \sv or \sp start and after each property is
     * applied.
     */
    private final StringBuilder name = new StringBuilder();
    private final StringBuilder value = new StringBuilder();
    private int part = NONE;

    /**
     * Set by any group side property, even one with an invalid value; in resolve it decides
     * between the group sides and the shape's own coordinates.
     */
    private boolean hasGroup;
    private int groupLeft;
    private int groupTop;
    private int groupRight;
    private int groupBottom;
    /**
     * Filled only by resolve.
     */
    private int coordOriginX;
    private int coordOriginY;
    private int coordSizeWidth;
    private int coordSizeHeight;
    private int boundsLeft;
    private int boundsTop;
    private int boundsRight;
    private int boundsBottom;
    /**
     * Set by any flip property; only then does resolve write the flip attribute.
     */
    private boolean hasFlip;
    private boolean flipH;
    private boolean flipV;
    /**
     * Stays null when no pibName is read.
     */
    private String pictureReference;
    private int pictureFlags;
}
