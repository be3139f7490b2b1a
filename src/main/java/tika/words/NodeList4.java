/*
 * Append-only list of FlagHolder nodes backed by an ArrayList and addressed by the index that add
 * returns.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class NodeList4 implements Iterable<FlagHolder> {
    @Override
	public final Iterator<FlagHolder> iterator() {
        return nodes.iterator();
    }
    /**
     * Returns the new node's index, which is the size minus one, so the first add gives 0.
     */
    final int add(FlagHolder node) {
        CollectionUtil.add(nodes, node);
        return nodes.size() - 1;
    }
    final FlagHolder[] toArray() {
        return (FlagHolder[])nodes.toArray(new FlagHolder[0]);
    }
    final FlagHolder get(int index) {
        return nodes.get(index);
    }
    final int getCount() {
        return nodes.size();
    }
    
    private ArrayList<FlagHolder> nodes = new ArrayList<FlagHolder>();
}
