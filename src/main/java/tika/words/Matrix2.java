/*
 * Stacks its children as rows of a matrix, one row per added child, in a single column by default.
 * For math objects of type 9, layout first splits each row into cells at '&' text elements. When
 * any row then has more than one cell, the rows become EquationRows of a nested multi-column
 * Matrix2, and one row holding that matrix replaces all the rows. EquationRow reports widths into
 * columnSpacing and the two-entry width array, and measureColumns then spreads spare spacing over
 * the first two columns.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CollectionUtil;

class Matrix2 extends MatrixLayout
{

   /**
    * Creates a single-column matrix layout for the specified math object.
    */
   Matrix2(MathContext2 context, OfficeMath paragraph)
   {
      this(context, paragraph, 1);
   }

   private Matrix2(MathContext2 context, OfficeMath math, int columnCount)
   {
      super(context, math, columnCount);
   }

   @Override
   final void measureColumns() throws Exception
   {
      super.measureColumns();
      balanceColumns();
   }

   @Override
   protected final void layoutChildren() throws Exception
   {

      // Splitting runs before the base layout, so the rows it builds are the ones that get laid
      // out.
      if (isSingleColumn())
         splitRows();

      super.layoutChildren();
   }

   @Override
   void addChild(MathLayoutNode child)
   {
      addToColumn(child, 0);
   }

   final void addToColumn(MathLayoutNode child, int columnAlignment)
   {
      // Any MatrixRowLayout that findOfType yields for the child is reused as the row; otherwise
      // the child is wrapped in a new row. The given alignment is set on the row either way.
      MatrixRowLayout row = (MatrixRowLayout)CollectionUtil.findOfType(child, MatrixRowLayout.class);
      if (row == null)
      {
         row = new MatrixRowLayout(getContext(), this, child.getMathObject());
         row.addChild(child);
      }

      row.setFixedAlignment(columnAlignment);
      super.addChild(row);
   }

   /**
    * Both need at least one row and return the first cell of the first or last row.
    */
   final MathLayoutNode firstCell()
   {
      MatrixRowLayout row = (MatrixRowLayout)getChildren().get(0);
      return row.getChildren().get(0);
   }

   final MathLayoutNode lastCell()
   {
      MatrixRowLayout row = (MatrixRowLayout)getChildren().get(getChildren().size() - 1);
      return row.getChildren().get(0);
   }

   // Splits equation array rows at '&' into aligned columns
   private void splitRows()
   {
      if (getMathObject().getMathObject().getMathObjectType() != 9)
         return;

      int maxColumns = 1;
      Object columnContent[] = new Object[getChildren().size()];
      for (int i = 0; i < getChildren().size(); i++)
      {
         columnContent[i] = splitCells((MatrixRowLayout)getChildren().get(i));
         maxColumns = Math.max(((ArrayList<MathLayoutNode>)columnContent[i]).size(), maxColumns);
      }

      // No row contains '&', so the temporary cells from splitCells are dropped and each original
      // cell's parent is set back to its row's first box.
      if (maxColumns == 1)
      {
         for(MathLayoutNode r : getChildren())
         {
            MathLayoutNode row = (MathLayoutNode)r;
            for(MathLayoutNode c : row.getChildren().get(0).getChildren())
            {
               MathLayoutNode cell = c;
               cell.setParent(row.getChildren().get(0));
            }
         }
         return;
      }

      buildColumns(maxColumns, columnContent);
   }

   private ArrayList<MathLayoutNode> splitCells(MatrixRowLayout row)
   {
      // A row holds its content in its first child. '&' items split that content and are dropped,
      // so a, &, b, & gives cells [a], [b] and an empty last cell; the list always has at least
      // one cell.
      MathLayoutNode box = row.getChildren().get(0);

      ArrayList<MathLayoutNode> columns = new ArrayList<MathLayoutNode>();
      MathLayoutNode newCell = new MathLayoutNode(getContext(), box.getMathObject());
      for(MathLayoutNode c : box.getChildren())
      {
         MathLayoutNode child = c;

         MathTextElement text = (MathTextElement)CollectionUtil.findOfType(child, MathTextElement.class);
         if (text == null || !"&".equals(text.getText()))
            newCell.addChild(child);
         else
         {
            CollectionUtil.addItem(columns, newCell);
            newCell = new MathLayoutNode(getContext(), box.getMathObject());
         }

      }

      CollectionUtil.addItem(columns, newCell);
      return columns;
   }

   private void buildColumns(int maxColumns, Object columnContent[])
   {
      Matrix2 matrix = new Matrix2(getContext(), getMathObject(), maxColumns);
      matrix.setBaseOffset(0);

      for (int i = 0; i < getChildren().size(); i++)
      {
         MatrixRowLayout row = (MatrixRowLayout)getChildren().get(i);
         EquationRow eqRow = new EquationRow(getContext(), matrix, row.getMathObject());
         // A fixed alignment of 0 becomes 3 for the nested rows.
         int alignment = row.getFixedAlignment() == 0 ? 3 : row.getFixedAlignment();

         for(MathLayoutNode cell : (ArrayList<MathLayoutNode>)columnContent[i])
            eqRow.addChild(cell);

         matrix.addToColumn(eqRow, alignment);
      }

      // All rows are replaced by one row holding the nested matrix; super.addChild adds it without
      // going through addToColumn.
      getChildren().clear();
      MatrixRowLayout singleRow = new MatrixRowLayout(getContext(), this, getMathObject());
      singleRow.addChild(matrix);

      super.addChild(singleRow);
   }

   private void balanceColumns()
   {
      // Balancing needs more than one column and a columnSpacing at least as large as the stored
      // two-column total. Widths 10 and 12 with spacing 30 give a delta of 4, so the columns
      // become 14 and 16, with NaN passed as the align offset.
      if (isSingleColumn() || columnSpacing < totalColumnWidth())
         return;

      float column1 = getColumnWidth(0);
      float column2 = getColumnWidth(1);

      float delta = (columnSpacing - column1 - column2) / 2;
      if (delta > 0)
      {
         updateColumnExtent(column1 + delta, Float.NaN, 0);
         updateColumnExtent(column2 + delta, Float.NaN, 1);
      }

   }

   final float getColumnSpacing()
   {
      return columnSpacing;
   }

   final void setColumnSpacing(float columnSpacing)
   {
      this.columnSpacing = columnSpacing;
   }

   final float[] getColumnWidths()
   {
      return columnWidths2;
   }

   final float totalColumnWidth()
   {
      return columnWidths2[0] + columnWidths2[1];
   }

   final boolean isSingleColumn()
   {
      return getColumnsCount() == 1;
   }

   /**
    * Holds the widest lone-cell row width that EquationRow reports, not a gap between columns.
    */
   private float columnSpacing = 0;

   /**
    * Widths of the first two columns only, overwritten by EquationRow when a row's two cells need
    * more room; totalColumnWidth sums them.
    */
   private float columnWidths2[] =
            new float[] {0, 0};

}
