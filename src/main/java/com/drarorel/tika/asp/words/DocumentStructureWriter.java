/*
 * Writes a Document's macro data as a section that DocumentStructureReader can parse: a 0xFF
 * marker, tagged blocks, and a closing 0x40 byte. write returns the number of bytes written.
 * writeStyles and writeVbaNames add entries to stringTable and stringList, and writeFieldEntries
 * also receives stringList. These tables are shared fields, so they are written only after those
 * blocks.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

final class DocumentStructureWriter {
	/// <summary>
	/// Writes the document structures.
	/// </summary>
	final int write(Document doc, LittleEndianWriter writer) throws Exception {
		// Nothing is written and 0 is returned, so there is no marker either.
		if (!doc.hasMacros() && !doc.hasMacroData())
			return 0;

		this.document = doc;
		this.writer = writer;
		// The start is taken before the marker so that the returned length includes it: start 200
		// and end 260 give 60.
		int heap = (int) writer.getBaseStream().position();
		writer.writeByte((byte) 0xFF);

		writeFieldEntries();
		writeStyles();
		writeVbaNames();
		writeStringTable();
		writeStrings();
		writeEncodedData();

		// always last
		writer.writeByte((byte) 0x40);
		return (int) writer.getBaseStream().position() - heap;
	}

	private void writeFieldEntries() throws Exception {
		if (!document.hasMacroReferences())
			return;

		writer.writeByte((byte) 0x04);
		// The count is a 32-bit int, which matches the reader's readInt32.
		writer.writeInt(document.getMacroReferences().size());

		for (KeymapSpec spec : document.getMacroReferences()) {
			KeymapRecord entry = new KeymapRecord(spec, stringList);
			entry.write(writer);
		}
	}

	private void writeStyles() throws Exception {
		if (!document.hasMacroModules())
			return;

		writer.writeByte((byte) 0x02);
		writer.writeInt(document.getMacroModules().size());

		for (AutoNumHelper data : document.getMacroModules()) {
			SfntReader style = new SfntReader();
			// Kind 0 writes no data, and the reader turns such entries back into empty AutoNumHelper
			// objects.
			style.hidden = (data.kind == 0);

			if (!style.hidden) {
				style.level = data.kind;
				// flags keeps the table offset from before the bytes are added, and the reader
				// uses it with stringTable.getBytes.
				style.flags = stringTable.getCount();
				stringTable.addBytes(data.data);
			}

			style.writeFlags(writer);
		}
	}

	private void writeVbaNames() throws Exception {
		if (document.getVbaProject() == null)
			return;

		ArrayList<String> nameList = document.getVbaProject().getPendingStrings();
		if (nameList == null || nameList.size() == 0)
			return;

		writer.writeByte((byte) 0x01);
		writer.writeInt(nameList.size());

		for (String s : nameList) {
			RecordHeader record = new RecordHeader();
			// widthCode indexes the upper-cased name in stringList, while heightCode points at the
			// name as given in stringTable, which the reader turns back into vbaNames.
			record.widthCode = stringList.size();
			NodeUtils.addItem(stringList, s.toUpperCase());
			record.heightCode = stringTable.getCount();
			stringTable.addString(s);
			record.writeTo(writer);
		}
	}

	private void writeStringTable() throws Exception {
		if (stringTable.getCount() == 0)
			return;

		writer.writeByte((byte) 0x10);
		stringTable.writeTo(writer);
	}

	private void writeStrings() throws Exception {
		int count = stringList.size();
		if (count == 0)
			return;

		writer.writeByte((byte) 0x11);
		// The count is cast to short and the reader reads it back as unsigned, so up to 65535
		// entries round-trip.
		writer.writeShort((short) count);

		int index = 0;
		for (String s : stringList) {
			// Each string's list index becomes the id that the reader uses as its stringMap key.
			writer.writeShort((short) index++);
			com.drarorel.tika.asp.words.NodeUtils.writeString(s, 255, writer, true, true);
		}
	}

	private void writeEncodedData() throws Exception {
		FileOffsetRelocator relocator = new FileOffsetRelocator();
		// patchBytes gets the current stream position, and a null result means no bytes are
		// written.
		byte[] bytes = relocator.patchBytes(document.getVbaProjectBytes(),
				(int) writer.getBaseStream().position());
		if (bytes == null)
			return;

		writer.writeBytes(bytes);
	}

	// tables filled while writing the sections
	private ByteArrayList stringTable = new ByteArrayList();
	private ArrayList<String> stringList = new ArrayList<String>();
	private Document document;
	private LittleEndianWriter writer;
}
