/*
 * Holds five East Asian layout settings behind plain getters and setters, with a hashCode computed
 * over all of them. Nothing here validates values; any int is accepted for combineBrackets and id.
 */
package com.drarorel.tika.asp.words;

/**
 * Mutable holder of the w:eastAsianLayout settings (run attribute 780). hashCode mixes every field,
 * so changing any field after the instance is stored in a hash-based collection makes it unfindable there.
 */
final class EastAsianLayout {
    /**
     * Each step multiplies the running value by 397 and XORs in the next field. Because * binds
     * tighter than ^, the expression groups as ((((v*397 ^ c)*397 ^ b)*397 ^ vc)*397 ^ id). The
     * last field, id, is XORed in without any multiplication.
     */
    @Override
    public final int hashCode()
    {
        // Fields are folded in declaration order with multiplier 397. Int overflow simply wraps,
        // which is harmless for a hash.
        return (((com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.vertical) * 397 ^
                 com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.combined)) *
                 397 ^ this.combineBrackets) * 397 ^
                 com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.verticalCompress)) *
                 397 ^ this.id;
    }
    
    final boolean isVertical()
    {
        return this.vertical;
    }
    
    final void setVertical(boolean vertical)
    {
        this.vertical = vertical;
    }
    
    final boolean isCombined()
    {
        return this.combined;
    }
    
    final void setCombined(boolean combined)
    {
        this.combined = combined;
    }
    
    final int getCombineBrackets()
    {
        return this.combineBrackets;
    }
    
    final void setCombineBrackets(int value)
    {
        this.combineBrackets = value;
    }
    
    final boolean isVerticalCompress()
    {
        return this.verticalCompress;
    }
    
    final void setVerticalCompress(boolean verticalCompress)
    {
        this.verticalCompress = verticalCompress;
    }
    
    final int getId()
    {
        return this.id;
    }
    
    final void setId(int value)
    {
        this.id = value;
    }
    
    /**
     * Boolean fields are folded in through BooleanHasher.hash; the int fields are used directly.
     */
    private boolean vertical;
    private boolean combined;
    private int combineBrackets = 0;
    private boolean verticalCompress;
    private int id;
}
