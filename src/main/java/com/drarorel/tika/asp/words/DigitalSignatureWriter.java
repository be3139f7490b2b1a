package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.ClassId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 文档数字签名写入器
 *
 */
final class DigitalSignatureWriter {
    private static ArrayList<String> reservedStreams;

    static void write(PackageKeyStream packageStream, DigitalSignature signature, int signatureType) throws Exception {
        if (signatureType == 1) {
            writeBinarySignature(packageStream, signature);
        } else {
            if (signatureType != 2) {
                throw new IllegalStateException("Invalid DigitalSignatureType value.");
            }

            writeXmlSignature(packageStream, signature);
        }

    }

    private static void writeBinarySignature(PackageKeyStream packageStream, DigitalSignature signature) throws Exception {
        signature.prepareForSigning();
        LittleEndianWriter signatureWriter;
        NodeUtils.writeSignature(signatureWriter = new LittleEndianWriter(new ByteBuffer2(), Encodings.getDefault()), packageStream, signature);
        ByteBuffer2 byteBuffer2;
        if ((byteBuffer2 = packageStream.getRoot().getStream("_signatures")) == null) {
            byteBuffer2 = new ByteBuffer2();

            for (int i = 0; i < 8; ++i) {
                byteBuffer2.writeByte((byte) 0);
            }
        } else {
            byteBuffer2.seek(byteBuffer2.length() - 4L);
        }

        LittleEndianWriter streamWriter;
        (streamWriter = new LittleEndianWriter(byteBuffer2, Encodings.getDefault())).writeInt((int)signatureWriter.getBaseStream().length());
        streamWriter.writeBytes(((ByteBuffer2)signatureWriter.getBaseStream()).toByteArray());
        streamWriter.writeInt(0);
        streamWriter.getBaseStream().setPosition(0L);
        packageStream.getRoot().addStream("_signatures", byteBuffer2);
    }

    private static void writeXmlSignature(PackageKeyStream packageStream, DigitalSignature signature) throws Exception {
        CompoundFile storage;
        if ((storage = packageStream.getRoot().getStorage("_xmlsignatures")) == null) {
            storage = new CompoundFile();
        }

        ReferenceList references = new ReferenceList(new PathEntryResolver(packageStream));
        Iterator iterator = packageStream.getRoot().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry;
            String key = (String)(entry = (Map.Entry)iterator.next()).getKey();
            Object value;
            if ((value = entry.getValue()) instanceof InputSource) {
                if (!reservedStreams.contains(key)) {
                    references.add(new SignatureReference(MessageFormatter.format("/{0}", key), "application/octet-stream"));
                }
            }
        }

        OfficeSignatureBuilder builder = new OfficeSignatureBuilder();
        ByteBuffer2 signatureData = builder.buildSignatureData(references, signature);
        storage.addStream(generateUniqueId(storage), signatureData);
        packageStream.getRoot().addStorage("_xmlsignatures", storage);
    }

    /**
     * True for the streams that a signature does not cover: the signatures themselves, the rights
     * management content and the summary information streams.
     */
    static boolean isReservedStream(String name) {
        return reservedStreams.contains(name);
    }

    private static String generateUniqueId(CompoundFile storage) {
        String id;
        do {
            int hash;
            id = IntParser.format((hash = (ClassId.newId().hashCode() & '\uffff')));
        } while(storage.contains(id));

        return id;
    }

    static {
        NodeUtils.addItem((reservedStreams = new ArrayList()), "_signatures");
        NodeUtils.addItem(reservedStreams, "\tDRMContent");
        NodeUtils.addItem(reservedStreams, "\u0005SummaryInformation");
        NodeUtils.addItem(reservedStreams, "\u0005DocumentSummaryInformation");
    }
}
