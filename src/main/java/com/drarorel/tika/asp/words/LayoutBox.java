package com.drarorel.tika.asp.words;

/**
 * Base layout box. styleAt selects among its own style and the leading and trailing kind styles.
 * LayoutStack fills the state fields when it pushes the box.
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
    /** Whether the box is displayed as a block. */
    boolean block;
    /** The display type of the box. */
    int level;
    /** The direction of the box's own style. */
    int direction;
    /** The direction of the enclosing block (the box's own for a block box). */
    int rootDirection;
    /** 0 hidden, 1 visible, 2 never shown (also for all descendants). */
    int visibility;
    boolean hasContent;
    private PropertySet style;
    
    protected LayoutBox(final StyledElement element, final PropertySet style) {
        super();
        this.element = element;
        this.style = style;
    }
    
    final PropertySet getStyle() {
        return this.styleAt(0);
    }
    
    abstract int getDepth();
    
    abstract PartSequence getContent();
    
    abstract PropertySet getLeadingKind();
    
    abstract PropertySet getTrailingKind();
    
    /**
     * 0 gives the constructor's style, 1 the leading kind style and 2 the trailing kind style. Any
     * other flag gives PropertySet.EMPTY, never null.
     */
    final PropertySet styleAt(final int flags) {
        switch (flags) {
            case 0: {
                return this.style;
            }
            case 1: {
                return this.getLeadingKind();
            }
            case 2: {
                return this.getTrailingKind();
            }
            default: {
                return PropertySet.EMPTY;
            }
        }
    }
}
