/*
 * Groups child style entries under a math object, forming a tree. The constructor records the
 * object and its layout properties, and addChild appends nodes. deepCopy clones the whole subtree,
 * and setParagraph pushes a paragraph style down to every direct child.
 */
package tika.words;

import java.util.ArrayList;

class MathContainer extends StyleEntry
	{
    public MathContainer(MathObjectBase type) { this(type, new FontKey()); }
    public MathContainer(MathObjectBase type, FontKey properties)
        {
        setLayout(properties);
        source = type;
        }

    @Override
    public final StyleEntry deepCopy()
        {
        MathContainer clone = (MathContainer)super.deepCopy();
        if (children != null)
            {
            // A fresh list is assigned before adding, so each child's deep copy lands in the
            // clone's own list.
            clone.children = new ArrayList<StyleEntry>(children.size());
            for (StyleEntry child : children)
                clone.addChild(child.deepCopy());
            }
        return clone;
        } 

    final void addChild(StyleEntry node) { tika.words.internal.CollectionUtil.addItem(children, node); }
    final ArrayList<StyleEntry> getChildren() { return children; }
    final MathObjectBase getSource() { return source; }

    public final boolean isSealed() { return sealed; }
    /**
     * The argument is ignored; any call marks the container sealed.
     */
    public final void seal(boolean style) { sealed = true; }

    @Override
    public final void setParagraph(ParagraphStyle style)
        {
        super.setParagraph(style);
        // children starts as an empty list, so this loop does nothing for a container without
        // children.
        for (StyleEntry child : children)
            child.setParagraph(style);
        }

    private ArrayList<StyleEntry> children = new ArrayList<StyleEntry>();
    private MathObjectBase source;
    private boolean sealed;
	}
