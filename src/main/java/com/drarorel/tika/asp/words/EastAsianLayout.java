package com.drarorel.tika.asp.words;

/**
 * Mutable holder of five display flags. hashCode mixes every field, so changing any field after
 * the instance is stored in a hash-based collection makes it unfindable there.
 */
final class EastAsianLayout {
    @Override
    public final int hashCode()
    {
        // Fields are folded in declaration order with multiplier 397. Int overflow simply wraps,
        // which is harmless for a hash.
        return (((com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.includeHeader) * 397 ^
                 com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.includeFooter)) *
                 397 ^ this.level) * 397 ^
                 com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.visible)) *
                 397 ^ this.order;
    }
    
    final boolean getIncludeHeader()
    {
        return this.includeHeader;
    }
    
    final void setIncludeHeader(boolean includeHeader)
    {
        this.includeHeader = includeHeader;
    }
    
    final boolean getIncludeFooter()
    {
        return this.includeFooter;
    }
    
    final void setIncludeFooter(boolean includeFooter)
    {
        this.includeFooter = includeFooter;
    }
    
    final int getLevel()
    {
        return this.level;
    }
    
    final void setLevel(int value)
    {
        this.level = value;
    }
    
    final boolean isVisible()
    {
        return this.visible;
    }
    
    final void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    
    final int getOrder()
    {
        return this.order;
    }
    
    final void setOrder(int value)
    {
        this.order = value;
    }
    
    private boolean includeHeader;
    private boolean includeFooter;
    private int level = 0;
    private boolean visible;
    private int order;
}
