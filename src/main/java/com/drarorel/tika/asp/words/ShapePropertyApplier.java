/*
 * Copies the properties of an OfficeArt property table onto a shape. applyProperties walks the
 * table and rounds each id down to its group of 64. It hands each property to one group method,
 * which stores the value as a shape attribute, converts it first (colour unpacking, array
 * decoding, blip lookup, flag expansion) or only logs a warning. The shape, the options record and
 * the table sit in fields for one applyProperties call, and the group methods read them there
 * rather than as arguments. After the walk three fix-ups run in fixed order: a signature-line
 * default, ShapeReader.dropMismatchedPath over the attributes, and a default 343 attribute for
 * shape type 100 when options.isHaveSpt() is true.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Keeps per-call state in fields and reuses them across calls; applyProperties is its only
 * non-private method.
 */
final class ShapePropertyApplier {
    /**
     * Supplies warnings, the shape id map used by 769 and the blip store (documentPart) read by
     * findBlip; it is the only field set in the constructor.
     */
    private DrawingContext context;
    /**
     * shape, options and propertyTable start unset and are assigned at the top of each
     * applyProperties call; the group methods read them, so none of them may run before that
     * assignment.
     */
    private ShapeBase shape;
    private OfficeArtFspRecord options;
    private PropertyTable propertyTable;

    ShapePropertyApplier(DrawingContext context) {
        this.context = context;
    }

    /**
     * Group 0 (ids 0 to 63): only id 4 is stored, as its raw integer; any other id in this range
     * is warned about as unknown.
     */
    private void applyGroup0(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 4:
                shape.setShapeAttr(property.getId(), value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 1 handles one packed flag property: id 127 carries presence bits in its high word and
     * states in its low word, and is expanded into boolean attributes 119 to 127, each set only if
     * its own presence bit is on.
     */
    private void applyGroup1(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 127:
                setFlagAttr(shape, 119, value);
                setFlagAttr(shape, 120, value);
                setFlagAttr(shape, 121, value);
                setFlagAttr(shape, 122, value);
                setFlagAttr(shape, 123, value);
                setFlagAttr(shape, 124, value);
                setFlagAttr(shape, 125, value);
                setFlagAttr(shape, 126, value);
                setFlagAttr(shape, 127, value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 2: ids 128 to 141 are stored unchanged, and 191 is a packed flag word expanded into
     * attributes 187 to 191.
     */
    private void applyGroup2(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 191:
                setFlagAttr(shape, 187, value);
                setFlagAttr(shape, 188, value);
                setFlagAttr(shape, 189, value);
                setFlagAttr(shape, 190, value);
                setFlagAttr(shape, 191, value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 3 mixes three kinds: 255 expands into sixteen flag attributes 240 to 255, ids 192, 193
     * and 197 are string properties, and 194 to 196 are plain integers.
     */
    private void applyGroup3(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 255:
                setFlagAttr(shape, 240, value);
                setFlagAttr(shape, 241, value);
                setFlagAttr(shape, 242, value);
                setFlagAttr(shape, 243, value);
                setFlagAttr(shape, 244, value);
                setFlagAttr(shape, 245, value);
                setFlagAttr(shape, 246, value);
                setFlagAttr(shape, 247, value);
                setFlagAttr(shape, 248, value);
                setFlagAttr(shape, 249, value);
                setFlagAttr(shape, 250, value);
                setFlagAttr(shape, 251, value);
                setFlagAttr(shape, 252, value);
                setFlagAttr(shape, 253, value);
                setFlagAttr(shape, 254, value);
                setFlagAttr(shape, 255, value);
                break;
            case 192:
            case 193:
            case 197:
                // The cast assumes the table delivered these ids as ComplexStringProperty; any
                // other property type throws ClassCastException here, which ends applyProperties.
                shape.setShapeAttr(property.getId(), ((ComplexStringProperty)property).getValue());
                break;
            case 194:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 195:
            case 196:
                shape.setShapeAttr(property.getId(), value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 4 covers image data, the image link, colours and a flag word; it is declared to throw
     * Exception, which applyProperties passes on to its caller.
     */
    private void applyGroup4(OfficeArtProperty property)
        throws Exception {

        int value = property.getIntValue();
        switch (property.getId())
        {
            case 256:
            case 257:
            case 258:
            case 259:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 260:
            {
                // A missing or unresolvable blip reference does not leave the image empty:
                // findBlip warns and returns null, and the placeholder bytes from
                // ImageUtils.getNoImageBytes are stored instead.
                BlipRecord blip = findBlip(value);
                // The following cast requires the shape to be a Shape and not just a ShapeBase;
                // otherwise it throws ClassCastException.
                byte[] imageBytes = blip == null ? ImageUtils.getNoImageBytes() : blip.getImageBytes();

                ((Shape) shape).getImageData().setImageBytes(imageBytes);
                break;
            }
            case 261:
            {
                String address = ((ComplexStringProperty)property).getValue();
                int linkType;

                // Property 262 is looked up in the table directly rather than taken from the loop,
                // so its flags are available whichever order 261 and 262 appear in; 262 itself is
                // skipped in this switch. A missing 262 counts as no flags.
                CountedLengthProperty countedLengthProperty = (CountedLengthProperty)propertyTable.getDefaultProperty(262);
                int linkFlags = countedLengthProperty != null ? countedLengthProperty.getIntValue() : 0;
                // Trace: flags containing 0x8 with an address that isValidLink accepts store it
                // under 4104; flags containing 0x8 with any other address warn and store it under
                // 897; flags without 0x8, such as 0, store it under 4103.
                if ((linkFlags & 0x8) != 0)
                {
                    if (isValidLink(address))
                    {
                        linkType = 4104;
                    }
                    else
                    {
                        warn("Invalid link to file, moved to image description.");
                        linkType = 897;
                    }
                }
                else
                {
                    linkType = 4103;
                }

                // Only the attribute id depends on linkType; the address string is stored
                // unchanged in every branch.
                shape.setShapeAttr(linkType, address);
                break;
            }
            // Ignored properties.
            case 262:
            case 267:
            case 284:
            case 286:
            case 287:
                break;
            case 263:
                // Colour properties are stored after ColorPalette.unpackColor, not as the raw packed
                // value.
                shape.setShapeAttr(property.getId(), ColorPalette.unpackColor(value));
                break;
            case 264:
            case 265:
            case 266:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 268:
            case 269:
            case 270:
                // Same conversion as 263: the packed value goes through ColorPalette.unpackColor
                // before it is stored.
                shape.setShapeAttr(property.getId(), ColorPalette.unpackColor(value));
                break;
            case 282:
            case 283:
            case 285:
                shape.setShapeAttr(property.getId(), value);
                break;
            // Flag word 319 expands into 316 to 319 and also 313, each only if its presence bit is
            // set.
            case 319:
                setFlagAttr(shape, 316, value);
                setFlagAttr(shape, 317, value);
                setFlagAttr(shape, 318, value);
                setFlagAttr(shape, 319, value);
                setFlagAttr(shape, 313, value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 5 carries position, size and geometry: 320 to 323 go to layout setters, and the array
     * properties are decoded into typed arrays before they are stored.
     */
    private void applyGroup5(OfficeArtProperty property)
        throws Exception {

        int value = property.getIntValue();
        switch (property.getId())
        {
            case 320:
                // Group shapes are skipped for 320 to 323, so their layout origin and size are not
                // taken from these properties.
                if (!shape.isGroup())
                    shape.setLayoutOriginX(value);
                break;
            case 321:
                if (!shape.isGroup())
                    shape.setLayoutOriginY(value);
                break;
            case 322:
                if (!shape.isGroup())
                    shape.setLayoutWidth(value - shape.getLayoutDelegate().getWrapType());
                break;
            case 323:
                if (!shape.isGroup())
                    shape.setLayoutHeight(value - shape.getLayoutDelegate().getZOrder());
                break;
            case 324:
            case 344:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 327:
            case 328:
            case 329:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 342:
            {
                // Array ids 342, 325, 337, 326 and 338 are cast directly and stored only when
                // their decoder returns a non-null array, so an undecodable array leaves the
                // attribute unset.
                ArrayProperty arrayProperty = (ArrayProperty)property;
                ShapeFormula[] vertexFlags = arrayProperty.toSizeFlags();
                if (vertexFlags != null)
                {
                    shape.setShapeAttr(property.getId(), vertexFlags);
                }
                break;
            }
            case 325:
            {
                ArrayProperty arrayProperty = (ArrayProperty)property;
                ShapePoint[] vertices = arrayProperty.toPoints();
                if (vertices != null)
                {
                    shape.setShapeAttr(property.getId(), vertices);
                }
                break;
            }
            case 337:
            {
                ArrayProperty arrayProperty = (ArrayProperty)property;
                ShapePoint[] segTable = arrayProperty.toPoints();
                if (segTable != null)
                {
                    shape.setShapeAttr(property.getId(), segTable);
                }
                break;
            }
            case 326:
            {
                ArrayProperty arrayProperty = (ArrayProperty)property;
                PathCommand[] paths = arrayProperty.toPathCommands();
                if (paths != null)
                {
                    shape.setShapeAttr(property.getId(), paths);
                }
                break;
            }
            case 341:
            {
                // Unlike the other array cases, this one goes through NodeUtils.safeCast and
                // checks the result for null, so a null result skips the property instead of a
                // direct cast throwing.
                ArrayProperty arrayProperty2 = NodeUtils.safeCast(property, ArrayProperty.class);
                if (arrayProperty2 != null)
                {
                    ShapeHandle[] inscribe = arrayProperty2.toFlagSet2s();
                    if (inscribe != null)
                        shape.setShapeAttr(property.getId(), inscribe);
                }
                break;
            }
            case 343:
            {
                ArrayProperty arrayProperty = (ArrayProperty)property;
                QuadFlags[] segFlags = arrayProperty.toQuadFlags();
                shape.setShapeAttr(property.getId(), segFlags);
                break;
            }
            case 338:
            {
                ArrayProperty arrayProperty = (ArrayProperty)property;
                int[] guides = arrayProperty.toInts();
                if (guides != null)
                {
                    shape.setShapeAttr(property.getId(), guides);
                }
                break;
            }
            case 339:
            case 340:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 377:
                // 377 is recognised but not stored; its warning calls it unsupported, which
                // differs from the unknown-id warning of reportUnknownProperty.
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            case 383:
                // Flag word 383 expands into 378 to 383.
                setFlagAttr(shape, 378, value);
                setFlagAttr(shape, 379, value);
                setFlagAttr(shape, 380, value);
                setFlagAttr(shape, 381, value);
                setFlagAttr(shape, 382, value);
                setFlagAttr(shape, 383, value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }


    /**
     * Group 6: colours 385 and 387 are unpacked, 391 is a string, 407 an array, 390 a blip
     * reference and 447 a flag word; most other ids are plain integers, and 406, 417 and 442 only
     * warn.
     */
    private void applyGroup6(OfficeArtProperty property)
        throws Exception {

        int value = property.getIntValue();
        switch (property.getId())
        {
            case 384:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 385:
            case 387:
                shape.setShapeAttr(property.getId(), ColorPalette.unpackColor(value));
                break;
            case 386:
            case 388:
            case 389:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 391:
            {
                ComplexStringProperty linkName = (ComplexStringProperty)property;
                shape.setShapeAttr(391, linkName.getValue());
                break;
            }
            case 392:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 393:
            case 394:
            case 395:
            case 396:
            case 397:
            case 398:
            case 399:
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 405:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 406:
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            case 412:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 408:
            case 409:
            case 410:
            case 411:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 407:
            {
                ArrayProperty arrayProperty = (ArrayProperty)property;
                ResourceRef[] bdrCol = arrayProperty.toResourceRefs();
                if (bdrCol != null)
                {
                    shape.setShapeAttr(property.getId(), bdrCol);
                }
                break;
            }
            case 414:
            case 415:
            case 416:
            case 418:
            case 419:
            case 420:
            case 421:
            case 422:
            case 423:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 417:
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            case 390:
            {
                // The blip's bytes and compression flags are stored under 4110 and 4122, not under
                // 390. If findBlip returns null neither is set, unlike 260, which falls back to a
                // placeholder image.
                BlipRecord blip = findBlip(value);
                if (blip != null)
                {
                    shape.setShapeAttr(4110 , blip.getImageBytes());
                    shape.setShapeAttr(4122, blip.getCompressionFlags());
                }
                break;
            }
            case 442:
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            case 447:
                // Flag word 447 expands into 441 to 447. When 442 arrives as a property of its own
                // it only warns, but packed in here it is still set as a flag.
                setFlagAttr(shape, 443, value);
                setFlagAttr(shape, 444, value);
                setFlagAttr(shape, 445, value);
                setFlagAttr(shape, 446, value);
                setFlagAttr(shape, 447, value);
                setFlagAttr(shape, 441, value);
                setFlagAttr(shape, 442, value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 7 receives ids from six groups (448, 1344, 1408, 1472, 1536, 1600), and groupId tells
     * them apart; each case reads getIntValue itself rather than once up front.
     */
    private void applyGroup7(OfficeArtProperty property, int groupId)
        throws Exception {

        // Only the 448 group is handled; the other groups routed here are skipped.
        if (groupId != 448)
        {
            return;
        }

        switch (property.getId())
        {
            case 448:
            case 450:
                shape.setShapeAttr(property.getId(), ColorPalette.unpackColor(property.getIntValue()));
                break;
            case 449:
            case 451:
                shape.setShapeAttr(property.getId(), property.getIntValue());
                break;
            case 463:
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            case 453:
            {
                // The blip lookup for 453 mirrors 390 but stores under 4111 and 4121, and likewise
                // stores nothing when no blip is found.
                BlipRecord blip = findBlip(property.getIntValue());
                if (blip != null)
                {
                    shape.setShapeAttr(4111, blip.getImageBytes());

                    shape.setShapeAttr(4121, blip.getCompressionFlags());
                }
                break;
            }
            case 454:
                shape.setShapeAttr(property.getId(), ((ComplexStringProperty)property).getValue());
                break;
            // 504 and 505 warn as unknown when they arrive as separate properties, yet both are
            // still set as flags when packed into 511.
            case 504:
            case 505:
                context.warn(MessageFormatter.format("Unknown OfficeArt property found 0x{0:x4}, ignored.", property.getId()));
                break;
            case 511:
                // Flag word 511 expands into 503 to 511.
                setFlagAttr(shape, 505, property.getIntValue());
                setFlagAttr(shape, 506, property.getIntValue());
                setFlagAttr(shape, 507, property.getIntValue());
                setFlagAttr(shape, 508, property.getIntValue());
                setFlagAttr(shape, 509, property.getIntValue());
                setFlagAttr(shape, 510, property.getIntValue());
                setFlagAttr(shape, 511, property.getIntValue());
                setFlagAttr(shape, 503, property.getIntValue());
                setFlagAttr(shape, 504, property.getIntValue());
                break;
            case 473:
            case 474:
            case 477:
            case 478:
            case 475:
            case 476:
            case 479:
                shape.setShapeAttr(property.getId(), property.getIntValue());
                break;
            case 464:
            case 465:
            case 466:
            case 467:
            case 468:
            case 469:
            case 470:
                shape.setShapeAttr(property.getId(), property.getIntValue());
                break;
            case 452:
            case 458:
            case 459:
            case 460:
            case 462:
            case 461:
                shape.setShapeAttr(property.getId(), property.getIntValue());
                break;
            case 455:
            case 456:
            case 457:
                 shape.setShapeAttr(property.getId(), property.getIntValue());
                 break;
            case 471:
                 shape.setShapeAttr(property.getId(), property.getIntValue());
                 break;
            case 480:
                context.warn(MessageFormatter.format("Unknown OfficeArt property found 0x{0:x4}, ignored.", property.getId()));
                break;
            case 481:
            case 482:
                shape.setShapeAttr(property.getId(), property.getIntValue());
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }


    /**
     * Group 8: 513 and 514 are colours; 515 to 539 are plain integers except 533 and 537, which
     * only warn; 540 is unsupported; 575 expands into flags 574 and 575.
     */
    private void applyGroup8(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 512:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 513:
            case 514:
                shape.setShapeAttr(property.getId(), ColorPalette.unpackColor(value));
                break;
            case 515:
            case 516:
            case 517:
            case 518:
            case 519:
            case 520:
            case 521:
            case 522:
            case 523:
            case 524:
            case 525:
            case 526:
            case 527:
            case 528:
            case 529:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 530:
            case 531:
            case 532:
            case 534:
            case 535:
            case 536:
            case 538:
            case 539:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 537:
                context.warn(MessageFormatter.format("Unknown OfficeArt property found 0x{0:x4}, ignored.", property.getId()));
                break;
            case 533:
                context.warn(MessageFormatter.format("Unknown OfficeArt property found 0x{0:x4}, ignored.", property.getId()));
                break;
            case 540:
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            case 575:
                setFlagAttr(shape, 574, value);
                setFlagAttr(shape, 575, value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 9: 576 to 587 are stored raw; 639 is a flag word of which only its own presence bit is
     * consulted.
     */
    private void applyGroup9(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 576:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 577:
            case 578:
            case 579:
            case 580:
            case 581:
            case 582:
            case 583:
            case 584:
            case 585:
            case 586:
            case 587:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 639:
                setFlagAttr(shape, property.getId(), value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 10: 647 is a colour; 640 to 651 and 653 are raw integers; 652, 663 and 666 only warn;
     * 703 expands into flags 700 to 703.
     */
    private void applyGroup10(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 647:
                shape.setShapeAttr(property.getId(), ColorPalette.unpackColor(value));
                break;
            case 648:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 640:
            case 641:
            case 642:
            case 643:
            case 644:
            case 645:
            case 646:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 649:
            case 650:
            case 651:
            case 653:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 703:
                setFlagAttr(shape, 700, value);
                setFlagAttr(shape, 701, value);
                setFlagAttr(shape, 702, value);
                setFlagAttr(shape, 703, value);
                break;
            case 652:
            case 663:
            case 666:
                context.warn(MessageFormatter.format("Unknown OfficeArt property found 0x{0:x4}, ignored.", property.getId()));
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 11 stores 704 to 730 raw and expands 767 into flags 763 to 767.
     */
    private void applyGroup11(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 704:
            case 705:
            case 706:
            case 707:
            case 708:
            case 709:
            case 710:
            case 711:
            case 712:
            case 714:
            case 715:
            case 716:
            case 717:
            case 718:
            case 719:
            case 720:
            case 721:
            case 722:
            case 723:
            case 724:
            case 725:
            case 726:
            case 727:
            case 728:
            case 729:
            case 730:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 713:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 767:
                setFlagAttr(shape, 763, value);
                setFlagAttr(shape, 764, value);
                setFlagAttr(shape, 765, value);
                setFlagAttr(shape, 766, value);
                setFlagAttr(shape, 767, value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 12: raw integers, 780 as a byte array, 831 as flags 826 to 828 and 830, and 769 as a
     * special case that may record a shape id mapping.
     */
    private void applyGroup12(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 771:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 772:
            case 773:
            case 774:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 777:
            case 778:
            case 779:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 780:
                // 780 must arrive as a ByteArrayRecord; its data array is stored as the attribute.
                shape.setShapeAttr(property.getId(), ((ByteArrayRecord)property).getData());
                break;
            case 831:
                setFlagAttr(shape, 826, value);
                setFlagAttr(shape, 827, value);
                setFlagAttr(shape, 828, value);
                setFlagAttr(shape, 830, value);
                break;
            case 769:
                // A zero value is ignored without any warning. A non-zero value is warned about
                // through warnText and, under the conditions below, remembered.
                if (value != 0)
                {
                    context.warnText(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));

                    // The mapping from shape id to this value is written only for shape type 100
                    // whose options report no spt, and only if the id has no entry yet. The first
                    // 769 seen for a shape id therefore wins, and later ones do not replace it.
                    if (shape.getShapeType() == 100 && !options.isHaveSpt() && !context.shapeIdMap.containsKey(shape.getId()))
                    {
                        NodeUtils.put(context.shapeIdMap, shape.getId(), value);
                    }
                }
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 13 stores 832 to 837 raw and expands 895 into flags 889 to 895.
     */
    private void applyGroup13(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 832:
            case 833:
            case 834:
            case 835:
            case 836:
            case 837:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 895:
                setFlagAttr(shape, 889, value);
                setFlagAttr(shape, 890, value);
                setFlagAttr(shape, 891, value);
                setFlagAttr(shape, 892, value);
                setFlagAttr(shape, 893, value);
                setFlagAttr(shape, 894, value);
                setFlagAttr(shape, 895, value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 14 handles strings, the hyperlink, alignment and relative position, colours 923 to
     * 926, a point array and a large flag word.
     */
    private void applyGroup14(OfficeArtProperty property)
        throws Exception {

        int value = property.getIntValue();
        switch (property.getId())
        {
            case 896:
            case 897:
            case 909:
            case 910:
            case 919:
            case 922:
            {
                ComplexStringProperty sAttributes = (ComplexStringProperty)property;
                shape.setShapeAttr(property.getId(), sAttributes.getValue());
                break;
            }
            case 898:
            {
                HyperlinkProperty hyperlink = (HyperlinkProperty)property;
                // The href is built from address and sub-address by StringUtil.combineAddress. The
                // target is set only when StringUtil2.isNotEmpty accepts it, so an empty target
                // leaves any earlier target unchanged.
                shape.setHRef(StringUtil.combineAddress(hyperlink.getAddress(), hyperlink.getSubAddress()));
                if (StringUtil2.isNotEmpty(hyperlink.getTarget()))
                    shape.setTarget(hyperlink.getTarget());
                break;
            }
            case 900:
            case 901:
            case 902:
            case 903:
                shape.setShapeAttr(property.getId(), value);
                break;
            // 904 and 918 are accepted silently: no attribute is stored and no warning is logged.
            case 904:
            	break;
            case 920:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 933:
            case 938:
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            case 939:
                // Same message as reportUnknownProperty, but sent through the local warn helper
                // with the id given as a literal.
                warn("Unknown OfficeArt property found 0x{0:x4}, ignored.", 939);
                break;
            case 923:
            case 924:
            case 925:
            case 926:
                shape.setShapeAttr(property.getId(), ColorPalette.unpackColor(value));
                break; 
            case 911:
                // 911 to 914 are applied through dedicated setters on the shape instead of
                // setShapeAttr with their ids.
                shape.setHorizontalAlignment(value);
                break;
            case 912:
                shape.setRelativeHorizontalPosition(value);
                break;
            case 914:
                shape.setRelativeVerticalPosition(value);
                break;
            case 913:
                shape.setVerticalAlignment(value);
                break;
            case 915:
            case 916:
            case 917:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 918:
                break;
            case 927:
            case 928:
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            case 937:
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            case 899:
            {
                ArrayProperty arrayProperty = (ArrayProperty)property;
                ShapePoint[] pointArray = arrayProperty.toPoints();
                if (pointArray != null)
                    shape.setShapeAttr(property.getId(), pointArray);
                break;
            }
            case 959:
                // Flag word 959 expands into fifteen attributes: 944 to 948 and 950 to 959; 949 is
                // not among them.
                setFlagAttr(shape, 953, value);
                setFlagAttr(shape, 954, value);
                setFlagAttr(shape, 955, value);
                setFlagAttr(shape, 956, value);
                setFlagAttr(shape, 957, value);
                setFlagAttr(shape, 958, value);
                setFlagAttr(shape, 959, value);
                setFlagAttr(shape, 944, value);
                setFlagAttr(shape, 945, value);
                setFlagAttr(shape, 946, value);
                setFlagAttr(shape, 947, value);
                setFlagAttr(shape, 948, value);
                setFlagAttr(shape, 950, value);
                setFlagAttr(shape, 951, value);
                setFlagAttr(shape, 952, value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 16 (ids 1024 to 1087) stores only 1087, as a raw integer.
     */
    private void applyGroup16(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 1087:
                shape.setShapeAttr(property.getId(), value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 20: 1284 decodes to a DiffCursor array and 1288 to an int array, and the others are
     * raw. 1343 is a flag word that can also change the wrap type.
     */
    private void applyGroup20(OfficeArtProperty property)
        throws Exception {

        int value = property.getIntValue();
        switch (property.getId())
        {
            case 1280:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 1281:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 1284:
            {
                ArrayProperty arrayProperty = (ArrayProperty)property;
                DiffCursor[] cursorArray = arrayProperty.toDiffCursors();
                if (cursorArray != null)
                    shape.setShapeAttr(property.getId(), cursorArray);
                break;
            }
            case 1285:
            case 1286:
            case 1287:
            case 1289:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 1288:
            {
                ArrayProperty arrayProperty = (ArrayProperty)property;
                int[] pointArray = arrayProperty.toInts();
                if (pointArray != null)
                    shape.setShapeAttr(property.getId(), pointArray);
                break;
            }
            case 1343:
                setFlagAttr(shape, 1340, value);
                setFlagAttr(shape, 1341, value);
                setFlagAttr(shape, 1342, value);
                // The wrap type reset looks only at bit 0 of the whole value, regardless of the
                // high-word presence bits, so it can happen even when setFlagAttr sets none of the
                // three flags.
                if ((value & 1) != 0)
                    shape.setWrapType(0);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 27: 1791 is stored raw and 1728 only warns.
     */
    private void applyGroup27(OfficeArtProperty property)
    {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 1791:
                shape.setShapeAttr(property.getId(), value);
                break;
            case 1728:
                context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 28 reads the integer value only in case 1855, since 1792 is a blob whose data is
     * stored as it is.
     */
    private void applyGroup28(OfficeArtProperty property)
    {
        switch (property.getId())
        {
            case 1792:
            {
                BlobProperty blob = (BlobProperty)property;
                shape.setShapeAttr(property.getId(), blob.getData());
                break;
            }
            case 1855:
                int _value = property.getIntValue();
                // Bit 19 (524288) acts as the presence bit and bit 3 (8) as the state: 0x80008
                // stores true, 0x80000 stores false, and 0x8 alone stores nothing.
                if((_value & 524288) != 0)
                    shape.setShapeAttr(1855  , (_value & 8) != 0);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 30: 1921 to 1928 are strings, and 1983 expands into flags 1980 to 1983.
     */
    private void applyGroup30(OfficeArtProperty property)
    {
        switch (property.getId())
        {
            case 1921:
            case 1922:
            case 1923:
            case 1924:
            case 1925:
            case 1926:
            case 1927:
            case 1928:
                this.shape.setShapeAttr(property.getId(), ((ComplexStringProperty)property).getValue());
                break;
            case 1983:
            {
            	// A 1980 set here takes priority over the signature-line default in
            	// applyProperties, which applies only when 1980 is still absent.
            	setFlagAttr(this.shape, 1981, property.getIntValue());
            	setFlagAttr(this.shape, 1980, property.getIntValue());
            	setFlagAttr(this.shape, 1982, property.getIntValue());
            	setFlagAttr(this.shape, 1983, property.getIntValue());
                break;
            }
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Group 31 stores 1984 to 1989 as raw integers.
     */
    private void applyGroup31(OfficeArtProperty property) {
        int value = property.getIntValue();
        switch (property.getId())
        {
            case 1984:
            case 1985:
            case 1986:
            case 1987:
            case 1988:
            case 1989:
                this.shape.setShapeAttr(property.getId(), value);
                break;
            default:
                reportUnknownProperty(property.getId());
                break;
        }
    }

    /**
     * Assigns the shared fields first, because every group method reads shape and several read
     * options or propertyTable. It then applies each property in index order. An exception from a
     * group method, such as a failed cast, propagates and stops the remaining properties and the
     * fix-ups.
     */
    final void applyProperties(PropertyTable properties, ShapeBase shape, OfficeArtFspRecord options)
        throws Exception {

        this.shape = shape;
        this.options = options;
        this.propertyTable = properties;
        for (int index = 0; index < properties.getCount(); index++)
        {
            OfficeArtProperty property = properties.getProperty(index);
            // Clearing the low six bits rounds the id down to a multiple of 64. For example, 263
            // gives 256 (applyGroup4), 1855 gives 1792 (applyGroup28), and 1380 gives 1344, which
            // goes to applyGroup7 and is dropped there.
            int groupId = property.getId() & 0xffffffc0;
            switch (groupId)
            {
                case 0:
                    applyGroup0(property);
                    break;
                case 64:
                    applyGroup1(property);
                    break;
                case 128:
                    applyGroup2(property);
                    break;
                case 192:
                    applyGroup3(property);
                    break;
                case 256:
                    applyGroup4(property);
                    break;
                case 320:
                    applyGroup5(property);
                    break;
                case 384:
                    applyGroup6(property);
                    break;
                // Six groups share applyGroup7, which receives groupId to tell them apart.
                case 448:
                case 1344:
                case 1408:
                case 1472:
                case 1536:
                case 1600:
                    applyGroup7(property, groupId);
                    break;
                case 512:
                    applyGroup8(property);
                    break;
                case 576:
                    applyGroup9(property);
                    break;
                case 640:
                    applyGroup10(property);
                    break;
                case 704:
                    applyGroup11(property);
                    break;
                case 768:
                    applyGroup12(property);
                    break;
                case 832:
                    applyGroup13(property);
                    break;
                case 896:
                    applyGroup14(property);
                    break;
                case 1024:
                    applyGroup16(property);
                    break;
                case 1280:
                    applyGroup20(property);
                    break;
                case 1728:
                    applyGroup27(property);
                    break;
                case 1792:
                    applyGroup28(property);
                    break;
                case 1920:
                    applyGroup30(property);
                    break;
                case 1984:
                    applyGroup31(property);
                    break;
                case 1664:
                    context.warn(MessageFormatter.format("Unsupported OfficeArt property 0x{0:x4}, ignored.", property.getId()));
                    break;
                case 1856:
                case 2048:
                case 2112:
                case 2176:
                case 8192:
                case 8384:
                    context.warn(MessageFormatter.format("Unknown OfficeArt property found 0x{0:x4}, ignored.", property.getId()));
                    break;
                // Ids 4096 to 4159 are skipped silently; this class itself writes attributes in
                // that range, such as 4103, 4104, 4110 and 4111, from other properties.
                case 4096:
                    break;
                // Any id whose group has no case, such as 960 to 1023, is reported as unknown.
                default:
                    reportUnknownProperty(property.getId());
                    break;
            }
        }

        // Runs after the loop so that a 1980 set by flag word 1983 takes priority; only when 1980
        // is absent does a signature line get it as true.
        if (this.shape.isSignatureLine())
        {
            if (!this.shape.getShapeAttrs().containsKey(1980))
            	this.shape.setShapeAttr(1980, Boolean.TRUE);
        }

        // Runs after all properties and the signature default, so it sees the complete attribute
        // map.
        ShapeReader.dropMismatchedPath(this.shape.getShapeAttrs());

        // The default 343 is added last, only for shape type 100 when options.isHaveSpt() is true,
        // and only if the properties did not already supply one.
        if (this.shape.getShapeType() == 100 && this.options.isHaveSpt())
        {
            applyDefaultAttr(this.shape);
        }
    }

    /**
     * Resolves a blip index through context.documentPart. Both failure paths, no document part or
     * no entry at that index, warn and return null. Each caller then decides: 260 substitutes a
     * placeholder image, while 390 and 453 store nothing.
     */
    private BlipRecord findBlip(int documentValue)
    {
        if (context.documentPart == null)
        {
            context.warn("Invalid OfficeArt blip reference, ignored.");
            return null;
        }

        BlipStoreEntry entry = context.documentPart.getItemAt(documentValue);
        if (entry != null)
        {
            return entry.getBlip();
        }
        else
        {
            context.warn("Invalid OfficeArt blip reference, ignored.");
            return null;
        }
    }

    private static boolean isValidLink(String url)
    {
        // Accepts an address if any of the three StringUtil checks does; it is used only for the
        // linked image in 261 when the 0x8 flag is set.
        return StringUtil.isUrl(url) ||
            StringUtil.isNetworkPath(url) ||
            StringUtil.isLocalPath(url);
    }

    // The high word of the value marks which flags are present, the low word holds their states.
    private static void setFlagAttr(ShapeBase shape, int attrId, int value)
    {
        // Example: if getFlagMask returned 0x4, a value of 0x00040004 stores true, 0x00040000
        // stores false, and 0x00000004 stores nothing because its presence bit 0x40000 is clear.
        int bitIndex = ShapeAttrFlags.getFlagMask(attrId);

        boolean exists = (value & (bitIndex << 16)) != 0;
        if (exists)
        {
        	shape.setShapeAttr(attrId , (value & bitIndex) != 0);
        }
    }

    /**
     * Shared fallback for every switch default and for groups that applyProperties does not
     * handle; it only warns, so an unknown id is skipped rather than failing the walk.
     */
    private void reportUnknownProperty(int propertyId)
    {
        warn("Unknown OfficeArt property found 0x{0:x4}, ignored.", propertyId);
        MessageFormatter.format("Unknown shape property id:{0}.", propertyId);
    }

    /**
     * Formats the message with MessageFormatter before passing it to the context, so callers can
     * pass a pattern with placeholders such as {0:x4}.
     */
    private void warn(String message,  Object... args)
    {
        context.warn(MessageFormatter.format(message, args));
    }

    private static void applyDefaultAttr(ShapeBase shape)
    {
        // Fills 343 with a one-element array built from QuadFlags.DEFAULT.copy(), only when the
        // properties left 343 unset.
        if (!shape.getShapeAttrs().containsKey(343))
        {
    		QuadFlags[] v = new QuadFlags[1];
    		v[0] = QuadFlags.DEFAULT.copy();
    		shape.setShapeAttr(343, v);
        }
    }
}
