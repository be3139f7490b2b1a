package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 Represents a module of VBA code.
*/
public class VbaModule implements Cloneable
{
    /** Clones the current instance of {@link VbaModule} using a shallow copy detached from its project. */

    public VbaModule deepClone()
    {
        // Object.clone copies every field and only project is reset. Edits on the copy therefore
        // do not invalidate the source project's cache, and insertModule can attach the copy
        // elsewhere.
        VbaModule copy = (VbaModule)memberwiseClone();

        copy.project = null;
        return copy;
    }

    /** Initializes a new instance of this class. */

    public VbaModule()
    {
    }
    /** Initializes a new instance of this class. */

    VbaModule(String name)
    {
        this.name = name;
        this.streamName = "";
        // 1 is the type getTypeName names "Module".
        this.type = 1;
    }

    static VbaModule read(VbaDirReader reader, CompoundFile compound) throws Exception
    {
        int textOffset;
        // Built with the no-arg constructor, so type starts at 0 ("Document") unless readType
        // finds an entry.
        VbaModule module = new VbaModule();
        try
        {
            module.setName(reader.readStringOrDefault(0x0019, 0x0047));
            // This name, not streamName, selects the stream read from the VBA storage below.
            String moduleName = reader.readStringOrDefault(0x001A, 0x0032);
            module.streamName = reader.readStringOrDefault(0x001C, 0x0048);

            // Records are read in a fixed order; write emits them in the same sequence.
            int sourceOffset = reader.skipShortAndInt(0x0031);
            textOffset = reader.skipShortAndInt(0x001E);
            module.textOffset = textOffset;

            reader.readShortAfterSkip(0x002C);
            short rid;
            // Skip records up to the module terminator.
            do
            {
                rid = reader.readUShort();
                reader.readCount();
            }
            while (rid != 0x002B);

            ByteBuffer2 data2 = compound.getStorage("VBA").getStream(moduleName);
            module.readSourceCode(data2, sourceOffset, reader.getCodec());
            module.readType(compound.getStream("PROJECT"), reader.getCodec());
            return module;
        }
        catch (Exception exception1)
        {

        }
        // Any failure while reading yields null rather than an exception, so callers must check
        // for null.
        return null;
    }

    private void readType(ByteBuffer2 data, Encodings codec) throws Exception
    {
        // Decodes the whole PROJECT stream and searches it for "<Type>=<name>", e.g. "Class=Foo"
        // for a module named Foo.
        String p = codec.decode(data.toByteArray());
        int[] numArray2 = new int[4];
        numArray2[0] = 0;
        numArray2[1] = 1;
        numArray2[2] = 2;
        numArray2[3] = 3;
        int[] numArray3 = numArray2;
        // Types are tried 0 to 3 and each match overwrites the last, so the highest matching type
        // wins. With no match the type is unchanged.
        for (int i = 0; i < 4; i++)
        {
            int index = numArray3[i];
            String key = MessageFormatter.concat(getTypeName(index), "=", this.name);
            int start = p.indexOf(key);
            // Only an entry that ends at the line end, or at the '/' before a document module's
            // version ("Document=ThisDocument/&H00000000"), names this module.
            while (start >= 0 && start + key.length() < p.length()
                    && "\r\n/".indexOf(p.charAt(start + key.length())) < 0)
            {
                start = p.indexOf(key, start + 1);
            }
            if (start >= 0)
            {
                this.type = index;
            }
        }
    }

    static String getTypeName(int type)
    {
        switch (type)
        {
            case 0:
                return "Document";

            case 1:
                return "Module";

            case 2:
                return "Class";

            case 3:
                return "BaseClass";
        }

        // Only 0 to 3 have names.
        throw new IllegalArgumentException("Unknown module type");
    }


    private void readSourceCode(ByteBuffer2 srcData, int srcOffset, Encodings codec) throws Exception
    {
        // The compressed source begins at srcOffset, and everything from there on is decompressed.
        srcData.setPosition(srcOffset);
        ByteBuffer2 data = new ByteBuffer2();
        Lz77Codec.decompress(srcData, data);
        this.sourceCode = codec.decode(data.toByteArray());
    }

    /** Gets a name of VBA module.

        @return A name of VBA module. */
    public String getName()
    {
        return this.name;
    }

    /** Sets a name of VBA module.

        @param value A name of VBA module. */
    public void setName(String value)
    {
        this.name = value;
        // A detached module has no project, so nothing is invalidated.
        if (this.project != null)
            this.project.invalidateCache();
    }
    
    private String name;

    /** Gets a source code of VBA module.

        @return A source code of VBA module. */

    public String getSourceCode()
    {
        return this.sourceCode;
    }
    /** Sets a source code of VBA module.

        @param value A source code of VBA module. */

    public void setSourceCode(String value)
    {
        this.sourceCode = value;
        if (this.project != null)
            this.project.invalidateCache();
    }
    
    private String sourceCode;

    private VbaProject project;

    final void setProject(VbaProject value)
    {
        this.project = value;
    }

    /** 
     Gets the module type.
    */

    private int type;

    public int getType()
    {
        return this.type;
    }

    public void setType(int value)
    {
        this.type = value;
    }

    /** Writes the records of this module. */
    final void write(VbaDirWriter writer) throws Exception
    {
        // Each name is written twice, as a name record and as a Unicode string record.
        writer.writeNameRecord((short)0x0019, this.name);
        writer.writeStringRecord((short)0x0047, Encodings.getUnicode(), this.name);
        // The 0x001A record is written from this.name, and read uses that record to pick the
        // source stream.
        writer.writeNameRecord((short)0x001A, this.name);
        writer.writeStringRecord((short)0x0032, Encodings.getUnicode(), this.name);
        writer.writeNameRecord((short)0x001C, this.streamName);
        writer.writeStringRecord((short)0x0048, Encodings.getUnicode(), this.streamName);
        // The source offset is always written as 0.
        writer.writeSizedRecord((short)0x0031, 0);
        writer.writeSizedRecord((short)0x001E, this.textOffset);
        writer.writeId((short)0x002C);
        writer.writeInt(0x0002);
        writer.writeId((short)0xFFFFFFFF);
        // Type 1 writes one record id and every other type writes the other.
        writer.writeId((short)((this.type == 1) ? 33 : 34));
        writer.writeInt(0);
        writer.writeId((short)0x002B);
        writer.writeInt(0);
    }

    private int textOffset;
    private String streamName;

    protected Object memberwiseClone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen while the class implements Cloneable. It is wrapped as unchecked so
            // callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
