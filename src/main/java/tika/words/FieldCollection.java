package tika.words;

import java.util.Iterator;

/**
 * Provides strongly typed access to child fields of a node in the document.
 */
public class FieldCollection implements Iterable<Field>
{
  //#region c'tor
  FieldCollection(Node parent)
  {
    // 22 is the node type of field starts.
    nodes = parent.isComposite() ? ((CompositeNode) parent).getChildNodes(22, true) : ChildNodesHolder.childNodes;
  }

//#endregion

  //#region public
  /**
   * Gets the number of fields with the specified node.
   */
  public int getCount()
  {
    return nodes.getCount();
  }

  /**
   * Provides access to a field by its ordinal index in the collection.
   *
   * @param index
   */
  public Field get(int index) throws Exception
  {
    // When nodes yields null for the index, this returns null rather than throwing.
    FieldStart fieldStart = (FieldStart) nodes.get(index);
    return fieldStart != null ? fieldStart.getField() : null;
  }

    /**
     * Removes the specified field from the collection and document tree.
     */
  public void remove(Field field) throws Exception
  {
    // A null field is rejected with a NullPointerException named "field". Otherwise the field
    // removes itself from the document.
    if (field == null) throw new NullPointerException("field");
    field.remove();
  }

  /**
   * Removes the field at the specified index from the collection and document tree.
   *
   * @param index The zero-based index of the field to remove.
   */
  public void removeAt(int index) throws Exception
  {
    FieldStart fieldStart = (FieldStart) nodes.get(index);
    // Unlike get, a missing start here throws IllegalArgumentException.
    if (fieldStart == null)
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
    removeField(fieldStart);
  }

    /**
     * 删除字段-所有子节点，以及从field.start到field.end的所有node
   */
  private static void removeField(FieldStart fieldStart) throws Exception
  {
    // This removes the nodes from the start to its matching end, not only the start node.
    FieldParts fieldParts = FieldParts.fromChars(fieldStart);
    Node fieldEnd = fieldParts.getEnd();
    NodeRemover.removeRange(fieldStart, fieldEnd);
  }

  /**
     * Removes all fields in this collection from the document tree.
   */
  public void clear() throws Exception
  {
    FieldStart fieldStart;
    // This always takes index 0 and relies on nodes dropping removed starts. The loop stops when
    // get(0) returns null.
    while ((fieldStart = (FieldStart) nodes.get(0)) != null)
    {
      removeField(fieldStart);
    }
  }

  /**
     * Provides 'foreach' iterator support. Allows enumerating field the collection.
   */
    @Override
  public Iterator<Field> iterator()
  {
    return new FieldIterator(nodes);
  }
//#endregion

  //#region internals
  static final class FieldIterator implements Iterator
  {
    private Iterator<Node> nodeIterator;

    FieldIterator(NodeCollection inlines)
    {
      nodeIterator = inlines.iterator();
    }

    private Field nextField()
    {
      try
      {
        // getField declares checked exceptions, which Iterator.next cannot throw, so they are
        // wrapped in RuntimeException.
        FieldStart fieldStart = (FieldStart) nodeIterator.next();
        return fieldStart.getField();
      } catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }

    /**
     * Gets a value indicating whether the collection has more elements to iterate over.
     */
    @Override
    public final boolean hasNext()
    {

      try
      {
        return nodeIterator.hasNext();
      } catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }

    @Override
    public final void remove()
    {
      // Removal must go through FieldCollection.remove or removeAt instead.
      throw new UnsupportedOperationException();
    }

    @Override
    public final Object next()
    {
      return nextField();
    }
  }
//#endregion

  //#region private
  private NodeCollection nodes;
//#endregion
}
