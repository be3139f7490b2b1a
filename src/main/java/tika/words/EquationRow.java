/*
 * Lays out one row of a split equation array as cells of a shared multi-column matrix. Each cell
 * reports its width and align offset to the matrix by column index. The row then adjusts the
 * matrix's column spacing or its first two column widths. A row with a single cell is treated as
 * spanning the columns and is centred.
 */
package tika.words;

final class EquationRow extends MatrixRowLayout
{

   EquationRow(MathContext2 context, MatrixLayout matrix, OfficeMath math)
   {
      super(context, matrix, math);
   }

   @Override
   final void layoutChildrenInline() throws Exception
   {

      for (int i = 0; i < getChildren().size(); i++)
      {
         MathLayoutNode child;
         (child = (MathLayoutNode)getChildren().get(i)).layout();
         // A lone cell reports width 0 so it does not widen column 0; its width goes into the
         // matrix's column spacing in adjustColumns instead.
         getMatrix().updateColumnExtent(isSingleColumn() ? 0 : child.layoutBox.width(), child.getAlignOffset(), i);
         mergeChildExtent(child);
      }

      adjustColumns();
   }

   @Override
   final float columnOffset(int idx, MathLayoutNode child)
   {
      // A lone cell is centred over the first two columns: a total of 30 and a width of 10 give
      // offset 10, and the offset never drops below 0.
      return isSingleColumn()
               ? Math.max(0, (((Matrix2)getMatrix()).totalColumnWidth() - child.layoutBox.width()) / 2)
               : super.columnOffset(idx, child);
   }

   @Override
   final int columnAlignmentAt(int idx)
   {
      // In rows with several cells, the first column uses alignment 3 and the second uses 2; all
      // other cases defer to the base class.
      return (!isSingleColumn() && idx < 2) ? (idx == 0 ? 3 : 2) : super.columnAlignmentAt(idx);
   }

   private void adjustColumns()
   {
      if (((Matrix2)getMatrix()).isSingleColumn())
         return;

      if (isSingleColumn())
      {
         ((Matrix2)getMatrix()).setColumnSpacing(Math.max(((Matrix2)getMatrix()).getColumnSpacing(),
                  ((MathLayoutNode)getChildren().get(0)).layoutBox.width()));
         return;
      }

      float column1 = ((MathLayoutNode)getChildren().get(0)).layoutBox.width();
      float column2 = ((MathLayoutNode)getChildren().get(1)).layoutBox.width();

      // The two widths replace the stored ones only when together they reach the stored total.
      if (column1 + column2 < ((Matrix2)getMatrix()).totalColumnWidth())
         return;

      ((Matrix2)getMatrix()).getColumnWidths()[0] = column1;
      ((Matrix2)getMatrix()).getColumnWidths()[1] = column2;
   }

   private boolean isSingleColumn()
   {
      return getChildren().size() == 1;
   }

}
