/*
 * Base class for drawing property nodes that carry an ObjectLocks list and a type number supplied
 * by subclasses. copy clones the node shallowly, gives the copy its own ObjectLocks through that
 * list's copy, and then sets the copy's extensions from this node's getExtensions.
 */
package com.drarorel.tika.asp.words;

abstract class KindNonVisualDrawingPropsBase extends BaseNode implements Cloneable {

    /**
     * After the shallow clone, the copy gets its own extension list, so changing one fill's list
     * leaves the other alone.
     */
    final KindNonVisualDrawingPropsBase copy() {
        KindNonVisualDrawingPropsBase copy = (KindNonVisualDrawingPropsBase) memberwiseClone();
        copy.extensionList = extensionList.copy();
        copy.setExtensions(getExtensions());
        return copy;
    }

    abstract int getType();

    final ObjectLocks getExtensionList() {
        return extensionList;
    }

    private ObjectLocks extensionList = new ObjectLocks();

    /**
     * The class is Cloneable, so the checked exception is only rethrown unchecked.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
