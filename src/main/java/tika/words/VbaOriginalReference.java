/*
 * Writes and reads an original reference of type 51, whose payload is a single encoded lib id
 * string. When reading, a following word of 0x002F introduces an embedded control part, which the
 * parent class reads into its own fields.
 */
package tika.words;

import tika.words.internal.TextEncoding;

final class VbaOriginalReference extends VbaControlReference {
	VbaOriginalReference(String name) {
		super(name);
	}
	
	@Override
	final void zzZ(VbaDirWriter writer) throws Exception {
		writer.writeTypedHeader((short)0x0016, this.getName());
		writer.writeNamedRecord((short)0x003e, TextEncoding.getUnicode(), this.getName());
		writer.writeShort((short)this.getType());
		writer.writeString(this.libId);
	}

	@Override
	final void zzY(VbaDirReader reader) throws Exception {
		this.libId = reader.readString();
		// 0x002F equals 47, the type that VbaControlReference reports; the word is consumed before
		// the parent reads the rest.
		if (reader.peekWord() == 0x002f) {
			reader.readWord(); // 0x002F
			super.zzY(reader);
		}
	}

	@Override
	public final int getType() {
		return 51;
	}

	private String libId;
	@Override
	public final String getLibId() {
		return this.libId;
	}
}
