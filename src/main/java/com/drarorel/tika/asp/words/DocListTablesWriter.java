/*
 * Serializes a ListCollection into three binary tables in a fixed order: list definitions followed
 * by their levels, list overrides followed by their override data, then the list names.
 * writeListTables is the entry call and sets the shared writer field that every other method
 * writes through. Each level record embeds a paragraph and a character property group, built by
 * encoders created once in the constructor. As each table is written, its offset and byte length
 * go into a pair of fib slots.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import java.util.ArrayList;

/**
 * Writes the list, list-override and list-name tables and stores each table's offset and length in
 * the fib.
 */
final class DocListTablesWriter {
	private ListCollection lists;
	private ParagraphWriter paragraphEncoder;
	private CharacterWriter characterEncoder;
	/**
	 * Set by writeListTables and left null until then, so no other method may run before it.
	 */
	private LittleEndianWriter writer;

	DocListTablesWriter(DocWriterState context, ListCollection lists)
			throws Exception {
		this.lists = lists;
		// Both encoders are reused for every level, in definitions and in overrides alike.
		this.paragraphEncoder = new ParagraphWriter(context);
		this.characterEncoder = new CharacterWriter(context);
	}

	final void writeListTables(DocumentModel model, LittleEndianWriter writer)
			throws Exception {
		this.writer = writer;
		// Each offset is read just before its table is written, so the three tables must be
		// written in this order with nothing in between.
		// FIB pairs: slot0K = PlfLst, slot0J = PlfLfo, slot0r = SttbListNames.
		model.docInfo.slot0K.first = (int) this.writer.getBaseStream().position();
		model.docInfo.slot0K.second = writeListLevels();
		model.docInfo.slot0J.first = (int) this.writer.getBaseStream().position();
		model.docInfo.slot0J.second = writeListOverrides();
		model.docInfo.slot0r.first = (int) this.writer.getBaseStream().position();
		model.docInfo.slot0r.second = writeFontNames();
	}

	private int writeListLevels() throws Exception {
		// With no definitions nothing is written, not even the count, and the length is 0.
		if (this.lists.getDefinitionCount() == 0) {
			return 0;
		}
		int i = (int) this.writer.getBaseStream().position();
		this.writer.writeShort((short) this.lists.getDefinitionCount());
		for (int j = 0; j < this.lists.getDefinitionCount(); j++) {
			writeListDefinition(this.lists.getDefinitionAt(j));
		}
		// Only the definitions count toward the returned length; the levels follow them.
		int k = (int) this.writer.getBaseStream().position() - i;
		// Levels follow for every definition, in the same order as the definitions.
		for (int j = 0; j < this.lists.getDefinitionCount(); j++) {
			writeLevelsOf(this.lists.getDefinitionAt(j));
		}
		return k;
	
	}

	/**
	 * A definition takes 28 bytes: id 4, template code 4, nine style shorts 18 and one flag short
	 * 2.
	 */
	private void writeListDefinition(ListDefinition definition)
			throws Exception {
		this.writer.writeInt(definition.getListId());
		this.writer.writeInt(definition.getTemplateCode());
		ListLevelCollection levels = definition.getLevelCollection();
		// Always nine style entries. Slots past the level count get the index for 4095 + 8192.
		for (int i = 0; i < 9; i++) {
			int j = i < definition.getLevelCollection().getCount()? levels
							.getLevelClamped(i).getLinkedStyleId(): 4095 + 8192;
			this.writer.writeShort((short) StyleUtils.getStyleIndex(j));
		}
		int i;
		// Only level counts 0, 1 and 2 are accepted; anything else throws. For example, two levels
		// with restart at each section gives 16 | 2 = 18.
		switch (definition.getLevelCount()) {
		case 0:
			i = 1;
			break;
		case 1:
			i = 0;
			break;
		case 2:
			i = 16;
			break;
		default:
			throw new IllegalStateException("Unknown list type.");
		}
		if (definition.isRestartAtEachSection()) {
			i |= 2;
		}
		this.writer.writeShort((short) i);
	}

	private void writeLevelsOf(ListDefinition definition)
			throws Exception {
		ListLevelCollection levels = definition.getLevelCollection();
		for (int i = 0; i < levels.getCount(); i++) {
			writeListLevel(levels.get(i));
		}
	}

	private void writeListLevel(ListLevel level)
			throws Exception {
		// The fixed part is 28 bytes (start 4, number style 1, flags 1, nine placeholder
		// positions, trailing character 1, two indents 8, two grpprl lengths 2, restart 2),
		// followed by the grpprls and the format string.
		this.writer.writeInt(level.getStartAt());
		this.writer.writeByte((byte) level.getNumberStyle());
		int i = 0;
		// Alignment takes the low bits and each flag has its own bit from 4 up. An alignment above
		// 3 would share bits with the flags.
		i |= (byte) level.getAlignment() & 0xFF;
		i |= (level.isLegal() ? 4 : 0);
		i |= (level.isRestartDeferred() ? 8 : 0);
		i |= (level.getFlagS() ? 16 : 0);
		i |= (level.getFlagT() ? 32 : 0);
		i |= (level.getFlagW() ? 64 : 0);
		i |= (level.unusedFlag ? 128 : 0);
		this.writer.writeByte((byte) i);
		// Always nine bytes, whatever the length of the format.
		byte[] positions = getPlaceholderPositions(level.getNumberFormat());
		this.writer.writeBytes(positions);
		this.writer.writeByte((byte) level.getTrailingCharacter());
		this.writer.writeInt(level.getIndentA());
		this.writer.writeInt(level.getIndentB());
		// This sets run attributes, so it must run before the character grpprl is encoded.
		writeLevelParagraphProps(level);
		CharacterGrpprl characterGrpprl = this.characterEncoder.createWriter(level.getRunAttrs(),
				null, false);
		// Each grpprl length keeps only its low 8 bits.
		this.writer.writeByte((byte) characterGrpprl.getData().length);
		// The paragraph attributes are encoded with their own bidi setting.
		ParagraphGrpprl paragraphGrpprl = this.paragraphEncoder.write(
				level.getParagraphAttrs(), null,
				level.getParagraphAttrs().getBidi());
		this.writer.writeByte((byte) paragraphGrpprl.getData().length);
		// Stored as the level plus one, for example 3 for restart after level 2, and 0 when
		// restart is not deferred.
		int j = level.isRestartDeferred()? level
						.getRestartAfterLevel() + 1: 0;
		this.writer.writeShort((short) j);
		// Paragraph data comes before character data, although their lengths were written
		// character first.
		this.writer.writeBytes(paragraphGrpprl.getData());
		this.writer.writeBytes(characterGrpprl.getData());
		NodeUtils.writeString(level.getNumberFormat(),
				Integer.MAX_VALUE, this.writer, true, false);
	
	}

	/**
	 * Both keys are set on every call: the list index and 1 when the level has a shape, 0 and 0
	 * when it has none.
	 */
	private static void writeLevelParagraphProps(ListLevel level) {
		RunAttrCollection runAttrs = level.getRunAttrs();
		if (level.hasShape()) {
			runAttrs.set(480, level.getListIndex());
			runAttrs.set(490, 1);
		} else {
			runAttrs.set(480, 0);
			runAttrs.set(490, 0);
		}
	}

	/**
	 * Holds the 1-based position of each character that qualifies as a level placeholder, at most
	 * nine, with unused entries left at 0. If characters 0 and 2 qualify, the result starts 1, 3.
	 */
	private static byte[] getPlaceholderPositions(String numberFormat) {
		byte[] positions = new byte[9];
		int i = 0;
		for (int j = 0; j < numberFormat.length(); j++) {
			if (ListLevel.isValidLevel(numberFormat.charAt(j))) {
				// A position above 127 keeps only its low 8 bits in the byte.
				positions[i] = (byte) (j + 1);
				if (++i >= 9) {
					break;
				}
			}
		}
		return positions;
	}

	/**
	 * Unlike the list table, this length covers the fixed entries and the variable data.
	 */
	private int writeListOverrides() throws Exception {
		// Layout is the count, then a 16-byte fixed entry per list, then each list's variable
		// data; unlike the list table, an empty collection still writes its 4-byte count.
		int i = (int) this.writer.getBaseStream().position();
		this.writer.writeInt(this.lists.getCount());
		for (int j = 0; j < this.lists.getCount(); j++) {
			writeOverrideLevels(this.lists.get(j));
		}
		for (int j = 0; j < this.lists.getCount(); j++) {
			writeListOverride(this.lists.get(j));
		}
		return (int) this.writer.getBaseStream().position() - i;
	}

	private void writeOverrideLevels(List list)
			throws Exception {
		this.writer.writeInt(list.getListDefinitionId());
		this.writer.writeInt(0);
		this.writer.writeInt(0);
		// The override count is kept as a single byte.
		this.writer.writeByte((byte) list.getLevelOverrides().getCount());
		this.writer.writeByte((byte) 0);
		this.writer.writeShort((short) 0);
	}

	private void writeListOverride(List list)
			throws Exception {
		// Each list's override data begins with this all-ones marker.
		this.writer.writeInt(-1);
		for (ListLevelOverride levelOverride : list.getLevelOverrides()) {
			writeOverrideLevel(levelOverride);
		}
	}

	private void writeOverrideLevel(ListLevelOverride levelOverride)
			throws Exception {
		// The fixed part is 8 bytes: start 4, flag byte 1, section count 2, section index 1.
		this.writer.writeInt(levelOverride.startOverride);
		int i = 0;
		// The level index shares this byte with the flags; an index above 15 would reach the
		// start-override bit.
		i |= levelOverride.getListLevel().getLevelIndex();
		i |= (levelOverride.hasStartOverride ? 16 : 0);
		i |= (levelOverride.linkedToList ? 32 : 0);
		this.writer.writeByte((byte) i);
		// The section count keeps its low 16 bits and the section index its low 8.
		this.writer.writeShort((short) levelOverride.sectionCount);
		this.writer.writeByte((byte) levelOverride.sectionIndex);
		// A full level record follows only for overrides linked to the list.
		if (levelOverride.linkedToList)
			writeListLevel(levelOverride.getListLevel());
	}

	private int writeFontNames() throws Exception {
		// Names go in definition order, so the i-th name belongs to the i-th definition written by
		// writeListLevels.
		ArrayList list = new ArrayList();
		for (int i = 0; i < this.lists.getDefinitionCount(); i++)
			com.drarorel.tika.asp.words.internal.NodeUtils.add(list,
					this.lists.getDefinitionAt(i).getName());
		return StringListRecord.writeList(this.writer, list);
	}
}
