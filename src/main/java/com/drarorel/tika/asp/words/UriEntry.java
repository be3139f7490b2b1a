/*
 * Holds an id, a URI, a tag and a download URI, with a length-prefixed binary form. writeTo emits
 * the length, the id and the three strings, and the reader constructor takes them back in that
 * order. The first constructor leaves the download URI empty.
 */
package com.drarorel.tika.asp.words;

final class UriEntry {
    UriEntry(int id, String uri, String tag)
    {
        // Defaults to empty so writeTo and toString always have a value.
        this.downloadUri = "";
        this.id = id;
        this.uri = uri;
        this.tag = tag;
    }
    
    UriEntry(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception
    {
        this.downloadUri = "";
        // The length and the id are 32-bit values, as writeTo writes them.
        reader.readInt32();
        this.id = reader.readInt32();
        this.uri = WordsUtil.readString(reader);
        this.tag = WordsUtil.readString(reader);
        this.downloadUri = WordsUtil.readString(reader);
    }
    
    final void writeTo(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception
    {
        // The length counts the 4-byte id and the three strings but not itself. With strings of
        // sizes 10, 6 and 2, it is 4 + 10 + 6 + 2 = 22.
        final int length = 4 + WordsUtil.getStringSize(this.uri) + WordsUtil.getStringSize(this.tag) + WordsUtil.getStringSize(this.downloadUri);
        writer.writeInt(length);
        writer.writeInt(this.id);
        WordsUtil.writeString(writer, this.uri);
        WordsUtil.writeString(writer, this.tag);
        WordsUtil.writeString(writer, this.downloadUri);
    }
    
    @Override
    public final String toString()
    {
        // Yields text such as "Id:3, Uri:..., Tag:..., DownloadUri:...".
        return com.drarorel.tika.asp.words.internal.MessageFormatter.format("Id:{0}, Uri:{1}, Tag:{2}, DownloadUri:{3}", new Object[] { Integer.valueOf(this.id), this.uri, this.tag, this.downloadUri });
    }
    
    int id;
    String uri;
    String tag;
    private String downloadUri;
}
