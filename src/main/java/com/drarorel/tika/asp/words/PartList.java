/*
 * Keeps package parts in the order added; getParts returns the live list, so changes made through
 * it alter this PartList.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

final class PartList {

    private ArrayList<PackagePart> parts;

    PartList() {
        this.parts = new ArrayList<PackagePart>();
    }

    final void addPart(PackagePart part) {
        NodeUtils.addToList(this.parts, part);
    }

    final ArrayList<PackagePart> getParts() {
        return this.parts;
    }

}
