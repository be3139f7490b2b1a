/*
 * Converts key mappings between a packed record and KeyMapInfo. A record goes to and from a stream
 * as five 16-bit fields and a 32-bit value, and the first two fields are written as zero. The
 * KeyMapInfo constructor packs the mapping kind into keyType and keyValue, appending any text to a
 * shared list. toKeyMapInfo reverses this, looking text up by the stored position.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class KeyMapRecord {
	private int keyCode;
	private int modifier;
	private int keyType;
	private int keyValue;

	KeyMapRecord(StreamReader reader) throws Exception {
		reader.readUShort();
		reader.readUShort();
		keyCode = reader.readUShort() & 65535;
		modifier = reader.readUShort() & 65535;
		keyType = reader.readUShort();
		keyValue = reader.readDword();
	}

	final void write(StreamWriter writer) throws Exception {
		writer.writeShort((short) 0);
		writer.writeShort((short) 0);
		writer.writeShort((short) this.keyCode);
		writer.writeShort((short) this.modifier);
		writer.writeShort((short) this.keyType);
		writer.writeInt(this.keyValue);
	}

	/**
	 * Kinds 0, 2, 3 and 4 all store keyType 0 and differ by keyValue's low three bits. For
	 * example, kind 3 with index 5 and parameter 2 packs to 1 | 40 | 131072 = 131113. Kind 0
	 * stores -1, whose low bits are 7.
	 */
	KeyMapRecord(KeyMapInfo keyMap, ArrayList<String> strings) {
		this.keyCode = keyMap.keyCode;
		// A modifier of 0 is stored as 255, and toKeyMapInfo maps 255 back to 0.
		this.modifier = keyMap.modifier == 0 ? 255 : keyMap.modifier;
		switch (keyMap.keyType) {
		case 0:
			this.keyType = 0;
			this.keyValue = -1;
			return;
		case 1:
			this.keyType = 3;
			return;
		case 2:
			this.keyType = 0;
			this.keyValue = 3 | keyMap.sourceIndex << 16;
			return;
		case 3:
			this.keyType = 0;
			this.keyValue = 1 | keyMap.index << 3 | keyMap.parameter << 16;
			return;
		case 4:
			this.keyType = 0;
			// The list size before the add is the new text's position, kept in the high 16 bits.
			this.keyValue = 2 | strings.size() << 16;
			strings.add(keyMap.text);
			return;
		case 5:
			this.keyType = 1;
			this.keyValue = keyMap.value;
			return;
		}
		throw new IllegalStateException("Unknown keymap type.");
	}

	final KeyMapInfo toKeyMapInfo(FloatArrayMap<String> strings) {
		KeyMapInfo keyMap = new KeyMapInfo();
		keyMap.keyCode = this.keyCode;
		keyMap.modifier = this.modifier == 255 ? 0 : this.modifier;
		switch (this.keyType) {
		case 0:
			// Only keyType 0 carries a sub-kind, in bits 0 to 2; values 0, 4, 5 and 6 are
			// rejected.
			switch (this.keyValue & 7) {
			case 1:
				keyMap.keyType = 3;
				// index occupies bits 3 to 15, a 13-bit field, and parameter the high 16 bits.
				keyMap.index = (this.keyValue >> 3) & 8191;
				keyMap.parameter = (this.keyValue >> 16) & 65535;
				return keyMap;
			case 2:
				keyMap.keyType = 4;
				keyMap.text = strings.get((this.keyValue >> 16) & 65535);
				return keyMap;
			case 3:
				keyMap.keyType = 2;
				keyMap.sourceIndex = (this.keyValue >> 16) & 65535;
				return keyMap;
			case 7:
				keyMap.keyType = 0;
				return keyMap;
			default:
				throw new IllegalStateException("Unknown cmt value.");
			}
		case 1:
			keyMap.keyType = 5;
			keyMap.value = this.keyValue;
			break;
		case 3:
			keyMap.keyType = 1;
			break;
		default:
			throw new IllegalStateException("Unknown kt value.");
		}
		return keyMap;
	}
}
