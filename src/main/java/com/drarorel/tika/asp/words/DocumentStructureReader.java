/*
 * Parses a macro-data section that opens with a 0xFF marker and holds tagged blocks, and stores
 * the results on a Document. read loops over tag bytes until the given length is used up, and each
 * tag sends the reader into one block reader that adds raw records to the lists below. Only after
 * the whole section is read do the build methods resolve those records against the string table
 * and the string map. Records can refer to string blocks that come later in the stream, so the
 * builds have to run last.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

final class DocumentStructureReader {
	/// <summary>
	/// Reads the document structures.
	/// </summary>
	final void read(BinaryReader reader, int len, Document doc) throws Exception {
		// A zero length means there is no section, so the reader and document fields stay unset.
		if (len == 0)
			return;

		this.reader = reader;
		this.document = doc;

		// The start is taken before the marker byte is read, so len counts from the marker: start
		// 100 and len 50 stop the loop at 150.
		int heap = (int) reader.getBaseStream().position();
		int flag = reader.readByte() & 255;
		// Any other first byte ends the read with that one byte consumed and no builds run.
		if (flag != 0xFF)
			return;

		len += heap;
		while (reader.getBaseStream().position() < len) {
			// Both 0x03 and 0x04 hold field entries.
			switch (reader.readByte() & 255) {
			case 0x01:
				readVbaNames();
				break;
			case 0x02:
				readStyles();
				break;
			case 0x03:
			case 0x04:
				readFieldEntries();
				break;
			case 0x10:
				readStringTable();
				break;
			case 0x11:
				readStrings();
				break;
			case 0x12:
				readEmbedded();
				break;
			}
		}

		buildVbaNames();
		buildStyles();
		buildFieldEntries();
	}

	final ArrayList<String> getVbaNames() {
		return vbaNames;
	}

	private void readVbaNames() throws Exception {
		int count = reader.readInt32();
		for (int i = 0; i < count; i++) {
			RecordHeader record = new RecordHeader(reader);
			NodeUtils.addItem(vbaRecords, record);
		}
	}

	private void readStyles() throws Exception {
		int count = reader.readInt32();
		for (int i = 0; i < count; i++) {
			SfntReader style = new SfntReader(reader);
			NodeUtils.addItem(styleRecords, style);
		}
	}

	private void readFieldEntries() throws Exception {
		int count = reader.readInt32();
		for (int i = 0; i < count; i++) {
			KeymapRecord entry = new KeymapRecord(reader);
			NodeUtils.addItem(fieldEntries, entry);
		}
	}

	private void readStringTable() throws Exception {
		// The table is read from the current position with no length limit of its own.
		stringTable.readFrom(reader, (int) reader.getBaseStream().position(), Integer.MAX_VALUE);
	}

	private void readStrings() throws Exception {
		// The count is unsigned 16-bit, so 0 to 65535 strings.
		int count = reader.readInt16() & 0xFFFF;
		for (int i = 0; i < count; i++)
			readString();
	}

	private void readString() throws Exception {
		int id = reader.readInt16() & 0xFFFF;
		String s = com.drarorel.tika.asp.words.NodeUtils.readString(reader, true, true);
		// The id read from the stream, not the loop index, is the key that KeymapRecord.toSpec
		// looks up.
		stringMap.set(id, s);
	}

	private void readEmbedded() throws Exception {
		// The position steps back one byte so the relocator also sees the 0x12 tag byte just read.
		reader.getBaseStream().setPosition(reader.getBaseStream().position() - 1);
		FileOffsetRelocator relocator = new FileOffsetRelocator();
		byte[] bytes = relocator.patchStream(reader);
		document.setVbaProjectBytes(bytes);
	}

	private void buildVbaNames() {
		if (vbaRecords.size() == 0)
			return;

		for (RecordHeader record : vbaRecords) {
			// heightCode is a position in the string table, and the writer sets it to the table
			// count just before it adds the name.
			vbaNames.add(stringTable.getString(record.heightCode));
		}
	}

	private void buildStyles() {
		if (styleRecords.size() == 0)
			return;

		document.setMacroModules(new ArrayList<AutoNumHelper>());
		for (SfntReader style : styleRecords) {
			// Hidden entries and offsets past the table yield an empty AutoNumHelper, so there is
			// still one entry per record.
			AutoNumHelper data = style.hidden || stringTable
					.getCount() <= style.flags ? new AutoNumHelper()
					: new AutoNumHelper(style.level,
							stringTable.getBytes(style.flags));
			document.getMacroModules().add(data);
		}
	}

	private void buildFieldEntries() {
		if (fieldEntries.size() == 0)
			return;

		document.setMacroReferences(new ArrayList<KeymapSpec>());
		for (KeymapRecord entry : fieldEntries) {
			// toSpec resolves string ids through stringMap, which is filled only after every block
			// has been read.
			KeymapSpec spec = entry.toSpec(stringMap);
			document.getMacroReferences().add(spec);
		}
	}

	// VBA names, styles, string table, and field entries
	private ArrayList<KeymapRecord> fieldEntries = new ArrayList<KeymapRecord>();
	private ArrayList<RecordHeader> vbaRecords = new ArrayList<RecordHeader>();
	private ArrayList<SfntReader> styleRecords = new ArrayList<SfntReader>();
	private ByteArrayList stringTable = new ByteArrayList();
	/**
	 * Keyed by the 16-bit ids from 0x11 blocks; a repeated id replaces the earlier string.
	 */
	private IdMap2<String> stringMap = new IdMap2<String>();
	private ArrayList<String> vbaNames = new ArrayList<String>();
	private BinaryReader reader;
	private Document document;
}
