package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;

final class CompObjEntry extends NamedOleEntry {

    static CompObjEntry readCompObj(ContentSource contentSource) throws Exception {
        try {
            if (contentSource.containsEntry(CompObjEntry.ENTRY_NAME)) {
                return new CompObjEntry(new StreamReader(contentSource.openEntry(CompObjEntry.ENTRY_NAME)));
            } else {
                return null;
            }
        } catch (Exception exception) {
            return null;
        }
    }

    CompObjEntry() {
    }

    private CompObjEntry(StreamReader streamReader) throws Exception {
        streamReader.readInt32();
        streamReader.readInt32();
        streamReader.readBytes(4);

        this.clsid = new BinaryAttrValue(streamReader.readBytes(16));
        this.userType = OleEmbedder.readString(streamReader);
        this.clipboardFormat = PropertyValue2.read(streamReader, false);
        this.progId = OleEmbedder.readString(streamReader);

        // Optional extension after the marker; its last string is the fallback prog id
        if (CollectionUtil.canReadBytes(streamReader, 4) && streamReader.readInt32() == CompObjEntry.EXTENSION_MARKER) {
            NodeUtils.readString(streamReader);
            PropertyValue2.read(streamReader, true);
            this.progIdFallback = NodeUtils.readString(streamReader);
        }
    }

    @Override
    protected final void writeBody(StreamWriter streamWriter) throws Exception {
        streamWriter.writeInt32(-131071);
        streamWriter.writeUInt32(2563);
        streamWriter.writeInt32(-1);
        streamWriter.writeBytes(this.clsid.toByteArray());
        OleEmbedder.writeOptionalString(streamWriter, this.userType);
        (this.clipboardFormat == null ? new PropertyValue2("") : this.clipboardFormat).write(streamWriter, false);
        OleEmbedder.writeOptionalString(streamWriter, this.progId);

        // Extension marker followed by empty extension fields
        streamWriter.writeUInt32(CompObjEntry.EXTENSION_MARKER);
        streamWriter.writeUInt32(0);
        streamWriter.writeUInt32(0);
        streamWriter.writeUInt32(0);
    }

    @Override
    protected final String getName() {
        return CompObjEntry.ENTRY_NAME;
    }

    final void setUserType(String value) {
        this.userType = value;
    }

    final BinaryAttrValue getClsid() {
        return this.clsid;
    }

    final void setClsid(BinaryAttrValue value) {
        this.clsid = value;
    }

    final String getProgId() {
        if (StringUtil.hasText(this.progId)) {
            return this.progId;
        } else {
            return this.progIdFallback;
        }
    }

    final void setProgId(String value) {
        this.progId = value;
    }

    private static final String ENTRY_NAME = "\u0001CompObj";
    private static final int EXTENSION_MARKER = 1907505652;
    private BinaryAttrValue clsid = BinaryAttrValue.EMPTY;
    private String progId;
    private String userType;
    private PropertyValue2 clipboardFormat;
    private String progIdFallback;
}
