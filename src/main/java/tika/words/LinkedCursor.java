/*
 * Picks the layout container for a cursor inside a ListCursor owner, borrowing one from
 * neighbouring cursors that have content or falling back to this cursor's first child.
 */
package tika.words;

class LinkedCursor extends CursorBase {
  @Override
  final CompositeLayoutEntity resolveRef(Cursor owner) {
    {
      if(null==getFirstChild()) {
        ListCursor workingOwner;
        workingOwner = (ListCursor) getOwner();
        setPrimaryRef(workingOwner.getSource().frameBox(true));
        setSecondaryRef(getFirstChild());
        getFirstChild().setParent(this);
        Cursor first = getFirstChild();
        first.setStory((NodeBase) getOwner());
      } else {
        Cursor previous;
        // Earlier content wins: the next cursor is only consulted when no previous cursor holds
        // content.
        if((previous = owner.getOwner().findPrevWithContent(owner))!=null) {
          return previous.getContainer();
        }
        Cursor next;
        if((next = owner.getOwner().findNextWithContent(owner))!=null) {
          return next.getContainer();
        }
      }
    }
    return (CompositeLayoutEntity) getFirstChild();
  }
}
