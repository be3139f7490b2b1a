/*
 * A line format whose nine properties are kept in a property map keyed by index: enabled, begin
 * and end caps, outlined, direction, width, join style, cap style and dash style. Each map's head
 * is a Snapshot that refers to another list. At construction that list is the shared defaults
 * instance, which the static block fills; after assignFrom it is the given list. The typed getters
 * cast whatever the map returns for their index. Copies clone the map, and Snapshot.getNextNode
 * deep-copies the list that a head refers to.
 */
package com.drarorel.tika.asp.words;

/**
 * Line format whose property map is headed by a Snapshot of another DiagramVariableList, initially the
 * shared defaults.
 */
final class DiagramVariableList extends DiagramLayoutItem implements Cloneable {
    /**
     * Declared as NodeArrayList but created as a PropertyMap; deepCopy replaces it with clone2 of
     * the original.
     */
    private NodeArrayList properties = new PropertyMap();
    /**
     * This instance is constructed while defaults is still null. Its own head Snapshot therefore
     * has a null owner, and getList returns null for it.
     */
    private static DiagramVariableList defaults = new DiagramVariableList();

    /**
     * Links a property map to the list it refers to: getList exposes that list's property map, and
     * getNextNode returns a clone that carries its own copy of the list.
     */
    static final class Snapshot implements ListNode, Cloneable {
        private DiagramVariableList owner;

        public Snapshot(DiagramVariableList owner) {
            this.owner = owner;
        }

        @Override
        public final NodeArrayList getList() {
            return this.owner != null ? this.owner.properties : null;
        }

        @Override
        public final ListNode getNextNode() {
            // The clone gets a deep copy of the owner, so changes to it never reach the original;
            // a null owner stays null.
            Snapshot result = (Snapshot) memberwiseClone();
            if (this.owner != null) {
                result.owner = this.owner.deepCopy();
            }
            return result;
        }

        private Object memberwiseClone() {
            try {
                return clone();
            } catch (CloneNotSupportedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    @Override
    final void accept(LayoutDefVisitor visitor) {
        visitor.visitFootnote(this);
    }

    @Override
    protected final Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    final DiagramVariableList deepCopy() {
        // Without the clone2 step below, the copy would write its settings into the original's
        // map.
        DiagramVariableList clone = (DiagramVariableList) memberwiseClone();
        // The property map is cloned so the copy's settings are independent. Extensions are
        // reattached only when present.
        clone.properties = this.properties.clone2();
        if (hasExtensions()) {
            clone.setExtensions(getExtensions());
        }
        return clone;
    }

    static {
        // Each index must hold the type its getter casts to: indices 0 and 3 hold Boolean, 1 and 2
        // hold BoundedIndex, and 4 to 8 hold Integer.
        defaults.setProperty(0, Boolean.valueOf(false));
        defaults.setProperty(1, new BoundedIndex(-1));
        defaults.setProperty(2, new BoundedIndex(-1));
        defaults.setProperty(3, Boolean.valueOf(false));
        defaults.setProperty(4, Integer.valueOf(0));
        defaults.setProperty(5, Integer.valueOf(3));
        defaults.setProperty(6, Integer.valueOf(1));
        defaults.setProperty(7, Integer.valueOf(0));
        defaults.setProperty(8, Integer.valueOf(1));
    }

    DiagramVariableList() {
        // Every new instance starts with a head Snapshot referring to the shared defaults.
        this.properties.setHead(new Snapshot(defaults));
    }

    @Override
    final int getKind() {
        // Kind 6 tells this item apart from layout nodes, which report 3.
        return 6;
    }

    @Override
    final DiagramLayoutItem copy() {
        return deepCopy();
    }

    final boolean isEnabled() {
        // Casts the stored value. A value of another type at index 0 throws ClassCastException,
        // and a null throws NullPointerException when it is unboxed.
        return ((Boolean) getProperty(0)).booleanValue();
    }

    final void setEnabled(boolean value) {
        // The value is autoboxed to Boolean, which matches the cast in isEnabled.
        setProperty(0, value);
    }

    /**
     * The caps have no setters here; they change only through setProperty with index 1 or 2.
     */
    final BoundedIndex getBeginCap() {
        return (BoundedIndex) getProperty(1);
    }

    final BoundedIndex getEndCap() {
        return (BoundedIndex) getProperty(2);
    }

    final boolean isOutlined() {
        return ((Boolean) getProperty(3)).booleanValue();
    }

    final void setOutlined(boolean value) {
        setProperty(3, value);
    }

    final int getDirection() {
        return ((Integer) getProperty(4)).intValue();
    }

    final void setDirection(int value) {
        setProperty(4, value);
    }

    final int getLineWidth() {
        return ((Integer) getProperty(5)).intValue();
    }

    final void setLineWidth(int value) {
        setProperty(5, value);
    }

    final int getJoinStyle() {
        return ((Integer) getProperty(6)).intValue();
    }

    final void setJoinStyle(int value) {
        setProperty(6, value);
    }

    final int getCapStyle() {
        return ((Integer) getProperty(7)).intValue();
    }

    final void setCapStyle(int value) {
        setProperty(7, value);
    }

    final int getDashStyle() {
        return ((Integer) getProperty(8)).intValue();
    }

    final void setDashStyle(int value) {
        setProperty(8, value);
    }

    private Object getProperty(int index) {
        return this.properties.getItem(index);
    }

    /**
     * Package callers can store any object at any index, but the typed getters depend on the type
     * stored for their index.
     */
    final void setProperty(int index, Object property) {
        this.properties.setItem(index, property);
    }

    final Object getRawProperty(int index) {
        return this.properties.getRawItem(index);
    }

    /**
     * Replaces the head with a Snapshot holding a reference to source, not a copy, so later
     * changes to source stay visible through it.
     */
    final void assignFrom(DiagramVariableList source) {
        this.properties.setHead(new Snapshot(source));
    }
}
