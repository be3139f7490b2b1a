/*
 * Reads and writes a component record made of a kind, a ProgID and, for one kind only, a label and
 * a path. read maps the stored type to kind 2 or 1, or returns null for any other type. write maps
 * the kind back to a stored type and emits all three strings.
 */
package tika.words;

final class ComponentInfo
{
    ComponentInfo(int kind, String progId, String label, String path)
    {
        this.kind = kind;
        this.progId = progId;
        this.label = label;
        this.path = path;
    }

    static ComponentInfo read(tika.words.internal.StreamReader i) throws Exception
    {
        // A leading 32-bit value is read and discarded. write emits 1281 in this slot.
        i.readInt32();
        int type = i.readInt32();
        // Map the stored component type to the record kind.
        switch (type)
        {
            // A stored type of 1 becomes kind 2.
            case 1:
                type = 2;
                break;
            // Stored types 2 and 3 both become kind 1, so the difference between them is lost.
            case 2:
            case 3:
                type = 1;
                break;
            default:
                return null; // Stop processing.
        }

        String progId = OleEmbedder.readString(i);

        String label;
        String path;
        // Only kind 2 carries a label and a path as strings.
        if (type == 2)
        {
            label = OleEmbedder.readString(i);
            path = OleEmbedder.readString(i);
        }
        else
        {
            // For kind 1, a 32-bit value is read and dropped in place of each string, and the
            // label and path are left empty.
            i.readInt32();
            label = "";
            i.readInt32();
            path = "";
        }

        return new ComponentInfo(type, progId, label, path);
    }

    final void write(tika.words.internal.StreamWriter h) throws Exception
    {
        int count = 1281;
        h.writeInt32(count);
        // Kind 2 is written as type 1 and any other kind as type 2, so a record read from stored
        // type 3 is written back as 2.
        h.writeInt32(kind == 2 ? 1 : 2);
        OleEmbedder.writeString(h, progId);
        OleEmbedder.writeOptionalString(h, label);
        OleEmbedder.writeOptionalString(h, path);
    }

    final int getKind()
    {
        return kind;
    }

    final String getProgId()
    {
        return progId;
    }

    final String getLabel()
    {
        return label;
    }

    final String getPath()
    {
        return path;
    }

    private int kind;
    private String progId;
    private String label;
    private String path;
}
