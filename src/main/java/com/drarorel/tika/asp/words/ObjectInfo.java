/*
 * Holds one fixed 22-byte record of a textbox story plex, read field by field from a BinaryReader.
 * writeContent writes it back through a LittleEndianWriter in the same order, so a record that is
 * read and rewritten keeps its layout. type, width and height are open to the package, while the
 * flag, destination index and undo id are only carried through.
 */
package com.drarorel.tika.asp.words;

/**
 * An entry of the textbox story plex of the binary format (22 bytes): two ints (the textbox count
 * of the chain and the following value, or -1 for the terminating entry), the reusable flag
 * (short), the destination index, the shape id the textbox belongs to, and the undo id.
 */
final class ObjectInfo implements ListEntry {
	ObjectInfo() {
	}

	ObjectInfo(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception {
		readFrom(reader);
	}

	/** First int of the entry: the number of textboxes in the chain; -1 marks the last entry. */
	int type;
	/** Second int of the entry. */
	int width;
	/** The id of the shape that holds the textbox. */
	int height;
	private short reusable;
	private int destination;
	private int undoId;

	/**
	 * The fields are read in the order writeContent writes them.
	 */
	private void readFrom(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception {
		// Byte sizes run 4+4+2+4+4+4 = 22; height is the fifth value read, after destination, not
		// the third.
		type = reader.readInt32();
		width = reader.readInt32();
		reusable = reader.readInt16();
		destination = reader.readInt32();
		height = reader.readInt32();
		undoId = reader.readInt32();
	}

	@Override
	public final void writeContent(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception {
		writer.writeInt(type);
		writer.writeInt(width);
		writer.writeShort(reusable);
		writer.writeInt(destination);
		writer.writeInt(height);
		writer.writeInt(undoId);
	}
}
