package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import java.util.Iterator;

/**
 * Parts are keyed by their full name, such as "/META-INF/manifest.xml", and iteration yields the
 * parts themselves.
 */
final class PackagePartCollection implements Iterable<ZipPackagePart> {
    private EndMarkerMap<ZipPackagePart> entries = new EndMarkerMap<ZipPackagePart>(false);

    public PackagePartCollection() {
    }

    final void add(ZipPackagePart part) {
        entries.put(part.getName(), part);
    }

    /**
     * Adds what a part writer wrote into the handle as a part of the same name and data.
     */
    final void add(com.drarorel.tika.asp.words.internal.PartHandle part) {
        add(new ZipPackagePart(part.getName(), part.getStream()));
    }

    final ZipPackagePart getPart(String name) {
        return entries.get(name);
    }

    @Override
    public final Iterator<ZipPackagePart> iterator() {
        return entries.values().iterator();
    }
}
