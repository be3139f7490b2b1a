package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

/**
 * Entry with an id, a URI, a tag and a download URI.
 */
final class UriEntry
{
    /** Creates and initializes a new instance of the object.
        @param id Entry id.
        @param target URI of the entry.
        @param bookmark Tag of the entry. */
    UriEntry(int id, String target, String bookmark)
    {
        this.id = id;
        this.uri = target;
        this.tag = bookmark;
    }
    
    /** Creates a record from a stream.
        @param reader Stream reader. */
    UriEntry(StreamReader reader) throws Exception
    {
        // This short is the length that write puts first; it is skipped, not checked.
        reader.readShort(); 
        // The mask makes ids above 32767 read back as positive values, from 0 to 65535.
        this.id = reader.readShort() & 0xffff;
        this.uri = NodeUtils.readString(reader);
        this.tag = NodeUtils.readString(reader);
        this.downloadUri = NodeUtils.readString(reader);
    }

    /** Writes the entry, preceded by its length.
        @param writer Writer to stream the data. */
    final void write(StreamWriter writer) throws Exception
    {
        // The length counts four bytes besides the strings. With string sizes 10, 6 and 2 it is
        // 22.
        int len = 4 + NodeUtils.getStringSize(uri) + NodeUtils.getStringSize(tag) + NodeUtils.getStringSize(downloadUri);
        writer.writeShort(len);
        writer.writeShort(id);
        NodeUtils.writeString(writer, uri);
        NodeUtils.writeString(writer, tag);
        NodeUtils.writeString(writer, downloadUri);
    }

    @Override
    public final String toString()
    {
        return MessageFormatter.format(
            "Id:{0}, Uri:{1}, Tag:{2}, DownloadUri:{3}", new Object[] { id, uri, tag, downloadUri});
    }

    int id;
    String uri;
    String tag;
    /**
     * Entries built from an id, a URI and a tag write an empty download URI.
     */
    private String downloadUri = "";
}
