/*
 * Reads and writes a counted list of weighted segment records and works out two rounded averages
 * from them while reading. read takes a 16-bit count, two bytes, then the records. write emits the
 * count, the low bytes of the first and last weights, then each record, so it needs at least one
 * record.
 */
package com.drarorel.tika.asp.words.internal;

final class OS2Metrics {
	
    public SegmentRecord[] records;
    private int avgX;
    private int avgY;
    
    public final void write(BigEndianWriter writer) throws Exception {
        writer.writeShort(this.records.length);
        writer.writeByte((byte)(this.records[0].weight & 0xFFFF));
        writer.writeByte((byte)(this.records[this.records.length - 1].weight & 0xFFFF));
        for (SegmentRecord r : this.records) {
            r.write(writer);
        }
    }
    
    public static OS2Metrics read(BigEndianReader reader) throws Exception {
        OS2Metrics result = new OS2Metrics();
        short weightCount = reader.readShort();
        result.records = new SegmentRecord[weightCount & 0xFFFF];
        // The averages computed below overwrite these bytes.
        result.avgX = reader.readByte() & 255;
        result.avgY = reader.readByte() & 255;
        int left = 0;
        int right = 0;
        for (int i = 0; i < (weightCount & 0xFFFF); i++) {
            result.records[i] = SegmentRecord.read(reader);
            // Each record adds its start times 65536 divided by its unsigned weight, rounded to
            // nearest. The end subtracts half the weight before dividing. A weight of 0, or a
            // count of 0 when the averages are taken, throws ArithmeticException.
            left += ((result.records[i].start << 16) + (result.records[i].weight & 0xFFFF) / 2) / (result.records[i].weight & 0xFFFF);
            right += ((result.records[i].end << 16) - (result.records[i].weight & 0xFFFF) / 2) / (result.records[i].weight & 0xFFFF);
        }
        
        int avgXVal = (left + (weightCount & 0xFFFF) / 2) / (weightCount & 0xFFFF);
        int avgYVal = (right - (weightCount & 0xFFFF) / 2) / (weightCount & 0xFFFF);
        // Adding 16 and shifting right by 5 divides by 32 with rounding. One record with weight 2,
        // start 1 and end 1 gives left 32768 and right 32767, so avgX is 1024 and avgY is -1024.
        result.avgX = avgXVal + 16 >> 5;
        result.avgY = -avgYVal + 16 >> 5;
        return result;
    }
    
    final int getAvgX() {
        return this.avgX;
    }
    
    final int getAvgY() {
        return this.avgY;
    }


}
