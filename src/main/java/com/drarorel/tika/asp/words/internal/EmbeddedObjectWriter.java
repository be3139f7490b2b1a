/*
 * Buffers an object's content, written through getOutput, and emits it as a record tagged with the
 * object's name. The record holds a header carrying the buffer length plus 16, then the raw bytes,
 * then a closing byte. writeOnce emits it at most once, and writeEnd emits a separate end record
 * for the same name.
 */
package com.drarorel.tika.asp.words.internal;

class EmbeddedObjectWriter
{
    private ByteBuffer2 buffer=new ByteBuffer2();
    private PclXlWriter output= new PclXlWriter(this.buffer);
    private String name;
    private boolean written;

    EmbeddedObjectWriter(String name) throws Exception {
        this.name=name;
    }

    final PclXlWriter getOutput()
    {
        return this.output;
    }

    final String getName()
    {
        return this.name;
    }

    void writeBody(PclXlWriter o) throws Exception {
        o.writeString(this.name);
        o.writeMarker((byte)139);
        o.writeByte((byte)91);
        o.writeInt((int)(((int)this.buffer.length()&0xFFFFFFFFL)+16L));
        o.writeMarker((byte)140);
        o.writeByte((byte)92);
        o.writeBuffer(this.buffer);
        o.writeByte((byte)93);
    }

    final void writeOnce(PclXlWriter o) throws Exception {
        if(this.written){
            return;
        }
        writeBody(o);
        this.written=true;
    }

    final void writeEnd(PclXlWriter o) throws Exception {
        o.writeString(this.name);
        o.writeMarker((byte)139);
        o.writeByte((byte)94);
    }
}
