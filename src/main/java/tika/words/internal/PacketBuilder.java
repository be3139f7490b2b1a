/*
 * Splits a list of layout items into consecutive groups and fetches a fresh limit from the Measure
 * for each group. For each group, layout tries takeRun, then takeUntilWeight, and falls back to
 * skipOnes; emitGroup then closes the group at the current index. The steps share index,
 * lastStart, groupWeight and limit as instance fields, which subclasses can adjust through the
 * protected accessors.
 */
package tika.words.internal;

import java.util.ArrayList;

public class PacketBuilder implements Layouter {
    private ArrayList<ItemGroup> groups;
    private ArrayList<LayoutItem> items;
    private int lastStart;

    private double groupWeight;
    private int index;

    private double limit;


    @Override
    public final ArrayList<ItemGroup> layout(ArrayList<LayoutItem> toLayout, Measure measure) throws Exception {
        reset(toLayout);

        while (index < items.size()) {
            limit = measure.measure();

            // Suppose the limit is 10 and the items are A(type 1, width 3), B(type 0, 4), C(type
            // 0, 2), D(type 0, 5) and E(type 2, 1). takeRun takes A and B for a weight of 7.
            // takeUntilWeight adds C for 9 and stops before D, because 14 > 10, so the first group
            // is A to C. The next pass takes D, and E ends that group.
            if (takeRun() || takeUntilWeight()) {
                emitGroup();
            } else {
                skipOnes();
                emitGroup();
            }
        }

        return groups;
    }

    private void reset(ArrayList<LayoutItem> itemsList) {
        groups = new ArrayList<ItemGroup>();
        items = itemsList;

        lastStart = 0;
        index = 0;

        groupWeight = 0.0;
    }

    private void emitGroup() {
        ItemRange<LayoutItem> t = new ItemRange(items);
        t.setStart(lastStart);
        t.setEnd(index);

        // A group with at least one element is always emitted.
        final ItemGroup item = new ItemGroup(t);
        CollectionUtil.add(groups, item);

        lastStart = index;
        groupWeight = 0.0;
    }

    // Item types: 2 ends the group, 1 is a block that is taken into the current group.
    protected boolean takeRun() throws Exception {
        // Every branch advances index, so each call consumes at least one item and the outer
        // layout loop always progresses.
        while (index < items.size()) {
            final LayoutItem item = items.get(index);

            groupWeight += item.getWidth();
            if (item.getType() == 2) {
                index++;
                return true;
            } else if (item.getType() != 1) {
                index++;
                return false;
            }

            index++;
        }

        return false;
    }

    private boolean takeUntilWeight() {
        while (index < items.size()) {
            final LayoutItem item = items.get(index);

            if (item.getType() == 2) {
                index++;
                return true;
            } else if (exceeds(item.getWidth())) {
                return false;
            }

            groupWeight += item.getWidth();
            index++;
        }

        return false;
    }

    protected void skipOnes() {
        while (index < items.size() && items.get(index).getType() == 1) {
            groupWeight += items.get(index).getWidth();
            index++;
        }
    }

    protected boolean exceeds(double width) {
        // The comparison is strict, so a group whose weight lands exactly on the limit still fits.
        if (groupWeight + width > limit) {
            return true;
        } else {
            return false;
        }
    }

    protected final double getGroupWeight() {
        return groupWeight;
    }

    protected final void setGroupWeight(double value) {
        groupWeight = value;
    }

    protected final int getIndex() {
        return index;
    }

    protected final void setIndex(int value) {
        index = value;
    }

    protected final double getLimit() {
        return limit;
    }

    protected final ArrayList<LayoutItem> getItems() {
        return items;
    }
}
