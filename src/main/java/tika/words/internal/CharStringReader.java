/*
 * Decodes a byte array one token at a time: each readOperand call reads one byte and, for some
 * values, more bytes after it, then returns either an instruction from Instruction.forCode or a
 * ConstOp number. readByte moves a shared position forward and marks end of input instead of
 * throwing.
 */
package tika.words.internal;

final class CharStringReader
{
    private byte[] data;
    private int position;
    private boolean eof;
    
    public CharStringReader(final byte[] data) {
        this.data = data;
    }
    
    public final Operation readOperand() {
        final byte b;
        // Byte 12 is an escape: the next byte gives an extended code, so 12 05 gives code 1205.
        if ((b = this.readByte()) == 12) {
            return Instruction.forCode(1200 + (this.readByte() & 0xFF));
        }
        // Byte 28 is left out of this range because it starts a 16-bit number.
        if ((b & 0xFF) <= 27 || ((b & 0xFF) >= 29 && (b & 0xFF) <= 31)) {
            return Instruction.forCode(b & 0xFF);
        }
        if (b == 28) {
            return this.readInt16();
        }
        // One-byte numbers: 32 gives -107, 139 gives 0 and 246 gives 107.
        if ((b & 0xFF) >= 32 && (b & 0xFF) <= 246) {
            return new ConstOp((b & 0xFF) - 139);
        }
        if ((b & 0xFF) >= 247 && (b & 0xFF) <= 250) {
            // For example, 247 00 gives 108 and 250 FF gives (3<<8)+255+108 = 1131.
            return new ConstOp(((b & 0xFF) - 247 << 8) + (this.readByte() & 0xFF) + 108);
        }
        if ((b & 0xFF) >= 251 && (b & 0xFF) <= 254) {
            // The mirror of the case above: 251 00 gives -108 and 254 FF gives -1131.
            return new ConstOp(-((b & 0xFF) - 251 << 8) - (this.readByte() & 0xFF) - 108);
        }
        return this.readInt32();
    }
    
    /**
     * Big-endian, so 00 01 00 00 gives 65536.
     */
    private Operation readInt32() {
    	byte value3;
    	byte value2;
    	byte value1;
        final int value;
        value = ((value1 = this.readByte()) & 0xFF) << 24 
        		| (((value2 = this.readByte()) & 0xFF) << 16) 
        		| (((value3 = this.readByte()) & 0xFF) << 8) 
        		| ((this.readByte() & 0xFF));
        return new ConstOp(value);
    }
    
    /**
     * The high byte comes first, with sign extension, so FF FF gives -1.
     */
    private Operation readInt16() {
    	final byte value1;
    	final byte value2;
        final int value;
        value = ((value1 = this.readByte()) & 0xFF) << 8 
        		| ((value2 = this.readByte()) & 0xFF);
        return new ConstOp((short) value);
    }
    
    /**
     * Past the end this returns 0 and sets eof, so only isEof tells a real zero byte from running
     * out of input.
     */
    public final byte readByte() {
        if (!this.hasMore()) {
            this.eof = true;
            return 0;
        }
        return this.data[this.position++];
    }
    
    public final boolean hasMore() {
        return this.position < this.data.length;
    }
    
    public final boolean isEof() {
        return this.eof;
    }
}
