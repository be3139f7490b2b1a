/*
 * Keeps an ordered list of OfficeArt records, filling it from a length-bounded range of the stream
 * and writing the records back in list order.
 */
package tika.words;

import tika.words.internal.CommonUtil;
import tika.words.internal.StreamReader;
import java.util.ArrayList;
import java.util.Iterator;

final class RecordList implements Iterable<OfficeArtRecord> {
    final void readRecords(StreamReader reader, int length, IWarningCallback warningCallback) throws Exception {
        long end = reader.getStream().getPosition() + length;
        // Clamping to the stream length stops an overstated length from reading past the data.
        end = Math.min(end, reader.getStream().getLength());
        while (true) {
            if (reader.getStream().getPosition() >= end) {
                break;
            }
            OfficeArtRecord r = NodeUtils.readRecord(reader, warningCallback);
            // Records that NodeUtils.readRecord returns as null are skipped rather than stored.
            if (r != null) {
                CommonUtil.addItem(this.records, r);
            }
        }
    }

    final int write(RecordWriter2 writer) throws Exception {
        long position = writer.getStream().getPosition();
        for (OfficeArtRecord r : this.records) {
            r.write(writer);
        }
        // Returns the bytes written for all the records, headers included.
        return (int) (writer.getStream().getPosition() - position);
    }

    @Override
    public final Iterator<OfficeArtRecord> iterator() {
        return this.records.iterator();
    }

    final void add(OfficeArtRecord record) {
        CommonUtil.addItem(this.records, record);
    }

    final void remove(OfficeArtRecord record) {
        // ArrayList.remove(Object) removes the first equal entry. The record classes here inherit
        // equals from Object, so matching is by identity.
        this.records.remove(record);
    }

    final OfficeArtRecord get(int index) {
        return (OfficeArtRecord) this.records.get(index);
    }

    final int getCount() {
        return this.records.size();
    }

    private ArrayList<OfficeArtRecord> records = new ArrayList();
}
