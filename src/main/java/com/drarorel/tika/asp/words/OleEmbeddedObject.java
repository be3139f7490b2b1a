/*
 * Holds an embedded OLE object, object type 1, as the program id, the length-prefixed native bytes
 * and a presentation trailer. It is built either from a reader positioned after the link-info
 * header or from a compound file packaged through PackageKeyStream. writeData emits the header,
 * the length, the bytes and the trailer in the same order that reading expects.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;

final class OleEmbeddedObject extends OleObjectBase
{
    OleEmbeddedObject(OleLinkInfo linkInfo, BinaryReader reader) throws Exception
    {
        progId = linkInfo.getName();
        // The byte count is the smaller of the stored 32-bit size and the stream's remaining length,
        // and is cast to int before reading.
        long embeddingSize = Math.min(reader.readUInt32() & 0xFFFFFFFFL,
            reader.getBaseStream().length() - reader.getBaseStream().position());
        // For example, a stored size of 1000 with 600 bytes left in the stream reads 600 bytes.
        nativeData = reader.readBytes((int) embeddingSize);
        // The trailer is read immediately after the native data, so a short read of the data moves
        // where the trailer is parsed.
        trailer = PresentationObject.read(reader);
    }

    OleEmbeddedObject(String progId, CompoundFile compoundFile, byte[] picture) throws Exception
    {
        this.progId = progId;
        PackageKeyStream stream = new PackageKeyStream(compoundFile);
        ByteBuffer2 buffer = new ByteBuffer2();
        stream.save(buffer);
        nativeData = buffer.toByteArray();
        // Without a picture, an empty presentation object keeps the written layout complete.
        trailer = picture != null ? new MetafilePictureObject(picture) : new EmptyPresentationObject();
    }

    @Override
    final void writeData(LittleEndianWriter writer) throws Exception
    {
        // The header for an embedded object carries type 1 and empty link path and target.
        // OleObjectBase.read uses type 1 to route the data back to this class.
        OleLinkInfo linkInfo = new OleLinkInfo(1, progId, "", "");
        linkInfo.write(writer);
        // Length prefix followed by the bytes, matching the read side.
        writer.writeInt(nativeData.length);
        writer.writeBytes(nativeData);
        trailer.write(writer);
    }

    @Override
    final int getObjectType() {return 1;}

    final byte[] getNativeData() {return nativeData;}

    private byte[] nativeData;
    private PresentationObject trailer;
}
