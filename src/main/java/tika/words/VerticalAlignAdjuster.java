package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect2;

/**
 * Shifts the rows and qualifying frames down by the free space left in the owner's bounds.
 */
final class VerticalAlignAdjuster extends LayoutSpan
{
 // 1 halves the shift (centering)
 private int alignment;
 private boolean compatMode;

 VerticalAlignAdjuster(ParagraphEntity owner, int alignment)
 {
  super(owner);
  this.alignment = alignment;
  compatMode = !owner.isModernLayout();
 }

 /**
  * Shifts the rows and frames down.
  */
 @Override
 final void applyLayout() throws Exception
 {
  ArrayList<ContainerEntity> rows = flattenRows(getRuns());
  // Each row contributes its top plus its measured height. The lowest such bottom decides the free
  // space.
  int maxBottom = 0;
  for (ContainerEntity row : rows)
  {
   int rowHeight = measureRowHeight(row);
   int bottom = row.getTop() + rowHeight;
   maxBottom = Math.max(bottom, maxBottom);
  }
  // This is the frame's bottom edge. For example, with top 100 and height 500 it is 600; rows
  // ending at 450 give a shift of 150, or 75 when centered.
  int rowBottom = getOwner().getFrameBounds().getTop() + getOwner().getFrameBounds().getHeight();
  int shiftY = rowBottom - maxBottom;
  // Content that fills or overflows the frame is left where it is.
  if (shiftY <= 0)
   return;  // no shift needed
  if (alignment == 1) // vertical center enforce
   shiftY /= 2;
  // shift all the rows down by the given amount
  for (ContainerEntity row : rows)
  {
   row.shiftBy(shiftY);
   // Borders and shading follow their rows only outside simple layout.
   if (!isSimpleLayout())
   {
   if (row.getBorder() != null)
    row.getBorder().shiftBy(shiftY);
   if (row.getShading() != null)
    row.getShading().shiftBy(shiftY);
   }
  }
  // shift the frames that qualify
  for (Builder frame : getFrames())
  {
   // Frames move by the same amount as the rows unless their alignment pins them.
   if (!isShiftable(frame))
    continue;
   frame.shiftBy(shiftY);
  }
 }

 /**
  * Tests whether the given frame should move during the frame pass.
  * @param frame the frame to test
  * @return the test result
  */
 private boolean isShiftable(Builder frame)
 {
  // Frames that are not positioned always move.
  if (!frame.getFrameProperties().isPositioned())
   return true;
  int positionFrame = frame.getFrameProperties().getHorizontalAlignment();
  int verticalAlignment = frame.getFrameProperties().getVerticalAlignment();
  boolean fix1 = positionFrame == 5;
  boolean fix2 = positionFrame == 1 && verticalAlignment == 3;
  // In compatibility mode, horizontal alignments 7 and 6 also pin the frame.
  if (compatMode)
  {
   fix1 |= positionFrame == 7;
   fix2 |= positionFrame == 6;
  }
  // in either case, don't move
  return !(fix1 || fix2);
 }

 private int measureRowHeight(ContainerEntity row) throws Exception
 {
  // An empty row has zero height, so its top alone still counts toward the lowest bottom.
  if (row.isEmpty())
   return 0;  // safety
  Cursor command = selectReplacement(row.getStartPart(), row.getStartPart().getPrevPart());
  int parBottom = command == null ? 0 : command.getBottom();
  Rect2 bounds = computeSpan(row, row.getBottom());
  // Height is the larger of the preceding cursor's bottom and the measured extent, plus the row's
  // border width.
  int contentHeight = Math.max(parBottom, maxWidthWithin(bounds) - bounds.getTop());
  int borderHeight = borderWidthOf(row);
  return contentHeight + borderHeight;
 }

 /**
  * Flattens the given cells (which may be rows or tables) into an array containing rows.
  * @param cells the cells
  * @return the list of rows
  */
 private static ArrayList<ContainerEntity> flattenRows(ArrayList<ContainerEntity> cells)
 {
  ArrayList<ContainerEntity> rows = new ArrayList<ContainerEntity>();
  for (ContainerEntity cell : cells)
   CollectionUtil.addAll(rows, cell.getRowCells());
  return rows;
 }

 /**
  * Determines whether all rows of the given cells allow a border.
  * @param list the list of cells or cells rows
  * @return whether all of the rows allow a border
  */
 static boolean allRowsValid(ArrayList<ContainerEntity> list)
 {
  for (ContainerEntity cell : flattenRows(list))
  {
   if (!allowsBorder(cell))
    return false;
  }
  return true;
 }

}
