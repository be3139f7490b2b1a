/*
 * Reads a tab strip control's property record from the compound file's "contents" stream. The
 * record is a header, a 32-bit flag word, values present only when their flag bit is set, a blob,
 * and then string lists. The CompoundFile constructor opens the stream and hands it to the
 * BinaryReader constructor, which does all the parsing into the inherited data and five private
 * string lists. readType always returns 9.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.BinaryReader;

import java.util.ArrayList;

final class TabStripControl extends Forms2OleControl {
    TabStripControl(CompoundFile source) throws Exception {
	this(new BinaryReader(source.getStream("contents")));
    }

    /**
     * Fields must be read in stream order. Each readInt is tied to a bit of the flag word, and the
     * counts it returns size the string lists read after the blob.
     */
    TabStripControl(BinaryReader stream) throws Exception {
	// the two 16-bit header fields (versions, size) before the property mask
	stream.readUInt16();
	stream.readInt16();
	// The unsigned word is narrowed to int. The highest bit tested below is 16777216 (bit 24), so
	// the narrowing loses none of them.
	int flags = (int)(long)stream.readUInt32();
	RecordReader reader;
	(reader = new RecordReader(stream, this.data)).flags = flags;
	reader.readInt(1, 4, 31330);
	reader.readInt(2, 4, 31005);
	reader.readInt(4, 4, 31000);
	// The values read under bits 32, 32768, 131072, 2097152 and 8388608 are kept as counts. Each
	// one sizes the matching string list read at the end.
	int count32 = reader.readInt(32, 4, 31999);
	reader.readInt(64, 1, 31045);
	reader.readInt(256, 4, 31335);
	reader.readInt(512, 4, 31340);
	reader.readInt(2048, 4, 31345);
	reader.readInt(4096, 4, 31350);
	int count32768 = reader.readInt(32768, 4, 31999);
	int count131072 = reader.readInt(131072, 4, 31999);
	reader.readInt(262144, 4, 31010);
	reader.readInt(1048576, 4, 31355);
	int count2097152 = reader.readInt(2097152, 4, 31999);
	reader.readInt(4194304, 4, 31360);
	int count8388608 = reader.readInt(8388608, 4, 31999);
	reader.readInt(16777216, 2, 31070);
	// These booleans come straight from flag bits and consume no bytes from the stream.
	this.data.setLocal(31450, (flags & 1024) != 0);
	this.data.setLocal(31455, (flags & 8192) != 0);
	this.data.setLocal(31460, (flags & 524288) != 0);
	// The blob sits between the integer values and the string lists, so it is read after the last
	// readInt and before the first readStrings.
	reader.readBlob(16, 8, 31025);
	// The lists are read in the same ascending bit order as their counts. Each count pairs with
	// the list of the same bit.
	reader.readStrings(32, this.flag32Values, count32);
	reader.readStrings(32768, this.flag32768Values, count32768);
	reader.readStrings(131072, this.flag131072Values, count131072);
	reader.readStrings(2097152, this.flag2097152Values, count2097152);
	reader.readStrings(8388608, this.flag8388608Values, count8388608);
    }

    @Override
    final int readType() {
	return 9;
    }

    private ArrayList<String> flag32Values = new ArrayList<>();
    private ArrayList<String> flag32768Values = new ArrayList<>();
    private ArrayList<String> flag131072Values = new ArrayList<>();
    private ArrayList<String> flag2097152Values = new ArrayList<>();
    private ArrayList<String> flag8388608Values = new ArrayList<>();
}
