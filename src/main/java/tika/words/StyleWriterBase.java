package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.SparseArray;

// Writes the SPRMs of a grpprl. Does not write the header of the grpprl.
abstract class StyleWriterBase {
	// The name table that we use to write the author names.
	protected NameTable nameTable;
	// This is the object that writes the actual sprms (not including the grpprl
	// header like size, and character)
	protected RecordWriter sprms;
	// The attribute collection that we're writing.
	protected WordAttrCollection attrs;
	// True while a SPRM record is being written.
	private boolean reading;
	// True if we're processing revision properties.
	private boolean inRevision;

	/**
	 * Constructs an instance of this class using the specified resources.
	 */
	protected StyleWriterBase(ReaderContext ctxt) throws Exception {
		nameTable = ctxt.styleSheet;
		ByteBuffer2 buff = new ByteBuffer2();
		sprms = new RecordWriter(buff);
	}

	/**
	 * Converts an index of a flag to the corresponding sprm flag bits.
	 */
	private static int toFlagBits(int ix) {
		// Indexes 1 to 12 map to single bits, not in index order: index 2 gives 0x4 and index 3
		// gives 0x2. Any other index yields 0. This is the inverse of mapCondFormat in
		// AbstractAttrReader.
		switch (ix) {
		case 1:
			return 1;
		case 2:
			return 4;
		case 3:
			return 2;
		case 4:
			return 8;
		case 5:
			return 0x40;
		case 6:
			return 0x10;
		case 7:
			return 0x80;
		case 8:
			return 0x20;
		case 9:
			return 0x200;
		case 10:
			return 0x100;
		case 11:
			return 0x800;
		case 12:
			return 0x400;
		default:
			return 0;
		}
	}

	/**
	 * Writes the attributes and returns the result.
	 */
	protected final byte[] writeAttributes(WordAttrCollection attrCollection)
			throws Exception {
		this.attrs = attrCollection;

		// Reset position
		sprms.getStream().setPosition(0);
		writeAll();
		return toBytes();
	}

	/**
	 * Returns the contents of the buffer as an array of bytes.
	 */
	protected final byte[] toBytes() throws Exception {
		// The write position marks the end of the data, and the cast assumes it fits in an int.
		byte[] bytes = new byte[(int) sprms.getStream().getPosition()];
		sprms.getStream().setPosition(0);
		sprms.getStream().read(bytes, 0, bytes.length);
		return bytes;
	}

	/**
	 * When overridden in a derived class writes all SPRMs.
	 */
	protected abstract void writeAll() throws Exception;

	/**
	 * Writes boolean attribute with specified SPRM id and attribute id.
	 */
	protected final void writeBool(int sprmid, int key) throws Exception {
		writeBoolValue(sprmid, attrs.getDirectAttr(key));
	}

	/**
	 * Writes specified value as a boolean attribute with specified SPRM id.
	 */
	protected final void writeBoolValue(int sprmid, Object value)
			throws Exception {
		// An absent attribute writes nothing. A present value must be a Boolean or the cast
		// throws.
		if (value != null)
			sprms.writeFlag(sprmid, (Boolean) value);
	}

	/**
	 * Writes negated boolean attribute with specified SPRM id and attribute id.
	 */
	protected final void writeNotBool(int sprmid, int key) throws Exception {
		Object value = attrs.getDirectAttr(key);
		if (value != null) {
			sprms.writeFlag(sprmid, !((Boolean) value));
		}
	}

	/**
	 * Writes attribute with specified SPRM id and attribute id as a byte
	 * operand.
	 */
	protected final void writeInt(int sprmid, int key) throws Exception {
		writeIntValue(sprmid, attrs.getDirectAttr(key));
	}

	/**
	 * Writes specified value as a byte operand with specified SPRM id.
	 */
	protected final void writeIntValue(int sprmid, Object value)
			throws Exception {
		// A null value means the attribute is not set, so no SPRM is written.
		if (value == null)
			return;

		int intValue;
		if (value instanceof Integer)
			intValue = (Integer) value;
		else if (value instanceof BoolEx)
			intValue = ((BoolEx) value).getCode();
		else
			intValue = CollectionUtil.toInt(value);
		sprms.writeByteSprm(sprmid, intValue);
	}

	/**
	 * Writes attribute with specified SPRM id and attribute id as a short
	 * operand.
	 */
	protected final void writeLong(int sprmid, int key) throws Exception {
		writeLongValue(sprmid, attrs.getDirectAttr(key));
	}

	/**
	 * Writes attribute with specified SPRM id and attribute id as a word
	 * operand.
	 */
	protected final void writeWord(int sprmid, int key) throws Exception {
		writeWordValue(sprmid, attrs.getDirectAttr(key));
	}

	/**
	 * Writes specified value as a word operand with specified SPRM id.
	 */
	private void writeWordValue(int sprmid, Object value) throws Exception {
		if (value != null)
			sprms.writeWordSprm(sprmid, CollectionUtil.toInt(value));
	}

	/**
	 * Writes specified value as a short operand with specified SPRM id.
	 */
	protected final void writeLongValue(int sprmid, Object value)
			throws Exception {
		if (value != null)
			sprms.writeShortSprm(sprmid, CollectionUtil.toInt(value));
	}

	/**
	 * Writes attribute with specified SPRM id and attribute id as an int
	 * operand.
	 */
	protected final void writeDword(int sprmid, int key) throws Exception {
		writeDwordValue(sprmid, attrs.getDirectAttr(key));
	}

	/**
	 * Writes specified value as an int operand with specified SPRM id.
	 */
	protected final void writeDwordValue(int sprmid, Object value)
			throws Exception {
		if (value != null)
			sprms.writeIntSprm(sprmid, CollectionUtil.toInt(value));
	}

	/**
	 * Writes specified Color value as a palette index with specified SPRM id.
	 */
	protected final void writeColorValue(int sprmid, Object value)
			throws Exception {
		if (value != null)
			sprms.writeByteSprm(sprmid, ColorPalette
					.toPaletteIndex((ColorValue) value));
	}

	/**
	 * Writes the fixed color attribute with its fixed SPRM id.
	 */
	protected final void writeFixedColor(int sprmid, int key) throws Exception {
		writeFixedColorValue(0x6870, attrs.getDirectAttr(0xa0));
	}

	/**
	 * Writes specified Color value as packed argb with specified SPRM id.
	 */
	protected final void writeFixedColorValue(int sprmid, Object value)
			throws Exception {
		if (value != null)
			sprms.writeIntSprm(sprmid, ColorPalette.packArgb((ColorValue) value));
	}

	/**
	 * Writes border attribute with specified SPRM id and attribute id.
	 */
	protected final void writeBorder(int sprmid, int key) throws Exception {
		writeBorderValue(sprmid, attrs.getDirectAttr(key));
	}

	/**
	 * Writes specified value as border
	 */
	protected final void writeBorderValue(int sprmid, Object value)
			throws Exception {
		// Inherited borders are skipped, so only directly set values are written.
		Border b = (Border) value;
		if (b != null && !b.isInherited()) {
			// The id is followed directly by the border, with no size byte, unlike
			// writeTypedBorderValue.
			sprms.writeUInt16((short) sprmid);
			NodeUtils.writeBorder(b, sprms, true);
		}
	}

	/**
	 * Writes typed border attribute with specified SPRM id and attribute id.
	 */
	protected final void writeTypedBorder(int sprmid, int key) throws Exception {
		writeTypedBorderValue(sprmid, attrs.getDirectAttr(key));
	}

	/**
	 * Writes specified value as border preceded by its size byte
	 */
	protected final void writeTypedBorderValue(int sprmid, Object value)
			throws Exception {
		Border b = (Border) value;
		if (b != null && !b.isInherited()) {
			sprms.writeUInt16((short) sprmid);
			// The size byte is the constant 8 whatever the border holds. It must stay in step with
			// what NodeUtils.writeTypedBorder emits.
			sprms.writeByte((byte) 8);
			NodeUtils.writeTypedBorder(b, sprms, true);
		}
	}

	/**
	 * Writes specified value as shading with specified SPRM id.
	 */
	protected final void writeShadingValue(int sprmid, Object value)
			throws Exception {
		Shading shd = (Shading) value;
		if (shd != null && !shd.isInherited()) {
			sprms.writeUInt16((short) sprmid);
			OfficeXmlWriter.writeShading(shd, sprms);
		}
	}

	/**
	 * Writes shading attribute with specified SPRM id and attribute id.
	 */
	protected final void writeShading(int sprmid, int key) throws Exception {
		writeTypedShadingValue(sprmid, attrs.getDirectAttr(key));
	}

	/**
	 * Writes specified value as shading preceded by its size byte.
	 */
	protected final void writeTypedShadingValue(int sprmid, Object value)
			throws Exception {
		Shading shd = (Shading) value;
		if (shd != null && !shd.isInherited()) {
			sprms.writeUInt16((short) sprmid);
			// The size byte is the constant 10. It must stay in step with what
			// OfficeXmlWriter.writeTypedShading emits.
			sprms.writeByte((byte) 10);
			OfficeXmlWriter.writeTypedShading(shd, sprms);
		}
	}

	/**
	 * Writes SPRM record's header.
	 */
	protected final long beginSprm(int sprmId, int flags) throws Exception {
		// The layout is a 2-byte id, a 1-byte size placeholder, then 2 bytes of flag bits. The
		// caller must pass the returned offset to endSprm once the operand is written.
		reading = true;
		sprms.writeUInt16((short) sprmId);
		// write placeholder for the prl size
		long pos = (int) sprms.getStream().getPosition();
		sprms.writeByte((byte) 0);
		// Here flags is an index from 1 to 12 and is turned into its single bit. Any other index
		// writes 0.
		flags = toFlagBits(flags);
		sprms.writeUInt16((short) flags);
		return pos;
	}

	/**
	 * Updates SPRM header with correct size of the SPRM record.
	 */
	protected final void endSprm(long pos) throws Exception {
		// Write real length
		long curPos = sprms.getStream().getPosition();
		sprms.getStream().setPosition(pos);
		// The size counts every byte after the size byte, including the two flag bytes. For
		// example, a placeholder at 10 and an end at 20 give 9. Only the low 8 bits are kept, so
		// the record must stay under 256 bytes.
		sprms.writeByte((byte) (curPos - pos - 1));
		// Returning to the end makes later writes append instead of overwriting the record.
		sprms.getStream().setPosition(curPos);
		reading = false;
	}

	/**
	 * Writes revision properties for the attributes of this node.
	 */
	protected final void writeRevision(int sprmid, int prmInsBorder)
			throws Exception {
		if (attrs.hasAttributes()) {
			RevisionAttr attr = attrs.getAttrCollection();
			sprms.writeUInt16((short) sprmid);
			// The size 7 is 1 mark byte plus a 2-byte author index plus a 4-byte date, which is
			// exactly what readRevision consumes.
			sprms.writeByte((byte) 7);
			// The mark is 1 because readRevision discards the record when this byte is zero.
			sprms.writeByte((byte) 1);
			// An author not yet in the name table is added, so writing can grow the table.
			sprms.writeInt16((short) nameTable.getOrAddIndex(attr.getAuthor()));
			NodeUtils.writeDateTime(attr.getDateTime(), sprms);

			sprms.writeFlag(prmInsBorder, true);

			// Recursively write deeper revisions
			inRevision = true;
			WordAttrCollection prevAttrs = attrs;
			attrs = attr.getRevisionProps();
			writeAll();
			attrs = prevAttrs;
			inRevision = false;
		}
	}

	protected final void writeFirstOffset(int sprmId, int flagKey,
			int offsetKey, boolean isList) throws Exception {
		// This runs when either key is set. Both are then fetched and unboxed, so each must
		// resolve to an Integer.
		if (attrs.hasAttr(flagKey) || attrs.hasAttr(offsetKey)) {
			// Find existing value of Offset and flag
			int offset = (Integer) attrs.fetchAttr(offsetKey);
			int offsetValue;
			// An offset of 0 writes the flag itself, plus one in list mode, undoing the minus one
			// in readFirstOffset. For example, a list value 5 is read as flag 4 and written back
			// as 5. A non-zero offset is mapped back through getFirstNegOffset.
			if (offset == 0)
				offsetValue = isList ? 1 + (Integer) attrs.fetchAttr(flagKey)
						: (Integer) attrs.fetchAttr(flagKey);
			else
				offsetValue = AttrCodeLookup.getFirstNegOffset(offset);

			sprms.writeShortSprm(sprmId, offsetValue);
		}
	}

	protected final void writeFirstOffsetDefault(int sprmId, int flagKey,
			int offsetKey) throws Exception {
		writeFirstOffset(0x8418, 0x50c, 0x50a, false);
	}

	protected final void writeSecondOffset(int sprmId, int flagKey,
			int offsetKey, boolean isList) throws Exception {
		if (attrs.hasAttr(flagKey) || attrs.hasAttr(offsetKey)) {
			// Find existing value of Offset and flag
			int offset = (Integer) attrs.fetchAttr(offsetKey);
			int offsetValue;
			// This mirrors writeFirstOffset. A non-zero offset takes the offset path even though
			// readSecondOffset stored a flag of -1 with it in list mode.
			if (offset == 0)
				offsetValue = isList ? 1 + (Integer) attrs.fetchAttr(flagKey)
						: (Integer) attrs.fetchAttr(flagKey);
			else
				offsetValue = AttrCodeLookup.getSecondNegOffset(offset);

			sprms.writeShortSprm(sprmId, offsetValue);
		}
	}

	protected final void writeSecondOffsetDefault(int sprmId, int flagKey,
			int offsetKey) throws Exception {
		writeSecondOffset(0x8419, 0x516, 0x514, false);
	}

	protected final void writeFlagPair(int sprmId, int flag1Key, int flag2Key)
			throws Exception {
		if (attrs.hasAttr(flag1Key) || attrs.hasAttr(flag2Key)) {
			// flag2Key goes to bits 4-5 and flag1Key to bits 6-7, the same positions readFlagPair
			// reads them from.
			int flagByte = (AttrCodeLookup.getFlagTwo((Integer) attrs
					.fetchAttr(flag2Key)) << 4)
					| (AttrCodeLookup
							.getFlagZero((Integer) attrs.fetchAttr(flag1Key)) << 6);
			sprms.writeByteSprm(sprmId, flagByte);
		}
	}

	/**
	 * Returns true while a SPRM record is being written.
	 */
	protected final boolean isReading() {
		return reading;
	}

	/**
	 * Returns true if we're currently writing revision attributes.
	 */
	protected final boolean isInRevision() {
		return inRevision;
	}

	/**
	 * flushPending relies on the keys being visited in ascending id order. pendingIndex is the
	 * first id not yet written.
	 */
	private SparseArray<Object> pending;
	private int pendingIndex;

	protected final void startPending(int[] sprms) {
		if (pending == null)
			pending = new SparseArray<Object>();
		else
			pending.clear();

		for (int sprm : sprms)
			pending.put(sprm, 0);
		pendingIndex = 0;
	}

	protected final void flushPending(int sprm) throws Exception {
		// This writes every pending id below sprm in order and moves past it, while an id equal to
		// sprm stays pending. startPending must have run first.
		while (pendingIndex < pending.getCount()
				&& pending.keyAt(pendingIndex) < sprm)
			writePending(pending.keyAt(pendingIndex++));
	}

	protected final void flushAll() throws Exception {
		// Integer.MAX_VALUE lies above any id, so every remaining pending SPRM is written.
		flushPending(Integer.MAX_VALUE);
	}

	protected abstract void writePending(int sprmId) throws Exception;
}
