/*
 * Converts keymap entries between a fixed 14-byte binary record and a KeymapSpec. The binary form
 * packs the entry kind into a kind field plus the low three bits of a 32-bit value. Names are not
 * stored inline: they go into a shared string list and the value carries their index.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import java.util.ArrayList;

final class KeymapRecord {
	private int code;
	private int level;
	private int kind;
	private int value;

	/**
	 * Reads fields in the same order that write emits them: two ignored 16-bit words, code, level,
	 * kind, then a 32-bit value.
	 */
	KeymapRecord(BinaryReader reader) throws Exception {
		reader.readUInt16();
		reader.readUInt16();
		// Masking with 0xFFFF keeps code and level unsigned, in the range 0 to 65535.
		code  = reader.readInt16() & 0xFFFF;
		level = reader.readInt16() & 0xFFFF;
		kind  = reader.readUInt16();
		value = reader.readInt32();
	}
	final void write(LittleEndianWriter writer) throws Exception {
		writer.writeShort( (short)0 );
		writer.writeShort( (short)0 );
		writer.writeShort( (short)code );
		writer.writeShort( (short)level );
		writer.writeShort( (short)kind );
		writer.writeInt( value );
	}

	/**
	 * Encodes a spec for storage. Names of kind-4 entries are appended to stringLibrary, so the
	 * caller must keep that list in step with the records.
	 */
	KeymapRecord(KeymapSpec spec, ArrayList<String> stringLibrary) {
		this.code = spec.code;
		// A level of 0 is stored as 0xFF, and toSpec maps 0xFF back to 0.
		this.level = spec.level == 0 ? 0xFF : spec.level;

		switch (spec.kind) {
			case 0:
				this.kind = 0x00;
				// A value of -1 has low bits 0x07, which toSpec decodes back to kind 0.
				this.value = -1;
				break;
			case 1:
				this.kind = 0x03;
				break;
			case 2:
				this.kind = 0x00;
				// Example: index 5 gives 0x00050003.
				this.value = (spec.index << 16) | (0x03 << 0);
				break;
			case 3:
				this.kind = 0x00;
				// Example: mainIndex 2 and subIndex 4 give 0x00020000 | 0x20 | 1 = 0x00020021.
				this.value = (spec.mainIndex << 16) | (spec.subIndex << 3) | (0x01 << 0);
				break;
			case 4:
				this.kind = 0x00;
				// The low bits mark a string reference, the high word is its index in the library.
				this.value = (stringLibrary.size() << 16) | (0x02 << 0);
				// The size is read before adding, so the first name gets index 0 and value
				// 0x00000002.
				stringLibrary.add(spec.name);
				break;
			case 5:
				this.kind = 0x01;
				this.value = spec.value;
				break;
			default:
				throw new IllegalStateException("Unknown keymap type.");
		}
	}
	/**
	 * Reverses the encoding. When the kind field is 0x00, the low three bits select the spec kind;
	 * any kind or low-bit value not listed throws IllegalStateException.
	 */
	final KeymapSpec toSpec(IdMap2<String> stringLibrary) {
		KeymapSpec ks = new KeymapSpec();
		ks.code = this.code;
		ks.level = this.level == 0xFF ? 0 : this.level;
		switch (this.kind) {
			case 0x00:
				final int cmt = this.value & 0x07;
				switch (cmt) {
					case 0x01:
						ks.kind = 3;
						// subIndex occupies only bits 3 to 15, so 13 bits (at most 0x1FFF) survive
						// a round trip.
						ks.subIndex = (value >> 3) & 0x1FFF;
						ks.mainIndex = (value >> 16) & 0xFFFF;
						break;
					case 0x02:
						ks.kind = 4;
						ks.name = stringLibrary.get((value >> 16) & 0xFFFF);
						break;
					case 0x03:
						ks.kind = 2;
						ks.index = (value >> 16) & 0xFFFF;
						break;
					case 0x07:
						ks.kind = 0;
						break;
					default:
						throw new IllegalStateException("Unknown cmt value.");
				}
				break;
			case 0x01:
				ks.kind = 5;
				ks.value = this.value;
				break;
			case 0x03:
				ks.kind = 1;
				break;
			default:
				throw new IllegalStateException("Unknown kt value.");
		}
		return ks;
	}
}
