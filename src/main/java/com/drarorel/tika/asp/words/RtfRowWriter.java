/*
 * Writes the RTF row-definition control words for one table row to the writer held by the shared
 * context. writeRow first writes the row direction, then walks the row's properties by numeric id
 * and emits the matching control words. It finishes with the row height and then the horizontal
 * and vertical position. The compactRow flag trims output: \trgaph is skipped, and direction and
 * height are written only when their property keys are present. Text-distance and overlap
 * properties are emitted only for rows the collection reports as floating.
 */
package com.drarorel.tika.asp.words;

final class RtfRowWriter
{
    RtfRowWriter(RtfWriterContext rtfWriter)
    {
        this.rtfWriter = rtfWriter;
    }

    private RtfWriterContext rtfWriter;

    /**
     * The order of output is fixed: direction, then the properties in collection order, then
     * height, then position.
     */
    final void writeRow(PropertyCollection rowProps, boolean compactRow)throws Exception
    {
        writeRowDirection(rowProps, compactRow);

        // Properties are read by index through keyAt and valueAt. Ids with no case fall to default
        // and write nothing.
        for (int rowPropIdx = 0; rowPropIdx < rowProps.getCount(); ++rowPropIdx)
        {
            int rowPropId = rowProps.keyAt(rowPropIdx);
            Object rowProp = rowProps.valueAt(rowPropIdx);
            switch (rowPropId)
            {
                    case 4005:
                        rtfWriter.getWriter().writeControlWordValue("\\ts", (Integer)rowProp);
                        break;

                    case 4010:
                    {
                        int alignment = (Integer)rowProp;
                        // Right-to-left rows store the alignment mirrored.
                        if (rowProps.getBidi())
                            alignment = ParagraphAttrCollection.swapDirection(alignment);
                        rtfWriter.getWriter().writeControlWord(TableFrameKeywords.rowAlignToName(alignment));
                        break;
                    }

                    // Outside compact mode the same value goes to both \trgaph and the left
                    // padding. A compact row gets only the padding. Unit type 3 in \trpaddfl3
                    // means twips in RTF.
                    case 4020:
                        if (!compactRow)
                            rtfWriter.getWriter().writeControlWordValue("\\trgaph", (Integer)rowProp);
                        rtfWriter.getWriter().writeControlWordValue("\\trpaddl", (Integer)rowProp);
                        rtfWriter.getWriter().writeControlWord("\\trpaddfl3");
                        break;

                    case 4040:
                        rtfWriter.getWriter().writeFlag("\\trhdr", (Boolean)rowProp);
                        break;

                    case 4050:
                        // A null border writes nothing at all. Otherwise the side keyword must
                        // come first, because writeBorder's output describes the border named just
                        // before it. The next five cases follow the same pattern for the left,
                        // bottom, right, inner horizontal and inner vertical borders.
                        if (rowProp != null)
                        {
                            rtfWriter.getWriter().writeControlWord("\\trbrdrt");
                            NodeUtils.writeBorder(rtfWriter, (Border)rowProp);
                        }
                        break;

                    case 4060:
                        if (rowProp != null)
                        {
                            rtfWriter.getWriter().writeControlWord("\\trbrdrl");
                            NodeUtils.writeBorder(rtfWriter, (Border)rowProp);
                        }
                        break;

                    case 4070:
                        if (rowProp != null)
                        {
                            rtfWriter.getWriter().writeControlWord("\\trbrdrb");
                            NodeUtils.writeBorder(rtfWriter, (Border)rowProp);
                        }
                        break;

                    case 4080:
                        if (rowProp != null)
                        {
                            rtfWriter.getWriter().writeControlWord("\\trbrdrr");
                            NodeUtils.writeBorder(rtfWriter, (Border)rowProp);
                        }
                        break;

                    case 4090:
                        if (rowProp != null)
                        {
                            rtfWriter.getWriter().writeControlWord("\\trbrdrh");
                            NodeUtils.writeBorder(rtfWriter, (Border)rowProp);
                        }
                        break;

                    case 4100:
                        if (rowProp != null)
                        {
                            rtfWriter.getWriter().writeControlWord("\\trbrdrv");
                            NodeUtils.writeBorder(rtfWriter, (Border)rowProp);
                        }
                        break;

                    case 4150:
                        // Having the property present is not enough; the anchor keyword is written
                        // only when the collection reports the anchor as set.
                        if (rowProps.isHorizontalAnchorSet())
                            rtfWriter.getWriter().writeControlWord(TableFrameKeywords.frameHAnchorToName(((Integer)rowProp).intValue()));
                        break;

                    case 4160:
                        if (rowProps.isVerticalAnchorSet())
                            rtfWriter.getWriter().writeControlWord(TableFrameKeywords.frameVAnchorToName(((Integer)rowProp).intValue()));
                        break;

                    case 4210:
                        // The four text-distance cases (4210, 4220, 4270, 4280) are skipped for
                        // rows that are not floating.
                        if (rowProps.isFloating())
                            rtfWriter.getWriter().writeControlWordValue("\\tdfrmtxtLeft", ((Integer)rowProp).intValue());
                        break;

                    case 4220:
                        if (rowProps.isFloating())
                            rtfWriter.getWriter().writeControlWordValue("\\tdfrmtxtTop", ((Integer)rowProp).intValue());
                        break;

                    case 4230:
                        // writeWidth receives both the value keyword and the type keyword, so one
                        // PreferredWidth yields a value and its unit.
                        rtfWriter.getWriter().writeWidth("\\trwWidth", "\\trftsWidth", (PreferredWidth)rowProp);
                        break;

                    case 4240:
                        rtfWriter.getWriter().writeBoolean("\\trautofit", (Boolean)rowProp);
                        break;

                    case 4250:
                        // The width before the row is written in twips, shown by the fixed type
                        // suffix 3. The width-after case works the same way.
                        rtfWriter.getWriter().writeControlWordValue("\\trwWidthB", (Integer)rowProp);
                        rtfWriter.getWriter().writeControlWord("\\trftsWidthB3");
                        break;

                    case 4260:
                        rtfWriter.getWriter().writeControlWordValue("\\trwWidthA", (Integer)rowProp);
                        rtfWriter.getWriter().writeControlWord("\\trftsWidthA3");
                        break;

                    case 4270:
                        if (rowProps.isFloating())
                            rtfWriter.getWriter().writeControlWordValue("\\tdfrmtxtRight", ((Integer)rowProp).intValue());
                        break;

                    case 4280:
                        if (rowProps.isFloating())
                            rtfWriter.getWriter().writeControlWordValue("\\tdfrmtxtBottom", ((Integer)rowProp).intValue());
                        break;

                    case 4290:
                        // One PreferredWidth supplies the cell spacing for all four sides, written
                        // as a raw value and type pair for left, right, top and bottom.
                        rtfWriter.getWriter().writeControlWordValue("\\trspdl", ((PreferredWidth)rowProp).getRawValue());
                        rtfWriter.getWriter().writeControlWordValue("\\trspdfl", ((PreferredWidth)rowProp).getType());
                        rtfWriter.getWriter().writeControlWordValue("\\trspdr", ((PreferredWidth)rowProp).getRawValue());
                        rtfWriter.getWriter().writeControlWordValue("\\trspdfr", ((PreferredWidth)rowProp).getType());
                        rtfWriter.getWriter().writeControlWordValue("\\trspdt", ((PreferredWidth)rowProp).getRawValue());
                        rtfWriter.getWriter().writeControlWordValue("\\trspdft", ((PreferredWidth)rowProp).getType());
                        rtfWriter.getWriter().writeControlWordValue("\\trspdb", ((PreferredWidth)rowProp).getRawValue());
                        rtfWriter.getWriter().writeControlWordValue("\\trspdfb", ((PreferredWidth)rowProp).getType());
                        break;

                    case 4300:
                        rtfWriter.getWriter().writeControlWordValue("\\trpaddt", (Integer)rowProp);
                        rtfWriter.getWriter().writeControlWord("\\trpaddft3");
                        break;

                    case 4310:
                        rtfWriter.getWriter().writeControlWordValue("\\trpaddb", (Integer)rowProp);
                        rtfWriter.getWriter().writeControlWord("\\trpaddfb3");
                        break;

                    case 4320:
                        rtfWriter.getWriter().writeControlWordValue("\\trpaddr", (Integer)rowProp);
                        rtfWriter.getWriter().writeControlWord("\\trpaddfr3");
                        break;

                    case 4350:
                        if (rowProps.isFloating())
                            rtfWriter.getWriter().writeBoolean("\\tabsnoovrlp", !((Boolean)rowProp).booleanValue());
                        break;

                    case 4360:
                        // This is also negated: a stored false is passed to \trkeep as true.
                        rtfWriter.getWriter().writeFlag("\\trkeep", !((Boolean)rowProp).booleanValue());
                        break;

                    case 4500:
                        rtfWriter.getWriter().writeControlWordValue("\\tscbandsh", ((Integer)rowProp).intValue());
                        break;

                    case 4510:
                        rtfWriter.getWriter().writeControlWordValue("\\tscbandsv", ((Integer)rowProp).intValue());
                        break;

                    default:
                        break;
            }
        }

        // Height and position are written after the property loop, so they follow all per-property
        // control words.
        writeRowHeight(rowProps, compactRow);

        writeRowPosition(rowProps);
    }

    /**
     * The export-compact-size save option suppresses the direction keyword entirely. Otherwise a
     * non-compact row always gets \rtlrow or \ltrrow, and a compact row gets it only when key
     * 0x111C is present.
     */
    private void writeRowDirection(PropertyCollection rowProps, boolean compactRow)throws Exception
    {
        if (rtfWriter.getSaveOptions().getExportCompactSize())
            return;

        if ((!compactRow) || (rowProps.containsKey(0x111C)))
            rtfWriter.getWriter().writeControlWord(rowProps.getBidi() ? "\\rtlrow" : "\\ltrrow");
    }

    private void writeRowHeight(PropertyCollection rowProps, boolean compactRow)throws Exception
    {
        // A compact row with no height key (0x1018) gets no \trrh at all.
        if ((compactRow) && (!rowProps.containsKey(0x1018)))
            return;

        // The rule is encoded in the sign of \trrh: positive for at-least, negative for exact, and
        // 0 otherwise. For example, an exact height of 300 is written as -300.
        switch (rowProps.getHeightRule())
        {
            case HeightRule.AT_LEAST:
                rtfWriter.getWriter().writeControlWordValue("\\trrh", rowProps.getHeight());
                break;
            case HeightRule.EXACTLY:
                rtfWriter.getWriter().writeControlWordValue("\\trrh", -rowProps.getHeight());
                break;
            default:
                rtfWriter.getWriter().writeControlWordValue("\\trrh", 0);
        }
    }

    private void writeRowPosition(PropertyCollection props)throws Exception
    {
        writeHorizontalPosition(props);

        writeVerticalPosition(props);
    }

    /**
     * Position keys and alignment are handled separately, so a row can emit both an offset and an
     * alignment keyword.
     */
    private void writeVerticalPosition(PropertyCollection props)throws Exception
    {
        int posY;
        if (props.containsKey(0x105E))
        {
            posY = props.getPositionY();
            // The keyword is chosen by sign, but the value passes through unchanged, so -120 is
            // written as \tposnegy with -120.
            rtfWriter.getWriter().writeControlWordValue(posY < 0 ? "\\tposnegy" : "\\tposy", posY);
        }

        if (props.isVerticalAlignmentSet())
        {
            int vertAlignment = props.getVerticalAlignment();
            // Alignments 0 and -1 produce no positioning keyword.
            if ((vertAlignment != 0) && (vertAlignment != -1))
                rtfWriter.getWriter().writeControlWord(TableFrameKeywords.vPosToName(vertAlignment));

            // For -1 with no 0x10F4 key, a zero indent with twips type is written instead.
            if ((vertAlignment == -1) && (!props.containsKey(0x10F4)))
                rtfWriter.getWriter().writeControlWord("\\tblind0\\tblindtype3");
        }
    }

    private void writeHorizontalPosition(PropertyCollection props)throws Exception
    {
        int posX;
        if (props.containsKey(0x104A))
        {
            posX = props.getPositionX();
            // The keyword is chosen by sign as in the vertical case: a negative offset uses
            // \tposnegx, a non-negative one uses \tposx.
            rtfWriter.getWriter().writeControlWordValue(posX < 0 ? "\\tposnegx" : "\\tposx", posX);
        }
        if (props.isHorizontalAlignmentSet())
        {
            int horizAlignment = props.getHorizontalAlignment();
            // Unlike the vertical case, only 0 is skipped here; every other set alignment is
            // mapped through hPosToName.
            if (horizAlignment != 0)
                rtfWriter.getWriter().writeControlWord(TableFrameKeywords.hPosToName(horizAlignment));
        }
    }

    private static boolean unusedFlag = false;
}
