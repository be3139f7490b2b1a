/*
 * Pairs two ItemProperties with a count and a ratio; the no-argument constructor supplies fresh
 * properties, count 1 and ratio 0.75.
 */
package tika.words.internal;

public final class FormatPair {
    public FormatPair(){
        this (new ItemProperties(), new ItemProperties(), 1, 0.75f);
    }

    public FormatPair(ItemProperties first, ItemProperties second, int count, float ratio){
        this.first = first;
        this.second = second;
        this.count = count;
        this.ratio = ratio;
    }

    /**
     * Copies both ItemProperties through their own copy, so the new pair can be changed without
     * touching this one, though each copied property still shares its format object.
     */
    public final FormatPair copy() {
        return new FormatPair(first.copy(), second.copy(), count, ratio);
    }

    public final ItemProperties getFirst() {
        return first;
    }

    public final void setFirst(ItemProperties first) {
        this.first = first;
    }

    public final ItemProperties getSecond() {
        return second;
    }

    public final void setSecond(ItemProperties second) {
        this.second = second;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final float getRatio() {
        return ratio;
    }

    public final void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * These null initializers are overwritten by either constructor; the setters store the given
     * reference without copying it.
     */
    private ItemProperties first = null;
    private ItemProperties second = null;
    private int count = 1;
    private float ratio = 0.75f;
}
