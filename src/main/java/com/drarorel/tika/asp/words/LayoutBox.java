package com.drarorel.tika.asp.words;

/**
 * Base layout box. styleFor selects among its own style, the border style and the block style.
 */
abstract class LayoutBox
{
    StyledElement element;
    LayoutBox parent;
    boolean dirty;
    int offsetX;
    int offsetY;
    int extentX;
    int extentY;
    boolean replaced;
    SizeF size;
    private PropertySet style;
    
    protected LayoutBox(final StyledElement element, final PropertySet style) {
        super();
        this.element = element;
        this.style = style;
    }
    
    final PropertySet getStyle() {
        return this.styleFor(0);
    }
    
    abstract int getKind();
    
    abstract PartSequence getPartSequence();
    
    abstract PropertySet getBorderStyle();
    
    abstract PropertySet getBlockStyle();
    
    /**
     * 0 gives the constructor's style, 1 the border style and 2 the block style. Any other flag
     * gives PropertySet.EMPTY, never null.
     */
    final PropertySet styleFor(final int flags) {
        switch (flags) {
            case 0: {
                return this.style;
            }
            case 1: {
                return this.getBorderStyle();
            }
            case 2: {
                return this.getBlockStyle();
            }
            default: {
                return PropertySet.EMPTY;
            }
        }
    }
}
