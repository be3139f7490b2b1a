/*
 * Turns one document shape into RTF shape-destination output: location control words first, then a
 * run of property groups, each pairing a property name with its value. writeShape drives the work.
 * It writes the location controls, walks the shape's attribute source and maps each known numeric
 * key to a named string, integer, boolean, color or array property, then appends the shape type,
 * group and relative bounds, background and pseudo-inline flags, picture data and hyperlink. Three
 * instance fields carry per-call state between those phases, so the order of steps inside
 * writeShape matters. writeBackground and writeDefaultShape are further entry points, and every
 * array-valued property goes through shared header and element helpers.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Package-private and final. Its flags live in fields instead of locals, so an instance writes one
 * shape at a time and each writeShape call must finish before the next one starts.
 */
final class RtfShapeWriter
{
    /**
     * Writer context shared with the caller. It supplies the RTF token writer for every write in
     * this class and the document holder that gives the z-order index written as \shpz.
     */
    private RtfWriterContext writer;

    /**
     * True only while writeBackground runs. It makes writeShapeLocation write bounds whatever the
     * shape's level, and it adds the fBackground property after the attribute loop.
     */
    private boolean background;
    /**
     * Taken from shape.isInlinePlainShape() at the start of each writeShape property phase. While
     * it is true every lock property is written as 0, and fPseudoInline is added after the
     * attribute loop.
     */
    private boolean pseudoInline;
    /**
     * Reset to true for each shape. It is cleared when the fill color is fully transparent, which
     * stops a later fFilled attribute (key 443) from being written a second time with its own
     * value.
     */
    private boolean filled;

    /**
     * Only stores the context and writes nothing. All output happens in the write methods.
     */
    RtfShapeWriter(RtfWriterContext writer)
    {
        this.writer = writer;
    }

    /**
     * Writes the specified shape to the RTF output as a background shape in a shape container.
     */
    final void writeBackground(ShapeBase shape) throws Exception
    {
        // Set before writeShape so that writeShapeLocation and the closing fBackground step both
        // see it during the same call.
        this.background = true;
        // A background is passed as not in a header or footer, so its \shpfhdr is always written
        // as 0.
        writeShape(shape, false);
        // Cleared afterwards so that a later writeShape call on the same instance does not pick up
        // the background bounds rule or the fBackground property.
        this.background = false;
    }

    /**
     * Writes the specified shape to the RTF output in a shape container with shape properties and a few custom properties.
     */
    final void writeShape(ShapeBase shape, boolean hdf) throws Exception
    {
        // The field persists between calls, so it has to be reset here. Otherwise a transparent
        // fill on the previous shape would suppress fFilled on this one.
        this.filled = true;

        // Location controls (\shplid and, where they apply, the bounds words) must come before any
        // property group. For top-level shapes this step also writes fLayoutInCell as the first
        // property.
        writeShapeLocation(shape, hdf);

        // Set after the location step and before the loop, because every lock key in the loop
        // reads it through writeLockProperty.
        this.pseudoInline = shape.isInlinePlainShape();

        PropertySource shapeProperties = shape.getShapeAttrs();
        // The loop walks the property source by index, and keyAt and valueAt at the same index
        // form one pair. Properties appear in the output in that order. This matters for keys
        // whose handling depends on an earlier key, such as 385 followed by 443.
        for (int i = 0; i < shapeProperties.getCount(); i++)
        {
            int key = shapeProperties.keyAt(i);
            Object value = shapeProperties.valueAt(i);
            // Most cases cast the value straight to the Java type the key carries, so a value of
            // another type throws ClassCastException. Cases that call NodeUtils.toInt hand the
            // conversion to that helper instead. Keys without a case fall to default and are
            // dropped with no output.
            switch (key)
            {
                case 4:
                    // Rotation is written as the raw stored integer, with no unit conversion in
                    // this class.
                    writeIntProperty("rotation", (Integer) value);
                    break;
                case 119:
                    // Lock keys 119 to 127 go through writeLockProperty. A shape with pseudoInline
                    // true gets 0 for each of them even when the stored value is true.
                    writeLockProperty("fLockRotation", (Boolean) value);
                    break;
                case 120:
                    writeLockProperty("fLockAspectRatio", (Boolean) value);
                    break;
                case 121:
                    writeLockProperty("fLockPosition", (Boolean) value);
                    break;
                case 122:
                    writeLockProperty("fLockAgainstSelect", (Boolean) value);
                    break;
                case 123:
                    writeLockProperty("fLockCropping", (Boolean) value);
                    break;
                case 124:
                    writeLockProperty("fLockVerticies", (Boolean) value);
                    break;
                case 125:
                    writeLockProperty("fLockText", (Boolean) value);
                    break;
                case 126:
                    writeLockProperty("fLockAdjustHandles", (Boolean) value);
                    break;
                case 127:
                    writeLockProperty("fLockAgainstGrouping", (Boolean) value);
                    break;
                case 128:
                    writeIntProperty("lTxid", (Integer) value);
                    break;
                case 129:
                    writeIntProperty("dxTextLeft", (Integer) value);
                    break;
                case 130:
                    writeIntProperty("dyTextTop", (Integer) value);
                    break;
                case 131:
                    writeIntProperty("dxTextRight", (Integer) value);
                    break;
                case 132:
                    writeIntProperty("dyTextBottom", (Integer) value);
                    break;
                case 133:
                    // Text wrapping and the other NodeUtils.toInt cases accept a value that need
                    // not be a boxed Integer. The helper reduces it to the int that is written.
                    writeIntProperty("WrapText", NodeUtils.toInt(value));
                    break;
                case 134:
                    writeIntProperty("scaleText", (Integer) value);
                    break;
                case 135:
                    writeIntProperty("anchorText", NodeUtils.toInt(value));
                    break;
                case 136:
                    writeIntProperty("txflTextFlow", NodeUtils.toInt(value));
                    break;
                case 137:
                    writeIntProperty("cdirFont", NodeUtils.toInt(value));
                    break;
                case 138:
                    writeIntProperty("hspNext", (Integer) value);
                    break;
                case 187:
                    writeBoolProperty("fSelectText", (Boolean) value);
                    break;
                case 188:
                    writeBoolProperty("fAutoTextMargin", (Boolean) value);
                    break;
                case 189:
                    writeBoolProperty("fRotateText", (Boolean) value);
                    break;
                case 190:
                    writeBoolProperty("fFitShapeToText", (Boolean) value);
                    break;
                case 191:
                    writeBoolProperty("fFitTextToShape", (Boolean) value);
                    break;
                case 192:
                    // Windows line breaks are folded into a single newline, so "A\r\nB" becomes
                    // "A\nB", while a lone "\r" is left as it is. An empty string writes nothing,
                    // because writeStringProperty skips empty values.
                    writeStringProperty("gtextUNICODE", ((String) value).replace("\r\n", "\n"));
                    break;
                case 193:
                    writeBoolProperty("gtextRTF", (Boolean) value);
                    break;
                case 195:
                    writeIntProperty("gtextSize", (Integer) value);
                    break;
                case 196:
                    writeIntProperty("gtextSpacing", (Integer) value);
                    break;
                case 197:
                    writeStringProperty("gtextFont", (String) value);
                    break;
                case 240:
                    writeBoolProperty("gtextFReverseRows", (Boolean) value);
                    break;
                case 241:
                    writeBoolProperty("fGtext", (Boolean) value);
                    break;
                case 242:
                    writeBoolProperty("gtextFVertical", (Boolean) value);
                    break;
                case 243:
                    writeBoolProperty("gtextFKern", (Boolean) value);
                    break;
                case 244:
                    writeBoolProperty("gtextFTight", (Boolean) value);
                    break;
                case 245:
                    writeBoolProperty("gtextFStretch", (Boolean) value);
                    break;
                case 246:
                    writeBoolProperty("gtextFShrinkFit", (Boolean) value);
                    break;
                case 247:
                    writeBoolProperty("gtextFBestFit", (Boolean) value);
                    break;
                case 248:
                    writeBoolProperty("gtextFNormalize", (Boolean) value);
                    break;
                case 249:
                    writeBoolProperty("gtextFDxMeasure", (Boolean) value);
                    break;
                case 250:
                    writeBoolProperty("gtextFBold", (Boolean) value);
                    break;
                case 251:
                    writeBoolProperty("gtextFItalic", (Boolean) value);
                    break;
                case 252:
                    writeBoolProperty("gtextFUnderline", (Boolean) value);
                    break;
                case 253:
                    writeBoolProperty("gtextFShadow", (Boolean) value);
                    break;
                case 254:
                    writeBoolProperty("gtextFSmallcaps", (Boolean) value);
                    break;
                case 255:
                    writeBoolProperty("gtextFStrikethrough", (Boolean) value);
                    break;
                case 256:
                    writeIntProperty("cropFromTop", (Integer) value);
                    break;
                case 257:
                    writeIntProperty("cropFromBottom", (Integer) value);
                    break;
                case 258:
                    writeIntProperty("cropFromLeft", (Integer) value);
                    break;
                case 259:
                    writeIntProperty("cropFromRight", (Integer) value);
                    break;
                case 263:
                    // Color values are packed into one ARGB integer by ColorPalette.packArgb and
                    // written as a decimal integer property.
                    writeColorProperty("pictureTransparent", (Color2) value);
                    break;
                case 264:
                    writeIntProperty("pictureContrast", (Integer) value);
                    break;
                case 265:
                    writeIntProperty("pictureBrightness", (Integer) value);
                    break;
                case 266:
                    writeIntProperty("pictureGamma", (Integer) value);
                    break;
                case 267:
                    writeIntProperty("pictureId", (Integer) value);
                    break;
                case 268:
                    writeColorProperty("pictureDblCrMod", (Color2) value);
                    break;
                case 269:
                    writeColorProperty("pictureFillCrMod", (Color2) value);
                    break;
                case 270:
                    writeColorProperty("pictureLineCrMod", (Color2) value);
                    break;
                case 317:
                    writeBoolProperty("pictureGray", (Boolean) value);
                    break;
                case 318:
                    writeBoolProperty("pictureBiLevel", (Boolean) value);
                    break;
                case 319:
                    writeBoolProperty("pictureActive", (Boolean) value);
                    break;
                case 325:
                    // Whenever a vertex list is present, shapePath is written with the fixed value
                    // 4 just before pVerticies. It does not depend on any stored value.
                    writeIntProperty("shapePath", 4);
                    writeVertices("pVerticies", (ShapePoint[]) value);
                    break;
                case 326:
                    // The path command list becomes pSegmentInfo, one numeric code per command,
                    // with a semicolon between codes.
                    writeSegmentInfo((PathCommand[]) value);
                    break;
                case 327:
                    writeIntProperty("adjustValue", (Integer) value);
                    break;
                case 328:
                    writeIntProperty("adjust2Value", (Integer) value);
                    break;
                case 329:
                    writeIntProperty("adjust3Value", (Integer) value);
                    break;
                case 330:
                    writeIntProperty("adjust4Value", (Integer) value);
                    break;
                case 331:
                    writeIntProperty("adjust5Value", (Integer) value);
                    break;
                case 332:
                    writeIntProperty("adjust6Value", (Integer) value);
                    break;
                case 333:
                    writeIntProperty("adjust7Value", (Integer) value);
                    break;
                case 334:
                    writeIntProperty("adjust8Value", (Integer) value);
                    break;
                case 335:
                    writeIntProperty("adjust9Value", (Integer) value);
                    break;
                case 336:
                    writeIntProperty("adjust10Value", (Integer) value);
                    break;
                case 337:
                    // Connection sites use the same point-array format as the path vertices and
                    // the wrap polygon, with each coordinate passed through
                    // ArrayProperty.encodeFlagged.
                    writeVertices("pConnectionSites", (ShapePoint[]) value);
                    break;
                case 339:
                    writeIntProperty("xLimo", (Integer) value);
                    break;
                case 340:
                    writeIntProperty("yLimo", (Integer) value);
                    break;
                case 341:
                    // The handle, guide and inscribe arrays each have their own writer because
                    // their elements are packed differently. Inscribe may write nothing at all.
                    writeAdjustHandles((ShapeHandle[]) value);
                    break;
                case 342:
                    writeGuides((ShapeFormula[]) value);
                    break;
                case 343:
                    writeInscribe((QuadFlags[]) value);
                    break;
                case 344:
                    writeIntProperty("cxk", NodeUtils.toInt(value));
                    break;
                case 378:
                    writeBoolProperty("fShadowOK", (Boolean) value);
                    break;
                case 379:
                    writeBoolProperty("f3DOK", (Boolean) value);
                    break;
                case 380:
                    writeBoolProperty("fLineOK", (Boolean) value);
                    break;
                case 381:
                    writeBoolProperty("fGtextOK", (Boolean) value);
                    break;
                case 382:
                    writeBoolProperty("fFillShadeShapeOK", (Boolean) value);
                    break;
                case 383:
                    writeBoolProperty("fFillOK", (Boolean) value);
                    break;
                case 384:
                    writeIntProperty("fillType", NodeUtils.toInt(value));
                    break;
                case 385:
                    // The fill color is always written. At alpha 0 the shape is additionally
                    // marked unfilled right here.
                    Color2 fillColor = (Color2) value;
                    writeColorProperty("fillColor", fillColor);
                    if (fillColor.getAlpha() == 0)
                    {
                        // For a transparent fill this is the fFilled value that is written.
                        // Clearing the filled field stops key 443 from writing a second, contrary
                        // fFilled later in the loop.
                        writeBoolProperty("fFilled", false);
                        this.filled = false;
                    }
                    break;
                case 386:
                    writeIntProperty("fillOpacity", (Integer) value);
                    break;
                case 387:
                    writeColorProperty("fillBackColor", (Color2) value);
                    break;
                case 388:
                    writeIntProperty("fillBackOpacity", (Integer) value);
                    break;
                case 389:
                    writeIntProperty("fillCrMod", (Integer) value);
                    break;
                case 391:
                    writeStringProperty("fillBlipName", (String) value);
                    break;
                case 395:
                    writeIntProperty("fillAngle", (Integer) value);
                    break;
                case 396:
                    writeIntProperty("fillFocus", (Integer) value);
                    break;
                case 397:
                    writeIntProperty("fillToLeft", (Integer) value);
                    break;
                case 398:
                    writeIntProperty("fillToTop", (Integer) value);
                    break;
                case 399:
                    writeIntProperty("fillToRight", (Integer) value);
                    break;
                case 400:
                    writeIntProperty("fillToBottom", (Integer) value);
                    break;
                case 405:
                    writeIntProperty("fillDztype", NodeUtils.toInt(value));
                    break;
                case 407:
                    writeFillShadeColors((ResourceRef[]) value);
                    break;
                case 408:
                    writeIntProperty("fillOriginX", (Integer) value);
                    break;
                case 409:
                    writeIntProperty("fillOriginY", (Integer) value);
                    break;
                case 410:
                    writeIntProperty("fillShapeOriginX", (Integer) value);
                    break;
                case 411:
                    writeIntProperty("fillShapeOriginY", (Integer) value);
                    break;
                case 412:
                    writeIntProperty("fillShadeType", NodeUtils.toInt(value));
                    break;
                case 441:
                    writeBoolProperty("fRecolorFillAsPicture", (Boolean) value);
                    break;
                case 442:
                    writeBoolProperty("fUseShapeAnchor", (Boolean) value);
                    break;
                case 443:
                    // This guard works only if key 385 came earlier in the property source's
                    // order. If 443 is visited first, its value is written before the transparency
                    // check can run.
                    if (this.filled)
                    {
                        writeBoolProperty("fFilled", (Boolean) value);
                    }
                    break;
                case 444:
                    writeBoolProperty("fHitTestFill", (Boolean) value);
                    break;
                case 445:
                    writeBoolProperty("fillShape", (Boolean) value);
                    break;
                case 446:
                    writeBoolProperty("fillUseRect", (Boolean) value);
                    break;
                case 447:
                    writeBoolProperty("fNoFillHitTest", (Boolean) value);
                    break;
                case 448:
                    writeColorProperty("lineColor", (Color2) value);
                    break;
                case 449:
                    writeIntProperty("lineOpacity", (Integer) value);
                    break;
                case 450:
                    writeColorProperty("lineBackColor", (Color2) value);
                    break;
                case 452:
                    writeIntProperty("lineType", NodeUtils.toInt(value));
                    break;
                case 454:
                    writeStringProperty("lineFillBlipName", (String) value);
                    break;
                case 456:
                    writeIntProperty("lineFillWidth", (Integer) value);
                    break;
                case 457:
                    writeIntProperty("lineFillHeight", (Integer) value);
                    break;
                case 458:
                    writeIntProperty("lineFillDztype", NodeUtils.toInt(value));
                    break;
                case 459:
                    writeIntProperty("lineWidth", (Integer) value);
                    break;
                case 460:
                    writeIntProperty("lineMiterLimit", (Integer) value);
                    break;
                case 461:
                    writeIntProperty("lineStyle", NodeUtils.toInt(value));
                    break;
                case 462:
                    writeIntProperty("lineDashing", NodeUtils.toInt(value));
                    break;
                case 464:
                    writeIntProperty("lineStartArrowhead", NodeUtils.toInt(value));
                    break;
                case 465:
                    writeIntProperty("lineEndArrowhead", NodeUtils.toInt(value));
                    break;
                case 466:
                    writeIntProperty("lineStartArrowWidth", NodeUtils.toInt(value));
                    break;
                case 467:
                    writeIntProperty("lineStartArrowLength", NodeUtils.toInt(value));
                    break;
                case 468:
                    writeIntProperty("lineEndArrowWidth", NodeUtils.toInt(value));
                    break;
                case 469:
                    writeIntProperty("lineEndArrowLength", NodeUtils.toInt(value));
                    break;
                case 470:
                    writeIntProperty("lineJoinStyle", NodeUtils.toInt(value));
                    break;
                case 471:
                    writeIntProperty("lineEndCapStyle", NodeUtils.toInt(value));
                    break;
                case 507:
                    writeBoolProperty("fArrowheadsOK", (Boolean) value);
                    break;
                case 508:
                    writeBoolProperty("fLine", (Boolean) value);
                    break;
                case 509:
                    writeBoolProperty("fHitTestLine", (Boolean) value);
                    break;
                case 511:
                    writeBoolProperty("fNoLineDrawDash", (Boolean) value);
                    break;
                case 512:
                    writeIntProperty("shadowType", NodeUtils.toInt(value));
                    break;
                case 513:
                    writeColorProperty("shadowColor", (Color2) value);
                    break;
                case 514:
                    writeColorProperty("shadowHighlight", (Color2) value);
                    break;
                case 515:
                    writeIntProperty("shadowCrMod", (Integer) value);
                    break;
                case 516:
                    writeIntProperty("shadowOpacity", (Integer) value);
                    break;
                case 517:
                    writeIntProperty("shadowOffsetX", (Integer) value);
                    break;

                case 518:
                    writeIntProperty("shadowOffsetY", (Integer) value);
                    break;
                case 519:
                    writeIntProperty("shadowSecondOffsetX", (Integer) value);
                    break;
                case 520:
                    writeIntProperty("shadowSecondOffsetY", (Integer) value);
                    break;
                case 521:
                    writeIntProperty("shadowScaleXToX", (Integer) value);
                    break;
                case 522:
                    writeIntProperty("shadowScaleYToX", (Integer) value);
                    break;
                case 523:
                    writeIntProperty("shadowScaleXToY", (Integer) value);
                    break;
                case 524:
                    writeIntProperty("shadowScaleYToY", (Integer) value);
                    break;
                case 525:
                    writeIntProperty("shadowPerspectiveX", (Integer) value);
                    break;
                case 526:
                    writeIntProperty("shadowPerspectiveY", (Integer) value);
                    break;
                case 527:
                    writeIntProperty("shadowWeight", (Integer) value);
                    break;
                case 528:
                    writeIntProperty("shadowOriginX", (Integer) value);
                    break;
                case 529:
                    writeIntProperty("shadowOriginY", (Integer) value);
                    break;
                case 574:
                    writeBoolProperty("fShadow", (Boolean) value);
                    break;
                case 575:
                    writeBoolProperty("fShadowObscured", (Boolean) value);
                    break;
                case 576:
                    writeIntProperty("perspectiveType", NodeUtils.toInt(value));
                    break;
                case 577:
                    writeIntProperty("perspectiveOffsetX", (Integer) value);
                    break;
                case 578:
                    writeIntProperty("perspectiveOffsetY", (Integer) value);
                    break;
                case 579:
                    writeIntProperty("perspectiveScaleXToX", (Integer) value);
                    break;
                case 580:
                    writeIntProperty("perspectiveScaleYToX", (Integer) value);
                    break;
                case 581:
                    writeIntProperty("perspectiveScaleXToY", (Integer) value);
                    break;
                case 582:
                    writeIntProperty("perspectiveScaleYToY", (Integer) value);
                    break;
                case 583:
                    writeIntProperty("perspectivePerspectiveX", (Integer) value);
                    break;
                case 584:
                    writeIntProperty("perspectivePerspectiveY", (Integer) value);
                    break;
                case 585:
                    writeIntProperty("perspectiveWeight", (Integer) value);
                    break;
                case 586:
                    writeIntProperty("perspectiveOriginX", (Integer) value);
                    break;
                case 587:
                    writeIntProperty("perspectiveOriginY", (Integer) value);
                    break;
                case 639:
                    writeBoolProperty("fPerspective", (Boolean) value);
                    break;
                case 640:
                    writeIntProperty("c3DSpecularAmt", (Integer) value);
                    break;
                case 641:
                    writeIntProperty("c3DDiffuseAmt", (Integer) value);
                    break;
                case 642:
                    writeIntProperty("c3DShininess", (Integer) value);
                    break;
                case 643:
                    writeIntProperty("c3DEdgeThickness", (Integer) value);
                    break;
                case 644:
                    writeIntProperty("c3DExtrudeForward", (Integer) value);
                    break;
                case 645:
                    writeIntProperty("c3DExtrudeBackward", (Integer) value);
                    break;
                case 646:
                    writeIntProperty("c3DExtrudePlane", NodeUtils.toInt(value));
                    break;
                case 647:
                    writeColorProperty("c3DExtrusionColor", (Color2) value);
                    break;
                case 648:
                    writeIntProperty("c3DCrMod", (Integer) value);
                    break;
                case 700:
                    writeBoolProperty("f3D", (Boolean) value);
                    break;
                case 701:
                    writeBoolProperty("fc3DMetallic", (Boolean) value);
                    break;
                case 702:
                    writeBoolProperty("fc3DUseExtrusionColor", (Boolean) value);
                    break;
                case 703:
                    writeBoolProperty("fc3DLightFace", (Boolean) value);
                    break;
                case 704:
                    writeIntProperty("c3DYRotationAngle", (Integer) value);
                    break;
                case 705:
                    writeIntProperty("c3DXRotationAngle", (Integer) value);
                    break;
                case 706:
                    writeIntProperty("c3DRotationAxisX", (Integer) value);
                    break;
                case 707:
                    writeIntProperty("c3DRotationAxisY", (Integer) value);
                    break;
                case 708:
                    writeIntProperty("c3DRotationAxisZ", (Integer) value);
                    break;
                case 709:
                    writeIntProperty("c3DRotationAngle", (Integer) value);
                    break;
                case 710:
                    writeIntProperty("c3DRotationCenterX", (Integer) value);
                    break;
                case 711:
                    writeIntProperty("c3DRotationCenterY", (Integer) value);
                    break;
                case 712:
                    writeIntProperty("c3DRotationCenterZ", (Integer) value);
                    break;
                case 713:
                    writeIntProperty("c3DRenderMode", NodeUtils.toInt(value));
                    break;
                case 714:
                    writeIntProperty("c3DTolerance", (Integer) value);
                    break;
                case 715:
                    writeIntProperty("c3DXViewpoint", (Integer) value);
                    break;
                case 716:
                    writeIntProperty("c3DYViewpoint", (Integer) value);
                    break;
                case 717:
                    writeIntProperty("c3DZViewpoint", (Integer) value);
                    break;
                case 718:
                    writeIntProperty("c3DOriginX", (Integer) value);
                    break;
                case 719:
                    writeIntProperty("c3DOriginY", (Integer) value);
                    break;
                case 720:
                    writeIntProperty("c3DSkewAngle", (Integer) value);
                    break;
                case 721:
                    writeIntProperty("c3DSkewAmount", (Integer) value);
                    break;
                case 722:
                    writeIntProperty("c3DAmbientIntensity", (Integer) value);
                    break;
                case 723:
                    writeIntProperty("c3DKeyX", (Integer) value);
                    break;

                case 724:
                    writeIntProperty("c3DKeyY", (Integer) value);
                    break;
                case 725:
                    writeIntProperty("c3DKeyZ", (Integer) value);
                    break;
                case 726:
                    writeIntProperty("c3DKeyIntensity", (Integer) value);
                    break;
                case 727:
                    writeIntProperty("c3DFillX", (Integer) value);
                    break;
                case 728:
                    writeIntProperty("c3DFillY", (Integer) value);
                    break;
                case 729:
                    writeIntProperty("c3DFillZ", (Integer) value);
                    break;
                case 730:
                    writeIntProperty("c3DFillIntensity", (Integer) value);
                    break;
                case 763:
                    writeBoolProperty("fc3DConstrainRotation", (Boolean) value);
                    break;
                case 764:
                    writeBoolProperty("fC3DRotationCenterAuto", (Boolean) value);
                    break;
                case 765:
                    writeBoolProperty("fc3DParallel", (Boolean) value);
                    break;
                case 766:
                    writeBoolProperty("fc3DKeyHarsh", (Boolean) value);
                    break;
                case 767:
                    writeBoolProperty("fc3DFillHarsh", (Boolean) value);
                    break;
                case 771:
                    writeIntProperty("cxstyle", NodeUtils.toInt(value));
                    break;
                case 772:
                    writeIntProperty("bWMode", NodeUtils.toInt(value));
                    break;
                case 773:
                    writeIntProperty("bWModePureBW", NodeUtils.toInt(value));
                    break;
                case 774:
                    writeIntProperty("bWModeBW", NodeUtils.toInt(value));
                    break;
                case 777:
                    writeIntProperty("dgmLayout", NodeUtils.toInt(value));
                    break;
                case 778:
                    writeIntProperty("dgmNodeKind", NodeUtils.toInt(value));
                    break;
                case 826:
                    writeBoolProperty("fOleIcon", (Boolean) value);
                    break;
                case 827:
                    writeBoolProperty("fPreferRelativeResize", (Boolean) value);
                    break;
                case 828:
                    writeLockProperty("fLockShapeType", (Boolean) value);
                    break;
                case 830:
                    writeBoolProperty("fDeleteAttachedObject", (Boolean) value);
                    break;
                case 832:
                    writeIntProperty("spcot", NodeUtils.toInt(value));
                    break;
                case 833:
                    writeIntProperty("dxyCalloutGap", (Integer) value);
                    break;
                case 834:
                    writeIntProperty("spcoa", NodeUtils.toInt(value));
                    break;
                case 835:
                    writeIntProperty("spcod", NodeUtils.toInt(value));
                    break;
                case 836:
                    writeIntProperty("dxyCalloutDropSpecified", (Integer) value);
                    break;
                case 837:
                    writeIntProperty("dxyCalloutLengthSpecified", (Integer) value);
                    break;
                case 889:
                    writeBoolProperty("fCallout", (Boolean) value);
                    break;
                case 890:
                    writeBoolProperty("fCalloutAccentBar", (Boolean) value);
                    break;
                case 891:
                    writeBoolProperty("fCalloutTextBorder", (Boolean) value);
                    break;
                case 892:
                    writeBoolProperty("fCalloutMinusX", (Boolean) value);
                    break;
                case 893:
                    writeBoolProperty("fCalloutMinusY", (Boolean) value);
                    break;
                case 894:
                    writeBoolProperty("fCalloutDropAuto", (Boolean) value);
                    break;
                case 895:
                    writeBoolProperty("fCalloutLengthSpecified", (Boolean) value);
                    break;
                case 896:
                    writeStringProperty("wzName", (String) value);
                    break;
                case 897:
                    // The stored description is combined with the shape title through
                    // ShapeBase.buildTitleDescription. The result is skipped if it comes out null
                    // or empty.
                    writeStringProperty("wzDescription", ShapeBase.buildTitleDescription(shape.getTitle(), (String) value));
                    break;
                case 899:
                    writeVertices("pWrapPolygonVertices", (ShapePoint[]) value);
                    break;
                case 900:
                    // Wrap distances for keys 900 to 903 are written only for top-level shapes. A
                    // shape inside a group drops them.
                    if (shape.isTopLevel())
                    {
                        writeIntProperty("dxWrapDistLeft", (Integer) value);
                    }
                    break;
                case 901:
                    if (shape.isTopLevel())
                    {
                        writeIntProperty("dyWrapDistTop", (Integer) value);
                    }
                    break;
                case 902:
                    if (shape.isTopLevel())
                    {
                        writeIntProperty("dxWrapDistRight", (Integer) value);
                    }
                    break;
                case 903:
                    if (shape.isTopLevel())
                    {
                        writeIntProperty("dyWrapDistBottom", (Integer) value);
                    }
                    break;
                case 909:
                    writeStringProperty("wzTooltip", (String) value);
                    break;
                case 910:
                    writeStringProperty("wzScript", (String) value);
                    break;
                case 911:
                    if (shape.isTopLevel())
                    {
                        // The position keys 911 to 914 are also limited to top-level shapes, in
                        // the same way as the wrap distances.
                        writeIntProperty("posh", NodeUtils.toInt(value));
                    }
                    break;
                case 912:
                    if (shape.isTopLevel())
                    {
                        writeIntProperty("posrelh", NodeUtils.toInt(value));
                    }
                    break;
                case 913:
                    if (shape.isTopLevel())
                    {
                        writeIntProperty("posv", NodeUtils.toInt(value));
                    }
                    break;
                case 914:
                    if (shape.isTopLevel())
                    {
                        writeIntProperty("posrelv", NodeUtils.toInt(value));
                    }
                    break;
                case 915:
                    writeIntProperty("pctHR", (Integer) value);
                    break;
                case 916:
                    writeIntProperty("alignHR", NodeUtils.toInt(value));
                    break;
                case 919:
                    writeStringProperty("wzScriptExtAttr", (String) value);
                    break;
                case 920:
                    writeIntProperty("scriptLang", (Integer) value);
                    break;
                case 922:
                    writeStringProperty("wzScriptLangAttr", (String) value);
                    break;
                case 923:
                    writeColorProperty("borderTopColor", (Color2) value);
                    break;
                case 924:
                    writeColorProperty("borderLeftColor", (Color2) value);
                    break;
                case 925:
                    writeColorProperty("borderBottomColor", (Color2) value);
                    break;
                case 926:
                    writeColorProperty("borderRightColor", (Color2) value);
                    break;
                case 945:
                    writeBoolProperty("fIsBullet", (Boolean) value);
                    break;
                case 946:
                    writeBoolProperty("fStandardHR", (Boolean) value);
                    break;
                case 947:
                    writeBoolProperty("fNoshadeHR", (Boolean) value);
                    break;
                case 948:
                    // The value is unboxed, so a null stored value throws NullPointerException
                    // here rather than writing 0.
                    boolean fHorizRule = (Boolean) value;
                    writeBoolProperty("fHorizRule", fHorizRule);
                    if (fHorizRule)
                    {
                        // A horizontal rule also needs its size. The shape's height and width, in
                        // points, are converted by NodeUtils.pointToTwips and written after the
                        // flag, and only when the flag is true.
                        writeIntProperty("dxHeightHR", NodeUtils.pointToTwips(shape.getHeight()));
                        writeIntProperty("dxWidthHR", NodeUtils.pointToTwips(shape.getWidth()));
                    }
                    break;
                case 950:
                    if (shape.isTopLevel())
                    {
                        // Overlap and behind-document (key 954) are written only for top-level
                        // shapes, in the same way as the wrap and position keys.
                        writeBoolProperty("fAllowOverlap", (Boolean) value);
                    }
                    break;
                case 952:
                    writeBoolProperty("fScriptAnchor", (Boolean) value);
                    break;
                case 953:
                    writeBoolProperty("fEditedWrap", (Boolean) value);
                    break;
                case 954:
                    if (shape.isTopLevel())
                    {
                        writeBoolProperty("fBehindDocument", (Boolean) value);
                    }
                    break;
                case 955:
                    writeBoolProperty("fOnDblClickNotify", (Boolean) value);
                    break;
                case 956:
                    writeBoolProperty("fIsButton", (Boolean) value);
                    break;
                case 957:
                    writeBoolProperty("fOneD", (Boolean) value);
                    break;
                case 958:
                    writeBoolProperty("fHidden", (Boolean) value);
                    break;
                case 959:
                    writeBoolProperty("fPrint", (Boolean) value);
                    break;
                case 1280:
                    int dgmt;
                    // Negative values are skipped, while zero and positive values are written. For
                    // example, -1 produces no dgmt property and 0 produces dgmt 0.
                    if ((dgmt = (Integer) value) >= 0)
                    {
                        writeIntProperty("dgmt", NodeUtils.toInt(value));
                    }
                    break;
                case 1281:
                    writeIntProperty("dgmtStyle", (Integer) value);
                    break;
                case 1284:
                    // The relation table is written as a sized binary array of three ints per
                    // entry.
                    writeRelationTable((DiffCursor[]) value);
                    break;
                case 1285:
                    writeIntProperty("dgmScaleX", (Integer) value);
                    break;
                case 1286:
                    writeIntProperty("dgmScaleY", (Integer) value);
                    break;
                case 1287:
                    writeIntProperty("dgmDefaultFontSize", (Integer) value);
                    break;
                case 1288:
                    // The bounds array is written as semicolon-separated decimals after a header
                    // with element size 4. For example, {1,2} becomes " 4;2;1;2".
                    writeIntArray("dgmConstrainBounds", (int[]) value);
                    break;
                case 1340:
                    writeBoolProperty("fDoFormat", (Boolean) value);
                    break;
                case 1341:
                    writeBoolProperty("fReverse", (Boolean) value);
                    break;
                case 1342:
                    writeBoolProperty("fDoLayout", (Boolean) value);
                    break;
                case 1792:
                    // Ink data is raw bytes nested inside a \*\svb group within the pInkData
                    // value. Three closes follow: the \svb group here, then the \sv and \sp groups
                    // in endProperty.
                    beginProperty("pInkData");
                    this.getWriter().writeGroupedControlWord("\\*\\svb");
                    this.getWriter().writeRawBytes((byte[]) value);
                    this.getWriter().closeGroupFromEnd();
                    endProperty();
                    // Two flags always follow ink data: fInkAnnotation taken from the shape's
                    // fixed flag, and fRenderInk set to true.
                    writeBoolProperty("fInkAnnotation", shape.isFixedFlag());
                    writeBoolProperty("fRenderInk", true);
                    break;
                case 1921:
                    writeStringProperty("wzSigSetupId", (String) value);
                    break;
                case 1922:
                    writeStringProperty("wzSigSetupProvId", (String) value);
                    break;
                case 1923:
                    writeStringProperty("wzSigSetupSuggSigner", (String) value);
                    break;
                case 1924:
                    writeStringProperty("wzSigSetupSuggSigner2", (String) value);
                    break;
                case 1925:
                    writeStringProperty("wzSigSetupSuggSignerEmail", (String) value);
                    break;
                case 1926:
                    writeStringProperty("wzSigSetupSignInst", (String) value);
                    break;
                case 1927:
                    writeStringProperty("wzSigSetupAddlXml", (String) value);
                    break;
                case 1928:
                    writeStringProperty("wzSigSetupProvUrl", (String) value);
                    break;
                case 1980:
                    writeBoolProperty("fSigSetupShowSignDate", (Boolean) value);
                    break;
                case 1981:
                    writeBoolProperty("fSigSetupAllowComments", (Boolean) value);
                    break;
                case 1982:
                    writeBoolProperty("fSigSetupSignInstSet", (Boolean) value);
                    break;
                case 1983:
                    writeBoolProperty("fIsSignatureLine", (Boolean) value);
                    break;
                case 1984:
                    writeIntProperty("pctHoriz", (Integer) value);
                    break;
                case 1985:
                    writeIntProperty("pctVert", (Integer) value);
                    break;
                case 1986:
                    writeIntProperty("pctHorizPos", (Integer) value);
                    break;
                case 1987:
                    writeIntProperty("pctVertPos", (Integer) value);
                    break;
                case 1988:
                    writeIntProperty("sizerelh", NodeUtils.toInt(value));
                    break;
                case 1989:
                    writeIntProperty("sizerelv", NodeUtils.toInt(value));
                    break;
                case 4096:
                    // Top-level shapes get absolute flip properties and nested shapes get relative
                    // ones. See writeFlips for how the packed value is split.
                    writeFlips((Integer) value, shape.isTopLevel());
                    break;
                case 4110:
                    // The blip format comes from key 4122 of the same property source and is
                    // unboxed. That key must therefore be present whenever 4110 is, or the
                    // unboxing throws NullPointerException.
                    writeBlip("fillBlip", (byte[]) value, (Integer) shapeProperties.get(4122));
                    break;
                case 4111:
                    // The line fill blip reads its format from key 4121 in the same way, with the
                    // same need for that key to be present.
                    writeBlip("lineFillBlip", (byte[]) value, (Integer) shapeProperties.get(4121));
                    break;
                case 4125:
                    // Geometry bounds (keys 4125 to 4128) are skipped for group shapes. Their
                    // coordinate space is written later as groupLeft and the other group
                    // properties.
                    if (!shape.isGroup())
                    {
                        writeIntProperty("geoLeft", (Integer) value);
                    }
                    break;
                case 4126:
                    if (!shape.isGroup())
                    {
                        writeIntProperty("geoTop", (Integer) value);
                    }
                    break;
                case 4127:
                    if (!shape.isGroup())
                    {
                        // Right and bottom are offset by the shape's layout origin, while left and
                        // top are written raw. For example, a layout origin X of 100 and a stored
                        // value of 21600 give geoRight 21700.
                        writeIntProperty("geoRight", shape.getLayoutOriginX() + (Integer) value);
                    }
                    break;
                case 4128:
                    if (!shape.isGroup())
                    {
                        writeIntProperty("geoBottom", shape.getLayoutOriginY() + (Integer) value);
                    }
                    break;
                case 4157:
                    // Only used when no wzDescription property is present.
                    if (!shapeProperties.containsKey(897))
                    {
                        // Here the stored value plays the title's part and is paired with the
                        // shape's alternative text. This is the reverse of key 897, which pairs
                        // the description with the title.
                        writeStringProperty("wzDescription", ShapeBase.buildTitleDescription((String) value, shape.getAlternativeText()));
                    }
                    break;
                // Any key not listed produces no output, so an unknown attribute is silently left
                // out of the RTF.
                default:
                    break;

            }
        }

        // The shape type is written after all attributes. A type of -1 writes nothing, and some
        // values are remapped; see writeShapeType.
        writeShapeType(shape.getShapeType());

        // Group and relative bounds come next. They are omitted for top-level shapes that are not
        // groups.
        writeRelativeBounds(shape);

        // Present only when the call came through writeBackground.
        if (this.background)
        {
            writeBoolProperty("fBackground", true);
        }

        // Uses the same flag that forced the lock properties to 0 in the loop above.
        if (this.pseudoInline)
        {
            writeBoolProperty("fPseudoInline", true);
        }

        // Picture name and data come near the end, after every attribute property.
        writePicture(shape);

        // The hyperlink is written last, and only when the shape reports one.
        if (shape.hasHRef())
        {
            writeHyperlink(shape);
        }

    }

    /**
     * Writes the specified shape to the RTF output as a default shape in a shape container.
     */
    final void writeDefaultShape(ShapeBase shape) throws Exception
    {
        // Writes a fixed default shape: \defshp, the id and six fixed flags. There is no location,
        // no attribute loop, and none of the three fields is read or changed.
        getWriter().writeControlWord("\\defshp");

        getWriter().writeControlWordValue("\\shplid", shape.getId());
        // Uses the same type value that writeShapeType substitutes for -2 and 0xC9.
        writeShapeType(75);
        writeBoolProperty("fFlipH", false);
        writeBoolProperty("fFlipV", false);
        // These lock flags call writeBoolProperty directly, not writeLockProperty, so they are
        // written as 1 whatever pseudoInline holds.
        writeBoolProperty("fLockRotation", true);
        writeBoolProperty("fLockPosition", true);
        writeBoolProperty("fLayoutInCell", true);
        writeBoolProperty("fPseudoInline", true);
    }

    /**
     * Writes a shape property with a boolean value, allowing for the global pseudo-inline shape state.
     */
    private void writeLockProperty(String name, boolean value) throws Exception
    {
        // Only a true value on a shape that is not pseudo-inline gives 1. For example, with
        // pseudoInline true and value true the property is written as "0".
        this.writeBoolProperty(name, !this.pseudoInline && value);
    }

    /**
     * Writes the picture file information for the specified shape.
     */
    private void writePicture(ShapeBase shape) throws Exception
    {
        // Shapes that cannot hold an image get no pibName and no pib.
        if (!shape.canHaveImage())
            return;

        // The cast assumes every shape that passes canHaveImage is a Shape. Any other subtype
        // would throw ClassCastException here.
        Shape pict = (Shape) shape;
        ImageData imgData;
        // For a linked image the name is the source's full name, and the flag value depends on
        // whether the image is only linked. An embedded image uses its title instead.
        if ((imgData = pict.getImageData()).isLink())
        {
            writeStringProperty("pibName", imgData.getSourceFullName());
            // A link-only image gets 14 and any other linked image gets 10. No other values are
            // written here.
            writeIntProperty("pibFlags", imgData.isLinkOnly() ? 14 : 10);
        } else
            writeStringProperty("pibName", imgData.getTitle());

        // pibName has already been written by this point, so a shape with an invalid image keeps
        // its name but gets no picture data.
        if (!imgData.hasValidImage())
            return;

        // An inline shape also stops after the name and never writes a pib property.
        if (shape.isInline())
            return;

        beginProperty("pib");
        // PictureRtfWriter writes into the same context while the \sv group is open, so its output
        // nests inside the pib value.
        PictureRtfWriter imageWriter = new PictureRtfWriter(this.writer, pict);
        imageWriter.write(false, false, 255);
        endProperty();
    }

    /**
     * Writes a picture given by a byte array binary data with a specified fill format.
     */
    private void writeBlip(String name, byte[] blip, int provideBlipFormat) throws Exception
    {
        // The picture comes from raw bytes here, not from a shape. The first flag passed to write
        // is true, where writePicture passes false.
        beginProperty(name);
        PictureRtfWriter pictureWriter = new PictureRtfWriter(this.writer, blip);
        pictureWriter.write(true, false, provideBlipFormat);
        endProperty();
    }

    /**
     * Writes the hyperlink property of the shape.
     */
    private void writeHyperlink(ShapeBase shape) throws Exception
    {
        String href = shape.getHRef();
        beginProperty("pihlShape");
        // Inside pihlShape the \*\hl group holds the address, the sub-address and the full href as
        // three text groups. StringUtil splits the href into its parts.
        this.getWriter().writeGroupedControlWord("\\*\\hl");
        this.getWriter().writeTextGroup("\\hlsrc", StringUtil.getAddress(href));
        this.getWriter().writeTextGroup("\\hlloc", StringUtil.getSubAddress(href));
        this.getWriter().writeTextGroup("\\hlfr", href);
        // Closes the \hl group. endProperty then closes the \sv and \sp groups, three closes in
        // all.
        this.getWriter().closeGroupFromEnd();
        endProperty();
    }

    /**
     * Writes horizontal and vertical flipping values.
     */
    private void writeFlips(int pathFlip, boolean showPath) throws Exception
    {
        // The packed value sets H for 1, V for 2 and both for 3. Any other value, 0 included,
        // writes both flags as 0. showPath picks the absolute names (fFlipH, fFlipV) over the
        // relative ones (fRelFlipH, fRelFlipV).
        writeBoolProperty(showPath ? "fFlipH" : "fRelFlipH", pathFlip == 1 || pathFlip == 3);
        writeBoolProperty(showPath ? "fFlipV" : "fRelFlipV", pathFlip == 2 || pathFlip == 3);
    }

    /**
     * Writes the shapeType property.
     */
    private void writeShapeType(int primitive) throws Exception
    {
        // -1 returns without writing anything. -2 and 0xC9 are both written as 75, and every other
        // value is written unchanged.
        switch (primitive)
        {
            case -1:
                return;
            case -2:
            case 0xC9:
                primitive = 75;
                break;
        }

        writeIntProperty("shapeType", primitive);
    }

    /**
     * Writes the property for the relative dimensions of the specified shape.
     */
    private void writeRelativeBounds(ShapeBase shape) throws Exception
    {
        // A top-level shape that is not a group returns here and writes nothing. A top-level group
        // writes only the group properties, and a nested shape writes the relative properties,
        // plus the group properties when it is itself a group.
        if (shape.isTopLevel() && !shape.isGroup())
            return;

        int relLeft;
        int relRight;
        int relTop;
        int relBottom;
        if (shape.isTopLevel())
        {
            // The packed longs keep X (or width) in the low 32 bits and Y (or height) in the high
            // 32 bits. For example, an origin of (10, 5) and a size of (100, 200) give left 10,
            // right 110, top 5, bottom 205.
            relLeft = (int) shape.getCoordOriginPacked();
            relRight = (int) shape.getCoordOriginPacked() + (int) shape.getCoordSizePacked();
            relTop = (int) (shape.getCoordOriginPacked() >> 32);
            relBottom = (int) (shape.getCoordOriginPacked() >> 32) + (int) (shape.getCoordSizePacked() >>> 32);
        }
        else
        {
            // A nested shape takes its relative box from its rotated bounds, with fractional
            // values cut off by the int casts.
            RotatedShapeBounds bounds = RotatedShapeBounds.readBounds(shape);
            relLeft = (int) bounds.left;
            relRight = (int) (bounds.left + bounds.width);
            relTop = (int) bounds.top;
            relBottom = (int) (bounds.top + bounds.height);
        }

        if (shape.isGroup())
        {
            // The group coordinate space is decoded from the packed origin and size in the same
            // way as the top-level branch above.
            this.writeIntProperty("groupLeft", (int) shape.getCoordOriginPacked());
            this.writeIntProperty("groupRight", (int) shape.getCoordOriginPacked() + (int) shape.getCoordSizePacked());
            this.writeIntProperty("groupTop", (int) (shape.getCoordOriginPacked() >> 32));
            this.writeIntProperty("groupBottom", (int) (shape.getCoordOriginPacked() >> 32) + (int) (shape.getCoordSizePacked() >>> 32));
        }

        // The relative bounds worked out for a top-level group are not written. Only nested shapes
        // emit relLeft, relRight, relTop and relBottom.
        if (!shape.isTopLevel())
        {
            writeIntProperty("relLeft", relLeft);
            writeIntProperty("relRight", relRight);
            writeIntProperty("relTop", relTop);
            writeIntProperty("relBottom", relBottom);
        }
    }

    /**
     * Writes the specified shape location using the shape destination controls.
     */
    private void writeShapeLocation(ShapeBase shape, boolean inHeaderFooter) throws Exception
    {
        // The id is always written, even when no bounds follow.
        writer.getWriter().writeControlWordValue("\\shplid", shape.getId());

        // An inline shape that is not a plain shape is exempt from bounds even when it is
        // top-level.
        boolean isInlineExcepted = shape.isInline() && !shape.isPlainShape();
        // Background mode forces the bounds. Otherwise only top-level shapes that are not exempt
        // get them.
        boolean writeBounds = this.background || (shape.isTopLevel() && !isInlineExcepted);
        if (writeBounds)
        {
            // The rotated bounds are in points. Right and bottom are left plus width and top plus
            // height, each converted with NodeUtils.pointToTwips.
            RotatedShapeBounds bounds = RotatedShapeBounds.readBounds(shape);
            writer.getWriter().writeControlWordValue("\\shpleft", NodeUtils.pointToTwips(bounds.left));
            writer.getWriter().writeControlWordValue("\\shpright", NodeUtils.pointToTwips(bounds.left + bounds.width));
            writer.getWriter().writeControlWordValue("\\shptop", NodeUtils.pointToTwips(bounds.top));
            writer.getWriter().writeControlWordValue("\\shpbottom", NodeUtils.pointToTwips(bounds.top + bounds.height));
            writer.getWriter().writeKeyValue("\\shpfhdr", inHeaderFooter ? "1" : "0");
            // The z-order comes from the document holder's index for this shape, not from the
            // shape itself.
            writer.getWriter().writeControlWordValue("\\shpz", writer.getDocumentHolder().getShapeIndex(shape));
            writer.getWriter().writeKeyValue("\\shpfblwtxt", shape.getBehindText() ? "1" : "0");
            // Each position name control word is followed by its matching ignore word,
            // \shpbxignore for horizontal and \shpbyignore for vertical.
            writer.getWriter().writeControlWord(ShapePositionMap.horizontalPositionName(shape.getRelativeHorizontalPosition()));
            writer.getWriter().writeControlWord("\\shpbxignore");
            writer.getWriter().writeControlWord(ShapePositionMap.verticalPositionName(shape.getRelativeVerticalPosition()));
            writer.getWriter().writeControlWord("\\shpbyignore");
            // A wrap type of 0 is written as 3. Every other wrap type is written unchanged.
            writer.getWriter().writeControlWordValue("\\shpwr", shape.getWrapType() == 0 ? 3 : shape.getWrapType());
            writer.getWriter().writeControlWordValue("\\shpwrk", shape.getWrapSide());
            writer.getWriter().writeFlag("\\shplockanchor", shape.getAnchorLocked());
        }

        // fLayoutInCell goes to every top-level shape, including inline ones that skipped the
        // bounds. It is the first property in the shape's output.
        if (shape.isTopLevel())
        {
            this.writeBoolProperty("fLayoutInCell", shape.isLayoutInCell());
        }
    }

    /**
     * Each entry becomes a point whose first value is the packed ARGB color and whose second is
     * the style id. For example, two entries give " 8;2;(c1,id1);(c2,id2)".
     */
    private void writeFillShadeColors(ResourceRef[] colours) throws Exception
    {
        this.beginProperty("fillShadeColors");
        writeArrayHeader(colours.length, 8);
        for (int i = 0; i < colours.length; i++)
        {
            ResourceRef ref = colours[i];
            writePoint(ColorPalette.packArgb(ref.style), ref.styleId, i == colours.length - 1);
        }
        this.endProperty();
    }

    /**
     * Each coordinate passes through ArrayProperty.encodeFlagged before being written as a "(x,y)"
     * pair. An empty array writes only the header, for example " 8;0;".
     */
    private void writeVertices(String name, ShapePoint[] vertices) throws Exception
    {
        this.beginProperty(name);
        writeArrayHeader(vertices.length, 8);
        for (int i = 0; i < vertices.length; i++)
        {
            ShapePoint pt = vertices[i];
            writePoint(ArrayProperty.encodeFlagged(pt.getX()), ArrayProperty.encodeFlagged(pt.getY()), i == vertices.length - 1);
        }
        endProperty();
    }

    /**
     * Each handle contributes nine writeInt calls: its packed bits, its X and Y values, then six
     * flagged values. The element size 36 in the header equals nine times four.
     */
    private void writeAdjustHandles(ShapeHandle[] handles) throws Exception
    {
        beginProperty("pAdjustHandles");
        writeArrayHeaderWithSize(handles.length, 36);
        for (int i = 0; i < handles.length; ++i)
        {
            ShapeHandle handle = handles[i];

            writer.getWriter().writeInt(handle.toBits());
            writer.getWriter().writeInt(handle.valueX.toInt());
            writer.getWriter().writeInt(handle.valueY.toInt());
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(handle.shadowSet));
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(handle.underlineSet));
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(handle.italicSet));
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(handle.boldSet));
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(handle.strikeSet));
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(handle.hiddenSet));
        }
        endProperty();
    }

    /**
     * Each formula is packed into two ints and written as a point.
     */
    private void writeGuides(ShapeFormula[] guides) throws Exception
    {
        beginProperty("pGuides");
        writeArrayHeader(guides.length, 8);
        for (int i = 0; i < guides.length; i++)
        {
            ShapeFormula guide = guides[i];

            int bitsLow = 0;
            // The cast binds before the mask, so only the low eight bits of sizeA are kept.
            bitsLow |= (byte) guide.sizeA & 0xff;
            // flags goes from bit 8 and sizeB from bit 16. For example, sizeA 1, flags 2 and sizeB
            // 3 give 197121.
            bitsLow |= guide.flags << 8;
            bitsLow |= guide.sizeB << 16;

            int bitsHigh = 0;
            // sizeC takes the low half and sizeD goes from bit 16. For example, sizeC 4 and sizeD
            // 5 give 327684.
            bitsHigh |= guide.sizeC;
            bitsHigh |= guide.sizeD << 16;

            writePoint(bitsLow, bitsHigh, i == guides.length - 1);
        }
        this.endProperty();
    }

    private void writeInscribe(QuadFlags[] insump) throws Exception
    {
        // Nothing is written for an empty array, or for one entry that matches QuadFlags.DEFAULT.
        // Two default entries are still written.
        if (insump.length == 0)
            return;

        if (insump.length == 1 && insump[0].sameAs(QuadFlags.DEFAULT))
            return;

        this.beginProperty("pInscribe");
        // Four flagged ints per entry, which matches the element size of 16 at four per int.
        writeArrayHeaderWithSize(insump.length, 16);
        for (int i = 0; i < insump.length; i++)
        {
            QuadFlags inscribe = insump[i];
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(inscribe.minX));
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(inscribe.minY));
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(inscribe.maxX));
            writer.getWriter().writeInt(ArrayProperty.encodeFlagged(inscribe.maxY));
        }
        this.endProperty();
    }

    /**
     * Three ints per entry (line, column, offset), which matches the element size of 12.
     */
    private void writeRelationTable(DiffCursor[] relationTable) throws Exception
    {
        beginProperty("pRelationTbl");
        writeArrayHeaderWithSize(relationTable.length, 12);
        for (int i = 0; i < relationTable.length; i++)
        {
            DiffCursor pair = relationTable[i];
            writer.getWriter().writeInt(pair.line);
            writer.getWriter().writeInt(pair.column);
            writer.getWriter().writeInt(pair.offset);
        }
        endProperty();
    }

    /**
     * The value is never empty, so a boolean property is always written, either as "1" or as "0".
     */
    private void writeBoolProperty(String name, boolean value) throws Exception
    {
        writeStringProperty(name, value ? "1" : "0");
    }

    /**
     * Always written, as a decimal; a negative value keeps its minus sign, for example "-5".
     */
    private void writeIntProperty(String name, int value) throws Exception
    {
        writeStringProperty(name, Integer.toString(value));
    }

    /**
     * Element size 2 is declared. Each command is turned into an int code by PathCommandCodec and
     * written with semicolons between codes, and no semicolon after the last.
     */
    private void writeSegmentInfo(PathCommand[] segments) throws Exception
    {
        this.beginProperty("pSegmentInfo");
        this.writeArrayHeader(segments.length, 2);

        for (int i = 0; i < segments.length; i++)
        {
            int segCmd = PathCommandCodec.toCode(segments[i]);
            this.getWriter().write(segCmd);
            if (i != segments.length - 1)
            {
                // The token writer gets a chance to check the line length before each
                // one-character separator.
                this.getWriter().checkLineLength(1);
                this.getWriter().writeSemicolon();
            }
        }

        this.endProperty();
    }

    /**
     * The elements follow the header directly, each one except the last followed by a semicolon.
     */
    private void writeIntArray(String name, int[] values) throws Exception
    {
        this.beginProperty(name);
        this.writeArrayHeader(values.length, 4);

        for (int i = 0; i < values.length; i++)
        {
            this.writeIntElement(values[i], i == values.length - 1);
        }
        this.endProperty();
    }

    /**
     * Packing with ColorPalette.packArgb turns every color property into an integer property.
     */
    private void writeColorProperty(String name, Color2 value) throws Exception
    {
        writeIntProperty(name, ColorPalette.packArgb(value));
    }

    private void writeStringProperty(String name, String value) throws Exception
    {
        // A null or empty value writes nothing at all, not even the property name.
        if (!StringUtil2.isNotEmpty(value)) // null or empty string
            return;

        // Opens an \sp group, adds the \sn and \sv text groups, then closes the \sp group, all in
        // one step.
        this.writer.getWriter().writeGroupedControlWord("\\sp");
        this.writer.getWriter().writeTextGroup("\\sn", name);
        this.writer.getWriter().writeTextGroup("\\sv", value);
        this.writer.getWriter().closeGroupFromEnd();

    }

    /**
     * Leaves two groups open, \sp and \sv, so any value written next lands inside \sv. Each call
     * must be paired with exactly one endProperty.
     */
    private void beginProperty(String name) throws Exception
    {
        this.writer.getWriter().writeGroupedControlWord("\\sp");
        this.writer.getWriter().writeTextGroup("\\sn", name);
        this.writer.getWriter().writeGroupedControlWord("\\sv");
    }

    /**
     * The first close ends the \sv group and the second ends the \sp group that beginProperty
     * opened.
     */
    private void endProperty() throws Exception
    {
        this.writer.getWriter().closeGroupFromEnd();
        this.writer.getWriter().closeGroupFromEnd();
    }

    /**
     * Writes a space, then the element size and the count, each followed by a semicolon. For
     * example, three 8-byte points give " 8;3;".
     */
    private void writeArrayHeader(int count, int elemSize) throws Exception
    {
        this.writer.getWriter().writeSpace();
        this.writer.getWriter().write(elemSize);
        this.writer.getWriter().writeSemicolon();
        this.writer.getWriter().write(count);
        this.writer.getWriter().writeSemicolon();
    }

    /**
     * After the text header, the count is written twice and the element size once through
     * writeShort. The casts keep only the low 16 bits of each value.
     */
    private void writeArrayHeaderWithSize(int count, int elemSize) throws Exception
    {
        writeArrayHeader(count, elemSize);
        this.writer.getWriter().writeShort((short) count);
        this.writer.getWriter().writeShort((short) count);
        this.writer.getWriter().writeShort((short) elemSize);
    }

    /**
     * The caller marks the last element so that no semicolon trails it.
     */
    private void writeIntElement(int value, boolean isLast) throws Exception
    {
        this.getWriter().write(value);
        if (!isLast)
        {
            this.getWriter().writeSemicolon();
        }
    }

    /**
     * For example, x 10 and y 20 give "(10,20)", followed by a semicolon unless this is the last
     * point.
     */
    private void writePoint(int x, int y, boolean isLast) throws Exception
    {
        this.getWriter().write("(");
        this.getWriter().write(x);
        this.getWriter().write(",");
        this.getWriter().write(y);
        this.getWriter().write(")");
        if (!isLast)
        {
            this.writer.getWriter().writeSemicolon();
        }
    }

    /**
     * Shorthand for the context's token writer. It returns the same object that several methods
     * reach through writer.getWriter() directly.
     */
    private RtfTokenWriter getWriter()
    {
        return this.writer.getWriter();
    }

    private static boolean enabled = false;

}
