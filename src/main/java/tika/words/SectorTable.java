/*
 * A PLC of sector numbers. The fcMin passed in decides the entry width: two bytes for Word 6/95
 * files, four otherwise. sectorOffset turns an entry into a byte offset.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class SectorTable extends PlcTypedList<IntValue2> {
    SectorTable(int fcMin) {
        super(FileInformationBlock.isWord6Or95(fcMin) ? 2 : 4);
        this.wide = fcMin;
    }

    final int sectorOffset(int sectorIndex) {
        // Shifting left by 9 multiplies by 512, so sector 3 gives offset 1536.
        return getItem(sectorIndex).getValue() << 9;
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws java.lang.Exception {
        return new IntValue2(FileInformationBlock.isWord6Or95(this.wide)
                ? ((int) reader.readUInt16())
                : reader.readInt32());
    }

    /**
     * The fcMin from the constructor, tested again for each entry to pick the read width.
     */
    private int wide;
}
