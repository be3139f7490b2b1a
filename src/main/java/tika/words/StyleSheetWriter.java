package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.OutputSink;
import tika.words.internal.StreamWriter;

/**
 * Writes the style sheet of a binary document.
 */
final class StyleSheetWriter
{
	/**
	 * Caches shared tables from the context; font and author indices are looked up or added
	 * through them while the style sheet is written.
	 */
	StyleSheetWriter(DocumentWriterContext context, StyleCollection styles) throws Exception
	{
		fontTable = context.fontInfos;
		theme = context.theme;
		authorTable = context.styleSheet;
		this.styles = styles;

		paragraphWriter = new ParagraphWriter(context);
		characterWriter = new CharacterWriter(context);
		tableStyleWriter = new TableStyleWriter(context);

		paragraphProps = new PropertyCollection2();

		warningCallback = context.warningCallback;
	}

	/**
	 * Writes a 16-bit header size, the header, then one definition per style slot, and returns the
	 * total bytes from the size field to the end. The output sink must support seeking back.
	 */
	final int write(StreamWriter output) throws Exception
	{
		this.output = output;

		// At least 15 style slots (indices 0 to 14) are written, and no more than 4093.
		int styleCount = Math.min(Math.max(styles.getLastStyleIndex(), 14) + 1, 4093);

		// The header size excludes these two bytes: the size is measured from startOfStylesheet,
		// after the placeholder.
		int offset = (int) this.output.getSink().getPosition();
		this.output.writeShort((short)0); // Leave space for the size of the stylesheet header.
		int startOfStylesheet = (int) this.output.getSink().getPosition();

		// styleCount is both the slot count in the header and the slot limit for the definitions.
		// For example, a last style index of 3 gives 15, 20 gives 21, and 5000 is capped at 4093.
		writeFonts(styleCount, 267);

		writeStyleFlags(267);

		writeGrpprls();

		int endOfStylesheet = (int) this.output.getSink().getPosition();
		int size = endOfStylesheet - startOfStylesheet;

		// Seek back to endOfStylesheet so that the style definitions follow the header instead of
		// overwriting it.
		this.output.getSink().seek(offset);
		this.output.writeShort((short)size);
		this.output.getSink().seek(endOfStylesheet);

		// Collect selected default run properties for paragraph styles with custom ids.
		if (this.styles.hasCustomAttributes())
		{
			// This must run before writeStyleDefinitions, because writeStyleProperties reads
			// hasBidiStyles and paragraphProps.
			this.styles.getCharacterAttributes().copyTo(paragraphProps, PropertyCollection2.PRIMARY_COPY_KEYS);
			this.styles.getCharacterAttributes().copyTo(paragraphProps, PropertyCollection2.SECONDARY_COPY_KEYS);
			hasBidiStyles = true;
		}

		writeStyleDefinitions(styleCount);

		// Return the number of bytes written, the size field included.
		return (int) this.output.getSink().getPosition() - offset;
	}

	private void writeFonts(int fontCount, int fieldWord) throws Exception
	{
		// Fixed header fields, followed by the indices of the default fonts.
		output.writeShort((short)fontCount);
		output.writeShort((short)18);
		output.writeShort((short)1);
		output.writeShort((short)267);
		output.writeShort((short)15);
		output.writeShort((short)0);

		// One default font per script type, resolved against the theme.
		PropertyCollection2 props = styles.getCharacterAttributes();
		output.writeShort((short)fontTable.indexOfOrAdd(FontRef.resolveName(props.getAsciiFont(), theme)));
		output.writeShort((short)fontTable.indexOfOrAdd(FontRef.resolveName(props.getHAnsiFont(), theme)));
		output.writeShort((short)fontTable.indexOfOrAdd(FontRef.resolveName(props.getEastAsiaFont(), theme)));
		output.writeShort((short)fontTable.indexOfOrAdd(FontRef.resolveName(props.getComplexScriptFont(), theme)));
	}

	private void writeStyleFlags(int fieldWord) throws Exception
	{
		// Size of the option block that follows.
		output.writeShort((short)4);

		DocumentProperties options = styles.getExtensions();

		int flags = 0;
		if (options.isFirstRow()) flags |= 0x0001;
		if (options.isFirstColumn()) flags |= 0x0002;
		if (options.isLastColumn()) flags |= 0x0004;
		if (options.isLastRow()) flags |= 0x0008;
		// The base style index sits above the four flag bits. For example, first row set with base
		// index 5 gives 0x51.
		flags |= options.getBaseStyleIndex() << 4;

		// One entry per slot; slots without their own properties get the default flags.
		for (int i=0; i < 267; i++)
		{
			StyleProperties styleProps = options.getStyles().get(i);
			int entryFlags;
			if (styleProps != null)
			{
				entryFlags = styleProps.isCustom() ? 0x0001 : 0x0000;
				if (styleProps.isQuickStyle()) entryFlags |= 0x0002;
				if (styleProps.isLocked()) entryFlags |= 0x0004;
				if (styleProps.isSemiHidden()) entryFlags |= 0x0008;
				// The UI priority sits above the four flag bits. For example, priority 99 gives
				// 0x630.
				entryFlags |= styleProps.getUiPriority() << 4;
			}
			else
				entryFlags = flags;

			output.writeInt(entryFlags);
		}
	}

	/**
	 * Default character properties come first, then default paragraph properties. Each is prefixed
	 * by its four-byte length, so an empty grpprl writes only a zero length.
	 */
	private void writeGrpprls() throws Exception
	{
		CharacterGrpprl grpprl = characterWriter.convert(styles.getCharacterAttributes(), characterGrpprls, false);
		output.writeInt(grpprl.getData().length);
		output.writeBytes(grpprl.getData());

		ParagraphGrpprl pGrpprl = paragraphWriter.convert(styles.getParagraphAttributes(), paragraphGrpprls,
				styles.getParagraphAttributes().getBidi());
		output.writeInt(pGrpprl.getData().length);
		output.writeBytes(pGrpprl.getData());
	}

	/**
	 * Styles are expected in ascending index order. For writable styles at 0 and 3 with limit 15,
	 * this writes style 0, zeros for slots 1 and 2, style 3, then 11 zeros for slots 4 to 14. A
	 * style whose index is not above the previous one gets no padding and takes the next slot.
	 */
	private void writeStyleDefinitions(int limit) throws Exception
	{
		int actualStyleCount = 0;
		for (int i = 0; i < styles.getCount(); i++)
		{
			Style style = styles.get(i);
			// A skipped style does not advance the slot count, so its slot becomes a zero entry if
			// a later style follows.
			if (StyleUtils.isWritable(style, warningCallback, 10))
			{
				// Put zeroes for any slots in between where styles are not present.
				for (; actualStyleCount < style.getStyleIndex(); ++actualStyleCount)
					output.writeShort((short)0);

				writeStyle(style);
				++actualStyleCount;
			}
		}

		// Put empty zeroes for any remaining slots up to the count that we have written out above.
		for (; actualStyleCount < limit; ++actualStyleCount)
			output.writeShort((short)0);
	}

	/**
	 * The STD size is written twice: in the leading field and in the header's base-part field.
	 * Both count the bytes after the leading field.
	 */
	private void writeStyle(Style style) throws Exception
	{
		int offset = (int) output.getSink().getPosition();
		output.writeShort((short)0); // Write empty STD count first and come back later.
		int startOfStd = (int) output.getSink().getPosition();

		int headerOffset = writeStyleHeader(style);

		// Every section starts at an even offset from startOfStd; the odd-length check below
		// depends on this.
		alignStream(output.getSink(), startOfStd);
		NodeUtils.writeString(styles.getDisplayName(style, true), Integer.MAX_VALUE, output, true, true);

		writeStyleProperties(style, startOfStd);

		alignStream(output.getSink(), startOfStd);
		if (style.hasRevisions())
			writeRevisionInfo(style, startOfStd);

		int endOfStd = (int) output.getSink().getPosition();
		int stdSize = endOfStd - startOfStd;

		if (MathUtil.isOdd(stdSize))
			throw new IllegalStateException("Length of a style definition is expected to be even number of bytes.");

		// Write the length at the very beginning of the STD.
		output.getSink().seekFromOrigin(offset, 0);
		output.writeShort((short)stdSize);

		// Write the length again at the place reserved in the header.
		output.getSink().seekFromOrigin(headerOffset, 0);
		output.writeShort((short)stdSize);

		// Return to the end of the STD.
		output.getSink().seekFromOrigin(endOfStd, 0);
	}

	/// <summary>
	/// Writes revision related ReqStyle section of Std.
	/// </summary>
	private void writeRevisionInfo(Style style, int startOfStd) throws Exception
	{
		// Paragraph revision info is preferred over run revision info. When hasRevisions is set,
		// one of the two must be non-null.
		RevisionInfo revisionInfo = style.getParagraphProps().getAttrCollection() != null ? style.getParagraphProps().getAttrCollection() : style.getRunProps().getAttrCollection();

		long posReqStyle = output.getSink().getPosition();
		output.writeShort((short)0);

		output.writeShort((short)6);
		NodeUtils.writeBytes(revisionInfo.getFormatting(), output);
		output.writeShort((short)authorTable.getOrAddIndex(revisionInfo.getAuthor()));

		// Remove revision info from paragraph/run for the following export to perform as regular style.
		RevisionInfo rPPrChange = style.getParagraphProps().getAttrCollection();
		RevisionInfo rRPrChange = style.getRunProps().getAttrCollection();
		style.getParagraphProps().remove(10010);
		style.getRunProps().remove(10010);

		// Only paragraph styles (type 1) carry paragraph properties in this section.
		if (style.getType() == 1)
		{
			writeParagraphProps(style.getParagraphProps(), style.getParagraphProps().getBidi());
			alignStream(output.getSink(), startOfStd);
		}
		writeCharacterProps(style.getRunProps());
		alignStream(output.getSink(), startOfStd);

		style.getParagraphProps().put(10010, rPPrChange);
		style.getRunProps().put(10010, rRPrChange);

		// Write the size of this section.
		int reqStyleSize = (int) (output.getSink().getPosition() - posReqStyle) - 2;
		output.getSink().seek(posReqStyle);
		output.writeShort((short)reqStyleSize);

		// Move to the end of this section.
		long pos = output.getSink().getPosition() + reqStyleSize;
		output.getSink().seek(pos);
	}

	/**
	 * Returns the offset of the base-part size field, which writeStyle fills in once the STD
	 * length is known.
	 */
	private int writeStyleHeader(Style style) throws Exception
	{
		// Very basic information about the style first.
		int flags;
		flags = style.getStyleIdentifier();

		flags |= style.isBuiltInFlag ? 0x2000 : 0x0000;
		flags |= style.isTemplateFlag ? 0x4000 : 0x0000;
		output.writeShort((short)flags);

		// Set the type (paragraph, character, table and list) and index of base and next style. These are stored at the
		// highest 12 bits.
		flags = style.getType();
		// The type is in the low 4 bits. A missing base writes 0xFFF in the upper 12 bits. For
		// example, type 1 with base 5 gives 0x0051.
		flags |= StyleUtils.isValidIndex(style.getBaseStyleIndex()) ? style.getBaseStyleIndex() << 4 : 0xFFF0;
		output.writeShort((short)flags);

		flags = getStyleKind(style);
		// Without a valid next style, the style names itself as next.
		flags |= StyleUtils.isValidIndex(style.getNextStyleIndex()) ? style.getNextStyleIndex() << 4 : style.getStyleIndex() << 4;
		output.writeShort((short)flags);

		// Write the size of the "base part". This will be the total length of the STD.
		int offset = (int) output.getSink().getPosition();
		output.writeShort((short)0);

		flags = 0;
		flags |= style.isPrimaryStyle() ? 0x0001 : 0x0000;
		flags |= style.getHidden() ? 0x0002 : 0x0000;
		// Unhide-when-used sets two bits at once (0x000C).
		flags |= style.isUnhideWhenUsed() ? 0x0004 + 0x0008 : 0x0000;
		flags |= style.isPersonal() ? 0x0010 : 0x0000;
		flags |= style.isPersonalCompose() ? 0x0020 : 0x0000;
		flags |= style.isPersonalReply() ? 0x0040 : 0x0000;
		flags |= style.isSemiHidden() ? 0x0100 : 0x0000;
		flags |= style.isCustom() ? 0x0200 : 0x0000;
		flags |= style.isUnhideWhenUsedFlag ? 0x0400 : 0x0000;
		flags |= style.isLocked() ? 0x0800 : 0x0000;
		flags |= style.isQuickStyle() ? 0x1000 : 0x0000;
		output.writeShort((short)flags);

		// Reference to the linked style, if there is a valid one; bit 0x1000 is set when the style has revisions.
		flags = 0;
		// Linked index 12287 writes no link, regardless of the validity check.
		if (style.getLinkedStyleIndex() != 12287
				&& StyleUtils.isValidIndex(style.getLinkedStyleIndex()))
			flags = StyleUtils.getIndexValue(style.getLinkedStyleIndex());

		if (style.hasRevisions())
			flags |= 0x1000;

		output.writeShort((short)flags);

		output.writeInt(style.getFlagsValue());

		// And lastly, the UI priority.
		flags = style.getUiPriority() << 4;
		output.writeShort((short)flags);

		// This location holds the size of the "base part" of Std. The value is written in writeStyle() method.
		return offset;
	}

	/**
	 * For styles with revisions, copies with their attributes cleared are written, so the stored
	 * style is not modified.
	 */
	private void writeStyleProperties(Style style, int startOfStd) throws Exception
	{
		ParagraphProperties2 paraProps = style.getParagraphProps();
		if (style.hasRevisions())
		{
			paraProps = (ParagraphProperties2)style.getParagraphProps().copy();
			paraProps.clearAttributes();
		}

		PropertyCollection2 charProps = style.getRunProps();
		if (style.hasRevisions())
		{
			charProps = (PropertyCollection2)style.getRunProps().copy();
			charProps.clearAttributes();
		}

		switch (style.getType())
		{
			case 1: // Paragraph style.
			{
				alignStream(output.getSink(), startOfStd);

				// Attribute 1560 must yield a Boolean; a null would fail on unboxing.
				boolean bidiStyle = (boolean)style.fetchParaAttr(1560);

				// Styles with custom ids take the properties returned for index 1, with the collected defaults applied.
				if (hasBidiStyles && style.hasCustomId())
				{
					// This replaces the revision-cleared copies as well.
					paraProps = style.getParagraphPropsOf(1);
					charProps = style.getRunPropsOf(1);
					charProps.applyDefaults(paragraphProps);
				}

				writeParagraphProps(paraProps, bidiStyle);

				alignStream(output.getSink(), startOfStd);

				writeCharacterProps(charProps);
			}
			break;
			case 2: // Character style.
				alignStream(output.getSink(), startOfStd);
				writeCharacterProps(charProps);
				break;
			case 3: // Table style.
			{
				TableStyle tableStyle = (TableStyle)style;

				// Table style properties.
				alignStream(output.getSink(), startOfStd);
				TableStyleGrpprl tableSprms = tableStyleWriter.buildGrpprl(tableStyle);
				tableSprms.writeTo(output, false);

				// Styled table paragraph properties.
				alignStream(output.getSink(), startOfStd);
				ParagraphGrpprl tPPrGrpprls = new ParagraphGrpprl(style.getStyleIndex(),
						paragraphWriter.buildTableGrpprl(tableStyle));
				tPPrGrpprls.writeTo(output, false);

				// Styled table character properties.
				alignStream(output.getSink(), startOfStd);
				CharacterGrpprl tRPrGrpprls = new CharacterGrpprl(characterWriter.buildTableCharacterProps(tableStyle));
				tRPrGrpprls.writeTo(output, false);
			}
			break;
			case 4: // List style.
				alignStream(output.getSink(), startOfStd);
				// List styles write the style's own paragraph properties, not the copy prepared
				// above.
				writeParagraphProps(style.getParagraphProps(), style.getParagraphProps().getBidi());
				break;
			default:
				throw new IllegalStateException("Unknown style type.");
		}
	}

	private void writeParagraphProps(ParagraphProperties2 paraProps, boolean bidi) throws Exception
	{
		ParagraphGrpprl grpprl = paragraphWriter.convert(paraProps, paragraphGrpprls, bidi);
		grpprl.writeTo(output, false);
	}

	private void writeCharacterProps(PropertyCollection2 charProps) throws Exception
	{
		// The copy keeps key 50 in the caller's collection.
		charProps = stripStyleKey(charProps);

		CharacterGrpprl chpxGrpprls = characterWriter.convert(charProps, characterGrpprls, false);
		chpxGrpprls.writeTo(output, false);
	}

	/// <summary>
	/// Returns a copy of the given character properties without key 50.
	/// </summary>
	private static PropertyCollection2 stripStyleKey(PropertyCollection2 charProps)
	{
		charProps = (PropertyCollection2)charProps.copy();
		charProps.remove(50);
		return charProps;
	}

	/**
	 * Alignment is relative to origin, not to the stream start. For example, origin 100 at
	 * position 107 moves to 108, extending the sink first if it ends there.
	 */
	private static void alignStream(OutputSink sink, int origin) throws Exception
	{
		// Pad an extra zero byte if we are at an odd boundary.
		if (MathUtil.isOdd((int) sink.getPosition() - origin))
		{
			int newPosition = (int) sink.getPosition() + 1;
			if (sink.getLength() < newPosition)
				sink.setLength(newPosition);
			sink.seek(newPosition);
		}
	}

	/**
	 * The kind goes in the low 4 bits of the third header word. Revisions raise it by one for
	 * paragraph and character styles.
	 */
	private static int getStyleKind(Style style)
	{
		switch (style.getType())
		{
			case 1:
				return style.hasRevisions() ? 3 : 2;
			case 2:
				return style.hasRevisions() ? 2 : 1;
			case 3:
				return 3;
			case 4:
				return 1;
			default:
				throw new IllegalStateException("Unknown style type.");
		}
	}

	private ParagraphGrpprlBuffer paragraphGrpprls = new ParagraphGrpprlBuffer();
	private CharacterGrpprlBuffer characterGrpprls = new CharacterGrpprlBuffer();
	private Theme theme;
	private AuthorTable authorTable;
	private FontInfoCollection fontTable;
	private StyleCollection styles;
	private TableStyleWriter tableStyleWriter;
	private ParagraphWriter paragraphWriter;
	private CharacterWriter characterWriter;
	private IWarningCallback warningCallback;
	private StreamWriter output;
	// Set when the style collection reports custom attributes.
	private boolean hasBidiStyles;
	/**
	 * Default run properties collected in write and applied to paragraph styles with custom ids.
	 */
	private PropertyCollection2 paragraphProps;
}
