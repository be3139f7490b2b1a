package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IndexedList;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.ItemCollection;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import java.util.ArrayList;
import java.util.Map;

/**
 * Per-save state for shapes, comments, structured document tags and math objects. It stores the
 * document, options and maps it is given without copying them.
 */
final class DocumentShapeState {

      DocumentShapeState(Document document, InputSource context, String fileName, SaveOptions saveOptions)
      {
        this.document = document;
        this.context = context;
        this.fileName = fileName;
        this.saveOptions = saveOptions;
        this.layoutState = document != null && document.hasPageLayout();
        // Every one of the 16 slots starts as an empty ObjectSet, so callers never find a null
        // slot.
        for (int i = 0; i < idSets.length; i++)
            idSets[i] = new ObjectSet<>();
      }

      final boolean isLegacyCompound()
      {
        // True for both text formats (10, 11) and for save formats 30 and 31.
        return (isTextFormat() || saveOptions.getSaveFormat() == SaveFormat.WORD_ML || saveOptions.getSaveFormat() == SaveFormat.RTF);
      }

      final boolean hasPendingShapes()
      {
        return (pendingShapes.getCount() > 0);
      }

      IdMap2<ShapeBase> shapeIds = new IdMap2<>();
      /** The ids of the shapes at either end of a text box link, as ShapeIdAssigner registers them. */
      ObjectSet<Integer> linkedShapeIds = new ObjectSet<>();
      ObjectSet<Integer> usedDurableIds = new ObjectSet<>();

      /** Set while saving once a footnote is met. */
      boolean hasFootnotes;
      /** Set while saving once an endnote is met. */
      boolean hasEndnotes;
      /**
       * Set while saving once a table row that belongs to a paragraph group (row attr 5015) is met;
       * RTF then writes the paragraph group table (\pgptbl) its \ipgp references index.
       */
      boolean paragraphGroupsEnabled;
      /**
       * When set, the binary DOC writer leaves the smart tags of the header story out (they are
       * written in the other stories).
       */
      boolean skipSubdocs;
      /**
       * Whether the document had its page layout built when the save began; the OOXML writer hands
       * it to NodeUtils.bindLayout before it writes the parts.
       */
      boolean layoutState;

      /// 返回给定形状的索引；没有索引时返回 0。
      final int getShapeIndex(ShapeBase shape)
      {
        int index;
        // Zero is also a real index here, since assignZOrderRanges and assignInlineIndexes both
        // start at 0. A result of 0 does not show whether the shape has an index.
        return (IndexedList.isMissing(index = shapeIndexes.get(shape)))
            ? 0
            : index;
      }

      final void addShape(Node node, boolean inline)
      {
        // Nodes without a parent are added too. The node must be a ShapeBase, or the cast throws.
        if (node.getParentNode() == null || node.getParentNode().getNodeType() != NodeType.GROUP_SHAPE)
          NodeUtils.addToList(selectShapeList(inline), (ShapeBase) node);
      }

      private ArrayList<ShapeBase> selectShapeList(boolean inline)
      {
        // Return one of the two lists of shapes depending on the inline property of the shape
        return inline ? inlineShapes : behindTextShapes;
      }

      final void renumberShapes()
      {
        // Shapes behind the text take negative z-indices
        assignShapeIndexes(behindTextShapes, 1, -1);
        // Both lists use the same ranges, so a front shape in one list can get the same index as a
        // front shape in the other.
        assignShapeIndexes(inlineShapes, 1, -1);
      }

      /**
       * Sorts the stored list in place by z-order. Shapes not behind the text get startIndex,
       * startIndex+1, and so on. Behind-text shapes get indices that end at endIndex. Inline
       * shapes get no index.
       */
      private void assignShapeIndexes(ArrayList<ShapeBase> list, int startIndex, int endIndex)
      {
        if (list.size() == 0) return;

        ShapeZOrderComparator.sortByZOrder(list);
        int index = startIndex;
        int shapeBehindTextCount = 0;

        // Inline shapes are skipped. This code assigns increasing indices from startIndex to shapes in front of the text
        // and counts the shapes behind the text.
        for (ShapeBase shape : list){

          ShapeBase shapeIT = shape;
          if (shapeIT.isInline())
            continue;

          if (!shapeIT.getBehindText())
            shapeIndexes.add(shapeIT, index++);
          else
            shapeBehindTextCount++;
        }

        // Assign negative indices to shapes behind the text
        index = endIndex - shapeBehindTextCount + 1;
        // Behind-text shapes keep their sorted order. With endIndex -1 and three behind-text
        // shapes they get -3, -2 and -1.
        for (ShapeBase shape : list)
        {
          
          ShapeBase shapeIT = shape;
          if (!shapeIT.isInline() && shapeIT.getBehindText())
            shapeIndexes.add(shapeIT, index++);
        }
      }

      /**
       * Numbers from 0 in z-order, whether or not the shape is behind the text. Inline shapes are
       * numbered only when isInlinePlainShape is true.
       */
      private void assignInlineIndexes(ArrayList<ShapeBase> list)
      {
        if (list.size() == 0) return;

        ShapeZOrderComparator.sortByZOrder(list);
        int index = 0;

        for (ShapeBase shape : list){

          ShapeBase shapeIT = shape;
          if (!shapeIT.isInline() || shapeIT.isInlinePlainShape())
            shapeIndexes.add(shapeIT, index++);
        }

      }

      /**
       * This overwrites indexes with toZOrder values and reorders both lists. Only non-inline
       * shapes are counted.
       */
      final void sortShapeLists()
      {
        assignShapeZOrder(behindTextShapes);
        assignShapeZOrder(inlineShapes);
      }

      private void assignShapeZOrder(ArrayList<ShapeBase> list)
      {
        if (list.size() == 0 ) return;

        ShapeZOrderComparator.sortByZOrder(list);
        int index = 0;

        for (ShapeBase shape : list)
        {
          ShapeBase shapeIT = shape;
          if (shapeIT.isInline())
            continue;

          // The behind-text flag is passed as true only when the markup language is not 0.
          int zOrder = ShapeUtil.toZOrder(index, shapeIT.getBehindText() && shapeIT.getMarkupLanguage() != 0);
          shapeIndexes.set(shapeIT, zOrder);
          ++index;
        }
      }

      final void assignZOrderRanges()
      {
        assignShapeIndexes(behindTextShapes, 0, -1);
        // In the inline list, front shapes count up from -65536 and behind-text shapes end at
        // -65537. Two behind-text shapes get -65538 and -65537. The ranges of both lists stay
        // apart while the first list's behind-text count plus the second list's front count is
        // below 65536.
        assignShapeIndexes(inlineShapes, -1 << 16, (-1 << 16) - 1); // -65536, -65537
      }

      final void assignInlineRanges()
      {
        assignInlineIndexes(behindTextShapes);
        assignInlineIndexes(inlineShapes);
      }

      final boolean needsCompatibilityMode()
      {
        // Compound formats need it only at compliance level 0. Legacy formats always need it.
        return (isCompoundFormat() && getCompatibilityLevel() == 0) || isLegacyCompound();
      }

      ArrayList<ShapeBase> shapesA = new ArrayList<>();
      ArrayList<ShapeBase> shapesB = new ArrayList<>();

      final boolean hasComment(Comment comment)
      {
        return comments.contains(comment);
      }

      final void addComment(Comment comment)
      {
        comments.add(comment);
      }

      final OfficeMath getMath(ShapeBase mathShape)
      {
        // Stays null until setMathMap has been called.
        return mathMap != null ? NodeUtils.getValue(mathMap, mathShape) : null;
      }

      final boolean isCompoundFormat()
      {
        return isFormatGroupA() || isFormatGroupB();
      }

      final boolean isFormatGroupA()
      {
        return saveOptions.getSaveFormat() == SaveFormat.DOCX || saveOptions.getSaveFormat() == SaveFormat.DOCM || saveOptions.getSaveFormat() == SaveFormat.DOTX ||
            saveOptions.getSaveFormat() == SaveFormat.DOTM;
      }

      private boolean isFormatGroupB()
      {
        return saveOptions.getSaveFormat() == SaveFormat.FLAT_OPC || saveOptions.getSaveFormat() == SaveFormat.FLAT_OPC_MACRO_ENABLED || saveOptions.getSaveFormat() == SaveFormat.FLAT_OPC_TEMPLATE ||
            saveOptions.getSaveFormat() == SaveFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED;
      }

      final boolean isTextFormat()
      {
        return saveOptions.getSaveFormat() == SaveFormat.DOC || saveOptions.getSaveFormat() == SaveFormat.DOT;
      }

      final int getCompatibilityLevel()
      {
        return DocumentCompliance.resolveCompliance(document.getComplianceInfo(), NodeUtils.safeCast(saveOptions, OoxmlSaveOptions.class));
      }

      /**
       * Keeps the given map itself, so later changes to that map show here.
       */
      final void setMathMap(Map<ShapeBase,OfficeMath> storedMap)
      {
        this.mathMap = storedMap;
      }

      Document document;
      InputSource context;
      String fileName;
      SaveOptions saveOptions;
      CompoundFile objectPool = new CompoundFile();
      CompoundFile pendingShapes = new CompoundFile();
      /** Set while saving once a paragraph holding Office Math (paragraph attr 1585) is met. */
      boolean hasOfficeMath;
      boolean flagK;
      boolean flagJ;
      OrderedMap<Integer> orderIndexes = new OrderedMap<Integer>();
      ItemCollection<String> itemNames;
      OrderedMap<String> namesByKey = new OrderedMap<String>();
      OrderedMap<SmartTag> smartTags = new OrderedMap<SmartTag>();
      IntKeyMap<Boolean> namespaceIsStandard = new IntKeyMap<Boolean>();
      /**
       * Set while shapes are written when an ActiveX control (OLE type 3) was met; WordML writes it
       * as w:ocxPresent.
       */
      boolean hasUnsupportedOle;
      /**
       * Set while shapes are written when two shapes carry the same name.
       */
      boolean hasDuplicateNames;

      private com.drarorel.tika.asp.words.internal.ObjectSet<Comment> comments = new ObjectSet<>();
      private IndexedList<ShapeBase> shapeIndexes = new IndexedList<>();
      private ArrayList<ShapeBase> behindTextShapes = new ArrayList<>();
      private ArrayList<ShapeBase> inlineShapes = new ArrayList<>();
      private Map<ShapeBase,OfficeMath> mathMap;

      ObjectSet<StructuredDocumentTag> tags = new ObjectSet<>();
      ObjectSet<Integer> ids = new ObjectSet<>();

      IdMap2<StructuredDocumentTagRangeStart> sdtRangeStarts = new IdMap2<>();
      IdMap2<StructuredDocumentTagRangeEnd> sdtRangeEnds = new IdMap2<>();

      Object[] idSets = new Object[16];
}
