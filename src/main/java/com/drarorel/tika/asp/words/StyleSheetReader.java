/*
 * Parses the binary stylesheet of a Word document into a StyleCollection. It reads a header
 * holding the default fonts, optional latent-style entries and default property groups, then one
 * variable-length record per style. readStylesheet is the entry point and must run first, because
 * it stores the reader that every other method reads from. Each style record is split into a fixed
 * base, a name list, property groups and optional revision data, and each part is aligned to an
 * even offset from the record start. Corruption is reported through the load context's warning
 * callback and either drops part of a style or stops the remaining records.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import java.io.EOFException;
import java.util.Iterator;

final class StyleSheetReader
{
	/**
	 * Builds one property reader per style kind from the load context. The list numbering helper
	 * is built from the collection's own document.
	 */
	StyleSheetReader(LoadContext context, StyleCollection styleCollection)
		throws Exception
	{

		this.document = context;
		this.styles = styleCollection;
		this.paragraphStyleReader = new PropertyReader(context);
		this.characterStyleReader = new CharacterSprmHandler(context);
		this.tableStyleReader = new ObjectReader(context);
		this.styleInfoWriter = new ListNumbering(styleCollection.getDocument());
	}

	final void readStylesheet(BinaryReader reader, DocumentModel fib)
		throws Exception
	{
		int headerSize;
		int styleCount;
		int baseStyleSize;
		// slot1U gives the stylesheet's offset (first) and byte length (second). A zero length
		// leaves the collection untouched apart from the warning.
		if (fib.docInfo.slot1U.second == 0) {
			this.warn("Document contains empty stylesheet.");
		} else {
			this.stream = reader;
			reader.getBaseStream().seek(fib.docInfo.slot1U.first);
			headerSize = reader.readUInt16() & '\uffff';
			// The header size counts the bytes after its own length word, so the header end is
			// measured from this position.
			long headerStart = reader.getBaseStream().position();
			styleCount = reader.readUInt16() & '\uffff';
			baseStyleSize = reader.readUInt16() & '\uffff';
			reader.readUInt16();
			int entryCount = reader.readUInt16() & '\uffff';
			int fixedStyleCount = reader.readUInt16() & '\uffff';
			// Any count other than 15 drops the whole stylesheet: the collection is only brought
			// to its minimum and the identifier-0 style's run properties are cleared.
			if (fixedStyleCount != 15) {
				this.warn("Invalid fixed styles count, ignore whole stylesheet.");
				this.styles.ensureMinimum();
				this.styles.getByIdentifier(0, false).getRunProps().clear();
			} else {
				reader.readUInt16();
				RunAttrCollection defaultRunProps = this.styles.getDefaultRunAttributes();
				// Three 16-bit font indices are resolved through the font table into the default
				// ascii, far-east and other font names. The bi name starts at the default name and
				// is overwritten only if the header still has room for a fourth index.
				defaultRunProps.setNameAscii(this.document.fontInfos.getFontNameAt(reader.readInt16()));
				defaultRunProps.setNameFarEast(this.document.fontInfos.getFontNameAt(reader.readInt16()));
				defaultRunProps.setNameOther(this.document.fontInfos.getFontNameAt(reader.readInt16()));
				defaultRunProps.setNameBi(RunAttrCollection.getDefaultName());
				long headerEnd = headerStart + headerSize;
				if (reader.getBaseStream().position() < headerEnd) {
					defaultRunProps.setNameBi(this.document.fontInfos.getFontNameAt(reader.readInt16()));
				}

				// Latent entries and the default property groups are each read only while the
				// header has bytes left. A header that ends before the entries gets the alternate
				// defaults instead.
				if (reader.getBaseStream().position() < headerEnd) {
					if (entryCount <= 156) {
						this.styles.getExtraData().resetDefaults();
					}

					this.readStyleEntries(entryCount);
				} else {
					this.styles.getExtraData().resetAlternate();
				}

				if (reader.getBaseStream().position() < headerEnd) {
					this.readGrpprlStyles();
				}

				// Seeking to the header end skips any header fields not parsed here, so style
				// records start at the right offset.
				reader.getBaseStream().seek(headerEnd);
				this.readStyles(fib, styleCount, baseStyleSize);
				// Both passes look styles up by identifier, so they run only after readStyles has
				// filled the collection.
				if (this.document.flags <= 268) {
					this.markQuickStyles();
				}

				if (entryCount <= 156) {
					this.applyStyleProperties();
				}

			}
		}
	}

	private void markQuickStyles()
	{
		// Each latent entry other than identifier 65 whose priority is between 1 and 34 is marked
		// semi-hidden. The loaded style with the same identifier, if there is one, becomes a quick
		// style.
		for(int index = 0; index < this.styles.getExtraData().getStyles().getCount(); ++index) {
			LatentStyleEntry props = this.styles.getExtraData().getStyles().getAt(index);
			if (props.getStyleIdentifier() != 65 && props.getPriority() > 0 && props.getPriority() < 35) {
				props.setSemiHidden(true);
				Style style = this.styles.getByIdentifier(props.getStyleIdentifier(), false);
				if (style != null) {
					style.isQuickStyle(true);
				}
			}
		}
	}

	private void applyStyleProperties()
	{
		StyleDefaults extraData = this.styles.getExtraData();
		Iterator it = this.styles.iterator();

		while(true) {
			while(it.hasNext()) {
				Style style = (Style)it.next();
				// For each loaded style except identifier 65, copies the matching latent entry
				// onto the style. The entry's hidden flag goes to unhide-when-used, its
				// semi-hidden flag to the quick-style flag, and its priority to the UI priority. A
				// locked entry clears the style's semi-hidden and locked flags and the entry's
				// quick-format and locked flags.
				if (style.getStyleIdentifier() != 65) {
					LatentStyleEntry props = extraData.getStyles().getById(style.getStyleIdentifier());
					if (props != null) {
						style.setUnhideWhenUsed(props.isHidden());
						style.isQuickStyle(props.isSemiHidden());
						style.setUiPriority(props.getPriority());
						if (props.isLocked()) {
							style.setSemiHiddenFlag(false);
							style.setLocked(false);
							props.setQuickFormat(false);
							props.setLocked(false);
						}
					}
				}
			}

			return;
		}
	}

	private void readStyleEntries(int count)
		throws Exception
	{
		// One word precedes the entries and is skipped.
		this.stream.readUInt16();
		StyleDefaults extraData = this.styles.getExtraData();

		for(int index = 0; index < count; ++index) {
			// Each entry is one 32-bit word: bits 0, 3, 1 and 2 are single flags and bits 4 to 15
			// form a 12-bit value. For example, 849 (0x351) has bit 0 set, bits 1 to 3 clear and a
			// 12-bit value of 53.
			int value = this.stream.readInt32();
			boolean empty = (value & 1) != 0;
			LatentStyleEntry properties = new LatentStyleEntry(index, empty, (value & 8) != 0, (value & 2) != 0, value >> 4 & 4095, (value & 4) != 0);
			// Entries for which matches returns true are not stored.
			if (!extraData.matches(properties)) {
				extraData.getStyles().put(properties);
			}
		}

	}

	private void readGrpprlStyles()
		throws Exception
	{
		try {
			// Two length-prefixed blocks follow: the default run properties, then paragraph
			// properties parsed into a local collection. Keys 190 and 350 are removed from the run
			// defaults after parsing.
			int runLength = this.stream.readInt32();
			byte[] runBytes = this.readBlock(runLength);
			this.characterStyleReader.readCharacterProperties(runBytes, this.styles.getDefaultRunAttributes(), this.characterContext);
			this.styles.getDefaultRunAttributes().remove(190);
			this.styles.getDefaultRunAttributes().remove(350);
			int paraLength = this.stream.readInt32();
			byte[] paraBytes = this.readBlock(paraLength);
			ParagraphAttrCollection paraProps = new ParagraphAttrCollection();
			this.paragraphStyleReader.readProperties(paraBytes, paraProps, this.paragraphContext);
		} catch (EOFException ex) {
			this.styles.getDefaultRunAttributes().clear();
		}

	}

	private byte[] readBlock(int length)
		throws Exception
	{
		InputSource source = this.stream.getBaseStream();
		// The length is checked against the bytes left so that a negative or oversized prefix
		// fails before any read. For example, with 6 bytes left a length of 10 throws
		// EOFException.
		long available = source.length() - source.position();
		if (length < 0 || (long)length > available) {
			throw new EOFException();
		}

		return this.stream.readBytes(length);
	}

	private void readStyles(DocumentModel fib, int styleCount, int baseStyleSize)
		throws Exception
	{
		// Names are read as non-Unicode only when isWord6Or95 is true for nFib.
		boolean isUnicode = !DocumentModel.isWord6Or95(fib.nFib);
		int stylesheetEnd = fib.docInfo.slot1U.first + fib.docInfo.slot1U.second;

		// The loop stops at the declared count or the stylesheet's end, whichever comes first. The
		// first record that readStyle rejects ends the loop with a warning.
		for(int styleIndex = 0; styleIndex < styleCount && this.stream.getBaseStream().position() < stylesheetEnd; ++styleIndex) {
			if (!this.readStyle(styleIndex, baseStyleSize, isUnicode)) {
				this.warn(MessageFormatter.format("Style definition for Istd 0x{0:x2} is corrupt, rest of stylesheet is ignored.", styleIndex));
				break;
			}
		}

	}

	private boolean readStyle(int index, int baseStyleSize, boolean isUnicode)
		throws Exception
	{
		// The record length counts the bytes after this word. Zero marks an empty slot, and only
		// an empty slot 0 gets a generated style named Normal with type 1.
		int recordLength = this.stream.readUInt16() & '\uffff';
		if (recordLength == 0) {
			if (index == 0) {
				Style style = Style.create(1, 0, 0, "Normal");
				this.styles.addStyleWithAliases(style, (String[])null);
			}

			return true;
		} else {
			int startPosition = (int)this.stream.getBaseStream().position();
			Style initialStyle = this.readStyleHeader(index);
			if (initialStyle == null) {
				return false;
			} else {
				// For the identifier-0 style, when isWord6Or95 holds for the document flags, fixed
				// values for keys 1090, 1240, 1250, 1270 and 1510 are set before the record's own
				// properties are read, so the record can still override them.
				if (initialStyle.getStyleIdentifier() == 0 && DocumentModel.isWord6Or95(this.document.flags)) {
					initialStyle.getParagraphProps().setLocal(1090, Boolean.FALSE);
					initialStyle.getParagraphProps().setLocal(1240, Boolean.FALSE);
					initialStyle.getParagraphProps().setLocal(1250, Boolean.FALSE);
					initialStyle.getParagraphProps().setLocal(1270, Boolean.FALSE);
					initialStyle.getParagraphProps().setLocal(1510, 2);
				}

				boolean hasExtraData = false;
				// A base longer than 10 bytes carries three extra fields. The first is a link
				// word: its low 12 bits are the linked index, with 0 stored as 12287, and bit 12
				// is the extra-data flag. Then come a 32-bit value and a word whose bits 4 to 15
				// give the UI priority.
				if (baseStyleSize > 10) {
					int linkFlags = this.stream.readUInt16() & '\uffff';
					initialStyle.setLinkedStyleIndex(linkFlags & 4095);
					if (initialStyle.getLinkedStyleIndex() == 0) {
						initialStyle.setLinkedStyleIndex(12287);
					}

					hasExtraData = (linkFlags & 4096) != 0;
					initialStyle.setAuxIndex(this.stream.readInt32());
					initialStyle.setUiPriority((this.stream.readUInt16() & '\uffff') >> 4 & 4095);
				}

				// Seeking by baseStyleSize skips any base fields not parsed here. Alignment then
				// starts the name on an even offset from the record start.
				this.stream.getBaseStream().seek(startPosition + baseStyleSize);
				alignStreamPosition(this.stream.getBaseStream(), startPosition);
				String names = NodeUtils.readString(this.stream, isUnicode, true);
				// A name that runs past the record marks it corrupt. For example, with start 100
				// and the name ending at 131, 31 bytes were read, which fails a 30-byte record.
				int readLength = (int)this.stream.getBaseStream().position() - startPosition;
				if (readLength > recordLength) {
					this.stream.getBaseStream().seek(startPosition + recordLength);
					alignStreamPosition(this.stream.getBaseStream(), startPosition);
					return false;
				} else {
					// The name field is comma-separated: the first part becomes the style name and
					// the rest become aliases.
					String[] nameParts = MessageFormatter.split(names, ',');
					initialStyle.renameSilently(nameParts[0]);
					if (readLength < recordLength) {
						// Property groups are read only if bytes remain after the name. Key 10010
						// is then removed from both collections.
						this.readStyleProperties(initialStyle, startPosition, recordLength - readLength);
						initialStyle.getRunProps().remove(10010);
						initialStyle.getParagraphProps().remove(10010);
						alignStreamPosition(this.stream.getBaseStream(), startPosition);
						int recordEnd = startPosition + recordLength;
						int remaining = recordEnd - (int)this.stream.getBaseStream().position();
						// Leftover bytes after the properties are read as revision data only when
						// bit 12 of the link word was set. Otherwise they are skipped with a
						// warning.
						if (remaining > 0) {
							if (hasExtraData) {
								this.readStyleExtraData(initialStyle, startPosition);
							} else {
								this.warn(MessageFormatter.format("Invalid extra data in style '{0}', ignored.", initialStyle.getName()));
							}
						}
					}

					// Seeking to the record end and aligning keeps the next record in step,
					// however much of this one was parsed.
					this.stream.getBaseStream().seek(startPosition + recordLength);
					alignStreamPosition(this.stream.getBaseStream(), startPosition);
					String[] aliases = new String[nameParts.length - 1];
					ArrayUtil.copy(nameParts, 1, aliases, 0, aliases.length);
					// The identifier-0 style may not be based on another style, so any based-on
					// index is replaced by 12287.
					if (initialStyle.getStyleIdentifier() == 0 && initialStyle.getBasedOnIndex() != 12287) {
						this.warn("Normal style is based on other style which is not allowed, corrected.");
						initialStyle.setBasedOnIndex(12287);
					}

					this.styles.addStyleWithAliases(initialStyle, aliases);
					this.styleInfoWriter.applyNumbering(initialStyle.getParagraphProps(), true);
					return true;
				}
			}
		}
	}

	private void readStyleExtraData(Style style, int baseOffset)
		throws Exception
	{
		// A leading short of zero or less means there is nothing to read. Otherwise a word is
		// skipped, followed by a packed 32-bit date and a 16-bit author index into the document's
		// string table.
		short skipLength = this.stream.readInt16();
		if (skipLength > 0) {
			this.stream.readUInt16();
			DateValue date = RtfUtils.unpackDate(this.stream.readInt32());
			short modifiedBy = this.stream.readInt16();
			String authorName = this.document.stringTable.getFileName(modifiedBy);
			ParagraphAttrCollection paraProps;
			// For paragraph styles, the paragraph properties read so far are cloned, the
			// collection is cleared and refilled from the stream, and the clone is attached as a
			// RevisionInfo with the author and date. Run properties get the same treatment for
			// every style type, after the paragraph part.
			if (style.getType() == StyleType.PARAGRAPH) {
				alignStreamPosition(this.stream.getBaseStream(), baseOffset);
				paraProps = (ParagraphAttrCollection)style.getParagraphProps().deepClone();
				style.getParagraphProps().clear();
				this.readParagraphProperties(style.getParagraphProps());
				style.getParagraphProps().setAttrCollection(new RevisionInfo(paraProps, authorName, date));
			}

			alignStreamPosition(this.stream.getBaseStream(), baseOffset);
			RunAttrCollection originalRunProps = (RunAttrCollection)style.getRunProps().deepClone();
			style.getRunProps().clear();
			this.readCharacterProperties(style.getRunProps());
			style.getRunProps().setAttrCollection(new RevisionInfo(originalRunProps, authorName, date));
		}

	}

	private Style readStyleHeader(int index)
		throws Exception
	{
		Style style = null;
		// The low 12 bits hold the identifier, and bits 13 and 14 are two flags stored on the
		// style.
		int identifierWord = this.stream.readUInt16() & '\uffff';
		int identifier = identifierWord & 4095;
		boolean identifierFlag13 = (identifierWord & 8192) != 0;
		boolean identifierFlag14 = (identifierWord & 16384) != 0;
		int typeWord = this.stream.readUInt16() & '\uffff';
		int type = typeWord & 15;
		// Only type values 1 to 4 are accepted; any other value returns null, which readStyle
		// treats as a corrupt record. The based-on and next-style indices come from bits 4 to 15
		// of their words through StyleUtils.toStyleIndex.
		if (type > 0 && type <= 4) {
			style = Style.create(type, index, identifier, null);
			style.setBasedOnIndex(StyleUtils.toStyleIndex(typeWord >> 4 & 4095));
			style.usedFlag = identifierFlag13;
			style.processedFlag = identifierFlag14;
			style.setNextStyleIndex(StyleUtils.toStyleIndex((this.stream.readUInt16() & '\uffff') >> 4 & 4095));
			this.stream.readUInt16();
			boolean legacyFormat = DocumentModel.isWord6Or95(this.document.flags);
			// The info word is read only when isWord6Or95 is false. Mask 12 sets its flag when
			// either of its two bits is set.
			if (!legacyFormat) {
				int infoFlags = this.stream.readUInt16() & '\uffff';
				style.setPrimaryFlag((infoFlags & 1) != 0);
				style.setHidden((infoFlags & 2) != 0);
				style.setAuxFlagE((infoFlags & 12) != 0);
				style.setPersonalFlag((infoFlags & 16) != 0);
				style.setRsidFlag((infoFlags & 32) != 0);
				style.setAuxFlagF((infoFlags & 64) != 0);
				style.setSemiHiddenFlag((infoFlags & 256) != 0);
				style.setUnhideWhenUsed((infoFlags & 512) != 0);
				style.writtenFlag = (infoFlags & 1024) != 0;
				style.setLocked((infoFlags & 2048) != 0);
				style.isQuickStyle((infoFlags & 4096) != 0);
			}
		} else {
			this.warn(MessageFormatter.format("Invalid style type value 0x{0:x2}, style is ignored.", type));
		}

		return style;
	}

	private void readStyleProperties(Style style, int baseOffset, int length)
		throws Exception
	{
		MessageFormatter.format("\nReading '{1}', {0}.", style.getType(), style.getName());

		// isComplete stays false when the record is too short or a group is missing. The style is
		// still kept, and only a warning is issued.
		boolean isComplete = false;
		int startPosition = (int)this.stream.getBaseStream().position();
		switch(style.getType()) {
			case StyleType.PARAGRAPH:
				// Paragraph styles need at least 6 bytes. The character group is read only if
				// bytes remain after the paragraph group.
				if (length >= 6) {
					alignStreamPosition(this.stream.getBaseStream(), baseOffset);
					this.readParagraphProperties(style.getParagraphProps());
					if (this.stream.getBaseStream().position() - startPosition < length) {
						alignStreamPosition(this.stream.getBaseStream(), baseOffset);
						this.readCharacterProperties(style.getRunProps());
						isComplete = true;
					}
				}
				break;
			case StyleType.CHARACTER:
				if (length >= 2) {
					alignStreamPosition(this.stream.getBaseStream(), baseOffset);
					this.readCharacterProperties(style.getRunProps());
					isComplete = true;
				}
				break;
			case StyleType.TABLE:
				// Table styles carry three groups in a fixed order. Each group is read only while
				// bytes remain, and each is aligned to an even offset from the record start.
				TableStyle tableStyle = (TableStyle)style;
				alignStreamPosition(this.stream.getBaseStream(), baseOffset);
				this.readTableStyleCharacterProperties(tableStyle);
				if (this.stream.getBaseStream().position() - startPosition < length) {
					alignStreamPosition(this.stream.getBaseStream(), baseOffset);
					this.readTableStyleGrpprl(tableStyle);
					if (this.stream.getBaseStream().position() - startPosition < length) {
						alignStreamPosition(this.stream.getBaseStream(), baseOffset);
						this.readTableStyleParagraphProperties(tableStyle);
						isComplete = true;
					}
				}
				break;
			case StyleType.LIST:
				alignStreamPosition(this.stream.getBaseStream(), baseOffset);
				this.readParagraphProperties(style.getParagraphProps());
				isComplete = true;
				break;
			default:
				throw new IllegalStateException("Unknown style type.");
		}

		if (!isComplete) {
			this.warn(MessageFormatter.format("Style definition for Istd 0x{0:x2} is corrupt, ignored.", style.getIndex()));
		}

	}

	private void readTableStyleCharacterProperties(TableStyle style)
		throws Exception
	{
		ByteBlob blob = ByteBlob.readFrom(this.stream);
		this.tableStyleReader.readProperties(blob.getData(), style);
	}

	private void readTableStyleParagraphProperties(TableStyle style)
		throws Exception
	{
		LengthPrefixedBytes wrapper = LengthPrefixedBytes.read(this.stream, false);
		this.characterStyleReader.readTableStyleSprms(wrapper.getData(), style);
	}

	private void readTableStyleGrpprl(TableStyle style)
		throws Exception
	{
		ParagraphGrpprl grpprl = ParagraphGrpprl.readProperty(this.stream, false, this.document.flags);
		this.paragraphStyleReader.readProperties(grpprl.getData(), style);
	}

	private void readParagraphProperties(ParagraphAttrCollection paraProps)
		throws Exception
	{
		ParagraphGrpprl grpprl = ParagraphGrpprl.readProperty(this.stream, false, this.document.flags);
		this.paragraphStyleReader.readProperties(grpprl, paraProps, this.paragraphContext);
	}

	private void readCharacterProperties(RunAttrCollection runProps)
		throws Exception
	{
		LengthPrefixedBytes wrapper = LengthPrefixedBytes.read(this.stream, false);
		this.characterStyleReader.readCharacterProperties(wrapper.getData(), runProps, this.characterContext);
	}

	// Skips one padding byte when the offset from the base calls for it, growing the source if needed.
	private static void alignStreamPosition(InputSource source, int base)
		throws Exception
	{
		// Offsets are measured from base. For example, with base 100 and position 107 the delta 7
		// is odd, so the position moves to 108.
		int delta = (int)source.position() - base;
		if (DoubleUtil.isOdd(delta)) {
			delta = (int)source.position();
			++delta;
			if (source.length() < delta) {
				source.setLength(delta);
			}

			source.seek(delta);
		}

	}

	private void warn(String message)
	{
		// Warnings are dropped when the context has no callback.
		if (this.document.warningCallback != null) {
			this.document.warningCallback.warning(new WarningInfo(WarningType.UNEXPECTED_CONTENT, WarningSource.DOC, message));
		}

	}

	/**
	 * Both parse contexts are shared by every style this reader parses.
	 */
	private ParseFlags paragraphContext = new ParseFlags();
	private CharacterGrpprlBuffer characterContext = new CharacterGrpprlBuffer();
	private LoadContext document;
	/**
	 * Set by readStylesheet; every other reading method depends on it.
	 */
	private BinaryReader stream;
	private StyleCollection styles;
	private PropertyReader paragraphStyleReader;
	private CharacterSprmHandler characterStyleReader;
	private ObjectReader tableStyleReader;
	private ListNumbering styleInfoWriter;
	private static boolean debugEnabled = false;
}
