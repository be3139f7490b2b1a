/*
 * Holds mail merge regions in an ArrayList, in the order they are added.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;

final class MailMergeRegionList implements Iterable<MailMergeRegion> {
    final void add(MailMergeRegion region) {
        CollectionUtil.add(regions, region);
    }

    @Override
    public final Iterator<MailMergeRegion> iterator() {
        // The iterator comes straight from the ArrayList, so adding a region while iterating makes
        // the next call to next throw ConcurrentModificationException.
        return regions.iterator();
    }

    final int getCount() {
        return regions.size();
    }

    final MailMergeRegion get(int index) {
        return regions.get(index);
    }

    private ArrayList<MailMergeRegion> regions = new ArrayList<MailMergeRegion>();
}
