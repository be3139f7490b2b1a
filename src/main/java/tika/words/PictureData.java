/*
 * Holds one picture, either as inline image bytes or as a path whose bytes are fetched on demand
 * through the owning document, along with a sequence number and an ordered list of effects.
 * getImageBytes prefers inline data and otherwise loads from the path into a cache. getImageType
 * detects the format from whichever bytes are available. copy gives the clone its own list of
 * copied effects and copied extensions, while equals and hashCode cover the sequence, path, inline
 * bytes and effects.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.StringUtil;
import java.util.ArrayList;

/**
	Holds the data of a picture.
*/
final class PictureData extends AbstractExtensible implements Cloneable
{
    private int sequence;

    public final PictureData copy()
    {
        PictureData that = (PictureData) memberwiseClone();

        // Without a new list the clone would share this object's effects list; a null list stays
        // null in the copy.
        if (this.effects != null)
        {
            that.effects = new ArrayList<Effect2>();
            for (Effect2 effect : this.effects)
                that.effects.add(effect.copy());
        }

        that.setExtensions(this.copyExtensions());

        return that;
    }

    /**
		Returns true if another structure has same fields.
	*/
    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (!CollectionUtil.isSameType(this, obj))
            return false;

        PictureData that = (PictureData) obj;
        // effectsEqual goes through getEffects, which creates an empty list when none is set, so a
        // null effects list equals an empty one.
        return this.sequence == that.sequence &&
                CollectionUtil.areEqual(that.imagePath, this.imagePath) &&
                CollectionUtil.areEqual(CollectionUtil.copyOf(that.imageData), CollectionUtil.copyOf(this.imageData)) &&
                effectsEqual(that);
    }

    @Override
    public final int hashCode()
    {
        int hash = 0;

        hash ^= this.sequence;
        if (StringUtil.isNotNullOrEmpty(this.imagePath))
            hash ^= this.imagePath.hashCode();
        if (ArrayUtil.isNotNullOrEmpty(this.imageData))
            hash ^= CollectionUtil.copyOf(this.imageData).hashCode();

        // XOR makes the effect contribution independent of order, and two equal effects cancel
        // each other, e.g. effects [A, A] add nothing.
        for (Effect2 item : getEffects())
            hash ^= item.hashCode();

        return hash;
    }

    private boolean effectsEqual(PictureData that)
    {
        // Stops at the first pair of effects that differ.
        if (that.getEffects().size() != getEffects().size())
            return false;

        boolean equal = true;
        // Both lists have the same size here, so index i is valid in each.
        for (int i = 0; i < getEffects().size() && equal; i++)
        {
            equal &= CollectionUtil.areEqual(getEffects().get(i), that.getEffects().get(i));
        }

        return equal;
    }

    final int getImageType() throws Exception
    {
        // Without inline data the type comes from getImageBytes, which may load the bytes from the
        // path.
        if (ArrayUtil.isNotNullOrEmpty(this.imageData))
            return EndRecordLocator.detectImageType(this.imageData);
        else
            return EndRecordLocator.detectImageType(getImageBytes());
    }

    /**
     * Image data loaded on demand from the image path when no image data is set.
     */
    private byte[] cachedImageBytes;

    final byte[] getImageBytes() throws Exception
    {
        // Inline data wins over the path even when it is empty, since only null falls through.
        if (this.imageData != null)
            return CollectionUtil.copyOf(this.imageData);

        // A load that yields null leaves the cache empty, so the next call tries again; with no
        // path set the method returns null.
        if (this.cachedImageBytes == null && StringUtil.isNotNullOrEmpty(this.imagePath))
        {
            this.cachedImageBytes = NodeUtils.loadImageBytes(this.imagePath, this.document);
        }

        return this.cachedImageBytes;
    }

    final boolean hasImageData()
    {
        return ArrayUtil.isNotNullOrEmpty(this.imageData);
    }

    final byte[] getImageDataCopy()
    {
        return CollectionUtil.copyOf(this.imageData);
    }

    private byte[] imageData;

    final void setImageData(byte[] value)
    {
        this.imageData = value;
    }

    /**
     * Path to the image; its data is loaded on demand.
     */
    private String imagePath;

    final String getImagePath()
    {
        return this.imagePath;
    }

    final void setImagePath(String value)
    {
        this.imagePath = value;
    }

    /**
     * Sequence number of this picture.
     */
    final int getSequence()
    {
        return this.sequence;
    }

    final void setSequence(int value)
    {
        this.sequence = value;
    }

    /**
     * Holds list of effects, applied to the shape.
     */
    private ArrayList<Effect2> effects;

    final ArrayList<Effect2> getEffects()
    {
        // Creates the list on first use so callers always get a list they can add to; equals and
        // hashCode also call this, so they may create it.
        if (this.effects == null)
            this.effects = new ArrayList<Effect2>();

        return this.effects;
    }

    final void setEffects(ArrayList<Effect2> value)
    {
        this.effects = value;
    }

    /**
        Document used to load the image from its path.
    */
    private DocumentBase document;

    final DocumentBase getDocument()
    {
        return document;
    }

    final void setDocument(DocumentBase value)
    {
        document = value;
    }

    /**
     * Wraps the checked CloneNotSupportedException so copy need not declare it.
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
