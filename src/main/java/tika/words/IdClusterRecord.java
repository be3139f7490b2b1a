/*
 * Pairs a drawing group id with its last shape id, read and written as two consecutive 32-bit ints
 * in the same order.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StringFormatter;

final class IdClusterRecord {
    IdClusterRecord(int dgid, int cspidCur) {
        this.drawingGroupId = dgid;
        this.lastShapeId = cspidCur;
    }

    @Override
    public final String toString() {
        return StringFormatter.format("Fidcl, dgid:{0}, cspidCur:{1}", new Object[]{Integer.valueOf(this.drawingGroupId), Integer.valueOf(this.lastShapeId)});
    }

    IdClusterRecord(StreamReader reader) throws Exception {
        this.drawingGroupId = reader.readInt();
        this.lastShapeId = reader.readInt();
    }

    final void write(RecordWriter2 writer) throws Exception {
        // The field order here must match the reading constructor, or the two ids swap on a round
        // trip.
        writer.write(this.drawingGroupId);
        writer.write(this.lastShapeId);
    }

    private int drawingGroupId;
    private int lastShapeId;
}
