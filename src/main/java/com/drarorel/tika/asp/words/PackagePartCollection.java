package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import java.util.Iterator;

/**
 * Parts are keyed by their full name, such as "/META-INF/manifest.xml", and iteration yields the
 * parts themselves.
 */
final class PackagePartCollection implements Iterable<PackagePart2> {
    private EndMarkerMap<PackagePart2> entries = new EndMarkerMap<PackagePart2>(false);

    public PackagePartCollection() {
    }

    final void add(PackagePart2 part) {
        entries.put(part.getName(), part);
    }

    /**
     * Adds what a part writer wrote into the handle as a part of the same name and data.
     */
    final void add(com.drarorel.tika.asp.words.internal.PartHandle part) {
        add(new PackagePart2(part.getName(), part.getStream()));
    }

    final PackagePart2 getPart(String name) {
        return entries.get(name);
    }

    @Override
    public final Iterator<PackagePart2> iterator() {
        return entries.values().iterator();
    }
}
