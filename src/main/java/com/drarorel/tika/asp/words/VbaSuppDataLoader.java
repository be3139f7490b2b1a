/*
 * Reads the macro-related parts reached from the main document. readVbaData resolves the VBA
 * project part through the VBA relationship and loads the project from its storage root. It then
 * resolves the signature and supplementary-data parts relative to that part's handle. The
 * signature bytes are given a length header before being stored on the project. The supplementary
 * XML sets the document's macro event flags and queues names from its mcd entries on the project.
 * When the VBA relationship resolves to nothing, none of the later steps run.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

/**
 * Loads the VBA project part and its related signature and supplementary-data parts into the
 * parser's document.
 */
final class VbaSuppDataLoader {
    static void readVbaData(MainDocumentParser parser) throws Exception {
        PartHandle fh;
        if ((fh = openDocumentPart(parser)) == null) {
            return;
        }
        // The signature is stored only when the document already has a VBA project. Supplementary
        // data is read either way.
        if (parser.getDocument().getVbaProject() != null) {
            parser.getDocument().getVbaProject().setSignature(readVbaBinary(parser, fh));
        }
        readSuppData(parser, fh);
    }

    private static PartHandle openDocumentPart(MainDocumentParser parser) throws Exception {
        PartHandle fh;
        // Returns null, and leaves the document untouched, when the base file has no VBA
        // relationship target.
        if ((fh = parser.resolveFile(parser.getBaseFile(), parser.getResourceCache().getVbaRelationship())) == null) {
            return null;
        }
        PackageKeyStream ps = new PackageKeyStream(fh.getStream());
        // The part stream is opened as a keyed package so that its root can be given to the
        // document. readVbaData checks getVbaProject only after this call has run.
        parser.getDocument().setVbaProjectFrom(ps.getRoot(), null);
        // The handle is returned so the signature and suppData parts can be resolved relative to it.
        return fh;
    }

    private static byte[] readVbaBinary(MainDocumentParser parser, PartHandle fh) throws Exception {
        PartHandle fh1;
        if ((fh1 = parser.resolveFile(fh, parser.getResourceCache().getVbaSignatureRelationship())) == null) {
            // A missing signature part makes this null, which reaches setSignature unchanged.
            return null;
        }
        long size = fh1.getStream().length();
        // The upper bound leaves room for the 8 header bytes, so i + 8 cannot overflow int. For
        // example, a size of 100 gives a 108-byte array with 100 and 8 in its first two ints and
        // the part bytes from offset 8.
        if (size < 0 || size > Integer.MAX_VALUE - 8) {
            throw new IllegalStateException("VBA signature part size is out of range: " + size);
        }
        int i = (int) size;
        // 8-byte header: data length, then header size
        byte[] bs = new byte[i + 8];
        ArrayUtils.writeInt(i, bs, 0);
        ArrayUtils.writeInt(8, bs, 4);
        fh1.getStream().read(bs, 8, i);
        return bs;
    }

    private static void readSuppData(MainDocumentParser parser, PartHandle fh) throws Exception {
        PartHandle fh1;
        if ((fh1 = parser.resolveFile(fh, parser.getResourceCache().getVbaDataRelationship())) == null) {
            return;
        }
        // Only direct children of the vbaSuppData root are dispatched. Anything other than
        // docEvents and mcds is skipped whole.
        XmlReader reader = new XmlReader(fh1.getStream());
        while (reader.moveToNextChild("vbaSuppData")) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 0:
                    readDocEvents(reader, parser.getDocument());
                    break;
                case 1:
                    readMcds(reader, parser.getDocument());
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    /**
     * Builds the macro flag word by OR-ing in one bit per recognised event element, so repeated
     * elements are harmless and their order does not matter. For example, eventDocOpen plus
     * eventDocStoreUpdate gives 0x02 | 0x1000 = 0x1002. The result replaces the document's flags
     * even when it is 0, but only when a docEvents element is present.
     */
    private static void readDocEvents(InternalXmlReader reader, Document document) {
        int flags = 0;
        while (reader.moveToNextChild("docEvents")) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 2:
                    flags |= 0x01;
                    break;
                case 3:
                    flags |= 0x02;
                    break;
                case 4:
                    flags |= 0x04;
                    break;
                case 5:
                    flags |= 0x08;
                    break;
                case 6:
                    flags |= 0x10;
                    break;
                case 7:
                    flags |= 0x20;
                    break;
                // The bit values jump from 0x20 to 0x100 here, so bits 0x40 and 0x80 are never set
                // by this method.
                case 8:
                    flags |= 0x100;
                    break;
                case 9:
                    flags |= 0x200;
                    break;
                case 10:
                    flags |= 0x400;
                    break;
                case 11:
                    flags |= 0x800;
                    break;
                case 12:
                    flags |= 0x1000;
                    break;
                case 13:
                    flags |= 0x2000;
                    break;
                case 14:
                    flags |= 0x4000;
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
        document.setMacroFlags(flags);
    }

    private static void readMcds(InternalXmlReader reader, Document document) {
        while (reader.moveToNextChild("mcds")) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 15:
                    readMcd(reader, document);
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    /**
     * Only the name attribute is taken, and it is queued as a pending string on the VBA project.
     * When the document has no project, the name is dropped.
     */
    private static void readMcd(InternalXmlReader reader, Document document) {
        while (reader.moveToNextAttribute()) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 17:
                    if (document.getVbaProject() != null) {
                        document.getVbaProject().addPendingString(reader.getValue());
                    }
                    break;
            }
        }
    }

    /**
     * The positions in this list are the case labels used above, so inserting or reordering
     * entries changes which branch each name takes.
     */
    private final static KeywordTable tagNames = new KeywordTable(
            /*0*/"docEvents",
            /*1*/"mcds",
            /*2*/"eventDocNew",
            /*3*/"eventDocOpen",
            /*4*/"eventDocClose",
            /*5*/"eventDocSync",
            /*6*/"eventDocXmlAfterInsert",
            /*7*/"eventDocXmlBeforeDelete",
            /*8*/"eventDocContentControlAfterInsert",
            /*9*/"eventDocContentControlBeforeDelete",
            /*10*/"eventDocContentControlOnExit",
            /*11*/"eventDocContentControlOnEnter",
            /*12*/"eventDocStoreUpdate",
            /*13*/"eventDocContentControlContentUpdate",
            /*14*/"eventDocBuildingBlockAfterInsert",
            /*15*/"mcd",
            /*16*/"macroName",
            /*17*/"name",
            /*18*/"menuHelp",
            /*19*/"bEncrypt",
            /*20*/"cmg"
    );
}
