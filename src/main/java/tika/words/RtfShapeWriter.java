/*
 * Turns one drawing shape into RTF shape markup: a header of control words, then a run of {\sp{\sn
 * name}{\sv value}} property groups. writeShape drives the work. It writes the header, walks the
 * shape's keyed attributes through one large switch that maps each numeric id to a property name
 * and an encoding (bool, int, colour, string or array), then appends the shape type, group and
 * relative coordinates, the background and pseudo-inline flags, the picture and the hyperlink. The
 * fields inBackground, pseudoInline and fillSet carry per-shape state from that loop into the
 * helpers, so one instance must handle one shape at a time. Array-valued properties share a header
 * holding the element size and count; some headers also carry three shorts before the binary
 * entries.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.FileNameUtils;
import tika.words.internal.StringUtil;

/**
 * Keeps no output of its own: every byte goes to the RTF writer obtained from the context passed
 * to the constructor.
 */
final class RtfShapeWriter
{
	/**
	 * Context object: getWriter() gives the RTF output stream used by every helper, and
	 * getSource() supplies the z-order written in the header.
	 */
	private RtfContext2 writer;
	/**
	 * True only while writeBackgroundShape runs; it forces bounds into the header and adds
	 * fBackground after the position properties.
	 */
	private boolean inBackground;
	/**
	 * Set for each shape from isInlinePlainImage, after the header and before the attribute loop;
	 * writeLockFlag reads it, and so does the trailing fPseudoInline output.
	 */
	private boolean pseudoInline;
	/**
	 * Reset to true at the start of each writeShape. A fully transparent fillColor (id 385) clears
	 * it, and later fFilled values (id 443) are then dropped. This only works when 385 is visited
	 * before 443.
	 */
	private boolean fillSet;
	
	RtfShapeWriter(RtfContext2 writer)
	{
		this.writer = writer;
	}
	
	/**
	 * Wraps writeShape with the background flag raised and isHeaderShape passed as false, so the
	 * header always carries bounds and \shpfhdr is written as 0.
	 */
	final void writeBackgroundShape(ShapeBase shape) throws Exception
	{
		this.inBackground = true;
		writeShape(shape, false);
		this.inBackground = false;
	}
	
	/**
	 * Writes one shape in a fixed order: header control words, the keyed attributes in source
	 * order, then shape type, coordinates, background and pseudo-inline flags, picture, and
	 * hyperlink. Callers provide the enclosing shape group; this method writes only its contents.
	 */
	final void writeShape(ShapeBase shape, boolean isHeaderShape) throws Exception
	{
		// Must be reset per shape, because the previous shape may have cleared it through a
		// transparent fill colour.
		this.fillSet = true;
		writeShapeHeader(shape, isHeaderShape);

		// Has to be assigned before the loop below, because the lock-flag cases read it through
		// writeLockFlag.
		pseudoInline = shape.isInlinePlainImage();

		PropertySource properties = shape.getShapeAttrs();
		// Attributes are visited in the order PropertySource indexes them, and ids with no case
		// are silently dropped. Each case casts the value to the type it expects, so a value of
		// another type throws ClassCastException part-way through the shape's output.
		for (int i = 0; i < properties.getCount(); i++)
		{
			int id = properties.getKey(i);
			Object val = properties.getValue(i);
			switch (id)
			{
				// Written as the raw stored integer, with no unit conversion.
				case 4:
					writeIntProp("rotation", (Integer)val);
					break;

				// Every lock flag goes through writeLockFlag, so a pseudo-inline shape writes it
				// as 0 whatever the stored value.
				case 119: // protection
					writeLockFlag("fLockRotation", (Boolean)val);
					break;

				case 120:
					writeLockFlag("fLockAspectRatio", (Boolean)val);
					break;

				case 121:
					writeLockFlag("fLockPosition", (Boolean)val);
					break;

				case 122:
					writeLockFlag("fLockAgainstSelect", (Boolean)val);
					break;

				case 123:
					writeLockFlag("fLockCropping", (Boolean)val);
					break;

				case 124:
					writeLockFlag("fLockVerticies", (Boolean)val);
					break;

				case 125:
					writeLockFlag("fLockText", (Boolean)val);
					break;

				case 126:
					writeLockFlag("fLockAdjustHandles", (Boolean)val);
					break;

				case 127:
					writeLockFlag("fLockAgainstGrouping", (Boolean)val);
					break;

				case 128: // textbox properties
					writeIntProp("lTxid", (Integer)val);
					break;

				case 129:
					writeIntProp("dxTextLeft", (Integer)val);
					break;

				case 130:
					writeIntProp("dyTextTop", (Integer)val);
					break;

				case 131:
					writeIntProp("dxTextRight", (Integer)val);
					break;

				case 132:
					writeIntProp("dyTextBottom", (Integer)val);
					break;

				case 133:
					// Values passed through CollectionUtil.toInt are converted rather than cast,
					// unlike the plain (Integer) cases around them.
					writeIntProp("WrapText", CollectionUtil.toInt(val));
					break;

				case 134:
					writeIntProp("scaleText", (Integer)val);
					break;

				case 135:
					writeIntProp("anchorText", CollectionUtil.toInt(val));
					break;

				case 136:
					writeIntProp("txflTextFlow", CollectionUtil.toInt(val));
					break;

				case 137:
					writeIntProp("cdirFont", CollectionUtil.toInt(val));
					break;

				case 138:
					writeIntProp("hspNext", (Integer)val);
					break;

				case 187:
					writeBoolProp("fSelectText", (Boolean)val);
					break;

				case 188:
					writeBoolProp("fAutoTextMargin", (Boolean)val);
					break;

				case 189:
					writeBoolProp("fRotateText", (Boolean)val);
					break;

				case 190:
					writeBoolProp("fFitShapeToText", (Boolean)val);
					break;

				case 191:
					writeBoolProp("fFitTextToShape", (Boolean)val);
					break;

				case 192:
				{
					// CRLF pairs collapse to LF before output: "A\r\nB" becomes "A\nB". A lone \r
					// is left unchanged.
					String gtext = (String)val;
					gtext = gtext.replace("\r\n", "\n");
					writeStringProp("gtextUNICODE", gtext);
				}

				break;

				case 193:
					writeBoolProp("gtextRTF", (Boolean)val);
					break;

				case 195:
					writeIntProp("gtextSize", (Integer)val);
					break;

				case 196:
					writeIntProp("gtextSpacing", (Integer)val);
					break;

				case 197:
					writeStringProp("gtextFont", (String)val);
					break;

				case 240:
					writeBoolProp("gtextFReverseRows", (Boolean)val);
					break;

				case 241:
					writeBoolProp("fGtext", (Boolean)val);
					break;

				case 242:
					writeBoolProp("gtextFVertical", (Boolean)val);
					break;

				case 243:
					writeBoolProp("gtextFKern", (Boolean)val);
					break;

				case 244:
					writeBoolProp("gtextFTight", (Boolean)val);
					break;

				case 245:
					writeBoolProp("gtextFStretch", (Boolean)val);
					break;

				case 246:
					writeBoolProp("gtextFShrinkFit", (Boolean)val);
					break;

				case 247:
					writeBoolProp("gtextFBestFit", (Boolean)val);
					break;

				case 248:
					writeBoolProp("gtextFNormalize", (Boolean)val);
					break;

				case 249:
					writeBoolProp("gtextFDxMeasure", (Boolean)val);
					break;

				case 250:
					writeBoolProp("gtextFBold", (Boolean)val);
					break;

				case 251:
					writeBoolProp("gtextFItalic", (Boolean)val);
					break;

				case 252:
					writeBoolProp("gtextFUnderline", (Boolean)val);
					break;

				case 253:
					writeBoolProp("gtextFShadow", (Boolean)val);
					break;

				case 254:
					writeBoolProp("gtextFSmallcaps", (Boolean)val);
					break;

				case 255:
					writeBoolProp("gtextFStrikethrough", (Boolean)val);
					break;

				case 256: // blip properties
					writeIntProp("cropFromTop", (Integer)val);
					break;

				case 257:
					writeIntProp("cropFromBottom", (Integer)val);
					break;

				case 258:
					writeIntProp("cropFromLeft", (Integer)val);
					break;

				case 259:
					writeIntProp("cropFromRight", (Integer)val);
					break;

				case 263:
					writeColorProp("pictureTransparent", (ColorValue)val);
					break;

				case 264:
					writeIntProp("pictureContrast", (Integer)val);
					break;

				case 265:
					writeIntProp("pictureBrightness", (Integer)val);
					break;

				case 266:
					writeIntProp("pictureGamma", (Integer)val);
					break;

				case 267:
					writeIntProp("pictureId", (Integer)val);
					break;

				case 268:
					writeColorProp("pictureDblCrMod", (ColorValue)val);
					break;

				case 269:
					writeColorProp("pictureFillCrMod", (ColorValue)val);
					break;

				case 270:
					writeColorProp("pictureLineCrMod", (ColorValue)val);
					break;

				case 317:
					writeBoolProp("pictureGray", (Boolean)val);
					break;

				case 318:
					writeBoolProp("pictureBiLevel", (Boolean)val);
					break;

				case 319:
					writeBoolProp("pictureActive", (Boolean)val);
					break;

				case 325:  // custom path geometry
					// Custom vertices always write shapePath 4 first, so the vertex list is
					// accompanied by that path kind whatever other path settings the shape holds.
					writeIntProp("shapePath", 4);
					writeVertices("pVerticies", (Point2[])val);
					break;

				case 326:
					// Path commands are encoded one by one through NodeUtils.encodeSegment inside
					// writeSegmentInfo.
					writeSegmentInfo((PathCommand[])val);
					break;

				case 327:
					writeIntProp("adjustValue", (Integer)val);
					break;

				case 328:
					writeIntProp("adjust2Value", (Integer)val);
					break;

				case 329:
					writeIntProp("adjust3Value", (Integer)val);
					break;

				case 330:
					writeIntProp("adjust4Value", (Integer)val);
					break;

				case 331:
					writeIntProp("adjust5Value", (Integer)val);
					break;

				case 332:
					writeIntProp("adjust6Value", (Integer)val);
					break;

				case 333:
					writeIntProp("adjust7Value", (Integer)val);
					break;

				case 334:
					writeIntProp("adjust8Value", (Integer)val);
					break;

				case 335:
					writeIntProp("adjust9Value", (Integer)val);
					break;

				case 336:
					writeIntProp("adjust10Value", (Integer)val);
					break;

				case 337:
					writeVertices("pConnectionSites", (Point2[])val);
					break;

				case 339:
					writeIntProp("xLimo", (Integer)val);
					break;

				case 340:
					writeIntProp("yLimo", (Integer)val);
					break;

				case 341:
					// Adjust handles, guides and inscribe rectangles are binary arrays; each
					// helper sets its own element size in the array header.
					writeAdjustHandles((PropertyFlags2[])val);
					break;

				case 342:
					writeGuides((BitFlags[])val);
					break;

				case 343:
					writeInscribe((PaddingSet[])val);
					break;

				case 344:
					writeIntProp("cxk", CollectionUtil.toInt(val));
					break;

				case 378:
					writeBoolProp("fShadowOK", (Boolean)val);
					break;

				case 379:
					writeBoolProp("f3DOK", (Boolean)val);
					break;

				case 380:
					writeBoolProp("fLineOK", (Boolean)val);
					break;

				case 381:
					writeBoolProp("fGtextOK", (Boolean)val);
					break;

				case 382:
					writeBoolProp("fFillShadeShapeOK", (Boolean)val);
					break;

				case 383:
					writeBoolProp("fFillOK", (Boolean)val);
					break;

				case 384: // fill type
					writeIntProp("fillType", CollectionUtil.toInt(val));
					break;

				case 385:
				{
					ColorValue fillColor = (ColorValue)val;
					writeColorProp("fillColor", fillColor);
					// A colour with alpha 0 adds fFilled 0 and clears fillSet, so a later id 443
					// cannot switch filling back on. If 443 was visited earlier, its value is
					// already out and both fFilled groups appear.
					if (fillColor.getAlpha() == 0)
					{
						writeBoolProp("fFilled", false);
						fillSet = false; //lock fill
					}
				}
				break;

				case 386:
					writeIntProp("fillOpacity", (Integer)val);
					break;

				case 387:
					writeColorProp("fillBackColor", (ColorValue)val);
					break;

				case 388:
					writeIntProp("fillBackOpacity", (Integer)val);
					break;

				case 389:
					writeIntProp("fillCrMod", (Integer)val);
					break;

				case 391:
					writeStringProp("fillBlipName", (String)val);
					break;

				case 395:
					writeIntProp("fillAngle", (Integer)val);
					break;

				case 396:
					writeIntProp("fillFocus", (Integer)val);
					break;

				case 397:
					writeIntProp("fillToLeft", (Integer)val);
					break;

				case 398:
					writeIntProp("fillToTop", (Integer)val);
					break;

				case 399:
					writeIntProp("fillToRight", (Integer)val);
					break;

				case 400:
					writeIntProp("fillToBottom", (Integer)val);
					break;

				case 405:
					writeIntProp("fillDztype", CollectionUtil.toInt(val));
					break;

				case 407:
					writeFillColors((BindingPair[])val);
					break;

				case 408:
					writeIntProp("fillOriginX", (Integer)val);
					break;

				case 409:
					writeIntProp("fillOriginY", (Integer)val);
					break;

				case 410:
					writeIntProp("fillShapeOriginX", (Integer)val);
					break;

				case 411:
					writeIntProp("fillShapeOriginY", (Integer)val);
					break;

				case 412:
					writeIntProp("fillShadeType", CollectionUtil.toInt(val));
					break;

				case 441:
					writeBoolProp("fRecolorFillAsPicture", (Boolean)val);
					break;

				case 442:
					writeBoolProp("fUseShapeAnchor", (Boolean)val);
					break;

				case 443:
					// Skipped when a transparent fill colour has already cleared fillSet for this
					// shape.
					if (fillSet)
						writeBoolProp("fFilled", (Boolean)val);
					break;

				case 444:
					writeBoolProp("fHitTestFill", (Boolean)val);
					break;

				case 445:
					writeBoolProp("fillShape", (Boolean)val);
					break;

				case 446:
					writeBoolProp("fillUseRect", (Boolean)val);
					break;

				case 447:
					writeBoolProp("fNoFillHitTest", (Boolean)val);
					break;

				case 448:
					writeColorProp("lineColor", (ColorValue)val);
					break;

				case 449:
					writeIntProp("lineOpacity", (Integer)val);
					break;

				case 450:
					writeColorProp("lineBackColor", (ColorValue)val);
					break;

				case 452:
					writeIntProp("lineType", CollectionUtil.toInt(val));
					break;

				case 454:
					writeStringProp("lineFillBlipName", (String)val);
					break;

				case 456:
					writeIntProp("lineFillWidth", (Integer)val);
					break;

				case 457:
					writeIntProp("lineFillHeight", (Integer)val);
					break;

				case 458:
					writeIntProp("lineFillDztype", CollectionUtil.toInt(val));
					break;

				case 459:
					writeIntProp("lineWidth", (Integer)val);
					break;

				case 460:
					writeIntProp("lineMiterLimit", (Integer)val);
					break;

				case 461:
					writeIntProp("lineStyle", CollectionUtil.toInt(val));
					break;

				case 462:
					writeIntProp("lineDashing", CollectionUtil.toInt(val));
					break;

				case 464:
					writeIntProp("lineStartArrowhead", CollectionUtil.toInt(val));
					break;

				case 465:
					writeIntProp("lineEndArrowhead", CollectionUtil.toInt(val));
					break;

				case 466:
					writeIntProp("lineStartArrowWidth", CollectionUtil.toInt(val));
					break;

				case 467:
					writeIntProp("lineStartArrowLength", CollectionUtil.toInt(val));
					break;

				case 468:
					writeIntProp("lineEndArrowWidth", CollectionUtil.toInt(val));
					break;

				case 469:
					writeIntProp("lineEndArrowLength", CollectionUtil.toInt(val));
					break;

				case 470:
					writeIntProp("lineJoinStyle", CollectionUtil.toInt(val));
					break;

				case 471:
					writeIntProp("lineEndCapStyle", CollectionUtil.toInt(val));
					break;

				case 507:
					writeBoolProp("fArrowheadsOK", (Boolean)val);
					break;

				case 508:
					writeBoolProp("fLine", (Boolean)val);
					break;

				case 509:
					writeBoolProp("fHitTestLine", (Boolean)val);
					break;

				case 511:
					writeBoolProp("fNoLineDrawDash", (Boolean)val);
					break;

				case 512:
					writeIntProp("shadowType", CollectionUtil.toInt(val));
					break;

				case 513:
					writeColorProp("shadowColor", (ColorValue)val);
					break;

				case 514:
					writeColorProp("shadowHighlight", (ColorValue)val);
					break;

				case 515:
					writeIntProp("shadowCrMod", (Integer)val);
					break;

				case 516:
					writeIntProp("shadowOpacity", (Integer)val);
					break;

				case 517:
					writeIntProp("shadowOffsetX", (Integer)val);
					break;

				case 518:
					writeIntProp("shadowOffsetY", (Integer)val);
					break;

				case 519:
					writeIntProp("shadowSecondOffsetX", (Integer)val);
					break;

				case 520:
					writeIntProp("shadowSecondOffsetY", (Integer)val);
					break;

				case 521:
					writeIntProp("shadowScaleXToX", (Integer)val);
					break;

				case 522:
					writeIntProp("shadowScaleYToX", (Integer)val);
					break;

				case 523:
					writeIntProp("shadowScaleXToY", (Integer)val);
					break;

				case 524:
					writeIntProp("shadowScaleYToY", (Integer)val);
					break;

				case 525:
					writeIntProp("shadowPerspectiveX", (Integer)val);
					break;

				case 526:
					writeIntProp("shadowPerspectiveY", (Integer)val);
					break;

				case 527:
					writeIntProp("shadowWeight", (Integer)val);
					break;

				case 528:
					writeIntProp("shadowOriginX", (Integer)val);
					break;

				case 529:
					writeIntProp("shadowOriginY", (Integer)val);
					break;

				case 574:
					writeBoolProp("fShadow", (Boolean)val);
					break;

				case 575:
					writeBoolProp("fShadowObscured", (Boolean)val);
					break;

				case 576:
					writeIntProp("perspectiveType", CollectionUtil.toInt(val));
					break;

				case 577:
					writeIntProp("perspectiveOffsetX", (Integer)val);
					break;

				case 578:
					writeIntProp("perspectiveOffsetY", (Integer)val);
					break;

				case 579:
					writeIntProp("perspectiveScaleXToX", (Integer)val);
					break;

				case 580:
					writeIntProp("perspectiveScaleYToX", (Integer)val);
					break;

				case 581:
					writeIntProp("perspectiveScaleXToY", (Integer)val);
					break;

				case 582:
					writeIntProp("perspectiveScaleYToY", (Integer)val);
					break;

				case 583:
					writeIntProp("perspectivePerspectiveX", (Integer)val);
					break;

				case 584:
					writeIntProp("perspectivePerspectiveY", (Integer)val);
					break;

				case 585:
					writeIntProp("perspectiveWeight", (Integer)val);
					break;

				case 586:
					writeIntProp("perspectiveOriginX", (Integer)val);
					break;

				case 587:
					writeIntProp("perspectiveOriginY", (Integer)val);
					break;

				case 639:
					writeBoolProp("fPerspective", (Boolean)val);
					break;

				case 640:
					writeIntProp("c3DSpecularAmt", (Integer)val);
					break;

				case 641:
					writeIntProp("c3DDiffuseAmt", (Integer)val);
					break;

				case 642:
					writeIntProp("c3DShininess", (Integer)val);
					break;

				case 643:
					writeIntProp("c3DEdgeThickness", (Integer)val);
					break;

				case 644:
					writeIntProp("c3DExtrudeForward", (Integer)val);
					break;

				case 645:
					writeIntProp("c3DExtrudeBackward", (Integer)val);
					break;

				case 646:
					writeIntProp("c3DExtrudePlane", CollectionUtil.toInt(val));
					break;

				case 647:
					writeColorProp("c3DExtrusionColor", (ColorValue)val);
					break;

				case 648:
					writeIntProp("c3DCrMod", (Integer)val);
					break;

				case 700:
					writeBoolProp("f3D", (Boolean)val);
					break;

				case 701:
					writeBoolProp("fc3DMetallic", (Boolean)val);
					break;

				case 702:
					writeBoolProp("fc3DUseExtrusionColor", (Boolean)val);
					break;

				case 703:
					writeBoolProp("fc3DLightFace", (Boolean)val);
					break;

				case 704:
					writeIntProp("c3DYRotationAngle", (Integer)val);
					break;

				case 705:
					writeIntProp("c3DXRotationAngle", (Integer)val);
					break;

				case 706:
					writeIntProp("c3DRotationAxisX", (Integer)val);
					break;

				case 707:
					writeIntProp("c3DRotationAxisY", (Integer)val);
					break;

				case 708:
					writeIntProp("c3DRotationAxisZ", (Integer)val);
					break;

				case 709:
					writeIntProp("c3DRotationAngle", (Integer)val);
					break;

				case 710:
					writeIntProp("c3DRotationCenterX", (Integer)val);
					break;

				case 711:
					writeIntProp("c3DRotationCenterY", (Integer)val);
					break;

				case 712:
					writeIntProp("c3DRotationCenterZ", (Integer)val);
					break;

				case 713:
					writeIntProp("c3DRenderMode", CollectionUtil.toInt(val));
					break;

				case 714:
					writeIntProp("c3DTolerance", (Integer)val);
					break;

				case 715:
					writeIntProp("c3DXViewpoint", (Integer)val);
					break;

				case 716:
					writeIntProp("c3DYViewpoint", (Integer)val);
					break;

				case 717:
					writeIntProp("c3DZViewpoint", (Integer)val);
					break;

				case 718:
					writeIntProp("c3DOriginX", (Integer)val);
					break;

				case 719:
					writeIntProp("c3DOriginY", (Integer)val);
					break;

				case 720:
					writeIntProp("c3DSkewAngle", (Integer)val);
					break;

				case 721:
					writeIntProp("c3DSkewAmount", (Integer)val);
					break;

				case 722:
					writeIntProp("c3DAmbientIntensity", (Integer)val);
					break;

				case 723:
					writeIntProp("c3DKeyX", (Integer)val);
					break;

				case 724:
					writeIntProp("c3DKeyY", (Integer)val);
					break;

				case 725:
					writeIntProp("c3DKeyZ", (Integer)val);
					break;

				case 726:
					writeIntProp("c3DKeyIntensity", (Integer)val);
					break;

				case 727:
					writeIntProp("c3DFillX", (Integer)val);
					break;

				case 728:
					writeIntProp("c3DFillY", (Integer)val);
					break;

				case 729:
					writeIntProp("c3DFillZ", (Integer)val);
					break;

				case 730:
					writeIntProp("c3DFillIntensity", (Integer)val);
					break;

				case 763:
					writeBoolProp("fc3DConstrainRotation", (Boolean)val);
					break;

				case 764:
					writeBoolProp("fC3DRotationCenterAuto", (Boolean)val);
					break;

				case 765:
					writeBoolProp("fc3DParallel", (Boolean)val);
					break;

				case 766:
					writeBoolProp("fc3DKeyHarsh", (Boolean)val);
					break;

				case 767:
					writeBoolProp("fc3DFillHarsh", (Boolean)val);
					break;

				case 771:
					writeIntProp("cxstyle", CollectionUtil.toInt(val));
					break;

				case 772:
					writeIntProp("bWMode", CollectionUtil.toInt(val));
					break;

				case 773:
					writeIntProp("bWModePureBW", CollectionUtil.toInt(val));
					break;

				case 774:
					writeIntProp("bWModeBW", CollectionUtil.toInt(val));
					break;

				case 777:
					writeIntProp("dgmLayout", CollectionUtil.toInt(val));
					break;

				case 778:
					writeIntProp("dgmNodeKind", CollectionUtil.toInt(val));
					break;

				case 826:
					writeBoolProp("fOleIcon", (Boolean)val);
					break;

				case 827:
					writeBoolProp("fPreferRelativeResize", (Boolean)val);
					break;

				case 828:
					writeLockFlag("fLockShapeType", (Boolean)val);
					break;

				case 830:
					writeBoolProp("fDeleteAttachedObject", (Boolean)val);
					break;

				case 832:
					writeIntProp("spcot", CollectionUtil.toInt(val));
					break;

				case 833:
					writeIntProp("dxyCalloutGap", (Integer)val);
					break;

				case 834:
					writeIntProp("spcoa", CollectionUtil.toInt(val));
					break;

				case 835:
					writeIntProp("spcod", CollectionUtil.toInt(val));
					break;

				case 836:
					writeIntProp("dxyCalloutDropSpecified", (Integer)val);
					break;

				case 837:
					writeIntProp("dxyCalloutLengthSpecified", (Integer)val);
					break;

				case 889:
					writeBoolProp("fCallout", (Boolean)val);
					break;

				case 890:
					writeBoolProp("fCalloutAccentBar", (Boolean)val);
					break;

				case 891:
					writeBoolProp("fCalloutTextBorder", (Boolean)val);
					break;

				case 892:
					writeBoolProp("fCalloutMinusX", (Boolean)val);
					break;

				case 893:
					writeBoolProp("fCalloutMinusY", (Boolean)val);
					break;

				case 894:
					writeBoolProp("fCalloutDropAuto", (Boolean)val);
					break;

				case 895:
					writeBoolProp("fCalloutLengthSpecified", (Boolean)val);
					break;

				case 896:
					writeStringProp("wzName", (String)val);
					break;

				case 897:
					// The description is merged with the shape's title by buildTitleDescription,
					// so id 4157 below must not write a second wzDescription.
					writeStringProp("wzDescription", ShapeBase.buildTitleDescription(shape.getTitle(), (String)val));
					break;

				case 899:
					writeVertices("pWrapPolygonVertices", (Point2[])val);
					break;

				case 900:
				{
					// Wrap distances are emitted only for top-level shapes; shapes nested in a
					// group drop them.
					if (shape.isTopLevel())
						writeIntProp("dxWrapDistLeft", (Integer)val);
				}

				break;

				case 901:
				{
					if (shape.isTopLevel())
						writeIntProp("dyWrapDistTop", (Integer)val);
				}

				break;

				case 902:
				{
					if (shape.isTopLevel())
						writeIntProp("dxWrapDistRight", (Integer)val);
				}

				break;

				case 903:
				{
					if (shape.isTopLevel())
						writeIntProp("dyWrapDistBottom", (Integer)val);
				}

				break;

				case 909:
					writeStringProp("wzTooltip", (String)val);
					break;

				case 910:
					writeStringProp("wzScript", (String)val);
					break;

				case 911:
				{
					// The four position codes (911–914) follow the same top-level-only rule as the
					// wrap distances.
					if (shape.isTopLevel())
						writeIntProp("posh", CollectionUtil.toInt(val));
				}

				break;

				case 912:
				{
					if (shape.isTopLevel())
						writeIntProp("posrelh", CollectionUtil.toInt(val));
				}

				break;

				case 913:
				{
					if (shape.isTopLevel())
						writeIntProp("posv", CollectionUtil.toInt(val));
				}

				break;

				case 914:
				{
					if (shape.isTopLevel())
						writeIntProp("posrelv", CollectionUtil.toInt(val));
				}

				break;

				case 915:
					writeIntProp("pctHR", (Integer)val);
					break;

				case 916:
					writeIntProp("alignHR", CollectionUtil.toInt(val));
					break;

				case 919:
					writeStringProp("wzScriptExtAttr", (String)val);
					break;

				case 920:
					writeIntProp("scriptLang", (Integer)val);
					break;

				case 922:
					writeStringProp("wzScriptLangAttr", (String)val);
					break;

				case 923:
					writeColorProp("borderTopColor", (ColorValue)val);
					break;

				case 924:
					writeColorProp("borderLeftColor", (ColorValue)val);
					break;

				case 925:
					writeColorProp("borderBottomColor", (ColorValue)val);
					break;

				case 926:
					writeColorProp("borderRightColor", (ColorValue)val);
					break;

				case 945:
					writeBoolProp("fIsBullet", (Boolean)val);
					break;

				case 946:
					writeBoolProp("fStandardHR", (Boolean)val);
					break;

				case 947:
					writeBoolProp("fNoshadeHR", (Boolean)val);
					break;

				case 948:
				{
					boolean isHR = (Boolean)val;
					// For a horizontal rule, the shape's height and width are added as dxHeightHR
					// and dxWidthHR, converted to twips. Nothing is added when the flag is false.
					writeBoolProp("fHorizRule", isHR);
					if (isHR)
					{
						writeIntProp("dxHeightHR", CollectionUtil.toTwips(shape.getHeight()));
						writeIntProp("dxWidthHR", CollectionUtil.toTwips(shape.getWidth()));
					}
				}

				break;

				case 950:
				{
					if (shape.isTopLevel())
						writeBoolProp("fAllowOverlap", (Boolean)val);
				}

				break;

				case 952:
					writeBoolProp("fScriptAnchor", (Boolean)val);
					break;

				case 953:
					writeBoolProp("fEditedWrap", (Boolean)val);
					break;

				case 954:
				{
					if (shape.isTopLevel())
						writeBoolProp("fBehindDocument", (Boolean)val);
				}

				break;

				case 955:
					writeBoolProp("fOnDblClickNotify", (Boolean)val);
					break;

				case 956:
					writeBoolProp("fIsButton", (Boolean)val);
					break;

				case 957:
					writeBoolProp("fOneD", (Boolean)val);
					break;

				case 958:
					writeBoolProp("fHidden", (Boolean)val);
					break;

				case 959:
					writeBoolProp("fPrint", (Boolean)val);
					break;

				case 1280:
				{
					int dgmt;
					// Negative values are skipped; the local only serves the test, and the written
					// value is converted again from val.
					if ((dgmt = (Integer)val) >= 0)
						writeIntProp("dgmt", CollectionUtil.toInt(val));
				}

				break;

				case 1281:
					writeIntProp("dgmtStyle", (Integer)val);
					break;

				case 1284:
					writeRelationTable((DiffCounts[])val);
					break;

				case 1285:
					writeIntProp("dgmScaleX", (Integer)val);
					break;

				case 1286:
					writeIntProp("dgmScaleY", (Integer)val);
					break;

				case 1287:
					writeIntProp("dgmDefaultFontSize", (Integer)val);
					break;

				case 1288:
					writeIntArrayProp("dgmConstrainBounds", (int[])val);
					break;

				case 1340:
					writeBoolProp("fDoFormat", (Boolean)val);
					break;

				case 1341:
					writeBoolProp("fReverse", (Boolean)val);
					break;

				case 1342:
					writeBoolProp("fDoLayout", (Boolean)val);
					break;

				case 1792:
				{
					// Ink bytes are written raw inside a \*\svb group nested in the open value
					// group, and writeEndProps closes the value and property groups.
					// fInkAnnotation comes from isAutoRedraw, and fRenderInk is always 1 whenever
					// ink data exists.
					writeBeginProp("pInkData");
					getOutput().openGroupWithControl("\\*\\svb");
					getOutput().writeBytes((byte[])val);
					getOutput().closeGroupEnd();
					writeEndProps();

					writeBoolProp("fInkAnnotation", shape.isAutoRedraw());
					writeBoolProp("fRenderInk", true);
				}

				break;

				case 1921:
					writeStringProp("wzSigSetupId", (String)val);
					break;

				case 1922:
					writeStringProp("wzSigSetupProvId", (String)val);
					break;

				case 1923:
					writeStringProp("wzSigSetupSuggSigner", (String)val);
					break;

				case 1924:
					writeStringProp("wzSigSetupSuggSigner2", (String)val);
					break;

				case 1925:
					writeStringProp("wzSigSetupSuggSignerEmail", (String)val);
					break;

				case 1926:
					writeStringProp("wzSigSetupSignInst", (String)val);
					break;

				case 1927:
					writeStringProp("wzSigSetupAddlXml", (String)val);
					break;

				case 1928:
					writeStringProp("wzSigSetupProvUrl", (String)val);
					break;

				case 1980:
					writeBoolProp("fSigSetupShowSignDate", (Boolean)val);
					break;

				case 1981:
					writeBoolProp("fSigSetupAllowComments", (Boolean)val);
					break;

				case 1982:
					writeBoolProp("fSigSetupSignInstSet", (Boolean)val);
					break;

				case 1983:
					writeBoolProp("fIsSignatureLine", (Boolean)val);
					break;

				case 1984:
					writeIntProp("pctHoriz", (Integer)val);
					break;

				case 1985:
					writeIntProp("pctVert", (Integer)val);
					break;

				case 1986:
					writeIntProp("pctHorizPos", (Integer)val);
					break;

				case 1987:
					writeIntProp("pctVertPos", (Integer)val);
					break;

				case 1988:
					writeIntProp("sizerelh", CollectionUtil.toInt(val));
					break;

				case 1989:
					writeIntProp("sizerelv", CollectionUtil.toInt(val));
					break;

				case 4096:
					// Flip bits go through writeFlips; nested shapes get the fRelFlip names
					// instead of fFlip.
					writeFlips((Integer)val, shape.isTopLevel());
					break;

				case 4110:
					// The delay argument comes from the companion attribute 4122 (4121 for the
					// line blip). It is unboxed into an int parameter, so a null result from
					// properties.get throws NullPointerException.
					writeBlip("fillBlip", (byte[])val, (Integer)properties.get(4122));
					break;

				case 4111:
					writeBlip("lineFillBlip", (byte[])val, (Integer)properties.get(4121));
					break;

				case 4125:
					// Group shapes never write geo bounds. geoRight and geoBottom are stored as
					// extents and offset by the coordinate origin: origin X 100 with value 500
					// gives geoRight 600.
					if (!shape.isGroup())
						writeIntProp("geoLeft", (Integer)val);
					break;

				case 4126:
					if (!shape.isGroup())
						writeIntProp("geoTop", (Integer)val);
					break;

				case 4127:
					if (!shape.isGroup())
						writeIntProp("geoRight", shape.getCoordOriginX() + (Integer)val);
					break;

				case 4128:
					if (!shape.isGroup())
						writeIntProp("geoBottom", shape.getCoordOriginY() + (Integer)val);
					break;

				case 4157:
					// The title attribute only produces wzDescription when id 897 is absent;
					// otherwise case 897 has already merged the title into its description.
					if (!properties.contains(897))
						writeStringProp("wzDescription", ShapeBase.buildTitleDescription((String)val, shape.getAlternativeText()));
					break;
			}
		}

		// Written after the loop, so these properties always follow the attribute-derived ones.
		writeShapeType(shape.getShapeType());
		writePosition(shape);

		if (inBackground)
			writeBoolProp("fBackground", true);
		
		if (pseudoInline)
			writeBoolProp("fPseudoInline", true);

		// Runs last apart from the hyperlink; shapes that cannot hold an image return at once
		// inside writePicture.
		writePicture(shape);

		if (shape.hasHRef())
			writeHyperlink(shape);
	}

	/**
	 * Writes the document's default-shape block: \defshp, the shape's id, then fixed defaults with
	 * flips cleared and rotation and position locked. shapeType 75 is the same value
	 * writeShapeType uses for -2 and 201.
	 */
	final void writeShapeDefaults(ShapeBase shape) throws Exception
	{
		writer.getWriter().writeControlWord("\\defshp");
		writer.getWriter().writeControlWordValue("\\shplid", shape.getId());
		writeShapeType(75);
		writeBoolProp("fFlipH", false);
		writeBoolProp("fFlipV", false);
		writeBoolProp("fLockRotation", true);
		writeBoolProp("fLockPosition", true);
		writeBoolProp("fLayoutInCell", true);
		writeBoolProp("fPseudoInline", true);
	}

	// lock flags are written as cleared for pseudo-inline shapes
	private void writeLockFlag(String name, boolean val) throws Exception
	{
		// Example: a stored true is written as 1 for a normal shape but as 0 when pseudoInline is
		// set; a stored false is always 0.
		writeBoolProp(name, !pseudoInline && val);
	}

	/**
	 * Only shapes reporting canHaveImage reach the cast to Shape. The picture name comes from the
	 * linked source path for links and from the image title otherwise, and the pib blob is
	 * embedded only when isLinkedSource is true and the shape is not inline.
	 */
	private void writePicture(ShapeBase shape) throws Exception
	{
		if (!shape.canHaveImage())
			return;
		
		Shape s = (Shape)shape;
		ImageData image = s.getImageData();
		if (image.isLink())
		{
			writeStringProp("pibName", image.getSourceFullName());
			// Link-only images get pibFlags 14, other links get 10; embedded images write no
			// pibFlags.
			writeIntProp("pibFlags", image.isLinkOnly() ? 14 : 10);
		}
		else
		{
			writeStringProp("pibName", image.getTitle());
		}

		if (!image.isLinkedSource())
			return;

		if (shape.isInline())
			return;

		// The local PictureWriter shadows the context field, which is why the constructor argument
		// is written as this.writer.
		writeBeginProp("pib");
		PictureWriter writer = new PictureWriter(this.writer, s);
		writer.write(false, false, 0xff);
		writeEndProps();
	}

	/**
	 * Used for fill and line-fill blips: the raw bytes and the delay from the companion attribute
	 * go to PictureWriter inside one property value group.
	 */
	private void writeBlip(String name, byte[] data, int delay) throws Exception
	{
		writeBeginProp(name);
		PictureWriter writer = new PictureWriter(this.writer, data);
		writer.write(true, false, delay);
		writeEndProps();
	}

	/**
	 * The href is written three times: its source part in \hlsrc, its location part in \hlloc, and
	 * the whole string in \hlfr, all inside a \*\hl group under pihlShape.
	 */
	private void writeHyperlink(ShapeBase shape) throws Exception
	{
		String fileName = shape.getHRef();
		writeBeginProp("pihlShape");

		writer.getWriter().openGroupWithControl("\\*\\hl");
		writer.getWriter().writeGroupedPlainText("\\hlsrc", FileNameUtils.getSourcePart(fileName));
		writer.getWriter().writeGroupedPlainText("\\hlloc", FileNameUtils.getLocationPart(fileName));
		writer.getWriter().writeGroupedPlainText("\\hlfr", fileName);
		writer.getWriter().closeGroupEnd();

		writeEndProps();
	}

	/**
	 * Options 1 gives horizontal only, 2 vertical only, 3 both; any other value, including 0,
	 * writes both flags as 0.
	 */
	private void writeFlips(int options, boolean isTopLevel) throws Exception
	{
		writeBoolProp(isTopLevel ? "fFlipH" : "fRelFlipH", options == 0x1 || options == 0x3);
		writeBoolProp(isTopLevel ? "fFlipV" : "fRelFlipV", options == 0x2 || options == 0x3);
	}

	/**
	 * -1 writes no shapeType at all; -2 and 201 both become 75; every other value passes through
	 * unchanged.
	 */
	private void writeShapeType(int shape) throws Exception
	{
		switch (shape)
		{
			case -1:
				break;

			case -2:
			case 201:
				writeIntProp("shapeType", 75);
				break;

			default:
				writeIntProp("shapeType", shape);
				break;
		}
	}

	/**
	 * Top-level non-group shapes write nothing here, because their placement is already in the
	 * header. Groups get groupLeft/Right/Top/Bottom from their packed coordinate space, and nested
	 * shapes get relLeft/Right/Top/Bottom.
	 */
	private void writePosition(ShapeBase shape) throws Exception
	{
		if (shape.isTopLevel() && !shape.isGroup())
			return;

		int left, right, top, bottom;

		if (shape.isTopLevel())
		{
			// packed values hold x in the low and y in the high 32 bits
			left = (int)shape.getCoordOriginPacked();
			// Example: origin x 100 in the low half and size x 50 gives right 150. For the top and
			// bottom values, >> and >>> give the same 32 bits once cast to int.
			right = (int)shape.getCoordOriginPacked() + (int)shape.getCoordSizePacked();
			top = (int)(shape.getCoordOriginPacked() >> 32);
			bottom = (int)(shape.getCoordOriginPacked() >> 32) + (int)(shape.getCoordSizePacked() >>> 32);
		}
		else
		{
			// Nested shapes take bounds from ShapeBounds4; the values are truncated by the int
			// casts, with no twips conversion, unlike the header.
			ShapeBounds4 shapeBounds = ShapeBounds4.fromShape(shape);

			left = (int)shapeBounds.left;
			right = (int)(shapeBounds.left + shapeBounds.width);
			top = (int)shapeBounds.top;
			bottom = (int)(shapeBounds.top + shapeBounds.height);
		}

		// Group extents repeat the packed arithmetic above, so groupRight is origin x plus size x,
		// and so on.
		if (shape.isGroup())
		{
			writeIntProp("groupLeft", (int)shape.getCoordOriginPacked());
			writeIntProp("groupRight", (int)shape.getCoordOriginPacked() + (int)shape.getCoordSizePacked());
			writeIntProp("groupTop", (int)(shape.getCoordOriginPacked() >> 32));
			writeIntProp("groupBottom", (int)(shape.getCoordOriginPacked() >> 32) + (int)(shape.getCoordSizePacked() >>> 32));
		}

		// Only nested shapes, whether groups or not, write relative bounds.
		if (!shape.isTopLevel())
		{
			writeIntProp("relLeft", left);
			writeIntProp("relRight", right);
			writeIntProp("relTop", top);
			writeIntProp("relBottom", bottom);
		}
	}

	/**
	 * Writes \shplid, then the full placement block only when bounds apply. Background shapes
	 * always get bounds; a top-level shape gets them unless it is inline and not a floating
	 * non-picture. Example: an inline picture at top level gets no \shpleft… words, only
	 * fLayoutInCell.
	 */
	private void writeShapeHeader(ShapeBase shape, boolean isHeaderShape) throws Exception
	{
		writer.getWriter().writeControlWordValue("\\shplid", shape.getId());

		boolean hasAnchor = shape.isInline() && !shape.isFloatingNonPicture();
		boolean hasBounds = inBackground || (shape.isTopLevel() && !hasAnchor);

		if (hasBounds)
		{
			ShapeBounds4 bounds = ShapeBounds4.fromShape(shape);

			// Each edge is converted to twips separately, so right is the twips of left plus width
			// rather than a sum of converted values.
			writer.getWriter().writeControlWordValue("\\shpleft", CollectionUtil.toTwips(bounds.left));
			writer.getWriter().writeControlWordValue("\\shpright", CollectionUtil.toTwips(bounds.left + bounds.width));
			writer.getWriter().writeControlWordValue("\\shptop", CollectionUtil.toTwips(bounds.top));
			writer.getWriter().writeControlWordValue("\\shpbottom", CollectionUtil.toTwips(bounds.top + bounds.height));

			if (isHeaderShape)
			{
				// \shpfhdr is 1 for shapes passed as header shapes and 0 otherwise, including
				// every background shape.
				writer.getWriter().writeGroupedText("\\shpfhdr", "1");
			}
			else
			{
				writer.getWriter().writeGroupedText("\\shpfhdr", "0");
			}

			writer.getWriter().writeControlWordValue("\\shpz", writer.getSource().getZOrder(shape));
			writer.getWriter().writeGroupedText("\\shpfblwtxt", shape.getBehindText() ? "1" : "0");
			// Horizontal and vertical anchor names come from PositionLookup, each followed by its
			// ignore word.
			writer.getWriter().writeControlWord(PositionLookup.horizontalPositionName(shape.getRelativeHorizontalPosition()));
			writer.getWriter().writeControlWord("\\shpbxignore");
			writer.getWriter().writeControlWord(PositionLookup.verticalPositionName(shape.getRelativeVerticalPosition()));
			writer.getWriter().writeControlWord("\\shpbyignore");
			// Wrap type 0 is written as 3; every other value passes through unchanged.
			writer.getWriter().writeControlWordValue("\\shpwr", shape.getWrapType() == 0 ? 3 : shape.getWrapType());
			writer.getWriter().writeControlWordValue("\\shpwrk", shape.getWrapSide());
			writer.getWriter().writeFlagIfTrue("\\shplockanchor", shape.getAnchorLocked());
		}

		// Top-level shapes write fLayoutInCell even when no bounds block was written.
		if (shape.isTopLevel())
			writeBoolProp("fLayoutInCell", shape.isLayoutInCell());
	}

	/**
	 * Each gradient stop is written as a (packed colour, index) point with element size 8; the
	 * last point has no trailing semicolon.
	 */
	private void writeFillColors(BindingPair[] values) throws Exception
	{
		writeBeginProp("fillShadeColors");
		writeArrayHeader(values.length, 8);

		for (int i = 0; i < values.length; i++)
		{
			BindingPair entry = values[i];
			writePoint(ColorIndex.packArgb(entry.binding), entry.index, i == values.length - 1);
		}

		writeEndProps();
	}

	/**
	 * Shared by path vertices, connection sites and wrap polygons. Coordinates go through
	 * DataArrayRecord.toInt, and an empty array writes only the header with count 0.
	 */
	private void writeVertices(String name, Point2[] points) throws Exception
	{
		writeBeginProp(name);
		writeArrayHeader(points.length, 8);

		for (int i = 0; i < points.length; i++)
		{
			Point2 point = points[i];
			writePoint(DataArrayRecord.toInt(point.getX()), DataArrayRecord.toInt(point.getY()), i == points.length - 1);
		}

		writeEndProps();
	}

	private void writeAdjustHandles(PropertyFlags2[] values) throws Exception
	{
		writeBeginProp("pAdjustHandles");
		// 0x24 is 36 bytes, matching the nine little-endian ints written per entry below; the
		// order of those ints is the binary layout.
		writeArrayHeaderShorts(values.length, 0x24);

		for (int i = 0; i < values.length; i++)
		{
			PropertyFlags2 entry = values[i];
			writer.getWriter().writeLittleEndianInt(entry.toBitmask());
			writer.getWriter().writeLittleEndianInt(entry.leftIndent.getRawValue());
			writer.getWriter().writeLittleEndianInt(entry.rightIndent.getRawValue());
			writer.getWriter().writeLittleEndianInt(entry.shadingRule.getValue());
			writer.getWriter().writeLittleEndianInt(entry.tabRule.getValue());
			writer.getWriter().writeLittleEndianInt(entry.frameRule.getValue());
			writer.getWriter().writeLittleEndianInt(entry.numberRule.getValue());
			writer.getWriter().writeLittleEndianInt(entry.bulletRule.getValue());
			writer.getWriter().writeLittleEndianInt(entry.listRule.getValue());
		}

		writeEndProps();
	}

	/**
	 * Packs each guide into two ints. The first holds size in its low byte, flagBits from bit 8
	 * and offset from bit 16; the second holds length plus index from bit 16. Example: size 2,
	 * flagBits 1, offset 3 gives 196866.
	 */
	private void writeGuides(BitFlags[] values) throws Exception
	{
		writeBeginProp("pGuides");
		writeArrayHeader(values.length, 8);

		for (int i = 0; i < values.length; i++)
		{
			BitFlags entry = values[i];

			int first = 0;
			first |= ((byte) entry.size & 0xFF);
			first |= (entry.flagBits << 8);

			int second = 0;
			second |= entry.length;
			second |= (entry.index << 16);

			writePoint(first | (entry.offset << 16), second, i == values.length - 1);
		}

		writeEndProps();
	}

	private void writeInscribe(PaddingSet[] values) throws Exception
	{
		// Nothing is written for an empty array, or for a single entry equal to
		// PaddingSet.DEFAULT.
		if (values.length == 0)
			return;

		if (values.length == 1)
		{
			if (values[0].sameAs(PaddingSet.DEFAULT))
				return;
		}

		writeBeginProp("pInscribe");
		// 0x10 is 16 bytes: four ints per entry, written in top, left, bottom, right order.
		writeArrayHeaderShorts(values.length, 0x10);

		for (int i = 0; i < values.length; i++)
		{
			PaddingSet entry = values[i];
			writer.getWriter().writeLittleEndianInt(DataArrayRecord.toInt(entry.topMargin));
			writer.getWriter().writeLittleEndianInt(DataArrayRecord.toInt(entry.leftMargin));
			writer.getWriter().writeLittleEndianInt(DataArrayRecord.toInt(entry.bottomMargin));
			writer.getWriter().writeLittleEndianInt(DataArrayRecord.toInt(entry.rightMargin));
		}

		writeEndProps();
	}

	private void writeRelationTable(DiffCounts[] values) throws Exception
	{
		writeBeginProp("pRelationTbl");
		// 12 bytes per entry, matching the three ints written: offset, size, count.
		writeArrayHeaderShorts(values.length, 12);

		for (int i = 0; i < values.length; i++)
		{
			DiffCounts entry = values[i];
			writer.getWriter().writeLittleEndianInt(entry.offset);
			writer.getWriter().writeLittleEndianInt(entry.size);
			writer.getWriter().writeLittleEndianInt(entry.count);
		}

		writeEndProps();
	}

	private void writeBoolProp(String name, boolean value) throws Exception
	{
		// Booleans become "1" or "0" and then take the same path as string properties.
		writeStringProp(name, value ? "1" : "0");
	}

	private void writeIntProp(String name, int value) throws Exception
	{
		// Integers are written in decimal through writeStringProp; colours reuse this after ARGB
		// packing.
		writeStringProp(name, Integer.toString(value));
	}

	private void writeSegmentInfo(PathCommand[] values) throws Exception
	{
		writeBeginProp("pSegmentInfo");
		// Element size 2. Each encoded segment after the first is preceded by one padding unit and
		// a semicolon, and the last segment has no trailing separator.
		writeArrayHeader(values.length, 2);

		for (int i = 0; i < values.length; i++)
		{
			PathCommand entry = values[i];
			int segment = NodeUtils.encodeSegment(entry);

			writer.getWriter().write(segment);
			if (i != values.length - 1)
			{
				writer.getWriter().writePadding(1);
				writer.getWriter().writeSemicolon();
			}
		}

		writeEndProps();
	}

	/**
	 * Writes plain integers with element size 4, separated by semicolons and with none after the
	 * last.
	 */
	private void writeIntArrayProp(String name, int[] values) throws Exception
	{
		writeBeginProp(name);
		writeArrayHeader(values.length, 4);

		for (int i = 0; i < values.length; i++)
		{
			boolean isLast = i == values.length - 1;
			writeIntElement(values[i], isLast);
		}

		writeEndProps();
	}

	private void writeColorProp(String name, ColorValue value) throws Exception
	{
		writeIntProp(name, ColorIndex.packArgb(value));
	}

	/**
	 * Values for which StringUtil.hasText is false produce no group at all. This applies to the
	 * bool, int and colour writers too, since they all end here.
	 */
	private void writeStringProp(String name, String value) throws Exception
	{
		if (!StringUtil.hasText(value))
			return;

		writer.getWriter().openGroupWithControl("\\sp");
		writer.getWriter().writeGroupedPlainText("\\sn", name);
		writer.getWriter().writeGroupedPlainText("\\sv", value);
		writer.getWriter().closeGroupEnd();
	}

	/**
	 * Leaves the \sv group open so raw or array data can follow; every call must be matched by
	 * writeEndProps, or the RTF groups stay unbalanced.
	 */
	private void writeBeginProp(String name) throws Exception
	{
		writer.getWriter().openGroupWithControl("\\sp");
		writer.getWriter().writeGroupedPlainText("\\sn", name);
		writer.getWriter().openGroupWithControl("\\sv");
	}

	private void writeEndProps() throws Exception
	{
		// The first close ends \sv and the second ends \sp, matching the two groups opened by
		// writeBeginProp.
		writer.getWriter().closeGroupEnd();
		writer.getWriter().closeGroupEnd();
	}

	/**
	 * Writes a space, the element size, a semicolon, the count and a semicolon; for three vertices
	 * that is element size 8 and count 3, followed by the points.
	 */
	private void writeArrayHeader(int count, int elemSize) throws Exception
	{
		writer.getWriter().writeSpace();
		writer.getWriter().write(elemSize);
		writer.getWriter().writeSemicolon();
		writer.getWriter().write(count);
		writer.getWriter().writeSemicolon();
	}

	private void writeArrayHeaderShorts(int count, int elemSize) throws Exception
	{
		writeArrayHeader(count, elemSize);
		// After the text header come three shorts: the count twice, then the element size, both
		// narrowed to 16 bits.
		writer.getWriter().writeShort((short)count);
		writer.getWriter().writeShort((short)count);
		writer.getWriter().writeShort((short)elemSize);
	}

	private void writeIntElement(int val, boolean isLast) throws Exception
	{
		writer.getWriter().write(val);
		if (!isLast)
			writer.getWriter().writeSemicolon();
	}

	/**
	 * Formats one entry as (a,b) and adds a semicolon unless it is the last entry, so arrays have
	 * separators only between entries.
	 */
	private void writePoint(int val1, int val2, boolean isLast) throws Exception
	{
		writer.getWriter().write("(");
		writer.getWriter().write(val1);
		writer.getWriter().write(",");
		writer.getWriter().write(val2);
		writer.getWriter().write(")");

		if (!isLast)
			writer.getWriter().writeSemicolon();
	}

	/**
	 * Shortcut to the context's RTF writer, used by the ink-data case.
	 */
	private RtfWriter getOutput()
	{
		return writer.getWriter();
	}
	
	private static boolean debugEnabled = false;
}
