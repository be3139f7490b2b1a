/*
 * Reads and writes a hyperlink as a complex OfficeArt property whose instance value is its body
 * length. The body is 16 fixed bytes, a version of 2 and a flags word telling which parts follow.
 * readHyperlink walks those parts and keeps the target, address and sub-address, while writeBody
 * emits only these three and patches the flags afterwards. readBody always moves to the end of the
 * declared body, so a partial parse or an exception still leaves the stream just past this
 * property.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class HyperlinkProperty extends EscherAtomBase {
    HyperlinkProperty(int type, int instance) {
        super(type, instance);
    }

    HyperlinkProperty(int instance, String address, String subAddress, String target) throws Exception {
        super(instance, 0);
        this.address = address;
        this.subAddress = subAddress;
        this.target = target;
        // The body length is found by serializing into a scratch buffer, so the fields must be set
        // before this call.
        super.setInstance(computeSize());
    }

    private int computeSize() throws Exception {
        ByteBuffer2 buffer = new ByteBuffer2();
        writeBody(new StreamWriter(buffer));
        return (int) buffer.getPosition();
    }

    @Override
    final void readBody(StreamReader reader) throws Exception {
        int position = (int) reader.getStream().getPosition();
        try {
            readHyperlink(reader);
        } finally {
            // Always continue right after the property data, however much was parsed.
            int end = position + getInstance();
            reader.getStream().setPosition(end);
        }
    }

    private void readHyperlink(StreamReader reader) throws Exception {
        // An instance of 0 means there are no body bytes, so nothing is read and all three strings
        // stay null.
        if (getInstance() == 0) {
            return;
        }
        reader.readBytes(16);
        // Any version other than 2 stops parsing with the fields unset; readBody still skips the
        // rest of the body.
        if (reader.readInt() != 2) {
            return;
        }
        int flags = reader.readInt();
        // Parts must be consumed in this order because each one follows the previous in the
        // stream. The bit-16 string is read only to move past it.
        if ((flags & 16) != 0) {
            NodeUtils.readHyperlinkString(reader);
        }
        if ((flags & 128) != 0) {
            this.target = NodeUtils.readHyperlinkString(reader);
        }
        if ((flags & 1) != 0) {
            // Bit 256 means the address is stored as a plain hyperlink string rather than behind a
            // moniker identifier.
            if ((flags & 256) != 0) {
                this.address = NodeUtils.readHyperlinkString(reader);
            } else {
                byte[] monikerGuid = reader.readBytes(16);
                if (ArrayUtil.areEqual(monikerGuid, urlMonikerGuid)) {
                    this.address = readAnsiString(reader);
                } else if (ArrayUtil.areEqual(monikerGuid, fileMonikerGuid)) {
                    this.address = readFileMoniker(reader);
                } else {
                    throw new IllegalStateException(StringFormatter.format("Unknown hyperlink format. Moniker GUID is {0}.", new BinaryAttrValue(monikerGuid).toString()));
                }
            }
        }
        if ((flags & 8) != 0) {
            this.subAddress = NodeUtils.readHyperlinkString(reader);
        }
        // Bits 32 and 64 add fixed 16-byte and 8-byte trailers, which are skipped unread.
        if ((flags & 32) != 0) {
            reader.readBytes(16);
        }
        if ((flags & 64) != 0) {
            reader.readBytes(8);
        }
    }

    private static String readAnsiString(StreamReader reader) throws Exception {
        String res = NodeUtils.readUrlString(reader);
        // Cuts the text at its first NUL character, so abc followed by a NUL and more text becomes
        // abc. Text without a NUL is returned whole.
        int idx = res.indexOf(0);
        if (idx >= 0) {
            res = res.substring(0, idx + 0);
        }
        return res;
    }

    private static String readFileMoniker(StreamReader reader) throws Exception {
        // Fixed-width fields around the ANSI path are read and discarded: one short before it,
        // then two shorts and five ints after it.
        reader.readShort();
        String ansiPath = NodeUtils.readAnsiPath(reader);
        reader.readShort();
        reader.readShort();
        for (int i = 0; i < 5; i++) {
            reader.readInt();
        }
        int extraSize = reader.readInt();
        if (extraSize > 0) {
            // The optional extension holds the path as raw text bytes.
            int textSize = reader.readInt();
            reader.readUInt16();
            if (textSize < 0 || textSize > reader.getStream().getLength() - reader.getStream().getPosition()) {
                throw new IllegalStateException("Invalid hyperlink file path length.");
            }
            byte[] bytes = reader.readBytes(textSize);
            return TextEncoding.getInstance().getString(bytes);
        }
        return ansiPath;
    }

    @Override
    final void writeBody(StreamWriter writer) throws Exception {
        writer.writeBytes(hyperlinkGuid);
        writer.writeInt(2);
        int beginRlen = (int) writer.getStream().getPosition();
        // Placeholder for the flags, filled in once the parts are written.
        writer.writeInt(0);
        int flags = 0;
        // Parts go out in the order readHyperlink expects, each setting its own bit; the target
        // sets 128.
        if (StringUtil.hasChars(this.target)) {
            NodeUtils.writeHyperlinkString(this.target, writer);
            flags = 0 | 128;
        }
        if (StringUtil.hasChars(this.address)) {
            writer.writeBytes(urlMonikerGuid);
            NodeUtils.writeUrlString(this.address, writer);
            // The address always uses urlMonikerGuid with bit 256 clear, so it reads back through
            // the moniker branch. Bit 2 is set too, though readHyperlink never tests it. An
            // address plus a sub-address gives flags 1|2|8 = 11.
            flags = flags | 1 | 2;
        }
        if (StringUtil.hasChars(this.subAddress)) {
            NodeUtils.writeHyperlinkString(this.subAddress, writer);
            flags |= 8;
        }
        int endRlen = (int) writer.getStream().getPosition();
        writer.getStream().setPosition(beginRlen);
        writer.writeInt(flags);
        writer.getStream().setPosition(endRlen);
    }

    final String getAddress() {
        return this.address;
    }

    final String getSubAddress() {
        return this.subAddress;
    }

    final String getTarget() {
        return this.target;
    }

    private String address;
    private String subAddress;
    private String target;
    private static byte[] hyperlinkGuid = new byte[]{(byte) -48, (byte) -55, (byte) -22, (byte) 121, (byte) -7, (byte) -70, (byte) -50, (byte) 17, (byte) -116, (byte) -126, (byte) 0, (byte) -86, (byte) 0, (byte) 75, (byte) -87, (byte) 11};
    private static byte[] urlMonikerGuid = new byte[]{(byte) -32, (byte) -55, (byte) -22, (byte) 121, (byte) -7, (byte) -70, (byte) -50, (byte) 17, (byte) -116, (byte) -126, (byte) 0, (byte) -86, (byte) 0, (byte) 75, (byte) -87, (byte) 11};
    private static byte[] fileMonikerGuid = new byte[]{(byte) 3, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) -64, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 70};
}
