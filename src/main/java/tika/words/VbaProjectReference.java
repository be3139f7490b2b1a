/*
 * Writes and reads a project reference of type 14: the name records and the type, then a size, the
 * library path and library name as encoded strings, a 4-byte cookie and 2-byte flags. readFields
 * begins at the size field and restores every field in the same order.
 */
package tika.words;

import tika.words.internal.TextEncoding;

final class VbaProjectReference extends VbaReference {
	VbaProjectReference(String name) {
		super(name);
	}
	
	@Override
	final void writeTo(VbaDirWriter writer) throws Exception {
		writer.writeTypedHeader((short)0x0016, this.getName());
		writer.writeNamedRecord((short)0x003e, TextEncoding.getUnicode(), this.getName());
		writer.writeShort((short)this.getType());

		TextEncoding encoder = writer.getEncoder();

		byte[] pathBytes = encoder.getBytes(this.libPath);
		byte[] nameBytes = encoder.getBytes(this.libName);

		// 14 counts the two 4-byte string length prefixes, the 4-byte cookie and the 2-byte flags,
		// so a 5-byte path and a 3-byte name give 22.
		writer.writeInt(14 + pathBytes.length + nameBytes.length);
		writer.writeString(this.libPath);
		writer.writeString(this.libName);
		writer.writeDword(this.cookie);
		writer.writeShort(this.flags);
	}

	@Override
	final void readFields(VbaDirReader reader) throws Exception {
		// The size is read and discarded, since each string carries its own length prefix.
		reader.readInt();

		this.libPath = reader.readString();
		this.libName = reader.readString();
		this.cookie = reader.readDword();
		this.flags = reader.readWord();
	}

	@Override
	public final int getType() {
		return 14;
	}

	private String libPath;
	private String libName;
	private int cookie;
	private short flags;

	@Override
	public final String getLibId() {
		// The library path serves as this reference's lib id.
		return this.libPath;
	}
}
