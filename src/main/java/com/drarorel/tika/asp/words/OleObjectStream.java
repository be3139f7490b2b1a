package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.FileTimeUtil;
import com.drarorel.tika.asp.words.internal.ClassId;

/**
 * Writes the "Ole" stream of an OLE storage.
 */
final class OleObjectStream extends NamedStorageEntry {
    @Override
    protected final void writeData(LittleEndianWriter writer) throws Exception {
        writer.writeInt(0x02000001);
        // stream type 2 is a linked object
        writer.writeInt(streamType == 2 ? 1 : 0);
        writer.writeInt(2);
        writer.writeInt(0);
        writer.writeInt(0);

        if (streamType == 2) {
            writer.writeInt(0);

            NamedBase monikerData;
            if (StringUtil.isUrl(filePath)) {
                monikerData = new StringRecord(filePath);
            } else {
                LinkedStringRecord fileMoniker = new LinkedStringRecord();
                fileMoniker.setLinkPath(filePath);
                monikerData = fileMoniker;
            }

            MonikerWriter.write(writer, monikerData);

            writer.writeInt(-1);
            writer.writeBytes(classId.toByteArray());
            writer.writeInt(0);
            writer.writeInt(0);
            writer.writeInt64(FileTimeUtil.toFileTime(createdTime, null));
            writer.writeInt64(FileTimeUtil.toFileTime(modifiedTime, null));
            writer.writeInt64(FileTimeUtil.toFileTime(accessedTime, null));
        }
    }

    @Override
    protected final String getName() {
        return "\u0001Ole";
    }

    private int streamType;
    private String filePath;
    private ClassId classId;
    private DateValue createdTime;
    private DateValue modifiedTime;
    private DateValue accessedTime;

    OleObjectStream(int streamType) {
        this.streamType = streamType;
        this.createdTime = DateValue.now();
        this.modifiedTime = DateValue.now();
        this.accessedTime = DateValue.now();
    }

    final void setFilePath(String value) {
        filePath = value;
    }

    final void setClassId(ClassId value) {
        classId = value;
    }

    final void setCreatedTime(DateValue value) {
        createdTime = value;
    }

    final void setModifiedTime(DateValue value) {
        modifiedTime = value;
    }

    final void setAccessedTime(DateValue value) {
        accessedTime = value;
    }
}
