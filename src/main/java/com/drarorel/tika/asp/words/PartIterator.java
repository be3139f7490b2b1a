/*
 * Base for stepping through a container's parts. Subclasses advance with moveNext and report via
 * hasElement and isEnd whether current is valid; otherwise getCurrent returns null. create chooses
 * the subclass from the column's table-layout flag.
 */
package com.drarorel.tika.asp.words;

abstract class PartIterator
{
    protected PartIterator(ContainerNode owner)
    {
        this.owner3 = owner;
    }

    abstract boolean moveNext();

    final DocumentPart getCurrent()
    {
        return (hasElement() && !isEnd()) ? current : (DocumentPart)null;
    }

    static PartIterator create(BoxLayout sidebar)
    {
        boolean isTableLayout = ((Column)((RowBox)sidebar.getOwner()).getOwner()).getLayoutInfo().isTableLayout();
        return isTableLayout ? new ChildNodeIterator(sidebar) : new XamlNodeEnumerator(sidebar);
    }

    protected abstract boolean hasElement();

    protected abstract boolean isEnd();

    protected ContainerNode owner3;
    protected DocumentPart current;
}
