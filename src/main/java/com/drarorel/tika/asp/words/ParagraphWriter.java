/*
 * Turns one paragraph's formatting attributes into the SPRM sequence of a PAPX grpprl, in the
 * fixed order set by writeProperties. write stores the paragraph-mark flags and the bidi flag in
 * fields, then hands the collection to the inherited writeAttributes, whose bytes become the
 * grpprl. writeAlignment and writeTableMarks read those fields. buildTableParagraphProps uses the
 * same writeProperties path for a table style: it clears the fields, rewinds the shared output and
 * sets mAttributes itself. It then nests each conditional style's properties inside a
 * variable-length SPRM.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Writes paragraph formatting properties as paragraph SPRMs (a PAPX grpprl) for the binary
 * document format, the counterpart of CharacterWriter for runs. The keys are those of
 * ParagraphAttrCollection (see ChangeReader): 1000 style, 1020 alignment, 1040-1100 the flags,
 * 1110/1120 list level and list, 1140 tab stops, 1150-1175 indents, 1200-1230 spacing, 1280
 * outline level, 1290-1500 frame, 1350-1400 borders, 1460 shading, 1650 line spacing.
 */
final class ParagraphWriter extends SprmWriter
{
	ParagraphWriter(DocWriterState context) throws Exception
	{
		super(context);
	}

	/**
	 * Converts the paragraph properties and the special properties of the paragraph mark (table
	 * depth, cell and row ends) to a grpprl whose code is the paragraph's style index. With bidi
	 * the paragraph is right-to-left: its alignment is written mirrored for the older readers.
	 */
	final ParagraphGrpprl write(ParagraphAttrCollection properties, ParseFlags specialProps, boolean bidi) throws Exception
	{
		// Kept in fields because writeProperties reads them; they stay set until the next call.
		this.specialProps = specialProps;
		this.bidi = bidi;
		// A missing key 1000 gives style index 0, so a paragraph with no style entry gets a grpprl
		// with code 0.
		int istd = properties.containsKey(1000) ? properties.getStyleIndex() : 0;
		return new ParagraphGrpprl(istd, writeAttributes(properties));
	}

	/**
	 * The paragraph properties of a table style followed, for each conditional style that has
	 * paragraph properties, by those wrapped in one variable-length SPRM (sprmPCnf) tagged with the
	 * override type.
	 */
	final byte[] buildTableParagraphProps(TableStyle style) throws Exception
	{
		// Both fields are cleared because they still hold the last paragraph's values. Otherwise a
		// table style would inherit that paragraph's table marks or mirrored alignment.
		this.specialProps = null;
		this.bidi = false;

		// Rewinding makes each table style start with an empty SPRM output.
		mOutput.getBaseStream().setPosition(0L);
		mAttributes = style.getParagraphProps();
		writeProperties();

		for (ConditionalStyle conditionalStyle : style.getConditionalStyles().getAllStyles())
		{
			if (conditionalStyle.hasParaAttrs())
			{
				// The position returned here must be passed back to endVariableSprm after the
				// nested writeProperties, so the two calls always pair around it.
				long topPosition = beginVariableSprm(0xC666, conditionalStyle.getOverrideType());
				mAttributes = conditionalStyle.getParaAttrs();
				writeProperties();
				endVariableSprm(topPosition);
			}
		}

		// The result covers the base properties followed by every wrapped conditional block, in
		// the order getAllStyles returned them.
		return toBytes();
	}

	@Override
	protected final void writeProperties() throws Exception
	{
		// Paragraph properties register no virtual keys, so no position is flushed.
		initPositions(NO_POSITIONS);

		// Alignment has its own routine because the visual SPRM may differ from the logical one.
		writeAlignment();

		writeBoolean(0x2405, 1040); // sprmPFKeep
		writeBoolean(0x2406, 1050); // sprmPFKeepFollow
		writeBoolean(0x2407, 1060); // sprmPFPageBreakBefore
		writeBoolean(0x240C, 1130); // sprmPFNoLineNumb
		writeIntProperty(0x260A, 1110); // sprmPIlvl
		writeShortProperty(0x460B, 1120); // sprmPIlfo
		writeTabStops();

		// Indents: the Word 97 form, then the logical form newer readers prefer.
		writeShortProperty(0x840E, 1150); // sprmPDxaRight80
		writeShortProperty(0x840F, 1160); // sprmPDxaLeft80
		writeShortProperty(0x8411, 1170); // sprmPDxaLeft180
		writeShortProperty(0x845D, 1150); // sprmPDxaRight
		writeShortProperty(0x845E, 1160); // sprmPDxaLeft
		writeShortProperty(0x8460, 1170); // sprmPDxaLeft1
		// The Dxc forms read their own keys (1155, 1165, 1175) rather than the keys used by the
		// twip indents above.
		writeShortProperty(0x4455, 1155); // sprmPDxcRight
		writeShortProperty(0x4456, 1165); // sprmPDxcLeft
		writeShortProperty(0x4457, 1175); // sprmPDxcLeft1

		writeLineSpacing();
		writeShortProperty(0xA413, 1200); // sprmPDyaBefore
		writeShortProperty(0xA414, 1220); // sprmPDyaAfter
		writeShortProperty(0x4458, 1205); // sprmPDylBefore
		writeShortProperty(0x4459, 1225); // sprmPDylAfter
		writeBoolean(0x245B, 1210); // sprmPFDyaBeforeAuto
		writeBoolean(0x245C, 1230); // sprmPFDyaAfterAuto
		writeBoolean(0x246D, 1022); // sprmPFContextualSpacing

		// Table marks are written between spacing and frame; writeTableMarks decides for itself
		// whether they apply.
		writeTableMarks();
		writeFrame();

		writeBoolean(0x242A, 1410); // sprmPFNoAutoHyph
		writeBoolean(0x2431, 1470); // sprmPFWidowControl
		writeBoolean(0x2433, 1070); // sprmPFKinsoku
		writeBoolean(0x2434, 1080); // sprmPFWordWrap
		writeBoolean(0x2435, 1090); // sprmPFOverflowPunct
		writeBoolean(0x2436, 1100); // sprmPFTopLinePunct
		writeBoolean(0x2437, 1240); // sprmPFAutoSpaceDE
		writeBoolean(0x2438, 1250); // sprmPFAutoSpaceDN
		writeShortProperty(0x4439, 1510); // sprmPWAlignFont
		writeBoolean(0x2441, 1560); // sprmPFBiDi
		writeBoolean(0x2447, 1260); // sprmPFUsePgsuSettings
		writeBoolean(0x2448, 1270); // sprmPFAdjustRight
		writeIntProperty(0x2640, 1280); // sprmPOutLvl

		writeBorders();
		// Both shading SPRMs come from key 1460: the Word 97 form from the paragraph's own value,
		// the other through writeShadingProperty.
		writeShadingValue(0x442D, mAttributes.getOwn(1460)); // sprmPShd80
		writeShadingProperty(0xC64D, 1460); // sprmPShd
	}

	@Override
	protected final void flushPosition(int position) throws Exception
	{
		// initPositions received an empty array, so reaching this method is treated as an error;
		// the message names the position asked for.
		throw new IllegalArgumentException("No paragraph property is written at position " + position + ".");
	}

	/**
	 * sprmPJc80 holds the visual alignment, left and right swapped for a right-to-left paragraph;
	 * sprmPJc the logical one.
	 */
	private void writeAlignment() throws Exception
	{
		Object value = mAttributes.getOwn(1020);
		if (value == null)
			return;

		// With bidi set, jc 0 becomes visual 2 and jc 2 becomes visual 0, while any other value
		// passes unchanged. Without bidi both SPRMs carry the same number.
		int jc = NodeUtils.toInt(value);
		int visual = jc;
		if (bidi && jc == 0)
			visual = 2;
		else if (bidi && jc == 2)
			visual = 0;

		mOutput.writeShortByte(0x2403, visual);
		mOutput.writeShortByte(0x2461, jc);
	}

	/**
	 * sprmPDyaLine: the line height and whether it is a multiple of single spacing (in 240ths of
	 * a line). An exact height is written negative.
	 */
	private void writeLineSpacing() throws Exception
	{
		LineSpacing spacing = (LineSpacing) mAttributes.getOwn(1650);
		if (spacing == null)
			return;

		// Example: EXACTLY with value 300 gives -300, and -300 & 0xFFFF is 0xFED4, so the operand
		// is 0x0000FED4. MULTIPLE with 360 gives 0x168 | 1 << 16, which is 0x00010168. Any other
		// rule keeps the value with multiple 0.
		int dyaLine = spacing.getValue();
		int multiple = 0;
		switch (spacing.getRule())
		{
			case LineSpacingRule.MULTIPLE:
				multiple = 1;
				break;
			case LineSpacingRule.EXACTLY:
				dyaLine = -Math.abs(dyaLine);
				break;
			default:
				break;
		}

		mOutput.writeShortInt(0x6412, (dyaLine & 0xFFFF) | (multiple << 16));
	}

	/**
	 * sprmPChgTabsPapx: the tab stops cleared at their positions, then the tab stops added, each
	 * with its position and its alignment and leader byte.
	 */
	private void writeTabStops() throws Exception
	{
		TabStopCollection tabs = (TabStopCollection) mAttributes.getOwn(1140);
		// A missing or empty collection writes nothing at all, not an empty sprmPChgTabsPapx.
		if (tabs == null || tabs.getCount() == 0)
			return;

		ArrayList<TabStop> cleared = new ArrayList<TabStop>();
		ArrayList<TabStop> added = new ArrayList<TabStop>();
		for (int i = 0; i < tabs.getCount(); i++)
		{
			TabStop tab = tabs.get(i);
			if (tab.isClear())
				cleared.add(tab);
			else
				added.add(tab);
		}

		// Both lists hold at most 255 entries, and the operand length byte counts what follows it.
		int deleteCount = Math.min(cleared.size(), 255);
		int addCount = Math.min(added.size(), 255);
		// The size counts the delete count byte, 2 bytes per cleared position, the add count byte
		// and 3 bytes per added stop. For example, 3 cleared and 2 added give 1 + 6 + 1 + 6 = 14.
		// When the size exceeds 255, the whole SPRM is skipped, because it has to fit the one-byte
		// length.
		int size = 1 + deleteCount * 2 + 1 + addCount * 3;
		if (size > 255)
			return;

		// The SPRM code comes first, then the length byte, then the operand whose bytes the length
		// counts.
		mOutput.writeShort((short) 0xC60D);
		mOutput.writeByte((byte) size);
		mOutput.writeByte((byte) deleteCount);
		for (int i = 0; i < deleteCount; i++)
			mOutput.writeShort((short) cleared.get(i).getPositionTwips());

		mOutput.writeByte((byte) addCount);
		for (int i = 0; i < addCount; i++)
			mOutput.writeShort((short) added.get(i).getPositionTwips());
		// All added positions come before any descriptor byte, so the two loops cannot be merged
		// into one.
		for (int i = 0; i < addCount; i++)
		{
			TabStop tab = added.get(i);
			// Alignment takes bits 0-2 and the leader bits 3-5. For example, alignment 1 with
			// leader 2 gives 1 | 16 = 0x11.
			mOutput.writeByte((byte) ((tab.getAlignment() & 0x07) | ((tab.getLeader() & 0x07) << 3)));
		}
	}

	/**
	 * The marks of a paragraph in a table: in a table (sprmPFInTable) at a depth (sprmPItap), the
	 * end of a row (sprmPFTtp), and the end of a cell or a row of a nested table
	 * (sprmPFInnerTableCell, sprmPFInnerTtp).
	 */
	private void writeTableMarks() throws Exception
	{
		// Nothing is written for table styles (specialProps is null), inside a nested variable
		// SPRM, or while isInRevision is true.
		if (specialProps == null || isNestedSprmOpen() || isInRevision())
			return;

		// For example, depth 2 writes the in-table flag and then sprmPItap with 2. A depth of 0 or
		// less writes neither.
		if (specialProps.tableDepth > 0)
		{
			mOutput.writeFlag(0x2416, true);
			mOutput.writeShortInt(0x6649, specialProps.tableDepth);
		}

		if (specialProps.rowEnd)
			mOutput.writeFlag(0x2417, true);
		if (specialProps.innerCellEnd)
			mOutput.writeFlag(0x244B, true);
		if (specialProps.innerRowEnd)
			mOutput.writeFlag(0x244C, true);
	}

	/**
	 * The frame of the paragraph: its anchors (sprmPPc), its position (sprmPDxaAbs, sprmPDyaAbs),
	 * size, wrapping, distance from the text and drop cap.
	 */
	private void writeFrame() throws Exception
	{
		// The frame anchor and position SPRMs are built from pairs of keys by the inherited
		// helpers, each given its SPRM code and keys.
		writePackedFlags(0x261B, 1320, 1330);
		writeLevelProperty(0x8418, 1292, 1290);
		writeAltLevelProperty(0x8419, 1302, 1300);
		writeShortProperty(0x841A, 1310); // sprmPDxaWidth
		writeIntProperty(0x2423, 1480); // sprmPWr

		IntPairAttr height = (IntPairAttr) mAttributes.getOwn(1430);
		if (height != null)
		{
			// Bits 0-14 hold the height, bit 15 marks a minimum height; an automatic height is 0.
			int rule = height.getKind();
			// For example, AT_LEAST with 400 gives 0x190 | 0x8000 = 0x8190, an exact 400 stays
			// 0x190, and AUTO writes 0. Values above 0x7FFF lose their high bits.
			int dyaHeight = rule == HeightRule.AUTO ? 0 : (height.getValue() & 0x7FFF);
			if (rule == HeightRule.AT_LEAST)
				dyaHeight |= 0x8000;
			mOutput.writeShortShort(0x442B, dyaHeight);
		}

		// Either key alone is enough; the missing one comes from getValueOrDefault. For example,
		// kind 1 with 3 lines packs to 1 | 3 << 3 = 0x19.
		if (mAttributes.containsKey(1440) || mAttributes.containsKey(1450))
		{
			// Bits 0-2 hold the kind of drop cap, bits 3-7 the number of lines it drops.
			int kind = NodeUtils.toInt(mAttributes.getValueOrDefault(1440));
			int lines = NodeUtils.toInt(mAttributes.getValueOrDefault(1450));
			mOutput.writeShortShort(0x442C, (kind & 0x07) | ((lines & 0x1F) << 3));
		}

		writeShortProperty(0x842E, 1490); // sprmPDyaFromText
		writeShortProperty(0x842F, 1500); // sprmPDxaFromText
	}

	/**
	 * Each border in the Word 97 form, then in the form with the full colour.
	 */
	private void writeBorders() throws Exception
	{
		// All six Word 97 borders are written before any of the full-colour ones; the same index
		// selects matching entries in the three parallel arrays.
		for (int i = 0; i < BORDER_KEYS.length; i++)
			writeBorderProperty(BORDER_SPRMS_80[i], BORDER_KEYS[i]);
		for (int i = 0; i < BORDER_KEYS.length; i++)
			writeBorderPropertyWithSize(BORDER_SPRMS[i], BORDER_KEYS[i]);
	}

	/**
	 * Set on every write call and cleared for table styles; writeTableMarks is its only reader.
	 */
	private ParseFlags specialProps;
	private boolean bidi;

	/**
	 * Shared empty array passed to initPositions so that no position is registered.
	 */
	private static final int[] NO_POSITIONS = new int[0];
	// Top, left, bottom, right, between, bar.
	private static final int[] BORDER_KEYS = { 1350, 1360, 1370, 1380, 1390, 1400 };
	/**
	 * Entries line up index by index with BORDER_KEYS.
	 */
	private static final int[] BORDER_SPRMS_80 = { 0x6424, 0x6425, 0x6426, 0x6427, 0x6428, 0x6629 };
	private static final int[] BORDER_SPRMS = { 0xC64E, 0xC64F, 0xC650, 0xC651, 0xC652, 0xC653 };
}
