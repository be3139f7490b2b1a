/*
 * Records a floating table's layout as a ColumnSource. The constructor passes the host, format and
 * start and end parts to the base class, and the accessors return them typed for the table case.
 * Frame holds no state of its own: each call reads the enclosing layout's current format, so a
 * Frame always reflects later format changes. getShapeType returns a fixed value for every
 * instance.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout record of a floating table (21595): the table (a Column) is the host, and the layout
 * nodes from the part of its first row (a BoxLayout) to its last part are what it covers.
 * AlignmentOffset and FloatingRowPosition place the table from its row metrics, the frame distances and
 * the offsets below.
 */
abstract class FloatingLayout extends ColumnSource
{
  /** Least distance of a floating table's content from its edge in the compatibility layout. */
  static final int COMPACT_OFFSET = 108;

  /** Least horizontal distance of a floating table's content from its edge otherwise. */
  static final int NORMAL_OFFSET = 115;

  FloatingLayout(Column table, FloatingShapeProperties format, DocumentPart start, DocumentPart end)
  {
    super(table, format, start, end);
  }

  @Override
  final int getShapeType()
  {
    return 21595;
  }

  /** The table the floater stands for. */
  final Column getReferenceObject()
  {
    return (Column)getHostNode();
  }

  /** The first layout part of the table: the part of its first row the floater starts at. */
  final DocumentPart getAnchor()
  {
    return getStart();
  }

  /** How the frame stands off from the text around it. */
  final Frame getFrame()
  {
    // Each call makes a new Frame. It costs little because it keeps only a reference to this
    // layout.
    return new Frame();
  }

  /** The frame distances of the floater's format. */
  final class Frame
  {
    /** 1 when the text flows around the frame, so the distances below apply. */
    int getMode()
    {
      return getFormat().getFlowMode();
    }

    /** The distance from the text on the left. */
    int getOffsetX()
    {
      return getFormat().getDistanceLeft();
    }

    /** The distance from the text above. */
    int getOffsetY()
    {
      return getFormat().getDistanceTop();
    }
  }
}
