package com.drarorel.tika.asp.words.internal;

/**
 * Buffers data through getOutput, then writes it as a named record with a length prefix.
 */
class EmbeddedObjectWriter
{
    private ByteBuffer2 buffer=new ByteBuffer2();
    private Document2 output= new Document2(this.buffer);
    private String name;
    private boolean written;

    EmbeddedObjectWriter(String name) throws Exception {
        this.name=name;
    }

    final Document2 getOutput()
    {
        return this.output;
    }

    final String getName()
    {
        return this.name;
    }

    void writeBody(Document2 o) throws Exception {
        o.writeString(this.name);
        o.writeMarker((byte)139);
        o.writeByte((byte)91);
        // The length field is the buffered size plus 16. Example: 100 bytes gives 116.
        o.writeInt((int)(((int)this.buffer.length()&0xFFFFFFFFL)+16L));
        o.writeMarker((byte)140);
        o.writeByte((byte)92);
        o.writeBuffer(this.buffer);
        o.writeByte((byte)93);
    }

    /**
     * Repeat calls write nothing, so the body appears at most once per writer.
     */
    final void writeOnce(Document2 o) throws Exception {
        if(this.written){
            return;
        }
        writeBody(o);
        this.written=true;
    }

    final void writeEnd(Document2 o) throws Exception {
        o.writeString(this.name);
        o.writeMarker((byte)139);
        o.writeByte((byte)94);
    }
}
