/*
 * Writes a StyleCollection as a little-endian binary style sheet: a length-prefixed header
 * (counts, default font indexes, per-entry latent-style flags, default character and paragraph
 * property groups) followed by one slot per style index. writeStyleSheet sets the order and
 * returns the total byte count. Each style definition is written with placeholder lengths that are
 * patched after seeking back, and alignToWordBoundary keeps every property group at an even offset
 * from the definition start. Font and author indexes are looked up in tables shared through the
 * writer state as styles are met.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class StyleSheetWriter
{
	/**
	 * Font table, theme, author table and warning callback come from the shared writer state, and
	 * the three property writers are built from the same state.
	 */
	StyleSheetWriter(DocWriterState context, StyleCollection styles) throws Exception
	{
		this.fontInfos = context.fontInfos;
		this.theme = context.theme;
		this.authorTable = context.styleSheet;
		this.styles = styles;

		this.paragraphPropsWriter = new ParagraphWriter(context);
		this.runPropsWriter = new CharacterWriter(context);
		this.tableStyleWriter = new TableStyleWriter(context);
		this.tempProps = new RunAttrCollection();

		this.warningCallback = context.warningCallback;
	}

	final int writeStyleSheet(LittleEndianWriter output) throws Exception
	{
		this.output = output;
		// One past the highest style index, at least 15 and at most 4093; a maximum index of 3
		// gives 15, and 200 gives 201.
		int stylesCount =
			Math.min(Math.max(styles.getMaxIndex(), 14) + 1, 4093);
		int stsh = (int)this.output.getBaseStream().position();

		// We need to write the whole length before we get real length of data written behind. 
		// Use zero now and replace later.
		this.output.writeShort((short)0);
		int dataStart = (int)this.output.getBaseStream().position();

		writeFontIndices(stylesCount, 267);
		writeStyleFlags(267);
		writeNameTables();

		// dataStart lies after the two-byte prefix, so the patched header length excludes the
		// prefix itself.
		int stshEnd = (int)this.output.getBaseStream().position();
		int length = stshEnd - dataStart;
		this.output.getBaseStream().setPosition(stsh);
		this.output.writeShort((short)length);
		this.output.getBaseStream().setPosition(stshEnd);

		// Must run before writeStyleEntries: the saved font names and PROP_B value in tempProps,
		// with hasRevisionTracking set, are merged into root paragraph styles by
		// writeStyleProperties.
		if (styles.hasCustomDefaults())
		{
			styles.getDefaultRunAttributes().copyAttrsTo(tempProps, RunAttrCollection.FONT_NAME_KEYS);
			styles.getDefaultRunAttributes().copyAttrsTo(tempProps, RunAttrCollection.PROP_B);
			hasRevisionTracking = true;
		}

		writeStyleEntries(stylesCount);

		// The count starts at the header length prefix and ends after the last style slot.
		return (int)this.output.getBaseStream().position() - stsh;
	}

	/**
	 * Six fixed 16-bit fields, including stylesCount and entryCount, then the default ASCII,
	 * high-ANSI, East Asian and complex-script font indexes after theme font names are resolved.
	 */
	private void writeFontIndices(int stylesCount, int entryCount) throws Exception
	{
		this.output.writeShort((short)stylesCount);
		this.output.writeShort((short)18);
		this.output.writeShort((short)0x1);
		this.output.writeShort((short)entryCount);
		this.output.writeShort((short)15);
		this.output.writeShort((short)0x0);
		
		RunAttrCollection runProps = styles.getDefaultRunAttributes();
		this.output.writeShort((short)fontInfos.getOrAddFontIndex(FontRef.resolveName(runProps.getAsciiFont(), theme)));
		this.output.writeShort((short)fontInfos.getOrAddFontIndex(FontRef.resolveName(runProps.getHighAnsiFont(), theme)));
		this.output.writeShort((short)fontInfos.getOrAddFontIndex(FontRef.resolveName(runProps.getEastAsiaFont(), theme)));
		this.output.writeShort((short)fontInfos.getOrAddFontIndex(FontRef.resolveName(runProps.getComplexScriptFont(), theme)));
	}

	private void writeStyleFlags(int entryCount) throws Exception
	{
		this.output.writeShort((short)4);
		StyleDefaults props = styles.getExtraData();
		// Four booleans fill bits 0-3 and the style limit sits from bit 4; header row and banded
		// rows with limit 2 give 0x1|0x4|0x20 = 0x25.
		int defaultFlags =
			(props.isHeaderRow()	? 0x1	: 0
			) | (props.isFirstColumn()	? 0x2	: 0
			) | (props.isBandedRows()	? 0x4	: 0
			) | (props.isTotalRow()		? 0x8	: 0
			) | (props.getStyleLimit()	<< 4
			);
		
		// Always writes exactly entryCount four-byte values. Identifiers for which getById(i) returns null
		// keep the document-level defaults.
		for (int i = 0; i < entryCount; i++)
		{
			int flags = defaultFlags;
			LatentStyleEntry sp = props.getStyles().getById(i);
			if (sp != null)
			{
				// An entry found by id replaces the defaults entirely; for example priority 99
				// with only locked set gives (99<<4)|0x4 = 0x634.
				flags = (
					(sp.isHidden()		? 0x1	: 0
					) | (sp.isQuickFormat()	? 0x2	: 0
					) | (sp.isLocked()		? 0x4	: 0
					) | (sp.isSemiHidden()	? 0x8	: 0
					) | (sp.getPriority()	<< 4)
					);
			}

			this.output.writeInt(flags);
		}
	}

	/**
	 * Each group is a four-byte length and its bytes: default character properties first, then
	 * default paragraph properties using their own bidi value.
	 */
	private void writeNameTables() throws Exception
	{
		CharacterGrpprl crp = runPropsWriter.createWriter(styles.getDefaultRunAttributes(), charPropsBuffer, false);
		this.output.writeInt(crp.getData().length);
		this.output.writeBytes(crp.getData());

		ParagraphGrpprl ppg = paragraphPropsWriter.write(
			styles.getDefaultParagraphAttributes(), paragraphPropsBuffer, styles.getDefaultParagraphAttributes().getBidi());
		this.output.writeInt(ppg.getData().length);
		this.output.write(ppg.getData(), 0, ppg.getData().length);
	}

	/**
	 * Each slot is a full definition or a two-byte zero; zeros fill gaps before each writable
	 * style's index and after the last up to stylesCount, so writable styles at 0 and 3 with
	 * stylesCount 15 give definition, zero, zero, definition, then 11 zeros. Styles rejected by
	 * isWritable leave zero slots.
	 */
	private void writeStyleEntries(int stylesCount) throws Exception
	{
		int currentStyle = 0;
		for (int i = 0; i < styles.getCount(); i++)
		{
			Style style = styles.get(i);
			if (StyleUtils.isWritable(style, warningCallback, 10))
			{
				while (currentStyle < style.getIndex())
				{
					this.output.writeShort((short)0);
					currentStyle++;
				}

				writeStyleDefinition(style);
				currentStyle++;
			}
		}

		while (currentStyle < stylesCount)
		{
			this.output.writeShort((short)0);
			currentStyle++;
		}
	}

	private void writeStyleDefinition(Style style) throws Exception
	{
		// Layout is a length placeholder, the fixed header, padding, the name, the property groups
		// and an optional revision block; the length measured from stdfBase is patched into the
		// placeholder and into the header field whose offset writeStyleHeader returns, then the
		// stream returns to the end.
		int istd = (int)this.output.getBaseStream().position();
		this.output.writeShort((short)0);

		int stdfBase = (int)this.output.getBaseStream().position();
		int chpx = writeStyleHeader(style);

		alignToWordBoundary(this.output.getBaseStream(), stdfBase);
		String name = styles.getUniqueName(style, true);
		NodeUtils.writeString(name, Integer.MAX_VALUE, this.output, true, true);

		writeStyleProperties(style, stdfBase);
		alignToWordBoundary(this.output.getBaseStream(), stdfBase);
		if (style.hasRevisions())
			writeRevisionProperties(style, stdfBase);

		int istdEnd = (int)this.output.getBaseStream().position();

		// The length of the style definition must be even
		int length = istdEnd - stdfBase;
		if (DoubleUtil.isOdd(length))
			throw new IllegalStateException("Length of a style definition is expected to be even number of bytes.");

		this.output.getBaseStream().seek(istd, 0);
		this.output.writeShort((short)length);

		this.output.getBaseStream().seek(chpx, 0);
		this.output.writeShort((short)length);

		this.output.getBaseStream().seek(istdEnd, 0);
	}

	/**
	 * Writes a length-prefixed block: the word 0x6, the packed date and author index taken from
	 * the paragraph revision info or, if that is null, the run one, then property groups with
	 * attribute 10010 removed so the revision info is not encoded as a property.
	 */
	private void writeRevisionProperties(Style style, int stdfBase) throws Exception
	{
		RevisionInfo ri = style.getParagraphProps().getAttrCollection() != null ?
			style.getParagraphProps().getAttrCollection() : style.getRunProps().getAttrCollection();

		long start = this.output.getBaseStream().position();
		this.output.writeShort((short)0);
		
		this.output.writeShort((short)0x6);
		this.output.writeInt(RtfUtils.packDate(ri.getDateTime()));
		this.output.writeShort((short)authorTable.getOrAddIndex(ri.getAuthor()));

		// now export and remove the revision info and write the grpprls
		RevisionInfo paraRevision = style.getParagraphProps().getAttrCollection();
		RevisionInfo runRevision = style.getRunProps().getAttrCollection();

		style.getParagraphProps().remove(10010);
		style.getRunProps().remove(10010);

		if (style.getType() == StyleType.PARAGRAPH)
		{
			writeParagraphProps(style.getParagraphProps(), style.getParagraphProps().getBidi());
			alignToWordBoundary(this.output.getBaseStream(), stdfBase);
		}

		writeCharacterProps(style.getRunProps());
		alignToWordBoundary(this.output.getBaseStream(), stdfBase);

		// Restores the removed revision info; setIfNotNull keeps an absent one absent.
		style.getParagraphProps().setIfNotNull(10010, paraRevision);
		style.getRunProps().setIfNotNull(10010, runRevision);

		int len = (int)(this.output.getBaseStream().position() - start) - 2;
		this.output.getBaseStream().setPosition(start);
		this.output.writeShort((short)len);
		// After the length write the stream is at start+2, so adding len returns it to the block
		// end.
		this.output.getBaseStream().setPosition(this.output.getBaseStream().position() + len);
	}

	/**
	 * Returns the offset of a two-byte field left as zero, which writeStyleDefinition fills with
	 * the definition length.
	 */
	private int writeStyleHeader(Style style) throws Exception
	{
		int flags =
			style.getStyleIdentifier() |
			(style.usedFlag		? 0x2000	: 0);

		flags |= style.processedFlag ? 0x4000 : 0;
		this.output.writeShort((short)flags);

		// Style type in the low bits and based-on index from bit 4; an invalid based-on index sets
		// bits 4-15, and type 1 based on index 2 gives 0x21.
		flags = style.getType();
		if (StyleUtils.isValidIndex(style.getBasedOnIndex()))
			flags |= style.getBasedOnIndex() << 4;
		else
			flags |= 0xFFF0;
		this.output.writeShort((short)flags);

		// Next-style index from bit 4, falling back to the style's own index when invalid.
		flags = styleTypeCode(style);
		if (StyleUtils.isValidIndex(style.getNextStyleIndex()))
			flags |= style.getNextStyleIndex() << 4;
		else
			flags |= style.getIndex() << 4;
		this.output.writeShort((short)flags);

		int chpx = (int)this.output.getBaseStream().position();
		this.output.writeShort((short)0);

		flags =
			(style.isPrimaryFlag()				? 0x1		: 0
			) | (style.getHidden()				? 0x2		: 0
			) | (style.isAuxFlagE()				? 0xC		: 0
			) | (style.isPersonalFlag()			? 0x10		: 0
			) | (style.isRsidFlag()				? 0x20		: 0
			) | (style.isAuxFlagF()				? 0x40		: 0
			) | (style.isSemiHiddenFlag()		? 0x100		: 0
			) | (style.isUnhideWhenUsed()		? 0x200		: 0
			) | (style.writtenFlag				? 0x400		: 0
			) | (style.isLocked()				? 0x800 	: 0
			) | (style.isQuickStyle()			? 0x1000	: 0
			);
		this.output.writeShort((short)flags);

		// The linked index is kept only when valid and not 12287; bit 0x1000 marks the revision
		// block that writeStyleDefinition appends.
		int linkedStyle = 0;
		if (style.getLinkedStyleIndex() != 12287 &&
			StyleUtils.isValidIndex(style.getLinkedStyleIndex()))
			linkedStyle = StyleUtils.getStyleIndex(style.getLinkedStyleIndex());

		if (style.hasRevisions())
			linkedStyle |= 0x1000;

		this.output.writeShort((short)linkedStyle);
		this.output.writeInt(style.getAuxIndex());
		this.output.writeShort((short)(style.getUiPriority() << 4));

		return chpx;
	}

	/**
	 * For styles with revisions, deep clones with clearAttributes applied are written here, so the
	 * originals stay intact for writeRevisionProperties.
	 */
	private void writeStyleProperties(Style style, int x) throws Exception
	{
		ParagraphAttrCollection pp = style.getParagraphProps();
		if (style.hasRevisions())
		{
			pp = (ParagraphAttrCollection)style.getParagraphProps().deepClone();
			pp.clearAttributes();
		}

		RunAttrCollection rp = style.getRunProps();
		if (style.hasRevisions())
		{
			rp = (RunAttrCollection)style.getRunProps().deepClone();
			rp.clearAttributes();
		}

		switch (style.getType())
		{
			case StyleType.CHARACTER: // character style
			{
				alignToWordBoundary(this.output.getBaseStream(), x);
				writeCharacterProps(rp);
				break;
			}
			case StyleType.PARAGRAPH: // paragraph style
			{
				alignToWordBoundary(this.output.getBaseStream(), x);
				boolean bidi = (Boolean)style.fetchParaAttr(1560);

				// Root paragraph styles instead use properties built with argument 1, with the
				// saved default fonts and PROP_B merged into the run properties.
				if (hasRevisionTracking && style.isRootParagraphStyle())
				{
					pp = style.buildParaProps(1);
					rp = style.buildRunProps(1);
					rp.mergeFrom(tempProps);
				}

				writeParagraphProps(pp, bidi);
				alignToWordBoundary(this.output.getBaseStream(), x);
				writeCharacterProps(rp);
				break;
			}
			case StyleType.TABLE: // table style
			{
				// Table styles write three groups, table, paragraph and character, each starting
				// at an even offset.
				TableStyle tableStyle = (TableStyle)style;

				alignToWordBoundary(this.output.getBaseStream(), x);

				TableStyleGrpprl tableUpxs = tableStyleWriter.buildGrpprl(tableStyle);
				tableUpxs.writeTo(this.output, false);

				alignToWordBoundary(this.output.getBaseStream(), x);

				ParagraphGrpprl paraUpxs = new ParagraphGrpprl(
					style.getIndex(), paragraphPropsWriter.buildTableParagraphProps(tableStyle));
				
					paraUpxs.writeTo(this.output, false);

				alignToWordBoundary(this.output.getBaseStream(), x);

				CharacterGrpprl tableChp = new CharacterGrpprl(runPropsWriter.writeTableStyle(tableStyle));

				tableChp.writeTo(this.output, false);
				break;
			}
			// List styles write only paragraph properties, taken from the original collection even
			// when revisions exist.
			case StyleType.LIST: // list style
			{	
				alignToWordBoundary(this.output.getBaseStream(), x);
				writeParagraphProps(style.getParagraphProps(), style.getParagraphProps().getBidi());
				break;
			}
			default:
				throw new IllegalStateException("Unknown style type.");
		}
	}

	private void writeParagraphProps(ParagraphAttrCollection pp, boolean bidi) throws Exception
	{
		ParagraphGrpprl upx = paragraphPropsWriter.write(pp, paragraphPropsBuffer, bidi);
		upx.writeTo(this.output, false);
	}

	private void writeCharacterProps(RunAttrCollection rp) throws Exception
	{
		CharacterGrpprl chpx = runPropsWriter.createWriter(stripStyleLink(rp), charPropsBuffer, false);
		chpx.writeTo(this.output, false);
	}

	/**
	 * Works on a deep clone so attribute 50 is dropped from the output without changing the
	 * style's own collection.
	 */
	private static RunAttrCollection stripStyleLink(RunAttrCollection rp)
	{
		RunAttrCollection rpp = (RunAttrCollection)rp.deepClone();
		rpp.remove(50);
		return rpp;
	}

	/**
	 * Pads by one byte when the distance from start is odd, extending the stream when needed;
	 * start 100 and position 107 move to 108.
	 */
	private static void alignToWordBoundary(InputSource stream, int start) throws Exception
	{
		// Value was already aligned.
		if (!DoubleUtil.isOdd((int)stream.position() - start))
			return;

		int position = (int)stream.position() + 1;
		if (stream.length() < position)
			stream.setLength(position);

		stream.setPosition(position);
	}

	/**
	 * Code placed in the low bits of the third header word; revisions raise character codes from 1
	 * to 2 and paragraph codes from 2 to 3.
	 */
	private static int styleTypeCode(Style style)
	{
		switch (style.getType())
		{
			case StyleType.CHARACTER:
				return (style.hasRevisions() ? 2 : 1);
			case StyleType.PARAGRAPH:
				return (style.hasRevisions() ? 3 : 2);
			case StyleType.TABLE:
				return 3;
			case StyleType.LIST:
				return 1;
			default:
				throw new IllegalStateException("Unknown style type.");
		}
	}

	private LittleEndianWriter output;

	private Theme theme;
	private FontInfoCollection fontInfos;
	private AuthorTable authorTable;
	private StyleCollection styles;
	/**
	 * Scratch buffers reused by every character and paragraph property write.
	 */
	private CharacterGrpprlBuffer charPropsBuffer = new CharacterGrpprlBuffer();
	private ParseFlags paragraphPropsBuffer = new ParseFlags();
	private CharacterWriter runPropsWriter;

	private ParagraphWriter paragraphPropsWriter;
	private TableStyleWriter tableStyleWriter;
	/**
	 * Set in writeStyleSheet before style entries are written and read by writeStyleProperties for
	 * root paragraph styles.
	 */
	private boolean hasRevisionTracking;
	private RunAttrCollection tempProps;

	private IWarningCallback warningCallback;
}
