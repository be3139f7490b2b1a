/*
 * Breaks a math layout node's children into rows of a Matrix2 so that each row stays within a
 * maximum width. If any direct child is a TextElement2, those children act as explicit line
 * breaks: each segment between them becomes a cell, and that cell is then width-wrapped on its
 * own. Otherwise wrapLine lays out the children, sums their widths and, when the total is too
 * wide, walks the tree and places boxes row by row. Flagged boxes are held back in pending state
 * and placed only once the next box shows whether they fit on the current row.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.RegexPattern;
import java.util.ArrayList;

/**
 * Holds mutable pending-box state, so each wrapEquation call builds its own instance.
 */
final class EquationWrapper
{
  private EquationWrapper (float maxWidth)
  {
    this.maxWidth = maxWidth;
  }

  /**
   * The node's child list is replaced in place, and only when a break marker exists or the content
   * is too wide; a NaN maxWidth leaves marker-free nodes untouched.
   */
  static void wrapEquation (MathLayoutNode node, float maxWidth) throws Exception
  {
    EquationWrapper ew;

    ew = new EquationWrapper (maxWidth);
    if (EquationWrapper.hasBreakMarker (node))
    {
      ew.wrapWithBreaks (node);
      return;
    }
    ew.wrapLine (node);
  }

  /**
   * The TextElement2 markers are not copied into any cell. A marker as the first or last child
   * therefore yields an empty first or last cell.
   */
  private void wrapWithBreaks (MathLayoutNode node) throws Exception
  {
    MathContext2 context;
    OfficeMath math;
    Matrix2 matrix;
    MathLayoutNode child2;

    math = node.getMathObject ();
    context = node.getContext ();
    matrix = new Matrix2 (context, math);
    MathLayoutNode cell = new MathLayoutNode (context, math);
    matrix.addChild (cell);
    for (MathLayoutNode child : node.getChildren ())
    {
      if ((child2 = child) instanceof TextElement2)
      {
        wrapLine (cell);
        cell = new MathLayoutNode (context, math);
        matrix.addChild (cell);
      }
      else
        cell.addChild (child2);
    }
    wrapLine (cell);
    node.getChildren ().clear ();
    node.getChildren ().add (matrix);
  }

  /**
   * The first row gets an align offset of 60, and later rows start from that offset. For example,
   * with maxWidth 100, a row at position 80 and an unflagged box 30 wide gives 110, so a new cell
   * starts at position 60 and the box ends it at 90.
   */
  private void wrapLine (MathLayoutNode node) throws Exception
  {
    MathLayoutNode next;
    OfficeMath math;
    MathContext2 context;
    Matrix2 matrix;
    MathLayoutNode cell;
    float position;


    if (!needsWrap (node))
      return;
    math = node.getMathObject ();
    context = node.getContext ();
    matrix = new Matrix2 (context, math);
    cell = new MathLayoutNode (context, math);
    cell.setAlignOffset (60.0F);
    matrix.addChild (cell);
    position = 0;
    breakPending = false;
    for (MathLayoutNode child : node.getChildren ())
    {
      next = child;
      // Only top-level children pass last=true, which allows the pending-flush path in layoutBox.
      position = layoutBox (position, next, matrix, true);
    }
    // Flushes the remaining pending boxes, including a held flagged box, into the final row.
    flushPending (matrix.lastCell (), true);
    node.getChildren ().clear ();
    node.getChildren ().add (matrix);


  }

  private float layoutBox (float position, MathLayoutNode box,
                           Matrix2 matrix, boolean last)
  {
    MathLayoutNode child;


    // A box that fits, or a leaf that cannot be split, is placed whole. Otherwise the box is
    // dissolved into its children, which are placed one by one.
    if (position + box.layoutBox.metrics () < maxWidth
         || !box.allowsChildren ())
    {
      position = placeBox (position, box, matrix);
      return position;
    }

    // Before splitting a top-level box, starts a new row and moves the pending list onto it. A
    // held flagged box stays pending.
    if (position > 0 && getPendingWidth () > 0 && last && pendingBox != null)
    {
      MathLayoutNode cell = new MathLayoutNode (matrix.getContext (),
                                                matrix.getMathObject ());
      cell.setAlignOffset (0);
      matrix.addChild (cell);
      position = matrix.firstCell ().getAlignOffset () +
        flushPending (cell, false);
    }
    for (MathLayoutNode ciao : box.getChildren ())
    {
      child = ciao;
      position = layoutBox (position, child, matrix, false);
    }
    return position;
  }


  // place node given current column position ("position")
  // and adding new lines to the matrix as needed
  private float placeBox (float position, MathLayoutNode box,
                          Matrix2 matrix)
  {
    OfficeMath math;
    MathContext2 context;
    MathLayoutNode firstCell;
    MathLayoutNode lastCell;
    MathLayoutNode cell;

    math = matrix.getMathObject ();
    context = matrix.getContext ();
    firstCell = matrix.firstCell ();
    lastCell = matrix.lastCell ();
    // The box does not fit together with the pending boxes, so a row break is needed somewhere.
    if (position + getPendingWidth () + box.layoutBox.metrics () > maxWidth)
    {
      // allocate new line
      if (position + getPendingWidth () < maxWidth && pendingBox != null)
      {
        // place only pendingBoxes on current line
        position += flushPending (lastCell, false);
      }
      else
      {
        // create new line
        cell = new MathLayoutNode (context, math);
        cell.setAlignOffset (0);
        matrix.addChild (cell);
        position = firstCell.getAlignOffset () + flushPending (cell, false);
        lastCell = cell;
      }
      // check whether the pending box still fits on the current line
      if (position + pendingBoxWidth + box.layoutBox.metrics () >
          maxWidth)
      {
        // wrap and flush pendingBoxes to new line
        cell = new MathLayoutNode (context, math);
        cell.setAlignOffset (0);
        matrix.addChild (cell);
        position = firstCell.getAlignOffset () + flushPending (cell, true);
        lastCell = cell;
      }
      else
      {
        position += flushPending (lastCell, true);
      }
      // flush and finish
      lastCell.addChild (box);
      position += box.layoutBox.metrics ();
      // Even alone on a continuation row the box is too wide, so the first row's offset is
      // dropped. The returned position still includes the old offset.
      if (maxWidth < position)
      {
        // box doesn't fit into a single line
        // try reducing alignment offset
        firstCell.setAlignOffset (0);
      }
      breakPending = false;
    }
    else if (box.isFlagged () || breakPending)
    {
      // add as pending box
      addBox (box);
    }
    else
    {
      // flush and place to current line
      position += flushPending (lastCell, true);
      lastCell.addChild (box);
      position += box.layoutBox.metrics ();
    }
    return position;
  }



 /**
  * Only one flagged box is held at a time. A newer flagged box demotes the previous one into the
  * list, and its width moves into accumulatedWidth so getPendingWidth is unchanged.
  */
 private void addBox (MathLayoutNode box)
  {
    if (pendingBox != null)
    {
      CollectionUtil.addToList (pendingBoxes, pendingBox);
      pendingBox = null;
      accumulatedWidth += pendingBoxWidth;
      pendingBoxWidth = 0;
    }
    if (box.isFlagged ())
    {
      pendingBox = box;
      pendingBoxWidth = box.layoutBox.metrics ();
      // Once set, breakPending stays true until placeBox performs a row break.
      breakPending |= hasRelationOperator (box);
    }
    else
    {
      CollectionUtil.addToList (pendingBoxes, box);
      accumulatedWidth += box.layoutBox.metrics ();
    }
  }


  // returns the total width of the boxes moved into the column
  private float flushPending (MathLayoutNode column, boolean addOriginalNode)
  {
    float pos;

    pos = accumulatedWidth;
    for (MathLayoutNode child : pendingBoxes)
    {
      column.addChild (child);
    }
    pendingBoxes.clear ();
    accumulatedWidth = 0;
    if (addOriginalNode && pendingBox != null)
    {
      column.addChild (pendingBox);
      pendingBox = null;
      pos += pendingBoxWidth;
      pendingBoxWidth = 0;
    }
    return pos;
  }


  private static boolean hasRelationOperator (MathLayoutNode box)
  {
    MathTextElement textElement;

    // Checks only the first MathTextElement found in the box against the relation character class.
    if ( (textElement = CollectionUtil.findFirstOfType ( box, MathTextElement.class))
        != null)
    {
      String s = textElement.getText ();
      if (EquationWrapper.relationPattern.isMatch (s))
        return true;
    }
    return false;
  }

  /**
   * Calls layout() on every child as a side effect, and the later metrics() reads rely on it. For
   * example, widths 40, 50 and 30 sum to 120, which exceeds a maxWidth of 100, so wrapping is
   * needed.
   */
  private boolean needsWrap (MathLayoutNode node) throws Exception
  {
    float position;

    if (Float.isNaN (maxWidth))
    {
      return false; // no limit
    }

    if (node.getChildren ().size () <= 1)
    {
      return false; // cannot be broken
    }

    position = 0;
    for (MathLayoutNode child : node.getChildren ())
    {
      child.layout ();
      position += child.layoutBox.metrics ();
    }

    return (position > maxWidth);
  }


  /**
   * Looks only at direct children, not nested ones.
   */
  private static boolean hasBreakMarker (MathLayoutNode node)
  {
    MathLayoutNode child;

    for (MathLayoutNode child2 : node.getChildren ())
    {
      child = child2;
      if (child instanceof TextElement2)
      {
        return true;
      }
    }
    return false;
  }

  private float getPendingWidth ()
  {
    return accumulatedWidth + pendingBoxWidth;
  }


  /**
   * NaN means unlimited, and needsWrap reports false for it.
   */
  private float maxWidth = Float.NaN;


  /**
   * Pending non-flagged boxes, whose combined width is tracked in accumulatedWidth.
   */
  private ArrayList<MathLayoutNode> pendingBoxes = new ArrayList<MathLayoutNode> ();
  // box with flag that we ought to test if we should start new line instead
  private MathLayoutNode pendingBox;
  private float pendingBoxWidth;

  private float accumulatedWidth;
  /**
   * Set when a held flagged box contains a relation operator.
   */
  private boolean breakPending;

  private static RegexPattern relationPattern;


  static
  {
    // A single-character class of relational symbols.
    String s =
      "[<=>\u2243\u2244\u2247\u2248\u2249\u224a\u2260\u2261\u2262\u2264\u2265\u2266\u2267\u226a\u226b]";
    EquationWrapper.relationPattern = new RegexPattern (s, 0);
  }



}
