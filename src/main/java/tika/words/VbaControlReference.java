/*
 * Writes and reads a control reference of type 47 in the VBA dir stream. The record has two
 * length-prefixed parts: a library path followed by a zero int and zero short, then the 0x0030
 * marker and a library name with its own zero int and short, 16 bytes of extra data and a flags
 * int. zzY begins at the size field that follows the type, discarding sizes and zero fields.
 */
package tika.words;

import tika.words.internal.TextEncoding;

class VbaControlReference extends VbaReference {
	VbaControlReference(String name) {
		super(name);
	}
	
    @Override
    void zzZ(VbaDirWriter writer) throws Exception {	
    	
    	writer.writeTypedHeader((short)0x0016, this.getName());
    	writer.writeNamedRecord((short)0x003e, TextEncoding.getUnicode(),getName());
        writer.writeShort((short) this.getType());
                
        TextEncoding encoder = writer.getEncoder();
        byte[] pathBytes = encoder.getBytes(this.libPath);
        byte[] nameBytes = encoder.getBytes(this.libName);

        // 10 counts the path's 4-byte length prefix plus the zero int and zero short after it, so
        // a 7-byte path gives 17.
        writer.writeInt(10 + pathBytes.length);
        writer.writeString(this.libPath);
        writer.writeInt(0x0);
        writer.writeZeroShort((short)0);
        writer.writeShort((short)0x0030);
        // 30 counts the name's 4-byte prefix, the zero int and short, 16 bytes of extra data and
        // the 4-byte flags, when extraData holds the 16 bytes zzY reads.
        writer.writeInt(30 + nameBytes.length);
        writer.writeString(this.libName);
        writer.writeInt(0x0);
        writer.writeZeroShort((short)0);

        writer.writeBytes(this.extraData);
        writer.writeInt(this.extraFlags);            	
    }

    @Override
    void zzY(VbaDirReader reader) throws Exception {
        reader.readInt();
        this.libPath = reader.readString();
        reader.readInt();
        reader.readShort();

        // An optional name record may sit before the 0x0030 marker; it is read and discarded only
        // when its 0x0016 tag is seen.
        if (reader.peekWord() == 0x0016) {    
        	reader.readStringOrDefault(0x0016, 0x003e);
        }                    
        
        reader.readShort();
        reader.readInt();
        this.libName = reader.readString(); 
        reader.readInt();
        reader.readShort();

        // Exactly 16 bytes of extra data are read, then the flags int.
        this.extraData = reader.readBytes(0x10);
        this.extraFlags = reader.readInt();   
    }

    @Override
    public int getType() {
        return 47;
    }

    private String libPath;
    private String libName;
    private byte[] extraData;
    private int extraFlags;

    @Override
    public String getLibId() {
        return this.libPath;
    }	
}
