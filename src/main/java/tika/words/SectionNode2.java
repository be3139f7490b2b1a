package tika.words;

import java.util.ArrayList;

/**
 * Extends a box shape with a border, items and an owner.
 */
interface SectionNode2 extends BoxShape
{
    TextToken getBorder();
    
    boolean isEnabled();
    
    /**
     * Declared separately from the inherited setLocked; both stay on every implementer.
     */
    void setLocked2(boolean p0);
    
    ArrayList<Keyframe> getItems();
    
    ValueKeyframe getOwner();
}
