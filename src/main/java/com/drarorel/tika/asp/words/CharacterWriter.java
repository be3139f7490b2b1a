package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Writes character formatting properties as SPRMs. Keys 16, 202 and 402 are virtual keys: they
 * have no attribute of their own and are written through flushPosition.
 */
final class CharacterWriter extends SprmWriter {
	/**
	 * Initializes a new instance of the <see cref="CharacterWriter"/> class.
	 * 
	 * @param context document write context.
	 * 
	 * @throws Exception 
	 */
	CharacterWriter(DocWriterState context) throws Exception {
		super(context);
		fontInfos = context.fontInfos;
		theme = context.theme;
	}

	/**
	 * Converts the specified of text formatting properties to bytes.
	 *
	 * @param properties formatting properties.
	 * @param fontOptions field Info writer needing
	 * @param trackRevisions the value indicating whether to track revisions.
	 * @return the SPRMs that were created from the specified properties.
	 * @throws Exception
	 */
	final CharacterGrpprl createWriter(RunAttrCollection properties, 
		CharacterGrpprlBuffer fontOptions, boolean trackRevisions) throws Exception {
		// Both values are kept in fields because writeProperties and flushPosition read them. They
		// stay set for later calls until the next createWriter.
		this.fontOptions = fontOptions;
		this.trackRevisions = trackRevisions;
		return new CharacterGrpprl(writeAttributes(properties));
	}

	/**
	 * Converts the specified table style to bytes.
	 * 
	 * @param style
	 * The table style.
	 * 
	 * @return The SPRMs that were created from the specified table style.
	 * 
	 * @throws Exception 
	 */
	final byte[] writeTableStyle(TableStyle style) throws Exception {
		// Rewinding to 0 makes each table style start with an empty SPRM output, so bytes from an
		// earlier call are not carried over.
		mOutput.getBaseStream().setPosition(0L);
		mAttributes = style.getRunProps();
		writeProperties();

		for (ConditionalStyle conditionalStyle : style.getConditionalStyles().getAllStyles()) {
			ConditionalStyle item = conditionalStyle;
			if (item.hasRunAttrs()) {
				// The run attributes of each conditional style are wrapped in one variable-length
				// SPRM (51845) tagged with its override type. endVariableSprm closes it at
				// topPosition once the nested properties are written.
				long topPosition = beginVariableSprm(51845, item.getOverrideType());
				mAttributes = item.getRunAttrs();
				writeProperties();
				endVariableSprm(topPosition);
			}
		}

		return toBytes();
	}

	/**
	 * Writes common character properties to SPRMs buffer.
	 * 
	 * @throws Exception 
	 */
	@Override
	protected final void writeProperties() throws Exception {
		// Every key in conditionalKeys needs a case in flushPosition, because the default case
		// there throws.
		initPositions(conditionalKeys);
		// With revision tracking on, this flag is the first SPRM written, before any attribute.
		if (trackRevisions) {
			writeBooleanValue(2050, Boolean.TRUE);
		}

		for (int i = 0; i < mAttributes.getCount(); i++) {
			int key;
			int propertyKey = mAttributes.keyAt(i);
			Object value = mAttributes.valueAt(i);
			flushPositionsBefore(propertyKey);

			switch (propertyKey) {
			case 460:
				// Writes opcode 0x484E with two one-byte operands: the direct values of 460 and
				// 470. Each cast keeps only the low 8 bits, so 300 is written as 44.
				if (mAttributes.containsKey(470)) {
					mOutput.writeShort((short) 0x484E);

					int ftcSStyle = (int) mAttributes.getOwn(460);
					mOutput.writeByte((byte) ftcSStyle);

					int ftcSStyleF = (int) mAttributes.getOwn(470);
					mOutput.writeByte((byte) ftcSStyleF);
				}
				break;

			case 880:
				IntAttribute linkStyleGuid = (IntAttribute) value;

				// The operand is always 8 bytes: the kind int followed by the id int.
				mOutput.writeShort((short) 0xCA76);
				mOutput.writeByte((byte) 8); // operand size

				mOutput.writeInt(linkStyleGuid.getKind());
				mOutput.writeInt(linkStyleGuid.getId());
				
				break;

			case 450:
				key = 0x6877;
				writeDocPropertyValue(key, value);
				break;

			case 40:
				key = 0x6816;
				writeLongPropertyValue(key, value);
				break;

			case 240:
				key = 0x4A51;
				writeStringProperty(key, value);
				break;

			case 235:
				key = 0x4A50;
				writeStringProperty(key, value);
				break;

			case 230:
				key = 0x4A4F;
				writeStringProperty(key, value);
				break;

			case 70:
				key = 0x0836;
				writeIntPropertyValue(key, value);
				break;

			case 12:
				writeInsertOrDeleteRevision(false);
				break;

			case 14:
				writeInsertOrDeleteRevision(true);
				break;

			case 13:
				writeMoveRevision(false);
				break;

			case 15:
				writeMoveRevision(true);
				break;

			case 30:
				key = 0x6815;
				writeLongPropertyValue(key, value);
				break;

			case 270:
				key = 0x4A5E;
				writeStringProperty(key, value);
				break;

			case 360:
				key = 0x6865;
				writeBorderValue(key, value);
				break;

			case 90:
				key = 0x0838;
				writeIntPropertyValue(key, value);
				break;

			case 330:
				key = 0x0868;
				writeIntPropertyValue(key, value);
				break;

			case 170:
				key = 0x0858;
				writeIntPropertyValue(key, value);
				break;

			case 132:
				key = 0x0811;
				writeIntPropertyValue(key, value);
				break;

			case 20:
				key = 0x2A0C;
				writeColorValue(key, value);
				break;

			case 45:
				key = 0x2879;
				writeIntPropertyValue(key, value);
				break;

			case 10:
				key = 0x0818;
				writeIntPropertyValue(key, value);

				break;

			case 210:
				key = 0x2A48;
				writeIntPropertyValue(key, value);
				break;

			case 80:
				key = 0x0837;
				writeIntPropertyValue(key, value);
				break;

			case 490:
				key = 0x4888;
				writeShortPropertyValue(key, value);
				break;
			case 440:
				key = 0x0875;
				writeIntPropertyValue(key, value);
				break;

			case 160:
				key = 0x2A42;
				writeColorValue(key, value);
				break;

			case 120:
				key = 0x083B;
				writeIntPropertyValue(key, value);
				break;

			case 50: {
				// The value is written only when StyleUtils accepts it. Otherwise it is dropped
				// without error.
				int lte = (int) value;
				if (StyleUtils.isValidIndex(lte))
					writeShortPropertyValue(0x4A30, value);
			}
			break;

			case 190:
				key = 0x4A43;
				writeShortPropertyValue(key, value);
				break;

			case 110:
				key = 0x083A;
				writeIntPropertyValue(key, value);
				break;

			case 150:
				key = 0x8840;
				writeShortPropertyValue(key, value);
				break;

			case 60:
				key = 0x0835;
				writeIntPropertyValue(key, value);
				break;

			case 250:
				key = 0x085C;
				writeIntPropertyValue(key, value);
				break;

			case 265:
				key = 0x085A;
				writeIntPropertyValue(key, value);
				break;

			case 340:
				key = 0x485F;
				writeShortPropertyValue(key, value);
				break;

			case 350:
				key = 0x4A61;
				writeShortPropertyValue(key, value);
				break;

			case 770: {
				// Zero writes nothing. Other values keep only their low byte, so 0x1FF is written
				// as 0xFF.
				int intValue = (Integer) value;
				if (intValue != 0) {
					key = 0x2A34;
					writeIntPropertyValue(key, Byte.valueOf((byte) intValue));
				}
				break;
			}

			case 268:
				key = 0x0882;
				writeIntPropertyValue(key, value);
				break;

			case 220:
				key = 0x484B;
				writeShortPropertyValue(key, value);
				break;

			case 100:
				key = 0x0839;
				writeIntPropertyValue(key, value);
				break;

			case 480:
				key = 0x6887;
				writeLongPropertyValue(key, value);
				break;

			case 400:
				key = 0x286F;
				writeIntPropertyValue(key, value);
				break;

			case 310:
				key = 0x2859;
				writeIntPropertyValue(key, value);
				break;

			case 370:
				key = 0x4866;
				writeShadingValue(key, value);
				break;

			case 780: {
				EastAsianLayout flags = (EastAsianLayout) value;
				writeFlags(flags);
				break;
			}
			case 380:
			{
				key = 0x486D;
				BoolEx fieldCodes = ((RunAttrCollection) mAttributes).getFieldCodes();
				// When 440 resolves to true, both 0x486D and 0x486E get 0x0400 and the stored
				// value is ignored. Otherwise 0x486E is written only when the two locale ids
				// differ.
				boolean autoLang = (fieldCodes.resolveInContext(((RunAttrCollection) mAttributes), 440).toBool());
				if (autoLang) {
					writeShortPropertyValue(key, 0x0400);
					writeShortPropertyValue(0x486E, 0x0400);
				} else {
					writeShortPropertyValue(key, (Integer) value);
					if (((RunAttrCollection) mAttributes).getLocaleId() != ((RunAttrCollection) mAttributes).getLocaleIdFarEast())
						writeShortPropertyValue(0x486E, ((RunAttrCollection) mAttributes).getValueOrDefault(390));
				}
			}
			break;

			case 130:
				key = 0x083C;
				writeIntPropertyValue(key, value);
				break;

			case 140:
				key = 0x2A3E;
				writeIntPropertyValue(key, value);
				break;

			case 180:
				key = 0x0854;
				writeIntPropertyValue(key, value);
				break;

			case 200:
				key = 0x4845;
				writeShortPropertyValue(key, value);
				break;

			case 260:
				key = 0x085D;
				writeIntPropertyValue(key, value);
				break;

			case 290:
				key = 0x4852;
				writeShortPropertyValue(key, value);
				break;

			case 300:
				key = 0x2A53;
				writeIntPropertyValue(key, value);
				break;

			default:
				break;
			}
		}

		// The remaining virtual keys are written before the revision mark, so the mark comes after
		// all other SPRMs.
		flushAllPositions();
		writeRevisionMark(51849, 0x2A83);
	}

	/**
	 * Flushes the positioned value for virtual key.
	 * 
	 * @param key the value key.
	 * @throws Exception 
	 */
	@Override
	protected final void flushPosition(int key) throws Exception {
		switch (key) {
		case 16:
			// Without fontOptions, key 16 writes nothing.
			if (fontOptions != null) {
				if (fontOptions.fieldChar != 0) {
					int fontId = fontInfos.getOrAddFontIndex(fontOptions.text);
					// fieldChar goes in the high 16 bits and the font index in the low 16. For
					// example, fieldChar 0x13 with font index 2 gives 0x00130002.
					int flags = fontOptions.fieldChar << 16 | fontId;
					mOutput.writeShortInt(0x6A09, flags);
				}
				// A sequence of -1 means none, so no SPRM is written.
				if (fontOptions.sequence != -1) {
					mOutput.writeShortInt(0x6A03, fontOptions.sequence);
				}
				if (fontOptions.dirty) {
					key = 0x080A;
					mOutput.writeShortByte(key, 1);
				}
				if (fontOptions.nested) {
					key = 0x0806;
					mOutput.writeShortByte(key, 1);
				}
				break;
			}
			break;

		case 402: {
			// Writes the doc, shading and sized border properties, followed by both language ids
			// taken from 380 and 390.
			writeDocProperty(0x6870, 160);
			writeShadingProperty(0xCA71, 370); //sprmCShd
			writeBorderPropertyWithSize(0xCA72, 360); //sprmCBrc
			Object lid0 = ((RunAttrCollection) mAttributes).getValueOrDefault(380);
			writeShortPropertyValue(0x4873, lid0);
			Object lid1 = ((RunAttrCollection) mAttributes).getValueOrDefault(390);
			writeShortPropertyValue(0x4874, lid1);
		}
		break;

		case 202:
			if (fontOptions != null) {
				if (fontOptions.special) {
					mOutput.writeShortByte(0x0855, 1);
				}
				if (fontOptions.showCode) {
					mOutput.writeShortByte(0x0856, 1);
					break;
				}
			}
			break;

		default:
			// Only keys 16, 202 and 402 are expected here.
			throw new IllegalStateException(MessageFormatter.format("Invalid virtual key {0}.", key));
		}
	}

	/**
	 * Writes string to SPRMs buffer.
	 * 
	 * @param key  property key.
	 * @param value the object instance.
	 * @throws Exception 
	 */
	private void writeStringProperty(int key, Object value) throws Exception {
		if (value != null) {
			String str = FontRef.resolveName(value, theme);
			// While a nested SPRM is open, the id comes from FontNameTable. Otherwise the name is
			// looked up in, or added to, the document font list.
			mOutput.writeShortShort(key, isNestedSprmOpen() ? FontNameTable.getFontId(str) : fontInfos.getOrAddFontIndex(str));
		}
	}

	/**
	 * Writes the specified revision into buffer.
	 * 
	 * @param isInsert
	 * The value indicating whether adding text.
	 * 
	 * @throws Exception 
	 */
	private void writeInsertOrDeleteRevision(boolean isInsert) throws Exception {
		InsertDeleteRevision revision = isInsert ? ((RunAttrCollection) mAttributes).getInsertRevision()
				: ((RunAttrCollection) mAttributes).getDeleteRevision();
		writeRevision(isInsert, revision);
	}

	/**
	 * Writes the specified revision into buffer.
	 * 
	 * @param isInsert
	 * The value indicating whether adding text.
	 * 
	 * @throws Exception 
	 */
	private void writeMoveRevision(boolean isInsert) throws Exception {
		MoveRevision revision = isInsert ? ((RunAttrCollection) mAttributes).getMoveToRevision()
				: ((RunAttrCollection) mAttributes).getMoveFromRevision();
		writeRevision(isInsert, revision);
	}

	/**
	 * Writes the specified revision into buffer.
	 * 
	 * @param isInsert
	 * The value indicating whether adding text.
	 * 
	 * @param revision
	 * The revision object.
	 * 
	 * @throws Exception 
	 */
	private void writeRevision(boolean isInsert, RevisionContainer revision) throws Exception {
		// A missing revision writes nothing.
		if (revision == null)
			return;

		// Order is fixed: mark flag 0x81, then author index, then date opcode followed by the
		// date. Move revisions reuse the insert or delete opcodes, depending on isInsert.
		mOutput.writeShortByte(isInsert ? 0x0801 : 0x0800, 0x81);
		int author = mDocument.getOrAddIndex(revision.getAuthor());
		mOutput.writeShortShort(isInsert ? 0x4804 : 0x4863, author);
		mOutput.writeShort((short) (isInsert ? 0x6805 : 0x6864));
		mOutput.writeInt(RtfUtils.packDate(revision.getDateTime()));
	}

	/**
	 * Writes the specified flag states into buffer.
	 * 
	 * @param flags
	 * The East Asian layout flags.
	 * 
	 * @throws Exception 
	 */
	private void writeFlags(EastAsianLayout flags) throws Exception {
		// The 6-byte operand is a 2-byte flag word followed by the 4-byte layout id.
		mOutput.writeShort((short) 0xCA78);
		mOutput.writeByte((byte) 6); // operand size
		int byte1 = 0;
		byte1 |= flags.isVertical() ? 0x01 : 0x00;
		byte1 |= flags.isCombined() ? 0x02 : 0x00;
		// Bracket type fills bits 8 and up, so 2 gives 0x0200. The compressed flag is bit 0x1000.
		byte1 |= flags.getCombineBrackets() << 8;
		byte1 |= flags.isVerticalCompress() ? 0x1000 : 0x00;
		mOutput.writeShort((short) byte1);
		mOutput.writeInt(flags.getId());
	}

	private Theme theme;
	private CharacterGrpprlBuffer fontOptions;
	private FontInfoCollection fontInfos;
	private boolean trackRevisions;

	/**
	 * These virtual keys are handed to initPositions and flushed through flushPosition.
	 */
	private static int[] conditionalKeys = {16, 202, 402};
}
