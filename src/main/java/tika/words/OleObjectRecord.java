package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.DateTimeUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.FileNameUtils;
import tika.words.internal.StreamWriter;

final class OleObjectRecord extends OleNamedEntry {
    private String sourcePath;
    private DateTimeValue createdTime;
    private DateTimeValue accessedTime;
    private DateTimeValue modifiedTime;
    private BinaryAttrValue contents;
    private int embeddingType;

    OleObjectRecord(int itemNumber) {
        this.embeddingType = itemNumber;
        createdTime = DateTimeValue.now();
        accessedTime = DateTimeValue.now();
        modifiedTime = DateTimeValue.now();
    }

    @Override
    protected final String getName() {
        return "\u0001Ole";
    }

    @Override
    protected final void writeBody(StreamWriter source) throws Exception {
        source.writeInt(0x2000001);
        source.writeInt(embeddingType == 2 ? 1 : 0);
        source.writeInt(2);
        source.writeInt(0);
        source.writeInt(0);
        if (embeddingType == 2) {
            source.writeInt(0);
            NamedBase value;
            if (FileNameUtils.isValid(sourcePath)) {
                value = new StringOperand(sourcePath);
            } else {
                NamedRecord name;
                (name = new NamedRecord()).setValue(sourcePath);
                value = name;
            }
            NodeUtils.write(source, value);
            source.writeInt(-1);
            source.write(contents.toByteArray());
            source.writeInt(0);
            source.writeInt(0);
            source.writeFileTime(DateTimeUtil.toTicks(createdTime, null));
            source.writeFileTime(DateTimeUtil.toTicks(accessedTime, null));
            source.writeFileTime(DateTimeUtil.toTicks(modifiedTime, null));
        }
    }

    final void setSourcePath(String path) {
        sourcePath = path;
    }

    final void setContents(BinaryAttrValue contents) {
        this.contents = contents;
    }

    final void setCreatedTime(DateTimeValue createdTime) {
        this.createdTime = createdTime;
    }

    final void setAccessedTime(DateTimeValue accessedTime) {
        this.accessedTime = accessedTime;
    }

    final void setModifiedTime(DateTimeValue modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
