/*
 * Keeps BlipRecords in insertion order, hands out 1-based positions for them, and writes every
 * record with one shared offset.
 */
package tika.words;

import tika.words.internal.CommonUtil;
import java.util.ArrayList;

final class ChildRecordList implements IndexMapper {
    @Override
    public final BlipRecord getItemAt(int index) {
        if (this.items.size() == 0) {
            return null;
        }
        // Positions are 1-based, and any index above the size clamps to the last item. With three
        // items, index 2 yields the second and index 5 yields the third.
        return (BlipRecord) this.items.get(index > this.items.size() ? this.items.size() - 1 : index - 1);
    }

    @Override
    public final int indexOf(BlipRecord blipRecord) {
        CommonUtil.addItem(this.items, blipRecord);
        return this.items.size();
    }

    final void writeItems(RecordWriter2 writer, int relCount) throws Exception {
        for (BlipRecord blipRecord : this.items) {
            blipRecord.offset = relCount;
            blipRecord.write(writer);
        }
    }

    private ArrayList<BlipRecord> items = new ArrayList();
}
