/*
 * Keeps five list-level settings (id, level, alignment, trailing character and indent) as a hashed
 * value whose equals and hashFields cover exactly those five fields. Setters pass through
 * ensureMutable. copy duplicates the fields into a new instance of the same owner, and intern
 * exchanges an owned, unfrozen instance for the equal one held in the owner's listLevelCache.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class ListLevel2 extends HashedValue {
    /**
     * The id and level defaults come from FrameProperties when the class loads and are unboxed
     * from Integer, so that call must return a non-null Integer or loading the class fails.
     */
    private static int defaultId = (Integer) FrameProperties.getDefaultAttribute(1120);
    private static int defaultPadding = 0;
    private static int defaultLevel = (Integer) FrameProperties.getDefaultAttribute(1110);
    private int id = defaultId;
    private int level = defaultLevel;
    private int alignment = 0;
    /**
     * trailingCharacter has no initializer and so starts at 0.
     */
    private int trailingCharacter;
    private int indent = 0;

    // ---lifecycle---

    public ListLevel2(final Owner context, final boolean initWithDefaults) {
        super(context);
        // Passing true only runs hashCode once and discards the result; copy passes false.
        if(initWithDefaults)
            this.hashCode();
    }

    // ---properties---

    final int getId() {
        return this.id;
    }

    final void setId(final int value) {
        this.ensureMutable();
        this.id = value;
    }

    final int getLevel() {
        return this.level;
    }

    final void setLevel(final int value) {
        this.ensureMutable();
        this.level = value;
    }

    final int getAlignment() {
        return this.alignment;
    }

    final void setAlignment(final int value) {
        this.ensureMutable();
        this.alignment = value;
    }

    final int getTrailingCharacter() {
        return this.trailingCharacter;
    }

    final void setTrailingCharacter(final int value) {
        this.ensureMutable();
        this.trailingCharacter = value;
    }

    final int getIndent() {
        return this.indent;
    }

    final void setIndent(final int value) {
        this.ensureMutable();
        this.indent = value;
    }

    // --HashedValue--

    @Override
    protected final void hashFields() {
        this.hashInt(this.id);
        this.hashInt(this.level);
        this.hashInt(this.alignment);
        this.hashInt(this.trailingCharacter);
        this.hashInt(this.indent);
    }

    @Override
    public final boolean equals(final Object obj) {
        // Compares the same five fields that hashFields feeds, in the same order, so equal
        // instances give identical hash input.
        if(obj == this)
            return true;
        if(!this.sameHash(obj))
            return false;
        final ListLevel2 that = (ListLevel2)obj;
        if(
            this.id == that.id &&
            this.level == that.level &&
            this.alignment == that.alignment &&
            this.trailingCharacter == that.trailingCharacter &&
            this.indent == that.indent)
            return true;
        return false;
    }

    // ---factory methods---

    static ListLevel2 copy(final ListLevel2 source) {
        // source must be non-null, because there is no null branch as in FloaterProperties.copy.
        // Fields are assigned directly rather than through setters, so no ensureMutable check runs
        // on the copy.
        final ListLevel2 copy = new ListLevel2(source.getOwner(), false);
        copy.id = source.id;
        copy.level = source.level;
        copy.alignment = source.alignment;
        copy.trailingCharacter = source.trailingCharacter;
        copy.indent = source.indent;
        return copy;
    }

    // returns the owner's shared instance equal to props, registering props if none exists yet
    static ListLevel2 intern(ListLevel2 props) {
        // A null argument becomes a new ownerless instance that the next check returns. Owned,
        // unfrozen instances go to listLevelCache, where the first of several equal instances
        // becomes the one every later call returns.
        if(null == props)
            props = new ListLevel2(null, true);
        if(null == props.getOwner())
            return props;
        if(props.isFrozen())
            return props;

        ListLevel2 instance = CollectionUtil.lookup(props.getOwner().listLevelCache, props);
        if(null == instance)
            CollectionUtil.store(props.getOwner().listLevelCache, props, instance = props);
        return instance;
    }

}
