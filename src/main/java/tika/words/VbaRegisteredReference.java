/*
 * Writes and reads a registered reference of type 13, whose payload is one lib id string followed
 * by a zero int and a zero short.
 */
package tika.words;

import tika.words.internal.TextEncoding;

final class VbaRegisteredReference extends VbaReference {
	VbaRegisteredReference(String name) {
		super(name);
	}
	
	@Override
	final void zzZ(VbaDirWriter writer) throws Exception {
		writer.writeTypedHeader((short)0x0016, this.getName());
		writer.writeNamedRecord((short)0x003e, TextEncoding.getUnicode(), this.getName());
		writer.writeShort((short)this.getType());

		byte[] libBytes = writer.getEncoder().getBytes(this.getLibId());
		// 10 counts the string's 4-byte length prefix, the zero int and the zero short, so a
		// 20-byte lib id gives 30.
		writer.writeInt(10 + libBytes.length);
		writer.writeString(this.getLibId());
		writer.writeInt(0);
		writer.writeZeroShort((short)0);
	}

	@Override
	final void zzY(VbaDirReader reader) throws Exception {
		// The size and the trailing int and short are read and discarded; only the lib id is kept.
		reader.readInt();
		this.libId = reader.readString();
		reader.readInt();
		reader.readShort();
	}

	@Override
	public final int getType() {
		return 13;
	}

	private String libId;
	@Override
	public final String getLibId() {
		return this.libId;
	}
}
