/*
 * Holds a checked pair of zero-based page indices and narrows it to a document's real page count,
 * and also reads and writes a binary block of named document variables. writeVariables sorts the
 * names, adding "Sign" when the VBA project has a signature, writes all names first and then the
 * values in the same order, and readVariables walks that layout back, filling the document's
 * variable collection and returning the raw signature bytes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/**
 * Specifies as range of pages in the document.
 */
public final class PageRange {
    /**
     * Creates instance of page range.
     */
    public PageRange(int from, int to) {
        // Zero is accepted; only negative indices fail.
        if (from < 0)
            throw new IllegalArgumentException("Page index must be positive.\r\nParameter name: from");

        if (to < from)
            throw new IllegalArgumentException("Index of the last page in range must not be less than the index of the first page.\r\nParameter name: to");

        this.firstPage = from;
        this.lastPage = to;
    }

    /**
     * Clamps the page range to the length of the document.
     */
    final PageRange clampToDocument(int documentPageCount) {
        // The count must lie between 1 and Integer.MAX_VALUE - 1, so an empty document has no page
        // to clamp to.
        if (documentPageCount < 1 || documentPageCount == Integer.MAX_VALUE)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: documentPageCount");

        int lastIndex = documentPageCount - 1;
        // A first index of Integer.MAX_VALUE is read as the last page; any other first index is
        // kept as is.
        int firstPage = this.firstPage == Integer.MAX_VALUE ? lastIndex : this.firstPage;
        // Example: range (0, Integer.MAX_VALUE) in a 5-page document gives lastIndex 4 and clamps
        // to (0, 4).
        int lastPage = this.lastPage > lastIndex ? lastIndex : this.lastPage;

        // Example: range (7, 9) in a 5-page document clamps last to 4, but first 7 exceeds 4, so
        // this throws.
        if (firstPage > lastIndex)
            throw new IllegalStateException("Index of the first page in range must be less than document page count.");

        if (lastPage < firstPage)
            throw new IllegalStateException("Index of the last page in range must not be less than the index of the first page.");

        return new PageRange(firstPage, lastPage);
    }

    /**
     * Index of the first page in the range.
     */
    private int firstPage;

    final int getFirstPage() {
        return this.firstPage;
    }

    /**
     * Index of the last page in the range.
     */
    private int lastPage;

    final int getLastPage() {
        return this.lastPage;
    }

    static byte[] readVariables(DocumentModel document, BinaryReader reader, Document doc) throws Exception {
        // A zero second field means no variables block was stored, so nothing is read and null is
        // returned.
        if (0 == document.docInfo.slot0X.second)
            return null;
        reader.getBaseStream().setPosition(document.docInfo.slot0X.first);
        int signature = reader.readUInt16() & 0xffff;
        // 65535 is 0xFFFF, the bits writeVariables puts here by writing COMDOC_VARS, which is -1,
        // as a short.
        if (signature != 65535)
            throw new IllegalStateException("Wrong signature of the document variables storage.");
        // The count is a signed short, followed by a 16-bit field that is read and discarded; the
        // writer puts 4 there.
        short count = reader.readInt16();
        reader.readInt16();
        // All variable names come first, followed by their values in the same order.
        String names[] = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = NodeUtils.readString(reader, true, false);
            // Each name is followed by a 32-bit field that is skipped; the writer always writes 0.
            reader.readInt32();
        }

        byte vbasign[] = null;
        for (int i = 0; i < count; i++)
            if (!"Sign".equals(names[i])) {
                String value = NodeUtils.readString(reader, true, false);
                doc.getVariables().add(names[i], value);
            } else {
                // The stored length counts 16-bit units, so it is doubled to get bytes; for
                // example 10 gives 20 bytes.
                int osafe = (reader.readUInt16() & 0xffff) << 1;
                vbasign = reader.readBytes(osafe);
            }

        return vbasign;
    }

    static int writeVariables(Document document, LittleEndianWriter writer) throws Exception {
        int ossit = (int) writer.getBaseStream().position();
        String names[] = getSortedVariableNames(document);
        // With no names nothing is written and 0 is returned.
        if (0 == names.length) {
            return 0;
        } else {
            writer.writeShort(COMDOC_VARS);
            writer.writeShort((short) names.length);
            writer.writeShort((short) 4);
            String arr$[] = names;
            int len$;
            len$ = arr$.length;
            for (int i$ = 0; i$ < len$; i$++) {
                String str = arr$[i$];
                NodeUtils.writeString(str, 0x7fffffff, writer, true, false);
                writer.writeInt(0);
            }

            arr$ = names;
            len$ = arr$.length;
            for (int i$ = 0; i$ < len$; i$++) {
                String name = arr$[i$];
                // Values must follow in the same order as the names because readVariables pairs
                // them by index.
                if (!"Sign".equals(name)) {
                    String value = document.getVariables().get(name);
                    NodeUtils.writeString(value, 0x7fffffff, writer, true, false);
                } else {
                    byte vbasign[] = null;
                    if (null != document.getVbaProject())
                        vbasign = document.getVbaProject().getSignature();
                    if (null != vbasign) {
                        // The length is written in 16-bit units to match the doubling in
                        // readVariables, so 20 bytes are stored as 10.
                        int vt_len = vbasign.length / 2;
                        writer.writeShort((short) vt_len);
                        writer.writeBytes(vbasign);
                    }
                }
            }

            // Returns the bytes written since the start position: six header bytes plus the names
            // and values.
            return (int) writer.getBaseStream().position() - ossit;
        }
    }

    private static String[] getSortedVariableNames(Document document) {
        int names_count = document.getVariables().getCount();
        boolean has_sign = null != document.getVbaProject() && null != document.getVbaProject().getSignature();
        if (has_sign)
            names_count++;
        // One extra slot is reserved for "Sign" when a signature exists; it is filled last and
        // then sorted into place with the other names.
        String names[] = new String[names_count];
        int index = 0;
        for (Map.Entry entry : document.getVariables()) {
            names[index++] = (String) entry.getKey();
        }

        if (has_sign) {
            names[names.length - 1] = "Sign";
        }
        Comparator natural_comparator = NaturalStringComparator.INSTANCE;
        Arrays.sort(names, natural_comparator);
        return names;
    }

    private static final short COMDOC_VARS = -1;
}
