/*
 * Holds a hashed, value-compared set of shape settings: a z-order, a behind-text flag, a wrap
 * distance, a horizontal-rule flag and a FloaterProperties object. Their defaults are read once
 * from PropertySource in the static initializer. equals and hashFields cover the same five values,
 * and both go through getShading, so a cleared shading compares and hashes like a rebuilt default.
 * Setters call ensureMutable before writing, while isFrozen is overridden to report true.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class Shape2 extends HashedValue
{
    /**
     * New instances share the single defaultShading object by reference until setShading replaces
     * it.
     */
    Shape2(Owner owner)
    {
        super(owner);
        this.zOrder = defaultZOrder;
        this.behindText = defaultBehindText;
        this.wrapDistance = defaultWrapDistance;
        this.shading = defaultShading;
        this.horizontalRule = defaultHorizontalRule;
    }

    @Override
    final boolean isFrozen()
    {
        return true;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!sameHash(obj))
        {
            return false;
        }
        // The cast is reached only after sameHash passes.
        Shape2 other = (Shape2) obj;
        return this.zOrder == other.zOrder && this.behindText == other.behindText && this.wrapDistance == other.wrapDistance && this.horizontalRule == other.horizontalRule && CollectionUtil.areEqual(this.getShading(), other.getShading());
    }

    @Override
    public final int hashCode()
    {
        return super.hashCode();
    }

    /**
     * Hashes exactly the fields compared in equals, so equal shapes produce equal hashes.
     */
    @Override
    protected final void hashFields()
    {
        this.hashInt(this.zOrder);
        this.hashBoolean(this.behindText);
        this.hashInt(this.wrapDistance);
        this.hashBoolean(this.horizontalRule);
        this.hashObject(this.getShading());
    }

    final int getZOrder()
    {
        return this.zOrder;
    }

    final void setZOrder(int value)
    {
        this.ensureMutable();
        this.zOrder = value;
    }

    final boolean isBehindText()
    {
        return this.behindText;
    }

    final void setBehindText(boolean value)
    {
        this.ensureMutable();
        this.behindText = value;
    }

    final int getWrapDistance()
    {
        return this.wrapDistance;
    }

    final void setWrapDistance(int value)
    {
        this.ensureMutable();
        this.wrapDistance = value;
    }

    final FloaterProperties getShading()
    {
        // This is reached only after setShading(null), since the constructor starts from
        // defaultShading. The rebuilt instance takes this shape's owner and the default
        // settings.
        if (this.shading == null)
        {
            this.shading = new FloaterProperties(this.getOwner(), false);
            this.shading.setWrapType(defaultShading.getWrapType());
            this.shading.setDistLeft(defaultShading.getDistLeft());
            this.shading.setDistTop(defaultShading.getDistTop());
            this.shading.setHorizontalRelativeTo(defaultShading.getHorizontalRelativeTo());
            this.shading.setHorizontalAlignment(defaultShading.getHorizontalAlignment());
            this.shading.setVerticalAlignment(defaultShading.getVerticalAlignment());
            this.shading.setDistanceFromText(defaultShading.getDistanceFromText());
            this.shading.setAllowOverlap(defaultShading.getAllowOverlap());
        }
        return this.shading;
    }

    final void setShading(FloaterProperties value)
    {
        this.ensureMutable();
        this.shading = value;
    }

    final boolean isHorizontalRule()
    {
        return this.horizontalRule;
    }

    final void setHorizontalRule(boolean value)
    {
        this.ensureMutable();
        this.horizontalRule = value;
    }

    static Shape2 intern(Shape2 shape)
    {
        if (shape.getOwner() == null)
        {
            return shape;
        }
        else
        {
            return shape;
        }
    }

    // A zero base yields zero; otherwise the sign bit is set when requested.
    static int computeZOrder(int base, int offset, boolean setSignBit)
    {
        // For example, base 5, offset -3 and no sign bit give 0 + 0 + 1 = 1; with the sign bit the
        // result is -2147483648 + 1 = -2147483647; offset 4 gives 5. The base only decides between
        // zero and the computed value.
        return base == 0 ? 0 : (setSignBit ? -2147483648 : 0) + Math.max(0, offset) + 1;
    }

    private int zOrder;
    private boolean behindText;
    private int wrapDistance;
    private FloaterProperties shading;
    private boolean horizontalRule;
    private static boolean defaultHorizontalRule;
    private static int defaultZOrder;
    static FloaterProperties defaultShading;
    /**
     * Static field initializers and the static block run in textual order, so these two values are
     * assigned here and then assigned again from the same properties in the block below.
     */
    private static boolean defaultBehindText = (Boolean)PropertySource.getProperty(944);
    private static int defaultWrapDistance = (Integer)PropertySource.getProperty(136);

    static {
        // Runs before any constructor, which copies these defaults into each new shape.
        defaultZOrder = computeZOrder((Integer)PropertySource.getProperty(4097), (Integer)PropertySource.getProperty(4154), (Boolean)PropertySource.getProperty(954));
        defaultBehindText = (Boolean)PropertySource.getProperty(944);
        defaultWrapDistance = (Integer)PropertySource.getProperty(136);
        defaultHorizontalRule = (Boolean)PropertySource.getProperty(948);
        // The shared default has no owner; getShading copies eight of its settings into a new,
        // owned instance once a shape's shading has been cleared.
        defaultShading = new FloaterProperties((Owner) null, false);
        defaultShading.setWrapType(3);
        defaultShading.setDistLeft(CollectionUtil.toInt(0.0D));
        defaultShading.setDistTop(CollectionUtil.toInt(0.0D));
        defaultShading.setHorizontalRelativeTo(2);
        defaultShading.setHorizontalAlignment(0);
        defaultShading.setVerticalAlignment(0);
        defaultShading.setDistanceFromText(2);
        defaultShading.setAllowOverlap(true);
        // Called after every setting is in place, so any hash computed now reflects the final
        // defaults.
        defaultShading.hashCode();
    }
}
