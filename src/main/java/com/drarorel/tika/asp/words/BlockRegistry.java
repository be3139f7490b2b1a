/*
 * Keeps paragraph groups sorted by id and finds them by binary search. register inserts each group
 * at the slot the search reports, so the list stays sorted without a later sort. copy rebuilds a
 * registry through register, which links each copied group to the new registry.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The paragraph groups of a document (HTML div blocks kept for round trips; RTF \pgptbl), kept
 * in the order of their ids. Slots are positions in that order.
 */
final class BlockRegistry {
    private final ArrayList<WebDivision> nodes = new ArrayList<WebDivision>();

    BlockRegistry() {
    }

    /**
     * The first group registered for an id wins. Later groups with that id are ignored and not
     * linked to this registry.
     */
    final void register(WebDivision node) {
        int slot = indexOfId(node.getId());
        if (slot >= 0) {
            return;
        }
        // -slot - 1 turns the negative search result back into the insertion slot. With ids [2,5]
        // and id 3, indexOfId returns -2, and the group goes to slot 1, between them.
        this.nodes.add(-slot - 1, node);
        node.setTable(this);
    }

    /**
     * The slot of the group with the id; for a missing id a negative value, -(insertion slot) - 1.
     */
    final int indexOfId(int id) {
        int low = 0;
        int high = this.nodes.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midId = this.nodes.get(mid).getId();
            if (midId < id) {
                low = mid + 1;
            } else if (midId > id) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    /**
     * Each group is copied and linked to the new registry.
     */
    final BlockRegistry copy() {
        BlockRegistry result = new BlockRegistry();
        for (int i = 0; i < this.nodes.size(); i++) {
            result.register(getAt(i).copy());
        }
        return result;
    }

    final WebDivision findById(int id) {
        int slot = indexOfId(id);
        return slot >= 0 ? this.nodes.get(slot) : null;
    }

    /**
     * Indexes by slot position, not by id.
     */
    final WebDivision getAt(int slot) {
        return this.nodes.get(slot);
    }

    final int getCount() {
        return this.nodes.size();
    }
}
