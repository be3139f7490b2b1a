package tika.words;

import java.util.Iterator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class ParagraphFrameWriter {
   private ExportContext context;
   private StyleTracker styleTracker;
   private Paragraph frameParagraph;

   ParagraphFrameWriter(ExportContext context) {
      this.context = context;
      this.styleTracker = new StyleTracker(this.context);
   }

   final int visitParagraphStart(Paragraph paragraph) throws Exception {
      Node previousSibling = this.context.getPreviousSibling();
      if (previousSibling != null && NodeUtils.isMarkerNode(previousSibling)) {
         previousSibling = previousSibling.getPreviousSiblingSkippingMarkers();
      }

      if (isSkipped(paragraph, previousSibling)) {
         return 0;
      } else if (isFieldParagraph(paragraph)) {
         return 0;
      } else {
         XmlWriter2 writer = this.context.getXmlWriter();
         // '\f' marks a page break, '\u000e' a column break
         boolean pageBreak = this.hasBreakChar(paragraph, '\f');

         boolean columnBreak = this.hasBreakChar(paragraph, '\u000e');

         boolean standalone = this.isStandalone(pageBreak, columnBreak);

         boolean frameStart = isFrameStart(paragraph, CollectionUtil.safeCast(previousSibling, Paragraph.class));

         byte result;
         if (this.context.isTextMode()) {
         if (frameStart) {
               this.frameParagraph = this.findFrameAnchor(paragraph);
               if (this.frameParagraph != null) {
                  this.styleParagraph(this.frameParagraph, standalone, pageBreak, columnBreak);
            }

            this.styleTracker.writeFrameStyle(paragraph);
         }

         if (needsFrame(paragraph)) {
            this.styleParagraph(paragraph, standalone, pageBreak, columnBreak);
         }

         result = 0;
         } else {
         if (!this.context.isDrawingMode()) {
            return 0;
         }

         if (frameStart) {
            this.writeFrame(paragraph);
         }

         this.writeParagraph(paragraph, standalone, writer);
         result = 0;
         }

         return result;
      }
   }

   private void writeFrame(Paragraph paragraph) throws Exception {
      XmlWriter2 writer = this.context.getXmlWriter();
      FrameProperties frame = paragraph.getFrameProperties();
      if ((this.frameParagraph = this.findFrameAnchor(paragraph)) != null) {
         String tag = this.context.paragraphTag(this.frameParagraph);
         writer.writeStartElement(tag);
         writer.writeAttribute("text:style-name", this.styleTracker.getNextParagraphStyleName());
      }

      writer.writeStartElement("draw:frame");
      writer.writeAttribute("svg:x", this.context.formatMeasure(frame.getLeftIndentChars()));
      writer.writeAttribute("svg:y", this.context.formatMeasure(frame.getRightIndentChars()));
      if (frame.hasAttribute(1310) && frame.getSpacingAfterChars() != 0) {
         writer.writeAttribute("svg:width", this.context.formatMeasure(frame.getSpacingAfterChars()));
      }

      if (frame.hasAttribute(1430)) {
         if (frame.getFrameAnchor() == 1) {
            writer.writeAttribute("svg:height", this.context.formatMeasure(frame.getFrameType()));
         }
      } else if (frame.getFrameAnchor() != 2) {
         writer.writeAttribute("svg:height", this.context.formatMeasure(1440));
      }

      writer.writeAttribute("draw:style-name", this.styleTracker.nextFrameName());
      writer.writeAttribute("text:anchor-type", isPageAnchored(frame) ? "page" : "char");
      writer.writeAttribute("draw:z-index", "0");
      writer.writeStartElement("draw:text-box");
      if (frame.getFrameAnchor() != 1) {
         writer.writeAttribute("fo:min-height", this.context.formatMeasure(frame.getFrameType()));
      }

      if (!frame.hasAttribute(1310) || frame.getSpacingAfterChars() == 0) {
         writer.writeAttribute("fo:min-width", this.context.getZeroMeasure());
      }
   }

   private static boolean isPageAnchored(FrameProperties frame) {
      return frame.getTextDirectionMode() == 1 && frame.getOutlineMode() == 1;
   }

   private boolean hasBreakChar(Paragraph paragraph, char breakChar) {
      return startsWithChar(paragraph, breakChar)
            ? true
            : endsWithChar(this.context.getCurrentParagraph(), breakChar) && !startsWithChar(this.context.getCurrentParagraph(), breakChar);
   }

   private boolean startsWithChar(Paragraph paragraph, char expected) {
      char first = firstChar(paragraph);
      return first == expected && !this.context.isInTableCell() && paragraph.getFirstChild() == paragraph.getFirstRun();
   }

   private boolean endsWithChar(Paragraph paragraph, char expected) {
      char last = lastChar(paragraph);
      return last == expected && !this.context.isInTableCell() && paragraph.getLastChild() == paragraph.getLastRun(false);
   }

   private void writeParagraph(Paragraph paragraph, boolean standalone, XmlWriter2 writer) throws Exception {
      if (needsFrame(paragraph)) {
         this.context.setDrawingCount(0);
      }

      String tag = this.context.paragraphTag(paragraph);
         if (standalone) {
            this.context.writeParagraphStart(paragraph, tag);
         writer.endElementNamed(tag);
         }

      if (needsListItem(paragraph)) {
         this.writeListStart(paragraph);
      }

      if (needsFrame(paragraph)) {
         this.context.writeParagraphStart(paragraph, tag);
      }
   }

   private void styleParagraph(Paragraph paragraph, boolean standalone, boolean pageBreak, boolean columnBreak) {
      if (standalone) {
         this.styleTracker.writeParagraphProperties(paragraph, false, false);
      }

      this.styleTracker.writeParagraphProperties(paragraph, pageBreak, columnBreak);
   }

   private boolean isStandalone(boolean pageBreak, boolean columnBreak) {
      return (pageBreak || columnBreak) && this.context.getPreviousSibling() == null;
   }

   // Returns the paragraph after the run of framed paragraphs, or the paragraph itself.
   private Paragraph findFrameAnchor(Paragraph paragraph) {
      Paragraph previous = CollectionUtil.safeCast(this.context.getPreviousSibling(), Paragraph.class);
      boolean previousInBody = previous != null && ExportContext.isBodyParagraph(previous);
      if (previousInBody && !hasOnlyShape(paragraph)) {
         return null;
      } else {
         Paragraph next = CollectionUtil.safeCast(paragraph.getNextSiblingSkippingMarkers(), Paragraph.class);

         while(next != null) {
            if (!ExportContext.isBodyParagraph(next)) {
               if (isEmptySectionEnd(next)) {
                  next = paragraph;
               }

               return next;
            }

            next = CollectionUtil.safeCast(next.getNextSiblingSkippingMarkers(), Paragraph.class);
         }

         return paragraph;
      }
   }

   private boolean needsFrame(Paragraph paragraph) {
      Paragraph previous = CollectionUtil.safeCast(this.context.getPreviousSibling(), Paragraph.class);
      return paragraph.getOutermostParentNode() instanceof Shape || paragraph.isInCell() || ExportContext.isBodyParagraph(paragraph) || previous == null || !ExportContext.isBodyParagraph(previous);
   }

   private static boolean isFrameStart(Paragraph paragraph, Paragraph neighbour) {
      return ExportContext.isBodyParagraph(paragraph) && (neighbour == null || !ExportContext.isBodyParagraph(neighbour) || !paragraph.getFrameProperties().isSameFrame(neighbour.getFrameProperties()) || isEmptySectionEnd(neighbour));
   }

   final int visitParagraphEnd(Paragraph paragraph) throws Exception {
      if (this.context.isDrawingMode()) {
         boolean inBody = ExportContext.isBodyParagraph(paragraph);
         boolean frameEnds = isFrameStart(paragraph, CollectionUtil.safeCast(paragraph.getNextSiblingSkippingMarkers(), Paragraph.class));
         if (!isSkipped(paragraph, paragraph) || inBody && isFrameCandidate(paragraph, paragraph)) {
            this.context.getXmlWriter().endElementNamed(this.context.paragraphTag(paragraph));
            if (needsListItem(paragraph)) {
               this.closeListItem(paragraph);
            }

            if (frameEnds) {
               this.context.getXmlWriter().endElementNamed("draw:text-box");
               this.context.getXmlWriter().endElementNamed("draw:frame");
               Paragraph anchor = this.findFrameAnchor(paragraph);
               if (anchor == paragraph) {
                  this.context.getXmlWriter().endElementNamed(this.context.paragraphTag(paragraph));
               } else if (isFrameEnd(paragraph) && this.frameParagraph != null) {
                  this.context.getXmlWriter().endElementNamed(this.context.paragraphTag(this.frameParagraph));
               }
            }
         }
      }

      this.context.save(paragraph);
      this.context.updateLastNode(paragraph, paragraph.getParentSection());
      return 0;
   }

   private static boolean isFrameEnd(Paragraph paragraph) {
      return paragraph.isEndOfSection()
            || paragraph.getNextSiblingSkippingMarkers().getNodeType() == 8 && isEmptySectionEnd(CollectionUtil.safeCast(paragraph.getNextSiblingSkippingMarkers(), Paragraph.class));
   }

   private boolean needsListItem(Paragraph paragraph) {
      return paragraph.isListItem() && !(paragraph.getParentNode() instanceof Comment) && !this.context.isInField();
   }

   private boolean isSkipped(Paragraph paragraph, Node previous) {
      if (this.context.getExportMode() == 6) {
         return true;
      } else if (isImageOnlyShape(paragraph)) {
         return true;
      } else if (!paragraph.isVisible() && this.context.isBodyMode()) {
         return true;
      } else if (isEmptySectionEnd(paragraph)) {
         return true;
      } else {
         return isFrameCandidate(paragraph, previous);
      }
   }

   private static boolean isImageOnlyShape(Paragraph paragraph) {
      Shape shape = CollectionUtil.safeCast(paragraph.getParentNode(), Shape.class);
      return shape != null
            && shape.getParentNode() instanceof GroupShape
            && paragraph.getPreviousSiblingSkippingMarkers() == null
            && paragraph.getNextSiblingSkippingMarkers() == null
            && hasSingleImage(paragraph)
            && hasSingleImage(paragraph);
   }

   private static boolean hasSingleImage(Paragraph paragraph) {
      NodeCollection children = paragraph.getChildNodes();
      return children.getCount() == 1 && children.get(0) instanceof Shape && ((Shape)children.get(0)).isImage();
   }

   private static boolean isFieldParagraph(Paragraph paragraph) {
      return hasFieldStart(paragraph) || hasFieldEnd(paragraph);
   }

   private static boolean hasFieldEnd(Paragraph paragraph) {
      NodeCollection fieldEnds = paragraph.getChildNodes(24, false);
      Iterator iterator = fieldEnds.iterator();

      FieldEnd fieldEnd;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         fieldEnd = (FieldEnd)iterator.next();
      } while(!FieldUtils.isSkippedField(fieldEnd) || (fieldEnd.isLastChild() || !fieldEnd.isFirstChild()) && paragraph.getChildNodes().getCount() != 1);

      return true;
   }

   private static boolean hasFieldStart(Paragraph paragraph) {
      Node firstChild = paragraph.getFirstChild();
      return firstChild != null && firstChild.getNodeType() == 22 && FieldUtils.isSkippedField((FieldStart)firstChild);
   }

   private static boolean isEmptySectionEnd(Paragraph paragraph) {
      return paragraph.isEndOfSection() && !paragraph.hasChildNodes() && !paragraph.isEndOfDocument() && !paragraph.getParentStory().isHeaderFooter();
   }

   private void writeListStart(Paragraph paragraph) {
      XmlWriter2 writer = this.context.getXmlWriter();
      int level = paragraph.getListFormat().getEffectiveLevel();
      int previousLevel = this.listLevelFor(paragraph, this.context.getCurrentParagraph(), this.lastListItem());
      if (this.isListStart(paragraph)) {
         boolean strictSchema11 = this.context.getSaveOptions().isStrictSchema11();
         writer.writeStartElement("text:list");
         writer.writeAttribute("text:style-name", MessageFormatter.format("LS{0}", paragraph.getListFormat().getList().getListId()));
         if (!strictSchema11) {
            writer.writeAttribute("xml:id", formatXmlId(this.context.getStyleRegistry().getCount()));
         }

         String continuedList = this.continuationId(paragraph);
         if (StringUtil.isNotEmpty(continuedList)) {
            if (strictSchema11) {
               writer.writeAttribute("text:continue-numbering", "true");
            } else {
               writer.writeAttribute("text:continue-list", continuedList);
            }
         }

         writer.writeStartElement("text:list-item");
      }

      if (this.needsListItemOpen(paragraph)) {
         writer.writeStartElement("text:list-item");
      }

      for(; level > previousLevel; --level) {
         writer.writeStartElement("text:list");
         writer.writeStartElement("text:list-item");
      }

   }

   private boolean isListContinued(Paragraph paragraph, Paragraph next) {
      return (isEmptySectionEnd(next) || paragraph.isEndOfSection()) && this.context.getCurrentSection().getNextSibling() != null;
   }

   private static String formatXmlId(int index) {
      return index != -1 ? MessageFormatter.format("list{0}", index) : null;
   }

   private String continuationId(Paragraph paragraph) {
      if (paragraph.getListLevel(false).getNumberStyle() == 23) {
         return null;
      } else {
         ListItemCollection listItems = this.context.getStyleRegistry();

         for(int i = 0; i < listItems.getCount(); ++i) {
            Paragraph item = listItems.get(i);
            if (item.isListItem() && paragraph.getListFormat().getListId() == item.getListFormat().getListId()) {
               if (!this.context.getSaveOptions().isStrictSchema11()) {
                  return formatXmlId(i);
               }

               if (i == listItems.getCount() - 1) {
                  return formatXmlId(i);
               }
            }
         }

         return null;
      }
   }

   private void closeListItem(Paragraph paragraph) {
      XmlWriter2 writer = this.context.getXmlWriter();
      int levelNumber = paragraph.getListFormat().getListLevelNumber();
      int nextLevel = this.levelBetween(paragraph, CollectionUtil.safeCast(paragraph.getNextSiblingSkippingMarkers(), Paragraph.class), findParentListItem(paragraph));
      if (this.closesList(paragraph)) {
         writer.endElement();
         writer.endElement();
      }

      if (this.opensList(paragraph)) {
         writer.endElement();
      }

      for(int level = levelNumber; level > nextLevel; --level) {
         writer.endElement();
         writer.endElement();
      }

      this.context.getStyleRegistry().addParagraph(paragraph);
   }

   private boolean isListStart(Paragraph paragraph) {
      int listId = paragraph.getListFormat().getListId();
      Paragraph previous = CollectionUtil.safeCast(this.context.getPreviousSibling(), Paragraph.class);
      Paragraph lastItem = this.lastListItem();
      int lastListId = lastItem == null ? -1 : lastItem.getListFormat().getListId();
      boolean firstInContainer = (paragraph.isInCell() || paragraph.getParentNode() instanceof Footnote) && paragraph.getPreviousSiblingSkippingMarkers() == null;
      return previous == null || !previous.isListItem() || lastListId != listId || firstInContainer;
   }

   private boolean needsListItemOpen(Paragraph paragraph) {
      int listId = paragraph.getListFormat().getListId();
      int level = paragraph.getListFormat().getEffectiveLevel();
      Paragraph previous = CollectionUtil.safeCast(this.context.getPreviousSibling(), Paragraph.class);
      Paragraph lastItem = this.lastListItem();
      int lastListId = lastItem == null ? -1 : lastItem.getListFormat().getListId();
      int previousLevel = this.listLevelFor(paragraph, previous, lastItem);
      boolean firstInCell = paragraph.isInCell() && paragraph.getPreviousSiblingSkippingMarkers() == null;
      return previous != null && previous.isListItem() && lastListId == listId && level <= previousLevel && !firstInCell;
   }

   private int listLevelFor(Paragraph paragraph, Paragraph previous, Paragraph lastItem) {
      return this.isListBreak(paragraph, previous, lastItem) ? 0 : lastItem.getListFormat().getEffectiveLevel();
   }

   private boolean isListBreak(Paragraph paragraph, Paragraph previous, Paragraph lastItem) {
      if (lastItem == null) {
         return true;
      } else if (previous == null) {
         return false;
      } else {
         return !previous.isListItem()
               || previous.isListRestart()
               || isCellOrSectionEnd(previous, paragraph)
               || this.hasListSibling(previous)
               || isFootnoteOrphan(paragraph);
      }
   }

   private static boolean isFootnoteOrphan(Paragraph paragraph) {
      return paragraph.getParentNode() instanceof Footnote && paragraph.getPreviousSiblingSkippingMarkers() == null;
   }

   private int levelBetween(Paragraph paragraph, Paragraph next, Paragraph nextItem) {
      return this.isLevelBreak(paragraph, next, nextItem) ? 0 : nextItem.getListFormat().getEffectiveLevel();
   }

   private boolean isLevelBreak(Paragraph paragraph, Paragraph next, Paragraph nextItem) {
      if (nextItem == null) {
         return true;
      } else if (next == null) {
         return false;
      } else {
         return !next.isListItem()
               || isCellOrSectionEnd(paragraph, next)
               || this.hasListSibling(paragraph)
               || isFootnoteOrphan(paragraph);
      }
   }

   private static boolean isCellOrSectionEnd(Paragraph paragraph, Paragraph other) {
      return paragraph.isEndOfCell() || other.isListEnd() || paragraph.isEndOfSection();
   }

   private boolean hasListSibling(Paragraph paragraph) {
      return (isEmptySectionEnd(paragraph) || paragraph.isEndOfSection()) && this.context.getCurrentSection().getNextSibling() != null;
   }

   private boolean closesList(Paragraph paragraph) {
      int listId = paragraph.getListFormat().getListId();
      Paragraph next = CollectionUtil.safeCast(paragraph.getNextSiblingSkippingMarkers(), Paragraph.class);
      Paragraph nextItem = findParentListItem(paragraph);
      int nextListId = nextItem == null ? -1 : nextItem.getListFormat().getListId();
      return next == null || !next.isListItem() || nextListId != listId || paragraph.getNextCompositeNode() instanceof Table || isEmptyCellParagraph(paragraph) || this.isListContinued(paragraph, next);
   }

   private boolean opensList(Paragraph paragraph) {
      int listId = paragraph.getListFormat().getListId();
      int level = paragraph.getListFormat().getEffectiveLevel();
      Paragraph next = CollectionUtil.safeCast(paragraph.getNextSiblingSkippingMarkers(), Paragraph.class);
      Paragraph nextItem = findParentListItem(paragraph);
      int nextListId = nextItem == null ? -1 : nextItem.getListFormat().getListId();
      int nextLevel = this.levelBetween(paragraph, next, nextItem);
      return next != null && next.isListItem() && nextListId == listId && level >= nextLevel && !isEmptyCellParagraph(paragraph) && !this.isListContinued(paragraph, next);
   }

   private static boolean isEmptyCellParagraph(Paragraph paragraph) {
      return paragraph.isInCell() && paragraph.getNextSiblingSkippingMarkers() == null;
   }

   private Paragraph lastListItem() {
      return this.context.getStyleRegistry().getCount() > 0 ? this.context.getStyleRegistry().get(this.context.getStyleRegistry().getCount() - 1) : null;
   }

   // Finds the next list paragraph, stopping at a table.
   private static Paragraph findParentListItem(Paragraph paragraph) {
      if (isLastInSection(paragraph)) {
         return null;
      } else {
         Node node = paragraph.isEndOfCell() ? paragraph.getParentCell().getNextCompositeNode() : paragraph.getNextCompositeNode();

         while(node != null && !(node instanceof Table)) {
            Paragraph candidate = CollectionUtil.safeCast(node, Paragraph.class);
            if (candidate != null && candidate.isListItem()) {
               return candidate;
            }

            node = node.getNextCompositeNode();
            node = CollectionUtil.safeCast(node, Paragraph.class);
         }

         return null;
      }
   }

   private static boolean isLastInSection(Paragraph paragraph) {
      Paragraph next = CollectionUtil.safeCast(paragraph.getNextCompositeNode(), Paragraph.class);
      return paragraph.isLastChild() || next != null && isEmptySectionEnd(next);
   }

   final void visitParagraph(Paragraph paragraph) throws Exception {
      this.context.setInField(true);
      if (!isFieldParagraph(paragraph)) {
         this.visitParagraphEnd(paragraph);
      }

      this.visitParagraphStart(paragraph);
      this.context.setInField(false);
   }

   private static char firstChar(Paragraph paragraph) {
      if (paragraph != null && paragraph.getFirstRun() != null) {
         String text = paragraph.getFirstRun().getText();
         if (StringUtil.isNotEmpty(text)) {
            return text.charAt(0);
         }
      }

      return '\u0000';
   }

   private static char lastChar(Paragraph paragraph) {
      if (paragraph != null && paragraph.getRuns().getCount() > 0) {
         Run run = paragraph.getLastRun(false);
         if (run == null) {
            return '\u0000';
         } else {
            String text = run.getText();
            return StringUtil.isNotEmpty(text) ? text.charAt(text.length() - 1) : '\u0000';
         }
      } else {
         return '\u0000';
      }
   }

   private static boolean isFrameCandidate(Paragraph paragraph, Node node) {
      if (node instanceof Paragraph) {
         Paragraph other = (Paragraph)node;
         boolean framed = other.getFrameProperties().containsAttribute(1450) || other.getFrameProperties().containsAttribute(1440);
         boolean nested = other.isInCell() || paragraph.getOutermostParentNode() instanceof Shape;
         return !ExportContext.isBodyParagraph(paragraph) && !hasOnlyShape(other) && other.getNextSiblingSkippingMarkers() instanceof Paragraph && !nested && framed;
      } else {
         return false;
      }
   }

   private static boolean hasOnlyShape(Paragraph paragraph) {
      return paragraph.getChildNodes().getCount() == 1 && CollectionUtil.safeCast(paragraph.getChildNodes().get(0), Shape.class) != null;
   }

   static boolean isFrameOnly(Paragraph paragraph) {
      return isFrameCandidate(paragraph, paragraph);
   }
}
