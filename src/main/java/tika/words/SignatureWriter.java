package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.RandomUtil;
import tika.words.internal.StreamWriter;
import tika.words.internal.TextEncoding;

import java.util.ArrayList;
import java.util.Map;

final class SignatureWriter {
    private static ArrayList<String> reservedStreamNames;

    static {
        reservedStreamNames = new ArrayList<>();
        CollectionUtil.add(reservedStreamNames, "_signatures");
        CollectionUtil.add(reservedStreamNames, "\tDRMContent");
        CollectionUtil.add(reservedStreamNames, "\u0005SummaryInformation");
        CollectionUtil.add(reservedStreamNames, "\u0005DocumentSummaryInformation");
    }

    static void write(OleNativeWriter storage, DigitalSignature signature, int type) throws Exception {
        if (type == 1) {
            writeBinarySignature(storage, signature);
        } else if (type == 2) {
            writeXmlSignature(storage, signature);
        } else {
            throw new IllegalStateException("Invalid DigitalSignatureType value.");
        }
    }

    private static void writeBinarySignature(OleNativeWriter storage, DigitalSignature signature) throws Exception {
        signature.prepare();
        var signatureStream = new StreamWriter(new ByteBuffer2(), TextEncoding.getDefault());
        NodeUtils.writeSignature(signatureStream, storage, signature);
        var octets = storage.getEntries().getStream("_signatures");
        ByteBuffer2 binaryStream;
        if (octets != null) {
            binaryStream = octets;
            binaryStream.setPosition(binaryStream.getLength() - 4L);
        } else {
            binaryStream = new ByteBuffer2();
            for (var i = 0; i < 8; i++) {
                binaryStream.writeByte((byte) 0);
            }
        }
        var streamHeaderWriter = new StreamWriter(binaryStream, TextEncoding.getDefault());
        streamHeaderWriter.writeInt((int) signatureStream.getOutputStream().getLength()); // signature length
        streamHeaderWriter.writeBytes(((ByteBuffer2) signatureStream.getOutputStream()).toByteArray()); // signature value
        streamHeaderWriter.writeInt(0);
        streamHeaderWriter.getOutputStream().setPosition(0L);
        storage.getEntries().put("_signatures", streamHeaderWriter.getOutputStream());
    }

    private static void writeXmlSignature(OleNativeWriter storage, DigitalSignature signature) throws Exception {
        var xmlSignStream = storage.getEntries().getStorage("_xmlsignatures");
        if (xmlSignStream == null) {
            xmlSignStream = new ContentSource();
        }
        var refList = new ReferenceList(new DocumentEntryResolver(storage));
        var entries = storage.getEntries().iterator();
        while (entries.hasNext()) {
            var entry = (Map.Entry) entries.next();
            var name = (String) entry.getKey();
            var stream = entry.getValue();
            if (stream instanceof OutputSink && !reservedStreamNames.contains(name)) {
                refList.addReference(new SignatureReference(MessageFormatter.format("/{0}", name), "application/octet-stream"));
            }
        }
        var formatter = new OfficeSignatureFormat();
        var xmlSignature = formatter.sign(refList, signature);
        xmlSignStream.addStream(generateStreamName(xmlSignStream), xmlSignature);
        storage.getEntries().put("_xmlsignatures", xmlSignStream);
    }

    private static String generateStreamName(ContentSource storage) {
        var streamName = "";
        var currentHash = 0;
        do {
            currentHash = RandomUtil.newRandom(1234).hashCode();
            streamName = NumberParser.formatNumber(currentHash & 0xFFFF);
        } while (storage.hasEntry(streamName));
        return streamName;
    }
}
