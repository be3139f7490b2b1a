package tika.words;

import tika.words.internal.DateTimeValue;
import tika.words.internal.StreamReader;

/**
 * Base class for objects reading SPRMs and converting them to the attribute
 * model.
 */
abstract class AbstractAttrReader {
	/** The attribute collection that we're processing. */
	protected WordAttrCollection attrs;
	/** The reader we're using to read the attributes. */
	protected StreamReader reader;
	/** Table style attributes. */
	protected TableStyle tableStyle;
	/** Indicates that we're reading table style properties. */
	private boolean reading;
	/** Common service context. */
	private ParseContext context;

	/**
	 * Creates instance of this class with the specified context.
	 */
	protected AbstractAttrReader(ParseContext context) {
		this.context = context;
	}

	/**
	 * Translates cond. formatting flag to index.
	 */
	private int mapCondFormat(int flags) {
		// Exactly one bit is expected. Combined or unknown flags produce a warning and map to
		// index 0. This is the inverse of toFlagBits in StyleWriterBase, so 0x2 gives 3.
		switch (flags) {
		case 0x1:
			return 1;
		case 0x2:
			return 3;
		case 0x4:
			return 2;
		case 0x8:
			return 4;
		case 0x10:
			return 6;
		case 0x20:
			return 8;
		case 0x40:
			return 5;
		case 0x80:
			return 7;
		case 0x100:
			return 10;
		case 0x200:
			return 9;
		case 0x400:
			return 12;
		case 0x800:
			return 11;
		default:
			warn("Unknown conditional formatting read 0x{0:x4}.", flags);
			return 0;
		}
	}

	/**
	 * Returns true if the SPRM id is one of the listed ids.
	 */
	protected static boolean isKnownSprm(int grpprlId) {
		switch (grpprlId) {
		case 0x2416:
		case 0x2417:
		case 0x244b:
		case 0x244c:
		case 0x6649:
		case 0x7621:
		case 0xd606:
		case 0xd608:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Reads the Border with the specified layout and assigns it to the
	 * attribute with specified key.
	 */
	protected final void readBorder(int attrKey, int layout) throws Exception {
		Border value = (Border) attrs.get(attrKey);
		// The current value is handed to the layout reader as its starting point. Only layouts 0
		// to 3 are accepted.
		switch (layout) {
		case 0:
			value = NodeUtils.readBorderVersion0(reader, value);
			break;
		case 1:
			value = NodeUtils.readBorderVersion1(reader, value);
			break;
		case 2:
			value = NodeUtils.readBorderVersion2(reader, value);
			break;
		case 3:
			value = NodeUtils.readBorderVersion3(reader, value);
			break;
		default:
			throw new IllegalStateException("Unexpected structure version.");
		}

		// Reset an invalid line style.
		if (!value.isKnownStyle() && !value.isArtBorder()) {
			NodeUtils.warn(context.warningCallback, 10,
					"Invalid line style value is read for border while reading DOC file.",
					new Object[0]);
			value.assignLineStyle(0);
		}

		// Add the result to the attribute collection
		attrs.setAttr(attrKey, value);
	}

	/**
	 * Reads the shading and assigns it to the attribute with specified key.
	 */
	protected final void readShading(int sprmid) throws Exception {
		applyShading(sprmid, attrs);
	}

	/**
	 * Reads shading and assigns it to specified collection.
	 */
	private void applyShading(int sprmid, WordAttrCollection target)
			throws Exception {
		// The existing direct shading is passed as the base. A null result leaves the collection
		// unchanged.
		Shading initial = (Shading) target.getDirectAttr(sprmid);
		Shading shd = OfficeXmlWriter.readShading(reader, initial);
		if (shd != null)
			target.setAttr(sprmid, shd);
	}

	/**
	 * Reads the typed shading and assigns it to the attribute with specified
	 * key.
	 */
	protected final void readShadingAlt(int sprmid) throws Exception {
		applyShadingAlt(sprmid, attrs);
	}

	/**
	 * Reads typed shading and assigns it to specified collection.
	 */
	private void applyShadingAlt(int sprmid, WordAttrCollection target)
			throws Exception {
		Shading initial = (Shading) target.getDirectAttr(sprmid);
		Shading shd = OfficeXmlWriter.readTypedShading(reader, initial);
		if (shd != null)
			target.setAttr(sprmid, shd);
	}

	/**
	 * Reads revision properties for the attributes of this node.
	 */
	protected final void readRevisionProps(WordAttrCollection attrs)
			throws Exception {
		readRevision(attrs, true);
	}

	/**
	 * Reads revision properties for the attributes of this node.
	 */
	protected final void readRevision(WordAttrCollection attrs, boolean deeper)
			throws Exception {
		// All three fields are read even when the mark is zero, so the reader always advances 1 +
		// 2 + 4 = 7 bytes.
		int revisionMark = reader.readByte() != 0 ? 1 : 0;
		short autorIndex = reader.readInt16();
		DateTimeValue date = NodeUtils.toDateTime(reader.readInt32());
		if (revisionMark == 0)
			return;

		RevisionAttr revision = new RevisionAttr(attrs,
				context.styleSheet.getName(autorIndex), date);
		// The revision is stored on the field this.attrs, the current target, not on the parameter
		// of the same name.
		this.attrs.setAttr(0x271a, revision);

		// From here on, SPRMs land in the revision's properties until this.attrs is reassigned.
		if (deeper)
			this.attrs = revision.getRevisionProps();
	}

	protected final void readFirstOffset(int flagKey, int offsetKey,
			boolean isList) throws Exception {
		short value = reader.readInt16();
		// Any result other than Integer.MIN_VALUE is an offset and clears the flag. Otherwise the
		// raw value becomes the flag, minus one in list mode, with offset 0.
		int offset = AttrCodeLookup.getFirstOffset(value);
		if (offset != Integer.MIN_VALUE) {
			attrs.setAttr(flagKey, 0);
			attrs.setAttr(offsetKey, offset);
			return;
		}
		attrs.setAttr(flagKey, isList ? value - 1 : value);
		attrs.setAttr(offsetKey, 0);
	}

	protected final void readFirstOffsetDefault(int flagKey, int offsetKey)
			throws Exception {
		readFirstOffset(0x50c, 0x50a, false);
	}

	protected final void readSecondOffset(int flagKey, int offsetKey,
			boolean isList) throws Exception {
		short value = reader.readInt16();
		int offset = AttrCodeLookup.getSecondOffset(value);
		if (offset != Integer.MIN_VALUE) {
			// In list mode the flag is -1 here, unlike readFirstOffset, which always stores 0.
			attrs.setAttr(flagKey, isList ? -1 : 0);
			attrs.setAttr(offsetKey, offset);
			return;
		}
		attrs.setAttr(flagKey, isList ? value - 1 : value);
		attrs.setAttr(offsetKey, 0);
	}

	protected final void readSecondOffsetDefault(int flagKey, int offsetKey)
			throws Exception {
		readSecondOffset(0x516, 0x514, false);
	}

	protected final void readFlagPair(int flag1Key, int flag2Key)
			throws Exception {
		// Bits 4-5 feed flag2Key and bits 6-7 feed flag1Key, and a two-bit value of 3 leaves that
		// attribute untouched. For example, 0x90 gives 1 and 2.
		int value = (reader.readByte() & 0xff);
		// 0x30 = 0b110000
		int flag1 = (value & 0x30) >> 4;
		if (flag1 != 3)
			attrs.setAttr(flag2Key, AttrCodeLookup.getFlagZeroAlt(flag1));

		int flag2 = (value & 0xc0) >> 6;
		if (flag2 != 3)
			attrs.setAttr(flag1Key, AttrCodeLookup.getFlagOne(flag2));
	}

	/**
	 * Reads table style properties of the conditional part with specified
	 * flags in the style with specified index.
	 */
	protected final void readTableStyleProps(RangeFilter rangeFilter,
			StreamReader reader, int cb, int styleIndex) throws Exception {
		int flags = reader.readInt16();
		int tblRoomIndex = mapCondFormat(flags);

		// attrs points at the conditional part only while the nested SprmReader runs, and
		// isReading reports that window.
		reading = true;
		// Backup current attributes
		WordAttrCollection prevAttrs = attrs;
		// Read SPRMs for the conditional part
		attrs = tableStyle.getConditionalAttrs(tblRoomIndex, styleIndex);
		SprmReader sprmReader = new SprmReader(rangeFilter, reader,
				context.version);
		// cb includes the two flag bytes already read, so cb - 2 bytes of SPRMs remain.
		sprmReader.read(reader.readBytes(cb - 2));
		attrs = prevAttrs;
		reading = false;
	}

	/**
	 * Processes the collection of attributes related to a formatting mark and
	 * removes all the revision properties that are unchanged with the previous
	 * revision.
	 */
	protected static void collapseRevision(WordAttrCollection attrs) {
		if (!attrs.hasAttributes())
			return;

		RevisionAttr previousRev = attrs.getAttrCollection();
		// Get previous formatting from the revision
		WordAttrCollection previousAttrs = previousRev.getRevisionProps();
		// This drops from the earlier revision's properties everything equal to the current ones.
		// A revision left with no differences is removed entirely.
		previousAttrs.removeSameAs(attrs);

		// Remove the whole revision property if the revision does not change
		// any formatting
		if (previousAttrs.getCount() == 0)
			attrs.remove(0x271a);
	}

	/**
	 * Returns true if we're currently reading table style properties.
	 */
	protected final boolean isReading() {
		return reading;
	}

	/**
	 * Gets the warning callback.
	 */
	protected final IWarningCallback getWarningCallback() {
		return context.warningCallback;
	}

	/**
	 * Reports warning.
	 */
	protected final void warnFlagged(int flags, String text, Object... args) {
		NodeUtils.warnWithFlags(context.warningCallback, 0x1000000, 10, text, args);
	}

	/**
	 * Reports warning.
	 */
	protected final void warn(String text, Object... args) {
		NodeUtils.warn(context.warningCallback, 10, text, args);
	}

	/**
	 * Reports secondary warning.
	 */
	protected final void warnSecondary(String text, Object... args) {
		NodeUtils.warnSecondary(context.warningCallback, 10, text, args);
	}

	protected final ParseContext getContext() {
		return context;
	}
}
