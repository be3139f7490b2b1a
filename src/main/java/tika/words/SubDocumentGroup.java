/*
 * Keeps two lists, positions read from or written to a document stream and the sub-document file
 * names, matched by index. The constructor reads positions unless the file is Word 6/95 or the
 * stored range is empty. Names come from a name table through each position's column value, and
 * updateSubDocumentRange writes the positions back, recording where they landed.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class SubDocumentGroup {
	
	SubDocumentGroup() {	
	}
	
	SubDocumentGroup(FileInformationBlock fib, StreamReader dataReader) throws Exception {
		if (FileInformationBlock.isWord6Or95(fib.version))
			return;

		if (fib.documentOptions.subDocumentInfo.length == 0)
			return;

		// Positions are read from the data stream at the range stored in the file information
		// block.
		this.positions.read(dataReader, fib.documentOptions.subDocumentInfo);
	}
	
	/**
	 * Each name is the entry at the position's column index, joined onto prefix.
	 */
	final void addPrefixedNames(NamedEntryList names, String prefix) throws Exception {
		for (int i = 0; i < this.positions.size(); i++) {
			ColumnLayout2 pos = this.positions.get(i);
			
			CollectionUtil.add(this.names, FileNameUtils.combine(prefix, names.findByIndex(pos.getColumns())));
		}
	}
	
	final void updateSubDocumentRange(FileInformationBlock fib, NamedEntryList names, StreamWriter dataWriter) throws Exception {
		// Without names nothing is written and the stored range keeps its old values.
		if (this.names.size() == 0)
			return;

		for (int i = 0; i < this.positions.size(); i++) {
			ColumnLayout2 pos = this.positions.get(i);
			// Each name is added as a type-5 entry and its returned index stored as the position's
			// column.
			pos.setColumns(names.addEntry(5, this.names.get(i)));
		}

		// The stored offset is the stream position before writing; the length is how far the
		// stream moved.
		fib.documentOptions.subDocumentInfo.offset = (int)dataWriter.getStream().getPosition();
		
		this.positions.writePlcEntries(dataWriter);
		fib.documentOptions.subDocumentInfo.length = (int)(dataWriter.getStream().getPosition() - fib.documentOptions.subDocumentInfo.offset);
	}
	
	final void addSubDocument(int position, SubDocument subDocument) {
		this.positions.insert(position, new ColumnLayout2());
		CollectionUtil.add(this.names, subDocument.getFileName());
	}
	
	final void copyFrom(SubDocumentGroup positions, int footnoteCount) {
		if (positions.names.size() == 0)
			return;

		for (int i = 0; i < positions.names.size(); i++) {
			// Positions are shifted by footnoteCount as they are copied in.
			int pos = positions.positions.getAt(i);

			this.positions.insert(pos + footnoteCount, new ColumnLayout2());
			CollectionUtil.add(this.names, positions.getNameAt(i));
		}
	}
	
	final void addIndex(int position) {
		if (this.names.size() == 0)
			return;

		this.positions.add(position);
	}
	
	final String getNameAt(int index) {
		// An index past the end returns null instead of throwing.
		if (index >= this.names.size())
			return null;

		return this.names.get(index);
	}
	
	final AttributeList2 getPositions() {
		return this.positions;
	}
	
	private ArrayList<String> names = new ArrayList<String>();
	private AttributeList2 positions = new AttributeList2();
}
