/*
 * A shape node that groups other shapes, reporting node type 17 and routing visitors to the
 * group-shape start and end callbacks. canContain decides which child shapes are allowed from
 * their markup language and from the main value of each shape's getTextBoxLink(). Layout flags are
 * kept in shape attribute 1280.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

public class GroupShape extends ShapeBase
{
    public GroupShape(DocumentBase doc)
    {
        // The public constructor fixes the markup language to 1, and canContain then requires the
        // same language of every child.
        this(doc, (byte)1);
    }
    
    GroupShape(DocumentBase doc, byte markupLanguage)
    {
        super(doc, markupLanguage);
        setLayoutOrder(-1);
    }
    
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception
    {
        return acceptCore(visitor);
    }
    
    @Override
    final int getVisitorPreAction(DocumentVisitor visitor) throws Exception
    {
        return visitor.visitGroupShapeStart(this);
    }
    
    @Override
    final int getVisitorPostAction(DocumentVisitor visitor) throws Exception
    {
        return visitor.visitGroupShapeEnd(this);
    }
    
    @Override
    final boolean canContain(Node node)
    {
        ShapeBase shape = (ShapeBase)CollectionUtil.safeCast(node, ShapeBase.class);
        if (shape == null)
            return false;

        if (getMarkupLanguage() != shape.getMarkupLanguage())
            throw new IllegalArgumentException("Cannot insert a Shape into a GroupShape with a different markup language");

        if (getMarkupLanguage() == 1)
            return isGroupableNode(node);

        // From here on the markup language is not 1. wrapSourceMainVal belongs to this group and
        // wrapTypeMainVal to the child, and 12 is the only value that changes the rule.
        int wrapSourceMainVal = getTextBoxLink().getMainValue();
        int wrapTypeMainVal = shape.getTextBoxLink().getMainValue();

        if (wrapSourceMainVal != 12 && wrapTypeMainVal != 12)
            return isGroupableNode(node);

        // When the child is at 12, it is allowed only if the group's value is 9, 3, 5, 6 or 13, so
        // a group and a child both at 12 give false. When the group is at 12 and the child is not,
        // the next check applies: a child at 7 is allowed, and one at 4 is not.
        if (wrapTypeMainVal == 12)
        {
            if (wrapSourceMainVal == 9 || wrapSourceMainVal == 3 || wrapSourceMainVal == 5 || wrapSourceMainVal == 6 || wrapSourceMainVal == 13)
                return true;
            return false;
        }
        
        if (wrapTypeMainVal == 6 || wrapTypeMainVal == 13 ||  wrapTypeMainVal == 7)
            return true;
        return false;
    }

    /**
     * Accepts node types 17 and 18. 17 is GroupShape's own type, so groups can nest.
     */
    private static boolean isGroupableNode(Node node)
    {
        switch (node.getNodeType())
        {
            case 17: return true;
            case 18: return true;
        }
        return false;
    }
    
    @Override
    public int getNodeType()
    {
        return 17;
    }

    final int getLayoutFlags()
    {
        return ((Integer)fetchShapeAttr(1280)).intValue();
    }

    final void clearLayoutFlags(int flags)
    {
        setShapeAttr(1280, Integer.valueOf(0));
    }

    @Override
    final boolean isSizeFixed()
    {
        // True only for inline groups whose markup language is not 1.
        if (isInline() && getMarkupLanguage() != 1)
            return true;
        return false;
    }
}
