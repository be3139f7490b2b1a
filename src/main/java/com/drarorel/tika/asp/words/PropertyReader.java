package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Handles the paragraph SPRMs (category 1) of a binary document: the paragraph properties of a
 * paragraph mark, a style, a table style or a list level. Values go under the keys the other
 * readers use (see ChangeReader): 1000 style, 1020 alignment, 1040/1050/1060 keep lines, keep with
 * next, page break before, 1110/1120 list level and list, 1140 tab stops, 1150/1160/1170 right,
 * left and first-line indent, 1200-1230 spacing, 1650 line spacing, 1280 outline level, 1350-1400
 * borders, 1460 shading, 1290-1500 frame. The SPRMs that mark table cells and rows go to the
 * ParseFlags given with the target, when there is one.
 */
final class PropertyReader extends AttributeReader implements CellCallback
{
    /**
     * The reader is built with this handler as its callback, so every SPRM it reads is passed to
     * onCell.
     */
    PropertyReader(LoadContext context) throws Exception
    {
        super(context);
        mReader = new SprmReader(this, null, context.flags);
    }

    /**
     * Sets where the SPRMs passed to handleRecord go: the paragraph properties, and the table
     * state of the paragraph mark (may be null).
     */
    final void setTarget(ParagraphAttrCollection paragraphProperties, ParseFlags state)
    {
        mAttributes = paragraphProperties;
        mState = state;
        mTableStyles = null;
    }

    /**
     * Handles one SPRM read by another reader.
     */
    final boolean handleRecord(int sprm, int category, int operandSize, BinaryReader data) throws Exception
    {
        return onCell(sprm, category, operandSize, data);
    }

    /**
     * Reads a grpprl into the paragraph properties; state receives the table marks (may be null).
     */
    final void read(byte[] grpprl, ParagraphAttrCollection paragraphProperties, ParseFlags state) throws Exception
    {
        // When load options are in use, nothing is read, as the character reader does.
        if (getContext().usesLoadOptions())
            return;

        setTarget(paragraphProperties, state);
        mReader.read(grpprl);
        // Runs only after every SPRM of the grpprl has been applied.
        mergeRevision(paragraphProperties);
    }

    final void readProperties(byte[] grpprl, ParagraphAttrCollection paragraphProperties, ParseFlags state) throws Exception
    {
        read(grpprl, paragraphProperties, state);
    }

    final void readProperties(ParagraphGrpprl grpprl, ParagraphAttrCollection paragraphProperties, ParseFlags state) throws Exception
    {
        read(grpprl.getData(), paragraphProperties, state);
    }

    /**
     * Reads a section grpprl (a SEPX) into the section properties.
     */
    final void read(byte[] grpprl, SectionFormat sectionProperties) throws Exception
    {
        if (getContext().usesLoadOptions())
            return;

        mAttributes = sectionProperties;
        mState = null;
        mTableStyles = null;
        mSection = true;
        try
        {
            mReader.read(grpprl);
        }
        finally
        {
            mSection = false;
        }
        mergeRevision(sectionProperties);
    }

    /**
     * Reads the paragraph properties of a table style.
     */
    final void readProperties(byte[] grpprl, TableStyle tableStyle) throws Exception
    {
        if (getContext().usesLoadOptions())
            return;

        setTarget(tableStyle.getParagraphProps(), null);
        mTableStyles = tableStyle;
        mReader.read(grpprl);
        mergeRevision(tableStyle.getParagraphProps());
    }

    /**
     * Returns false only for an unknown paragraph SPRM; SPRMs of other categories are left to
     * their own readers and accepted as they are.
     */
    @Override
    public final boolean onCell(int sprm, int category, int operandSize, BinaryReader reader) throws Exception
    {
        if (mSection)
            return category == 4 ? onSectionSprm(sprm, operandSize, reader) : true;
        if (category != 1)
            return true;

        mInput = reader;
        switch (sprm)
        {
            case 17920: // sprmPIstd
                mAttributes.set(1000, mInput.readUInt16() & 0xffff);
                break;
            case 9219: // sprmPJc80
            case 9313: // sprmPJc
                mAttributes.set(1020, mInput.readByte() & 0xff);
                break;
            case 9221: // sprmPFKeep
                setFlag(1040);
                break;
            case 9222: // sprmPFKeepFollow
                setFlag(1050);
                break;
            case 9223: // sprmPFPageBreakBefore
                setFlag(1060);
                break;
            case 9228: // sprmPFNoLineNumb
                setFlag(1130);
                break;
            case 9265: // sprmPFWidowControl
                setFlag(1470);
                break;
            case 9258: // sprmPFNoAutoHyph
                setFlag(1410);
                break;
            case 9267: // sprmPFKinsoku
                setFlag(1070);
                break;
            case 9268: // sprmPFWordWrap
                setFlag(1080);
                break;
            case 9269: // sprmPFOverflowPunct
                setFlag(1090);
                break;
            case 9270: // sprmPFTopLinePunct
                setFlag(1100);
                break;
            case 9271: // sprmPFAutoSpaceDE
                setFlag(1240);
                break;
            case 9272: // sprmPFAutoSpaceDN
                setFlag(1250);
                break;
            case 9287: // sprmPFUsePgsuSettings
                setFlag(1260);
                break;
            case 9288: // sprmPFAdjustRight
                setFlag(1270);
                break;
            case 9281: // sprmPFBiDi
                setFlag(1560);
                break;
            case 9325: // sprmPFContextualSpacing
                setFlag(1022);
                break;
            case 9307: // sprmPFDyaBeforeAuto
                setFlag(1210);
                break;
            case 9308: // sprmPFDyaAfterAuto
                setFlag(1230);
                break;

            case 9738: // sprmPIlvl
                ((ParagraphAttrCollection) mAttributes).setListLevel(mInput.readByte() & 0xff);
                break;
            case 17931: // sprmPIlfo
            {
                // 0 is no list; a negative value (0xF801) removes an inherited list.
                int listId = mInput.readInt16();
                ((ParagraphAttrCollection) mAttributes).setListId(Math.max(listId, 0));
                break;
            }
            case 9792: // sprmPOutLvl
                mAttributes.set(1280, mInput.readByte() & 0xff);
                break;

            case 33806: // sprmPDxaRight80
            case 33885: // sprmPDxaRight
                mAttributes.set(1150, (int) mInput.readInt16());
                break;
            case 33807: // sprmPDxaLeft80
            case 33886: // sprmPDxaLeft
                mAttributes.set(1160, (int) mInput.readInt16());
                break;
            case 33809: // sprmPDxaLeft180
            case 33888: // sprmPDxaLeft1
                mAttributes.set(1170, (int) mInput.readInt16());
                break;
            case 17936: // sprmPNest80
            case 18015: // sprmPNest
            {
                // The nesting is added to the left indent already set.
                Object left = mAttributes.get(1160);
                int current = left instanceof Integer ? ((Integer) left).intValue() : 0;
                mAttributes.set(1160, current + mInput.readInt16());
                break;
            }
            case 17493: // sprmPDxcRight
                mAttributes.set(1155, (int) mInput.readInt16());
                break;
            case 17494: // sprmPDxcLeft
                mAttributes.set(1165, (int) mInput.readInt16());
                break;
            case 17495: // sprmPDxcLeft1
                mAttributes.set(1175, (int) mInput.readInt16());
                break;

            case 42003: // sprmPDyaBefore
                mAttributes.set(1200, mInput.readUInt16() & 0xffff);
                break;
            case 42004: // sprmPDyaAfter
                mAttributes.set(1220, mInput.readUInt16() & 0xffff);
                break;
            case 17496: // sprmPDylBefore
                mAttributes.set(1205, (int) mInput.readInt16());
                break;
            case 17497: // sprmPDylAfter
                mAttributes.set(1225, (int) mInput.readInt16());
                break;
            case 25618: // sprmPDyaLine
                readLineSpacing();
                break;

            case 50701: // sprmPChgTabsPapx
                readTabChanges(operandSize, false);
                break;
            case 50709: // sprmPChgTabs
                readTabChanges(operandSize, true);
                break;

            case 25636: // sprmPBrcTop80
                readBorder(1350, 2);
                break;
            case 25637: // sprmPBrcLeft80
                readBorder(1360, 2);
                break;
            case 25638: // sprmPBrcBottom80
                readBorder(1370, 2);
                break;
            case 25639: // sprmPBrcRight80
                readBorder(1380, 2);
                break;
            case 25640: // sprmPBrcBetween80
                readBorder(1390, 2);
                break;
            case 26153: // sprmPBrcBar80
                readBorder(1400, 2);
                break;
            // The operands of the variable-length border SPRMs start after their size byte, which
            // the SPRM reader has read.
            case 50766: // sprmPBrcTop
                readBorder(1350, 1);
                break;
            case 50767: // sprmPBrcLeft
                readBorder(1360, 1);
                break;
            case 50768: // sprmPBrcBottom
                readBorder(1370, 1);
                break;
            case 50769: // sprmPBrcRight
                readBorder(1380, 1);
                break;
            case 50770: // sprmPBrcBetween
                readBorder(1390, 1);
                break;
            case 50771: // sprmPBrcBar
                readBorder(1400, 1);
                break;
            case 17453: // sprmPShd80
                readShading(1460);
                break;
            case 50765: // sprmPShd
                readShadingWide(1460);
                break;

            case 33816: // sprmPDxaAbs
                readLevelPairDefault(1292, 1290);
                break;
            case 33817: // sprmPDyaAbs
                readSignedPairDefault(1302, 1300);
                break;
            case 33818: // sprmPDxaWidth
                mAttributes.set(1310, (int) mInput.readInt16());
                break;
            case 9755: // sprmPPc
                readPackedFlags(1320, 1330);
                break;
            case 9251: // sprmPWr
                mAttributes.set(1480, mInput.readByte() & 0xff);
                break;
            case 17451: // sprmPWHeightAbs
                readFrameHeight();
                break;
            case 33838: // sprmPDyaFromText
                mAttributes.set(1490, (int) mInput.readInt16());
                break;
            case 33839: // sprmPDxaFromText
                mAttributes.set(1500, (int) mInput.readInt16());
                break;
            case 17452: // sprmPDcs
            {
                int dcs = mInput.readUInt16() & 0xffff;
                mAttributes.set(1440, dcs & 7);
                mAttributes.set(1450, (dcs >> 3) & 31);
                break;
            }
            case 17465: // sprmPWAlignFont
                mAttributes.set(1510, mInput.readUInt16() & 0xffff);
                break;

            case 50751: // sprmPPropRMark90
            case 50799: // sprmPPropRMark
                readRevisionMarkers(new ParagraphAttrCollection());
                break;

            case 9238: // sprmPFInTable
            {
                boolean inTable = mInput.readByte() != 0;
                if (mState != null && inTable && mState.tableDepth == 0)
                    mState.tableDepth = 1;
                break;
            }
            case 9239: // sprmPFTtp
            {
                boolean rowEnd = mInput.readByte() != 0;
                if (mState != null)
                    mState.rowEnd = rowEnd;
                break;
            }
            case 26185: // sprmPItap
            {
                int depth = mInput.readInt32();
                if (mState != null)
                    mState.tableDepth = depth;
                break;
            }
            case 26186: // sprmPDtap
            {
                int delta = mInput.readInt32();
                if (mState != null)
                    mState.tableDepth += delta;
                break;
            }
            case 9291: // sprmPFInnerTableCell
            {
                boolean cellEnd = mInput.readByte() != 0;
                if (mState != null)
                    mState.innerCellEnd = cellEnd;
                break;
            }
            case 9292: // sprmPFInnerTtp
            {
                boolean innerRowEnd = mInput.readByte() != 0;
                if (mState != null)
                    mState.innerRowEnd = innerRowEnd;
                break;
            }

            // These carry nothing the paragraph properties keep (style permutations, level
            // increments of old files, revision save ids, list revisions, conditional formatting,
            // mirrored indents and the like); their operands are skipped.
            case 50689: // sprmPIstdPermute
            case 9730: // sprmPIncLvl
            case 9220: // sprmPFSideBySide
            case 9264: // sprmPFLocked
            case 17466: // sprmPFrameTextFlow
            case 9283: // sprmPFNumRMIns
            case 50757: // sprmPNumRM
            case 9306: // sprmPFOpenTch
            case 9314: // sprmPFNoAllowOverlap
            case 9828: // sprmPWall
            case 25701: // sprmPIpgp
            case 50790: // sprmPCnf
            case 25703: // sprmPRsid
            case 50793: // sprmPIstdListPermute
            case 50796: // sprmPTIstdInfo
            case 9328: // sprmPFMirrorIndents
            case 9329: // sprmPTtwo
                break;

            default:
                // Returning false marks the SPRM as not handled.
                return false;
        }

        return true;
    }

    /**
     * A Boolean from a one-byte operand: 0 is off, anything else on.
     */
    private void setFlag(int key) throws Exception
    {
        mAttributes.set(key, (mInput.readByte() & 0xff) != 0);
    }

    /**
     * LSPD: the line height and whether it is a multiple of single spacing (in 240ths of a line).
     * Otherwise a positive height is a minimum and a negative one an exact height.
     */
    private void readLineSpacing() throws Exception
    {
        int line = mInput.readInt16();
        boolean multiple = mInput.readInt16() != 0;
        if (multiple)
            mAttributes.set(1650, new LineSpacing(line, LineSpacingRule.MULTIPLE));
        else if (line < 0)
            mAttributes.set(1650, new LineSpacing(-line, LineSpacingRule.EXACTLY));
        else
            mAttributes.set(1650, new LineSpacing(line, LineSpacingRule.AT_LEAST));
    }

    /**
     * The frame height: 15 bits of height and, in the top bit, whether it is a minimum; a height
     * of 0 is automatic.
     */
    private void readFrameHeight() throws Exception
    {
        int value = mInput.readUInt16() & 0xffff;
        int height = value & 0x7fff;
        int rule = height == 0 ? HeightRule.AUTO : ((value & 0x8000) != 0 ? HeightRule.AT_LEAST : HeightRule.EXACTLY);
        mAttributes.set(1430, new IntPairAttr(rule, height));
    }

    /**
     * The tab stops a paragraph or style removes and adds. A removed stop becomes a CLEAR stop,
     * which hides the stop the paragraph would inherit at that position. The style form also
     * gives a tolerance for each removed position, which is read and not kept.
     */
    private void readTabChanges(int operandSize, boolean withTolerance) throws Exception
    {
        ParagraphAttrCollection properties = (ParagraphAttrCollection) mAttributes;
        TabStopCollection tabs = properties.getTabStops();
        tabs = tabs == null ? new TabStopCollection() : tabs.copy();

        int read = 0;
        int deleteCount = mInput.readByte() & 0xff;
        read++;
        int[] deleted = new int[deleteCount];
        for (int i = 0; i < deleteCount; i++)
            deleted[i] = mInput.readInt16();
        read += 2 * deleteCount;
        if (withTolerance)
        {
            for (int i = 0; i < deleteCount; i++)
                mInput.readInt16();
            read += 2 * deleteCount;
        }

        int addCount = 0;
        int[] added = new int[0];
        int[] descriptors = new int[0];
        if (read < operandSize)
        {
            addCount = mInput.readByte() & 0xff;
            added = new int[addCount];
            descriptors = new int[addCount];
            for (int i = 0; i < addCount; i++)
                added[i] = mInput.readInt16();
            for (int i = 0; i < addCount; i++)
                descriptors[i] = mInput.readByte() & 0xff;
        }

        for (int position : deleted)
        {
            TabStop existing = tabs.getByPositionTwips(position);
            if (existing != null)
                tabs.removeByPosition(existing.getPosition());
            tabs.add(new TabStop(position, TabAlignment.CLEAR, TabLeader.NONE));
        }
        for (int i = 0; i < addCount; i++)
        {
            // TBD: the alignment in bits 0-2 and the leader in bits 3-5.
            int alignment = descriptors[i] & 7;
            int leader = (descriptors[i] >> 3) & 7;
            TabStop existing = tabs.getByPositionTwips(added[i]);
            if (existing != null)
                tabs.removeByPosition(existing.getPosition());
            tabs.add(new TabStop(added[i], alignment, leader > TabLeader.MIDDLE_DOT ? TabLeader.NONE : leader));
        }
        properties.setTabStops(tabs);
    }

    /**
     * The section SPRMs (category 4), under the keys SectionHandler reads sectPr into: 2260/2270
     * page size, 2280-2312 margins and gutter, 2320/2330 header and footer distance, 2130-2160 page
     * borders, 2110-2180 and 2400 line numbering, 2170/2420/2430 document grid, 2440 text flow.
     */
    private boolean onSectionSprm(int sprm, int operandSize, BinaryReader reader) throws Exception
    {
        mInput = reader;
        SectionFormat section = (SectionFormat) mAttributes;
        switch (sprm)
        {
            case 12297: // sprmSBkc
                section.setSectionStart(mInput.readByte() & 0xff);
                break;
            case 12298: // sprmSFTitlePage
                section.setDifferentFirstPageHeaderFooter(mInput.readByte() != 0);
                break;
            case 12294: // sprmSFProtected: the section is unlocked for forms
                section.setProtectedFlag(mInput.readByte() != 0);
                break;
            case 20491: // sprmSCcolumns: the number of columns less one
                section.setColumnsCount((mInput.readUInt16() & 0xffff) + 1);
                break;
            case 36876: // sprmSDxaColumns
                section.setColumnSpacing(mInput.readInt16());
                break;
            case 12293: // sprmSFEvenlySpaced
                section.setEqualWidth(mInput.readByte() != 0);
                break;
            case 61955: // sprmSDxaColWidth: column index, width
                column(section, mInput.readByte() & 0xff).setWidthTwips(mInput.readInt16());
                break;
            case 61956: // sprmSDxaColSpacing: column index, spacing after
                column(section, mInput.readByte() & 0xff).setSpaceAfterTwips(mInput.readInt16());
                break;
            case 12313: // sprmSLBetween
                section.setLineBetween(mInput.readByte() != 0);
                break;
            case 12302: // sprmSNfcPgn
                section.setPageNumberStyle(mInput.readByte() & 0xff);
                break;
            case 12288: // sprmSCnsPgn
                section.setChapterPageSeparator(mInput.readByte() & 0xff);
                break;
            case 12289: // sprmSiHeadingPgn
                section.setHeadingLevelForChapter(mInput.readByte() & 0xff);
                break;
            case 12305: // sprmSFPgnRestart
                section.setRestartPageNumbering(mInput.readByte() != 0);
                break;
            case 20508: // sprmSPgnStart97
                section.setPageStartingNumber(mInput.readUInt16() & 0xffff);
                break;
            case 28740: // sprmSPgnStart
                section.setPageStartingNumber(mInput.readInt32());
                break;
            case 12306: // sprmSFEndnote: endnotes are kept with the section unless it is set
                section.set(2100, mInput.readByte() == 0);
                break;
            case 12307: // sprmSLnc
                section.set(2110, mInput.readByte() & 0xff);
                break;
            case 20501: // sprmSNLnnMod
                section.set(2120, mInput.readUInt16() & 0xffff);
                break;
            case 36886: // sprmSDxaLnn
                section.set(2400, (int) mInput.readInt16());
                break;
            case 20507: // sprmSLnnMin: the first line number less one, kept one higher
                section.set(2180, (mInput.readUInt16() & 0xffff) + 1);
                break;
            case 45079: // sprmSDyaHdrTop
                section.set(2320, mInput.readUInt16() & 0xffff);
                break;
            case 45080: // sprmSDyaHdrBottom
                section.set(2330, mInput.readUInt16() & 0xffff);
                break;
            case 12314: // sprmSVjc
                section.set(2340, mInput.readByte() & 0xff);
                break;
            case 12317: // sprmSBOrientation: 1 portrait, 2 landscape
                section.set(2210, (mInput.readByte() & 0xff) == 2 ? Orientation.LANDSCAPE : Orientation.PORTRAIT);
                break;
            case 45087: // sprmSXaPage
                section.set(2260, mInput.readUInt16() & 0xffff);
                break;
            case 45088: // sprmSYaPage
                section.set(2270, mInput.readUInt16() & 0xffff);
                break;
            case 45089: // sprmSDxaLeft
                section.set(2280, mInput.readUInt16() & 0xffff);
                break;
            case 45090: // sprmSDxaRight
                section.set(2290, mInput.readUInt16() & 0xffff);
                break;
            case 36899: // sprmSDyaTop
                section.set(2300, (int) mInput.readInt16());
                break;
            case 36900: // sprmSDyaBottom
                section.set(2310, (int) mInput.readInt16());
                break;
            case 45093: // sprmSDzaGutter
                section.set(2312, mInput.readUInt16() & 0xffff);
                break;
            case 20518: // sprmSDmPaperReq
                section.set(2090, mInput.readUInt16() & 0xffff);
                break;
            case 20487: // sprmSDmBinFirst
                section.set(2070, mInput.readUInt16() & 0xffff);
                break;
            case 20488: // sprmSDmBinOther
                section.set(2080, mInput.readUInt16() & 0xffff);
                break;
            case 12840: // sprmSFBiDi
                section.set(2450, mInput.readByte() != 0);
                break;
            case 12842: // sprmSFRTLGutter
                section.set(2410, mInput.readByte() != 0);
                break;
            case 28715: // sprmSBrcTop80
                readBorder(2130, 2);
                break;
            case 28716: // sprmSBrcLeft80
                readBorder(2140, 2);
                break;
            case 28717: // sprmSBrcBottom80
                readBorder(2150, 2);
                break;
            case 28718: // sprmSBrcRight80
                readBorder(2160, 2);
                break;
            case 53812: // sprmSBrcTop
                readBorder(2130, 1);
                break;
            case 53813: // sprmSBrcLeft
                readBorder(2140, 1);
                break;
            case 53814: // sprmSBrcBottom
                readBorder(2150, 1);
                break;
            case 53815: // sprmSBrcRight
                readBorder(2160, 1);
                break;
            case 21039: // sprmSPgbProp
            {
                // pgbApplyTo in bits 0-2, pgbPageDepth (1 behind the text) in bits 3-4,
                // pgbOffsetFrom (1 from the page edge) in bits 5-7.
                int value = mInput.readUInt16() & 0xffff;
                section.set(2220, value & 7);
                section.set(2230, ((value >> 3) & 3) == 0);
                section.setBorderDistanceFrom((value >> 5) & 7);
                break;
            }
            case 20530: // sprmSClm: 0 default, 1 lines and characters, 2 lines, 3 snap to characters
                section.set(2430, mInput.readUInt16() & 0xffff);
                break;
            case 36913: // sprmSDyaLinePitch
                section.set(2170, (int) mInput.readInt16());
                break;
            case 28720: // sprmSDxtCharSpace
                section.set(2420, mInput.readInt32());
                break;
            case 20531: // sprmSTextFlow
                section.set(2440, mInput.readUInt16() & 0xffff);
                break;
            case 53799: // sprmSPropRMark
                readRevisionMarkers(new SectionFormat());
                break;

            // Footnote and endnote numbering, outline numbering of old files, revision save ids
            // and the like have no section key; their operands are skipped.
            case 53762: // sprmSOlstAnm
            case 28743: // sprmSRsid
            case 12347: // sprmSFpc
            case 20540: // sprmSRncFtn
            case 12350: // sprmSRncEdn
            case 20543: // sprmSNFtn
            case 20544: // sprmSNfcFtnRef
            case 20545: // sprmSNEdn
            case 20546: // sprmSNfcEdnRef
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * The column at the index, the collection being created or grown as needed.
     */
    private static TextColumn column(SectionFormat section, int index)
    {
        ColumnCollection columns = section.getColumnCollection();
        if (columns == null)
        {
            columns = new ColumnCollection();
            section.setColumnCollection(columns);
        }
        if (columns.getCount() <= index)
            columns.setCount(index + 1);
        return columns.get(index);
    }

    private SprmReader mReader;
    private ParseFlags mState;
    private boolean mSection;
}
