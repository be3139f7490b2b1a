/*
 * Reads one VBA module from a directory record stream and its project storage, then writes the
 * module's directory records back. It holds the module's name, decompressed source text and type.
 * read takes the name, stream names and offsets from the dir reader, then skips records up to the
 * 0x002B id. It then decompresses the module stream from the text offset and works out the type
 * from the PROJECT stream text. Setting the name or source code calls invalidate on the project
 * attached through setProject, if there is one.
 */
package tika.words;

import tika.words.internal.ByteBuffer;
import tika.words.internal.ContentSource;
import tika.words.internal.MessageFormatter;

/**
 * Represents a module in the VBA project.
 */
public class VbaModule implements Cloneable
{
    /**
     * Initializes a new instance of the {@link VbaModule} class.
     */
    public VbaModule()
    {
    }

    VbaModule(String name)
    {
        this.name = name;
        streamName = "";
        // Modules built by name start as procedural with an empty stream name, unlike the public
        // constructor, whose type stays 0 (DOCUMENT_MODULE).
        type = VbaModuleType.PROCEDURAL_MODULE;
    }

    /**
     * Any exception while reading turns into a null result, so callers must check for null.
     */
    static VbaModule read(VbaDirReader dir, ContentSource alpha)throws Exception{
        VbaModule module = new VbaModule();
        try
        {
            module.setName(dir.readStringOrDefault(25, 71));
            // This name opens the stream inside the VBA storage, while the record 28/72 name is
            // stored for write.
            String streamName = dir.readStringOrDefault(26, 50);
            module.streamName = dir.readStringOrDefault(28, 72);
            int textOffset = dir.readIntAfterWord(49);
            module.offset = dir.readIntAfterWord(30);
            // The value is read only to move past record 44.
            dir.readShortAfterWord(44);
            short idc = 0;
            // Each pass consumes a two-byte id and a four-byte length, and stops after the id
            // 0x002B is read.
            do
            {
                idc = dir.readWord();
                dir.readInt(); // len
            }
            while (idc != 0x002B);

            module.readSource(alpha.getStorage("VBA").getStream(streamName), textOffset, dir.getEncoder());
            module.detectType(alpha.getStream("PROJECT"), dir.getEncoder());
            return module;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Creates a deep copy of this module, without a parent project.
     */
    public VbaModule deepClone()
    {
        // The copy shares field values, and clearing project stops edits on the copy from
        // invalidating the original's project.
        VbaModule clone = (VbaModule) memberwiseClone();
        clone.project = null;
        return clone;
    }

    // Takes the type from a "<type name>=<module name>" entry of the project stream.
    private void detectType(ByteBuffer project, tika.words.internal.TextEncoding encoding)throws Exception{
        String projectText = encoding.getString(project.toByteArray());
        // A later match overwrites an earlier one, and with no match the type keeps its value; for
        // a module named Sheet1, the text "Class=Sheet1" sets CLASS_MODULE.
        for (int t : getTypeValues())
        {
            if (projectText.indexOf(MessageFormatter.concat(getTypeName(t), "=", name)) >= 0)
                type = t;
        }

    }

    private static int[] getTypeValues()
    {
        return new int[] { VbaModuleType.DOCUMENT_MODULE, VbaModuleType.PROCEDURAL_MODULE, VbaModuleType.CLASS_MODULE, VbaModuleType.DESIGNER_MODULE };
    }

    /**
     * These strings are the keys detectType looks for before the equals sign.
     */
    static String getTypeName(int t)
    {
        switch (t)
        {
            case VbaModuleType.DOCUMENT_MODULE:
                return "Document";
            case VbaModuleType.PROCEDURAL_MODULE:
                return "Module";
            case VbaModuleType.CLASS_MODULE:
                return "Class";
            case VbaModuleType.DESIGNER_MODULE:
                return "BaseClass";
            default:
                throw new IllegalArgumentException("Unknown module type");
        }

    }

    private void readSource(ByteBuffer source, int textOffset, tika.words.internal.TextEncoding encoding)throws Exception{
        // Decompression begins at textOffset, so bytes before it in the module stream are skipped.
        source.setPosition(textOffset);
        ByteBuffer source2 = new ByteBuffer();
        VbaCompression.decompress(source, source2);
        sourceCode = encoding.getString(source2.toByteArray());
    }

    /**
     * Gets the name of the module.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the module.
     */
    public void setName(String value)
    {
        name = value;
        if (project != null)
            project.invalidate();
    }
    private String name;

    /**
     * Gets the source code of the module.
     */
    public String getSourceCode()
    {
        return sourceCode;
    }

    /**
     * Sets the source code of the module.
     */
    public void setSourceCode(String value)
    {
        sourceCode = value;
        if (project != null)
            project.invalidate();
    }
    private String sourceCode;

    final void setProject(VbaProject value)
    {
        project = value;
    }
    private VbaProject project;

    /**
     * Gets the type of the module.
     */
    public int getType()
    {
        return type;
    }

    /**
     * Sets the type of the module.
     */
    public void setType(int value)
    {
        type = value;
    }
    private int type;
    private int offset;
    private String streamName;

    /**
     * Records go out in the order read consumes them, and the final 43 equals the 0x2B id that
     * ends read's loop.
     */
    final void write(VbaDirWriter dir)throws Exception{
        dir.writeTypedHeader((short) 25, name);
        dir.writeNamedRecord((short) 71, tika.words.internal.TextEncoding.getUnicode(), name);
        dir.writeTypedHeader((short) 26, name);
        dir.writeNamedRecord((short) 50, tika.words.internal.TextEncoding.getUnicode(), name);
        dir.writeTypedHeader((short) 28, streamName);
        dir.writeNamedRecord((short) 72, tika.words.internal.TextEncoding.getUnicode(), streamName);
        dir.writeHeader((short) 49, 0);
        dir.writeHeader((short) 30, offset);
        dir.writeShort((short) 44);
        dir.writeInt(2);
        dir.writeShort((short) (-1));
        // Procedural modules get 0x21, and every other type gets 0x22.
        dir.writeShort((short) (type == VbaModuleType.PROCEDURAL_MODULE ? 0x21 : 0x22));
        dir.writeInt(0);
        dir.writeShort((short) 43);
        dir.writeInt(0);

    }

    /**
     * Because the class implements Cloneable, clone should not throw, and the checked exception is
     * rethrown unchecked.
     */
    protected Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

}
