/*
 * Keeps one child cursor per text box in the chain that starts at a ShapeEntity and pushes
 * measured sizes onto those cursors. applyRecords first calls rebuildChildren to match the
 * children to the chain, then walks records and cursors in step, changing sizes and queuing work,
 * and drains the queue at the end. Child access goes through the head node.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;

final class ListCursor extends NodeBase {
  private ShapeEntity source;

  ListCursor(ShapeEntity ownerRef) {
    super(ownerRef.getRoot());
    this.source = ownerRef;
  }

  @Override
  final int getStoryType() {
    return 5;
  }

  @Override
  final boolean isActive() {
    return false;
  }

  @Override
  final Cursor getFirstChild() {
    if (null == getHead()) {
      return null;
    }
    return getHead().getFirstChild();
  }

  @Override
  final void setFirst(Cursor cursor) {
    getHead();
    getHead().setFirstChild(cursor);
  }

  @Override
  final Cursor getLastChild() {
    if (null == getHead()) {
      return null;
    }
    return getHead().getLastChild();
  }

  @Override
  final void setLast(Cursor cursor) {
    getHead();
    getHead().setLastChild(cursor);
  }

  @Override
  final CompositeLayoutEntity resolveNode(Cursor cursor) {
    // Always throws, so callers must not resolve nodes through this class.
    throw new IllegalStateException();
  }

  final ShapeEntity getSource() {
    return source;
  }

  final void applyRecords(long[] records) throws Exception {
    getHead();
    getFirstChild();
    rebuildChildren();
    Cursor cursor = getHead().getFirstChild();
    // The loop stops at the shorter side: with 3 records and 2 cursors only 2 cursors are updated
    // and the third record is ignored.
    for (int i=0; i<records.length && cursor!=null; i++, cursor=cursor.getNextSibling()) {
      long l = records[i];
      // width is stored as float bits in the low half of the record
      int itemWidth = CollectionUtil.toInt(Float.intBitsToFloat((int) l));
      int itemHeight = CollectionUtil.toInt(PackedFloatPair.unpackY(records[i]));
      // Sizes are compared after conversion to int, so only a change in the converted value
      // triggers action 5 and clearFlagged.
      if (itemWidth!=cursor.getWidth() || itemHeight!=cursor.getHeight()) {
        cursor.setWidth(itemWidth);
        cursor.setHeight(itemHeight);
        cursor.applyAction(5);
        clearFlagged();
      }
    }
    // Called once after the loop, even when no size changed.
    drainQueue(null);
  }

  private void rebuildChildren() throws Exception {
    ShapeEntity txbx;
    this.source.getFirstInChain();
    ParaCursor prevCursor = (ParaCursor) getFirstChild();
    if(prevCursor==null) {
      getHead().insertChild(null, null, this.source.frameBox(true), false);
    }
    prevCursor = (ParaCursor) getFirstChild();
    this.source.frameBox(true);
    for(txbx = this.source; ; txbx = txbx.getNext()) {
      // A missing sibling for the next box is inserted after prevCursor; existing siblings are
      // reused as they are.
      if(txbx.getNext()!=null && prevCursor.getNextSibling()==null) {
        getHead().insertChild(prevCursor, null, txbx.getNext().frameBox(true), false);
      } else if (txbx.getNext()==null) {
        break;
      }
      prevCursor.getNextSibling();
      txbx.getNext().frameBox(true);
      prevCursor = (ParaCursor) prevCursor.getNextSibling();
    }
    // drop cursors left over beyond the end of the chain
    while (prevCursor.getNextSibling()!=null) {
      ((CompositeLayoutEntity)prevCursor.getNextSibling()).isEmpty();
      getHead().removeChildNode(prevCursor.getNextSibling());
    }
  }

  final ListCursor attachTo(ShapeEntity paragraph) throws Exception {
    ListCursor lastChild;
    paragraph.getBorderStyle(false);
    lastChild = paragraph.getBorderStyle(true);
    NodeUtils.copyState(this, lastChild);
    return lastChild;
  }
}
