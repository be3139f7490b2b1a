/*
 * Reads and writes one two-byte flag entry: the reader constructor consumes a 16-bit value, and
 * writeContent emits it back as 1 or 0.
 */
package com.drarorel.tika.asp.words;

/**
 * An entry of the footnote or endnote reference plex of the binary format (2 bytes): whether the
 * reference mark is numbered automatically (a non-zero value) or is a custom mark (0).
 */
final class NoteFlag implements ListEntry {
	/**
	 * Leaves enabled false, which writes as 0.
	 */
	NoteFlag() {
	}

	NoteFlag(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception {
		// Any non-zero value counts, so a stored 5 reads as true and is written back as 1.
		enabled = reader.readInt16() != 0;
	}

	/** True for an automatically numbered reference. */
	boolean enabled;

	@Override
	public final void writeContent(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception {
		writer.writeShort((short) (enabled ? 1 : 0));
	}
}
