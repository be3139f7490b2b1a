/*
 * Holds the sixteen placement and wrapping settings of a floating object as a shared hashed value.
 * Setters write through ensureMutable, and equals and hashFields cover the same sixteen fields.
 * intern swaps an owned instance for one of three static defaults, or for an equal instance kept
 * in the owner's floaterPropertiesCache. copy builds a fresh instance field by field,
 * computeOffset turns a distance and a reference code into a signed offset, and ofAnchor finds the
 * instance that belongs to one of five kinds of anchor object. Predicates such as isWrapped,
 * isWrapActive and isVerticalText classify the raw integer codes without changing state.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class FloaterProperties extends HashedValue {
    // --members--

    private int distLeft;
    private int distTop;
    private int distRight;
    private int distBottom;
    private int xOffset;
    private int yOffset;
    private int horizontalRelativeFrom;
    private int verticalRelativeFrom;
    private int distanceFromText;
    private int verticalAlignment;
    private int horizontalRelativeTo;
    private int horizontalAlignment;
    private int wrapType;
    private int orientation;
    private boolean allowOverlap;
    private int wrapSide;

    // ---lifecycle---

    FloaterProperties(final Owner context, final boolean boundToContext) {
        super(context);
        // Passing true runs hashCode once, right after super, and discards the value, so the call
        // matters only for what the base class does when hashing; copy passes false so that its
        // setters run first.
        if(boundToContext)
            this.hashCode();
    }

    // ---public overrides---

    @Override
    public final boolean equals(final Object obj) {
        if(obj == this)
            return true;
        if(!this.sameHash(obj))
            return false;
        // The cast assumes sameHash has already ruled out other types; an object of another class
        // reaching this point would throw ClassCastException.
        final FloaterProperties that = (FloaterProperties)obj;

        // Compares exactly the sixteen fields that hashFields feeds, so two instances equal here
        // also give the base class identical hash input.
        return
            this.distLeft == that.distLeft &&
            this.distTop == that.distTop &&
            this.distRight == that.distRight &&
            this.distBottom == that.distBottom &&
            this.xOffset == that.xOffset &&
            this.yOffset == that.yOffset &&
            this.horizontalRelativeFrom == that.horizontalRelativeFrom &&
            this.verticalRelativeFrom == that.verticalRelativeFrom &&
            this.horizontalAlignment == that.horizontalAlignment &&
            this.horizontalRelativeTo == that.horizontalRelativeTo &&
            this.verticalAlignment == that.verticalAlignment &&
            this.distanceFromText == that.distanceFromText &&
            this.wrapType == that.wrapType &&
            this.orientation == that.orientation &&
            this.allowOverlap == that.allowOverlap &&
            this.wrapSide == that.wrapSide;
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    // ---protected overrides---

    @Override
    protected final void hashFields() {
        // These calls fix the order of the hash input; keep them in step with equals whenever a
        // field is added, so equal instances keep hashing alike.
        this.hashInt(this.distLeft);
        this.hashInt(this.distTop);
        this.hashInt(this.distRight);
        this.hashInt(this.distBottom);
        this.hashInt(this.xOffset);
        this.hashInt(this.yOffset);
        this.hashInt(this.horizontalRelativeFrom);
        this.hashInt(this.verticalRelativeFrom);
        this.hashInt(this.horizontalAlignment);
        this.hashInt(this.horizontalRelativeTo);
        this.hashInt(this.verticalAlignment);
        this.hashInt(this.distanceFromText);
        this.hashInt(this.wrapType);
        this.hashInt(this.orientation);
        this.hashBoolean(this.allowOverlap);
        this.hashInt(this.wrapSide);
    }

    // ---properties---

    final int getDistLeft() {
        return this.distLeft;
    }

    final void setDistLeft(final int value) {
        // Every setter here calls ensureMutable before it writes, so the base class's check always
        // comes ahead of the change.
        this.ensureMutable();
        this.distLeft = value;
    }

    final int getDistTop() {
        return this.distTop;
    }

    final void setDistTop(final int value) {
        this.ensureMutable();
        this.distTop = value;
    }

    final int getDistRight() {
        return this.distRight;
    }

    final void setDistRight(final int value) {
        this.ensureMutable();
        this.distRight = value;
    }

    final int getDistBottom() {
        return this.distBottom;
    }

    final void setDistBottom(final int value) {
        this.ensureMutable();
        this.distBottom = value;
    }

    final int getXOffset() {
        return this.xOffset;
    }

    final void setXOffset(final int value) {
        this.ensureMutable();
        this.xOffset = value;
    }

    final int getYOffset() {
        return this.yOffset;
    }

    final void setYOffset(final int value) {
        this.ensureMutable();
        this.yOffset = value;
    }

    final int getHorizontalRelativeFrom() {
        return this.horizontalRelativeFrom;
    }

    final void setHorizontalRelativeFrom(final int value) {
        this.ensureMutable();
        this.horizontalRelativeFrom = value;
    }

    final int getVerticalRelativeFrom() {
        return this.verticalRelativeFrom;
    }

    final void setVerticalRelativeFrom(final int value) {
        this.ensureMutable();
        this.verticalRelativeFrom = value;
    }

    final int getWrapSide() {
        return this.wrapSide;
    }

    final void setWrapSide(final int value) {
        this.ensureMutable();
        this.wrapSide = value;
    }

    final int getWrapType() {
        return this.wrapType;
    }

    final void setWrapType(final int value) {
        this.ensureMutable();
        this.wrapType = value;
    }

    final boolean isWrapped() {
        // True only for codes 4 and 5, a narrower set than wrapsText: wrapType 2 gives
        // isWrapActive true but isWrapped false.
        switch(this.wrapType) {
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    final int getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    final void setHorizontalAlignment(final int value) {
        this.ensureMutable();
        this.horizontalAlignment = value;
    }

    final int getHorizontalRelativeTo() {
        return this.horizontalRelativeTo;
    }

    final void setHorizontalRelativeTo(final int value) {
        this.ensureMutable();
        this.horizontalRelativeTo = value;
    }

    final int getVerticalAlignment() {
        return this.verticalAlignment;
    }

    final void setVerticalAlignment(final int value) {
        this.ensureMutable();
        this.verticalAlignment = value;
    }

    final boolean isVerticalAlignmentSet() {
        // Codes 1 to 5 count as set, while -1, 0 and any other value count as unset, so for
        // example 6 returns false.
        switch(this.verticalAlignment) {
            case -1:
            case 0:
                return false;
            case 4:
            case 5:
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    final int getDistanceFromText() {
        return this.distanceFromText;
    }

    final void setDistanceFromText(final int value) {
        this.ensureMutable();
        this.distanceFromText = value;
    }

    final int getOrientation() {
        return this.orientation;
    }

    final void setOrientation(final int value) {
        this.ensureMutable();
        this.orientation = value;
    }

    final boolean getAllowOverlap() {
        return this.allowOverlap;
    }

    final void setAllowOverlap(final boolean value) {
        this.ensureMutable();
        this.allowOverlap = value;
    }

    final boolean hasWrapType() {
        // Any nonzero code counts, even one that wrapsText rejects: wrapType 3 gives hasWrapType
        // true and isWrapActive false.
        return 0 != this.wrapType;
    }

    final boolean isWrapActive() {
        return wrapsText(this.wrapType);
    }

    final boolean isVerticalText() {
        // Orientation codes 1, 3 and 5 are vertical, and every other value, including 0, is not.
        switch(this.orientation) {
            case 5:
            case 1:
            case 3:
                return true;
            default:
                return false;
        }
    }

    // ---factory methods---

    static FloaterProperties copy(final FloaterProperties src) {
        // A null source yields a fresh ownerless instance rather than an exception, and intern
        // would hand such an instance back unchanged.
        if(src == null)
            return new FloaterProperties(null, true);

        FloaterProperties copy;
        (copy = new FloaterProperties(src.getOwner(), false)).setDistLeft(src.distLeft);
        copy.setDistTop(src.distTop);
        copy.setDistRight(src.distRight);
        copy.setDistBottom(src.distBottom);
        copy.setXOffset(src.xOffset);
        copy.setYOffset(src.yOffset);
        copy.setHorizontalRelativeFrom(src.horizontalRelativeFrom);
        copy.setVerticalRelativeFrom(src.verticalRelativeFrom);
        copy.setHorizontalAlignment(src.horizontalAlignment);
        copy.setHorizontalRelativeTo(src.horizontalRelativeTo);
        copy.setVerticalAlignment(src.verticalAlignment);
        copy.setDistanceFromText(src.distanceFromText);
        copy.setWrapType(src.wrapType);
        copy.setOrientation(src.orientation);
        copy.setAllowOverlap(src.allowOverlap);
        copy.setWrapSide(src.wrapSide);
        // The result is a separate instance that has not been interned; pass it to intern to get
        // the shared one.
        return copy;
    }

    // returns a well-known default or the owner's shared instance equal to src, registering src if none exists yet
    static FloaterProperties intern(FloaterProperties src) {
        if(null == src)
            src = new FloaterProperties(null, true);
        // A null argument became a new ownerless instance just above, so this check returns it and
        // no cache is touched.
        if(null == src.getOwner())
            return src;
        if(src.isFrozen())
            return src;
        // The three static defaults are checked before the cache, so a value equal to one of them
        // resolves to that static instance and never enters the owner's cache.
        if(src.equals(CellProperties.defaultFloaterProperties))
            return CellProperties.defaultFloaterProperties;
        if(src.equals(Table2.defaultShading))
            return Table2.defaultShading;
        if(src.equals(Shape2.defaultShading))
            return Shape2.defaultShading;

        // On a miss src itself is stored as both key and value, so when two equal instances of one
        // owner are interned in turn, both calls return the first.
        FloaterProperties instance = CollectionUtil.lookup(src.getOwner().floaterPropertiesCache, src);
        if(null == instance)
            CollectionUtil.store(src.getOwner().floaterPropertiesCache, src, instance = src);
        return instance;
    }

    // from == 2 yields no offset, from == 0 negates; negative values are clamped to 0, result is scaled by 50
    static int computeOffset(final int value, final int from) {
        // Traced: value 3 with from 1 gives 150, with from 0 gives -150, value -4 with from 1
        // gives 0, and from 2 gives 0 whatever the value.
        switch(from) {
            case 2:
                return 0;
            default:
                int radius = Math.max(0, value);
                if(from == 0)
                    radius = -radius;
                return 50 * radius;
        }
    }

    static FloaterProperties ofAnchor(final Object anchor) {
        Binding binding;
        TableRow tableRow;
        ShapeEntity shapeEntity;
        BorderBox borderBox;
        Container container;

        // The casts are tried in this order and the first match returns, so an object of several
        // of these types takes the earliest branch; an object matching none ends in
        // IllegalArgumentException.
        if(null != (binding = CollectionUtil.tryCast(anchor, Binding.class)))
            return binding.getProperties().getFloaterProperties();
        // TableRow properties are cast to CellProperties and asked with true; any other property
        // type would throw ClassCastException.
        if(null != (tableRow = CollectionUtil.tryCast(anchor, TableRow.class)))
            return ((CellProperties)tableRow.getProperties()).getFloaterProperties(true);
        if(null != (shapeEntity = CollectionUtil.tryCast(anchor, ShapeEntity.class)))
            return shapeEntity.getProperties().getFloaterProperties();
        if(null != (borderBox = CollectionUtil.tryCast(anchor, BorderBox.class)))
            return ((CellProperties)(tableRow = (TableRow)borderBox.getParent()).getProperties()).getFloaterProperties(true);
        if(null != (container = CollectionUtil.tryCast(anchor, Container.class)))
            return ((Binding)((ElementHolder)container.getParent()).getParent()).getProperties().getFloaterProperties();
        throw new IllegalArgumentException("Cannot get floater properties from the specified reference object.\r\nParameter name: anchor");
    }

    static boolean wrapsText(int wrapType) {
        // Codes 1, 2, 4 and 5 wrap, while 0, 3 and any other value do not; isWrapActive applies
        // this to the instance's own wrapType.
        switch(wrapType) {
            case 2:
            case 4:
            case 5:
            case 1:
                return true;
            default:
                return false;
        }
    }
}
