/*
 * Keeps master pages in the order they were added, supports iteration, and supports lookup by
 * name.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

final class MasterPageList implements Iterable<MasterPage> {
    void add(MasterPage masterPage) {
        tika.words.internal.CollectionUtil.add(masterPages, masterPage);
    }

    void clear() {
        masterPages.clear();
    }

    @Override
    public Iterator<MasterPage> iterator() {
        return masterPages.iterator();
    }

    /**
     * Returns the first page whose name matches, so with duplicate names the one added earliest
     * wins. Returns null when no page matches.
     */
    MasterPage findByName(String name) {
        for (MasterPage masterPage1 : masterPages)
            if (tika.words.internal.MessageFormatter.areEqual(masterPage1.getName(), name))
                return masterPage1;

        return null;
    }

    private ArrayList<MasterPage> masterPages = new ArrayList<MasterPage>();
}
