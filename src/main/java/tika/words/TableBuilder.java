/*
 * Turns a table element tree into a grid of rows of CellLayout2 cells, with separate lists of
 * captions and column styles. build walks the tree once with the shared StyleApplier and
 * classifies each element by tag name, or, when the root is not a <table>, also by the context's
 * phase value. After the walk, mergeSpans adds continuation cells for row spans, trimRows cuts
 * rows back to the widest filled width, and padRows evens out row lengths; only then is
 * columnCount fixed. The current row group and column group are held as state during the walk, so
 * visit order decides which group each row and column joins.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.RegexPattern;

import java.util.ArrayList;

final class TableBuilder
{
   private ArrayList<CellStack> rows;
   /**
    * The row group open during the walk; each new row records it, and endGroup clears it, so rows
    * added afterwards get none until another group starts.
    */
   private RowContext rowGroup;
   private StyleContext4 columnGroup; // column metadata (ColGroup/Col)
   private StyleApplier context;
   private ArrayList<CaptionInfo> captions;
   private ArrayList<StyleNode> columns;
   private int columnCount;
   private BorderSides style;
   private BorderProps beforeBorder;
   private BorderProps afterBorder;
   private boolean anonymous;
   /**
    * True when the root is not a <table>, which enables the phase-based classification in
    * processNode and endGroup.
    */
   private boolean inTable;
   private boolean borderCollapse;
   /**
    * Set by the first element accepted as the table root, so any later table-like element, such as
    * a nested table, is rejected and not descended into.
    */
   private boolean rootVisited;

   private TableBuilder(StyleApplier context)
   {
      this.context = context;

      rows = new ArrayList<CellStack>();
      captions = new ArrayList<CaptionInfo>();
      columns = new ArrayList<StyleNode>();

      CssDeclarations styles = context.getRules();

      style = BorderSides.fromStyles(styles);

      Declaration d = styles.getDeclaration("border-collapse");
      borderCollapse = d != null && d.getValue().matches(CssValue.COLLAPSE);
   }

   /**
    * The constructor is private, so every instance returned here has already been laid out.
    */
   static TableBuilder build(Element4 e, StyleApplier context)
   {
      if (!"table".equals(e.getName()) && context.getPhase() != 5)
      {
         context.getPhase();
      }

      TableBuilder builder = new TableBuilder(context);
      builder.layout(e);
      return builder;
   }

   final CaptionInfo getCaption(int i)
   {
      return captions.get(i);
   }

   final StyleNode getColumn(int i)
   {
      return columns.get(i);
   }

   private void layout(Element4 root)
   {
      anonymous = !"table".equals(root.getName());

      // Span merging runs before trimming and padding so that the continuation cells it inserts
      // are counted when rows are cut back and padded.
      visit(root);

      mergeSpans();
      trimRows();
      padRows();

      columnCount = maxColumnCount();
   }

   private void visit(Element4 e)
   {
      // Each enter is paired with the reset below, and children are visited only when the context
      // reports depth 0 and processNode accepts the element.
      context.enter(e, false);

      if (context.getDepth() == 0 && processNode(e))
      {
         for (Node4 child: e.getChildren5())
         {
            if (child instanceof Element4)
            {
               visit((Element4)child);
            }
         }

         endGroup(e);
      }

      context.reset();
   }

   /**
    * The first matching branch wins, so the root test must stay ahead of the row and cell tests.
    * Returning true tells visit to descend into the element's children.
    */
   private boolean processNode(Element4 e)
   {
      if (context.getPhase() == 5 ||
         context.getPhase() == 6 ||
         "table".equals(e.getName()))
      {
         if (rootVisited)
         {
            return false;
         }

         rootVisited = true;
         inTable = !"table".equals(e.getName());

         return true;
      }

      // A phase-12 element of an anonymous table opens its own row group and becomes a row; a tr
      // joins whatever group is current.
      if (inTable && context.getPhase() == 12
      || "tr".equals(e.getName()))
      {
         if (!"tr".equals(e.getName()))
         {
            startRowGroup(e);
         }

         return addRow(e);
      }

      if (inTable && context.getPhase() == 13
      || "td".equals(e.getName()) || "th".equals(e.getName()))
      {
         // In an anonymous table, a cell that arrives while no row exists yet opens a row group
         // and an anonymous row to hold it.
         if (inTable && rows.size() == 0 &&
            (!"td".equals(e.getName()) || !"th".equals(e.getName())))
         {
            startRowGroup(e);
            addRow(e); // add default (anonymous) row
         }

         addCell(e);

         return true;
      }

      if (inTable && context.getPhase() == 7
      || "caption".equals(e.getName()))
      {
         CollectionUtil.add(captions, new CaptionInfo(e, context.getRules()));
         return false;
      }

      if (inTable && (context.getPhase() == 8 ||
         context.getPhase() == 14 ||
         context.getPhase() == 11)
      || "thead".equals(e.getName()) || "tbody".equals(e.getName()) ||
         "tfoot".equals(e.getName()))
      {
         startRowGroup(e);
         return true;
      }

      if (inTable && context.getPhase() == 9
      || "colgroup".equals(e.getName()))
      {
         startColumnGroup();
         return true;
      }

      if (inTable && context.getPhase() == 10
      || "col".equals(e.getName()))
      {
         // A col outside any colgroup creates a group of its own, which later loose cols keep
         // sharing until a colgroup replaces it.
         if (columnGroup == null)
         {
            columnGroup = new StyleContext4();
         }

         int span = e.getAttributes().getIntAttribute("span",
            1, 1000);

         for (int i = 0; i < span; i++)
         {
            CollectionUtil.add(columns,
               new StyleNode(context.getRules(), columnGroup));
         }

         return false;
      }

      return false;
   }

   private void startColumnGroup()
   {
      columnGroup = new StyleContext4(context.getRules());
   }

   private void startRowGroup(Element4 e)
   {
      rowGroup = new RowContext(e, context.getRules());
   }

   private void addCell(Element4 e)
   {
      // ...omit empty spacer cells
      String style = e.getAttributes().getAttributeValue("style", "");

      // A cell is dropped when its text is empty and its style attribute matches this spacer
      // pattern of zero width, a point height and no border.
      final RegexPattern spacerRegex = new RegexPattern(
         "width:0pt; height:\\d+(\\.\\d+)?pt; border:none");

      if (MessageFormatterLookup.isEqual(
         e.getText(), "") && spacerRegex.matches(style))
      {
         return;
      }

      // A td with no open row is discarded, since getLastRow needs at least one row.
      if (rows.size() == 0)
      {
         return;
      }

      int colSpan = e.getAttributes().getIntAttribute("colspan",
         1, 1000);

      int rowSpan = e.getAttributes().getIntAttribute("rowspan",
         1, 65534);

      CellLayout2 cell = new CellLayout2(e,
         BorderSides.fromStyles(context.getRules()));

      cell.setColSpan(colSpan);
      cell.setRowSpan(rowSpan);
      getLastRow().push(cell);

      // A column span becomes an origin cell with horizontal merge 1, followed by continuation
      // cells with merge 2 that point back to it and hold the remaining span. colspan=3 pushes the
      // origin (span 3), then continuations with spans 2 and 1.
      if (colSpan > 1)
      {
         cell.setHorizontalMerge(1);

         for (int i = colSpan - 1; i > 0; i--)
         {
            CellLayout2 nextCell = new CellLayout2(cell.getFormat());
            nextCell.setHorizontalMerge(2);
            nextCell.setPrevious(cell);
            nextCell.setColSpan(i);
            nextCell.setRowSpan(rowSpan);
            getLastRow().push(nextCell);
         }
      }

      Declaration heightDecl;

      // Only single-row cells raise the row's height limit, which keeps the largest declared
      // height; a NaN from singleFontSize is ignored.
      if (rowSpan == 1 &&
         (heightDecl = context.getRules().getDeclaration("height")) != null)
      {
         double hp = CssValueUtils.singleFontSize(heightDecl.getValue());

         if (!MathUtil.isNaN(hp) && hp > getLastRow().getLastLimit())
         {
            getLastRow().setLastLimit(hp);
         }
      }
   }

   private boolean addRow(Element4 e)
   {
      // Returning false for a spacer row also stops visit from descending, so its cells are never
      // added.
      if (isSpacerRow(e, context.getRules()))
      {
         return false;
      }

      CollectionUtil.add(rows,
         new CellStack(e, context.getRules(), rowGroup));

      return true;
   }

   /**
    * These conditions mirror processNode's group branches, so only elements that opened a group
    * close one here.
    */
   private void endGroup(Element4 e)
   {
      if (inTable && (context.getPhase() == 8 ||
         context.getPhase() == 14 ||
         context.getPhase() == 11) || "thead".equals(e.getName()) ||
         "tbody".equals(e.getName()) || "tfoot".equals(e.getName()))
      {
         rowGroup = null;
         return;
      }

      if (inTable && context.getPhase() == 9
      || "colgroup".equals(e.getName()))
      {
         // A colgroup whose cols added nothing yields span columns built from the group's own
         // style; once its cols have added columns, the last one's parent is this group and
         // nothing more is added.
         if (columns.size() == 0 ||
            columns.get(columns.size() - 1).getParent() != columnGroup)
         {
            int span = e.getAttributes().getIntAttribute(
               "span", 1, 1000);

            for (int i = 0; i < span; i++)
            {
               CollectionUtil.add(columns,
                  new StyleNode(columnGroup.getStyle(), columnGroup));
            }
         }

         columnGroup = null;
      }
   }

   /**
    * Inserts cellLayout2 at column by growing the row one slot and shifting cells right, while
    * cells that continue a vertical merge keep their place. With [A, B] and column 0 the result is
    * [X, A, B]; if B continues a merge it becomes [X, B, A]. If the scan runs past index 0, the
    * extra slot is popped and nothing is inserted.
    */
   private void setCell(int row, int column, CellLayout2 cellLayout2)
   {
      CellStack r = getRow(row);
      r.push(null);

      for (int i = r.getCount() - 1, j = i - 1; j >= column; j--)
      {
         while (r.getCell(j).getVerticalMerge() != 0)
         {
            if (--j < 0)
            {
               r.pop();
               return;
            }
         }

         r.setCell(i, r.getCell(j));
         i = j;
      }

      r.setCell(column, cellLayout2);
   }

   private void fillCells(int row, int count, BorderSides f)
   {
      for (int i = 0; i < count; i++)
      {
         getRow(row).push(new CellLayout2(f));
      }
   }

   private int maxColumnCount()
   {
      int columnCount = 0;

      for (CellStack row: rows)
      {
         columnCount = Math.max(columnCount, row.getCount());
      }

      return columnCount;
   }

   private void padRows()
   {
      int columnCount = maxColumnCount();

      for (CellStack row: rows)
      {
         while (row.getCount() < columnCount)
         {
            row.push(new CellLayout2(BorderSides.createEmpty()));
         }
      }
   }

   private void trimRows()
   {
      // fillCount is the largest filled-cell count of any row; cells past it are popped from the
      // end of every row.
      int fillCount = 0;

      for (CellStack row: rows)
      {
         fillCount = Math.max(fillCount, row.countFilledCells());
      }

      for (CellStack row: rows)
      {
         while (row.getCount() > fillCount)
         {
            CellLayout2 cell = row.getCell(row.getCount() - 1);
            CellLayout2 prev = cell.getPrevious();

            // Popping a continuation shortens the colspan of the cell it points back to by one, so
            // the span matches the cells left.
            if (prev != null && prev.getColSpan() > 1)
            {
               prev.setColSpan(prev.getColSpan() - 1);
            }

            row.pop();
         }
      }
   }

   private void mergeSpans()
   {
      // The count is measured again after each column, so cells inserted during this pass extend it.
      int columnCount = maxColumnCount();

      for (int col = 0; col < columnCount; col++, columnCount = maxColumnCount())
      {
         for (int row = 0; row < rows.size(); row++)
         {
            CellStack r = getRow(row);

            if (r.getCount() <= col)
            {
               continue;
            }

            CellLayout2 cell = r.getCell(col);

            // The span is capped at the table's last row, and the loop also stops at the first row
            // from another row group; rowspan=3 on the second-to-last row covers only one more
            // row.
            int lastRow = Math.min(row + cell.getRowSpan(), rows.size());

            for (int nextRow = row + 1; nextRow < lastRow; nextRow++)
            {
               if (getRow(nextRow).getParent() != r.getParent())
               {
                  break;
               }

               cell.setVerticalMerge(1);

               // ensure we have at least (col + 1) cells in the next row
               if (col + 1 > getRow(nextRow).getCount())
               {
                  // A next row with one cell at col 2 gets 2 fillers, so index 2 exists.
                  fillCells(nextRow, col -
                     getRow(nextRow).getCount() + 1, cell.getFormat());
               }
               else if (getRow(nextRow).getCell(col).getHorizontalMerge() != 2)
               {
                  // insert an empty cell with the same properties
                  // as the original cell
                  setCell(nextRow, col, new CellLayout2(cell.getFormat()));
               }

               CellLayout2 cell2 = getRow(nextRow).getCell(col);
               cell2.setVerticalMerge(2);

               cell2.setNext(cell);

               // A horizontal continuation keeps its own links; any other cell inherits the
               // origin's horizontal merge state and previous pointer.
               if (cell2.getHorizontalMerge() != 2)
               {
                  cell2.setHorizontalMerge(cell.getHorizontalMerge());
                  cell2.setPrevious(cell.getPrevious());
               }
            }
         }
      }
   }

   // a zero-height row whose children are only empty td cells
   private static boolean isSpacerRow(Element4 e, CssDeclarations styles)
   {
      if (!"tr".equals(e.getName()))
      {
         return false;
      }

      // Besides a zero declared height, the row must be followed by nothing or by one last
      // contentless EscapedText, and must hold at least one td, each empty or holding a single
      // contentless EscapedText.
      Declaration d = styles.getDeclaration("height");

      if (d == null)
      {
         return false;
      }

      if (!MathUtil.isZero(
         d.getValue().toLength().getAmount()))
      {
         return false;
      }

      if (e.getNextSibling() != null &&
         (!(e.getNextSibling() instanceof EscapedText) ||
         e.getNextSibling().hasContent() ||
         e.getNextSibling().getNextSibling() != null))
      {
         return false;
      }

      int cellCount = 0;

      for (Node4 child: e.getChildren5())
      {
         if (child instanceof Element4)
         {
            Element4 td = (Element4)child;

            if (!"td".equals(td.getName()))
            {
               return false;
            }

            if (td.getChildren5().getCount() > 1)
            {
               return false;
            }
            else if (td.getChildren5().getCount() == 1 &&
               (!(td.getChildren5().getAt(0) instanceof EscapedText) ||
               td.getChildren5().getAt(0).hasContent()))
            {
               return false;
            }

            cellCount++;
         }
         else if (child.hasContent())
         {
            return false;
         }
      }

      if (cellCount > 0)
      {
         return true;
      }

      return false;
   }

   final CellStack getRow(int i)
   {
      return rows.get(i);
   }

   final int getRowCount()
   {
      return rows.size();
   }

   final int getCaptionCount()
   {
      return captions.size();
   }

   final int getColumnCount()
   {
      return columnCount;
   }

   final int getColumnGroupCount()
   {
      return columns.size();
   }

   final BorderSides getStyle()
   {
      return style;
   }

   final boolean isBorderCollapse()
   {
      return borderCollapse;
   }

   final boolean isAnonymous()
   {
      return anonymous;
   }

   final BorderProps getBeforeBorder()
   {
      return beforeBorder;
   }

   final void setBeforeBorder(BorderProps beforeBorder)
   {
      this.beforeBorder = beforeBorder;
   }

   final BorderProps getAfterBorder()
   {
      return afterBorder;
   }

   final void setAfterBorder(BorderProps afterBorder)
   {
      this.afterBorder = afterBorder;
   }

   /**
    * Callers must ensure rows is non-empty; addCell checks this before calling.
    */
   private CellStack getLastRow()
   {
      return rows.get(rows.size() - 1);
   }
}
