/*
 * Applies RTF cell-formatting control words to a CellProperties map. Value words are dispatched by
 * their position in controlWords, and flag words are resolved through CellLookupTables. Outside a
 * table style, properties build up in a pending map. Inside one, they go to the current
 * StyleDefinitionHandler's table properties. A \cellx word closes the cell: it measures the cell
 * from the running lastCellX in the property store, adds the map to the row's cell list and resets
 * the per-cell state. \tcelld rewinds lastCellX to the row start.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class CellPropertyHandler extends PropertyHandler {
   /**
    * Starts with the same defaults that each finished cell returns to.
    */
   CellPropertyHandler(RtfReaderState readerState) {
      super(readerState);
      this.resetState();
   }

   @Override
   protected final boolean applyValueProperty(RtfToken token) throws Exception {
      if (this.isValueOnly()) {
         return false;
      } else {
         // case numbers are the positions of the keywords in controlWords
         switch(controlWords.indexOf(token.getName())) {
         // Rewinds the running cell edge to the row start and discards half-built cell state, so
         // the next \cellx measures from the row's left edge.
         case 0:
            this.getContext().getPropertyStore().setLastCellX(this.getCellFormat().getRowStart());
            this.resetState();
            break;
         // Horizontal merge goes under key 3040 and vertical merge under key 3030: the first
         // merged cell stores 1 and a continuation cell stores 2.
         case 1:
            this.getPropertyMap().set(3040, 1);
            break;
         case 2:
            this.getPropertyMap().set(3040, 2);
            break;
         case 3:
            this.getPropertyMap().set(3030, 1);
            break;
         case 4:
            this.getPropertyMap().set(3030, 2);
            break;
         case 5:
            this.getPropertyMap().set(3190, Boolean.TRUE);
            break;
         case 6:
            this.getPropertyMap().set(3180, Boolean.FALSE);
            break;
         case 7:
            this.getPropertyMap().set(3220, Boolean.TRUE);
            break;
         // Each cell border word and its \ts partner fill the same border slot. The keys equal the
         // border codes in CellLookupTables.
         case 8:
         case 9:
            this.getContext().readBorder(this.getPropertyMap(), 3120);
            break;
         case 10:
         case 11:
            this.getContext().readBorder(this.getPropertyMap(), 3140);
            break;
         case 12:
         case 13:
            this.getContext().readBorder(this.getPropertyMap(), 3110);
            break;
         case 14:
         case 15:
            this.getContext().readBorder(this.getPropertyMap(), 3130);
            break;
         case 16:
         case 17:
            this.getContext().readBorder(this.getPropertyMap(), 3160);
            break;
         case 18:
         case 19:
            this.getContext().readBorder(this.getPropertyMap(), 3150);
            break;
         case 20:
            this.getContext().readBorder(this.getPropertyMap(), 3200);
            break;
         case 21:
            this.getContext().readBorder(this.getPropertyMap(), 3210);
            break;
         // Padding values are stored directly. The matching unit words (odd cases 23 to 29) are
         // accepted and ignored, so they still count as handled.
         case 22:
            this.getPropertyMap().set(3090, token.readParam());
            break;
         case 23:
         case 25:
         case 27:
         case 29:
            break;
         case 24:
            this.getPropertyMap().set(3100, token.readParam());
            break;
         case 26:
            this.getPropertyMap().set(3070, token.readParam());
            break;
         case 28:
            this.getPropertyMap().set(3080, token.readParam());
            break;
         // Width is kept in fields rather than the map because it is only combined with its type
         // at \cellx. Only \clftsWidth sets widthSet, so a \clwWidth alone is replaced by the
         // measured width.
         case 30:
            this.width = token.readParam();
            break;
         case 31:
            this.widthType = token.readParam();
            this.widthSet = true;
            break;
         case 32:
            this.applyCellBoundary(token);
            break;
         case 33:
         case 34:
            NodeUtils.setShadingPercent(this.getShading(), token);
            break;
         case 35:
         case 36:
            NodeUtils.setBackgroundColor(this.getContext(), this.getShading(), token);
            break;
         case 37:
         case 38:
            NodeUtils.setForegroundColor(this.getContext(), this.getShading(), token);
            break;
         // Drops the shading entry. A later shading or pattern word recreates it through
         // getShading.
         case 39:
            this.getPropertyMap().remove(3170);
            break;
         case 40:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
            NodeUtils.setPattern(this.getShading(), token);
            break;
         // Cell spacing words are reported as unsupported yet still return true, so they are not
         // passed on as unknown.
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
            this.getContext().warnUnsupportedElement(token.getName());
            break;
         default:
            return false;
         }

         return true;
      }
   }

   @Override
   protected final boolean applyFlagProperty(RtfToken token) throws Exception {
      int value;
      // cell keywords are tried before the table style variants
      if ((value = CellLookupTables.lookupVerticalAlign(token.getName(), false)) != Integer.MIN_VALUE) {
         this.getPropertyMap().set(3060, value);
         return true;
      } else if ((value = CellLookupTables.lookupTextDirection(token.getName())) != Integer.MIN_VALUE) {
         this.getPropertyMap().set(3050, value);
         return true;
      } else if ((value = CellLookupTables.lookupVerticalAlign(token.getName(), true)) != Integer.MIN_VALUE) {
         this.getPropertyMap().set(3060, value);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Example: with lastCellX 1000, \cellx3000 gives cellWidth 2000. Without \clftsWidth, the
    * preferred width becomes type 3 with value 2000, and lastCellX advances to 3000.
    */
   private void applyCellBoundary(RtfToken token) throws Exception {
      CellPropertiesCollection cells = this.getCellCollection();
      PropertyCollection format = this.getCellFormat();
      // Only the first cell of a row sets the row's left indent, and only when key 4340 is absent
      // and alignment is not 1. For example, lastCellX 500, gap 108 and padding 108 give an indent
      // of 500.
      if (cells.getCount() == 0) {
         boolean nested = this.getContext().getPropertyStore().getNestingLevel() > 1;
         if (!format.containsKey(4340) && format.getAlignment() != 1) {
            format.setLeftIndent(this.getContext().getPropertyStore().getLastCellX() - format.getCellGap() + format.getLeftPadding(this.getPropertyMap(), nested));
         }
      }

      int cellWidth;
      // widths above 31680 twips (22 inches) are treated as invalid
      if ((cellWidth = token.readParam() - this.getContext().getPropertyStore().getLastCellX()) > 31680) {
         cellWidth = 0;
      }

      // An explicit \clftsWidth keeps its own type and width, even 0 when no \clwWidth came.
      if (!this.widthSet) {
         this.widthType = 3;
         this.width = cellWidth;
      }

      // Key 3020 holds the preferred width and key 3010 holds the measured width.
      this.getPropertyMap().set(3020, PreferredWidth.create(this.widthType, this.width));
      this.getPropertyMap().set(3010, cellWidth);
      this.getContext().getPropertyStore().setLastCellX(this.getContext().getPropertyStore().getLastCellX() + cellWidth);
      // The map itself is added. resetState then drops the reference so later words start a fresh
      // map instead of changing this cell.
      cells.add(this.getPropertyMap());
      this.resetState();
   }

   private void resetState() {
      this.pendingProperties = null;
      this.width = 0;
      this.widthType = 1;
      this.widthSet = false;
   }

   /**
    * Creates the row's cell list lazily under key 5100 of the row properties.
    */
   private CellPropertiesCollection getCellCollection() {
      PropertyCollection format;
      if ((format = this.getCellFormat()).getCellList() == null) {
         format.set(5100, new CellPropertiesCollection());
      }

      return format.getCellList();
   }

   private PropertyCollection getCellFormat() {
      return this.getContext().getPropertyStore().getRowProperties();
   }

   private Shading getShading() {
      return NodeUtils.getOrCreateShading(this.getPropertyMap(), 3170);
   }

   /**
    * Inside a table style, the current destination is cast to StyleDefinitionHandler, so any other
    * destination type throws ClassCastException.
    */
   private CellProperties getPropertyMap() {
      if (this.getContext().isInTable()) {
         return ((StyleDefinitionHandler)this.getContext().getElementStack().getCurrent().getDestination()).getTableProperties();
      } else {
         if (this.pendingProperties == null) {
            this.pendingProperties = new CellProperties();
         }

         return this.pendingProperties;
      }
   }

   /**
    * Null until a cell word arrives outside a table style, and null again after each \cellx or
    * \tcelld.
    */
   private CellProperties pendingProperties;
   private int width;
   private int widthType;
   private boolean widthSet;
   /**
    * The order defines the switch case numbers in applyValueProperty, so inserting or moving a
    * word renumbers every later case.
    */
   private static final KeywordTable controlWords = new KeywordTable("\\tcelld", "\\clmgf", "\\clmrg", "\\clvmgf", "\\clvmrg", "\\clFitText", "\\clNoWrap", "\\clhidemark", "\\clbrdrl", "\\tsbrdrl", "\\clbrdrr", "\\tsbrdrr", "\\clbrdrt", "\\tsbrdrt", "\\clbrdrb", "\\tsbrdrb", "\\cldgll", "\\tsbrdrdgr", "\\cldglu", "\\tsbrdrdgl", "\\tsbrdrh", "\\tsbrdrv", "\\clpadt", "\\clpadft", "\\clpadr", "\\clpadfr", "\\clpadl", "\\clpadfl", "\\clpadb", "\\clpadfb", "\\clwWidth", "\\clftsWidth", "\\cellx", "\\clshdng", "\\tscellpct", "\\clcbpat", "\\tscellcbpat", "\\clcfpat", "\\tscellcfpat", "\\clshdrawnil", "\\clbghoriz", "\\clbgvert", "\\clbgfdiag", "\\clbgbdiag", "\\clbgcross", "\\clbgdcross", "\\clbgdkhor", "\\clbgdkvert", "\\clbgdkfdiag", "\\clbgdkbdiag", "\\clbgdkcross", "\\clbgdkdcross", "\\clspl", "\\clspt", "\\clspb", "\\clspr", "\\clspfl", "\\clspft", "\\clspfb", "\\clspfr");
}
