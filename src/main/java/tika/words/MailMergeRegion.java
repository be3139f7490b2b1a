/*
 * Repeats one mail merge region once per record of a TableReader3, where the region is either the
 * whole document (first to last section) or the content between a start field and an end field.
 * executeMerge stores the reader and the ancestor readers, and runMerge detaches the region's
 * nodes as a template on the first record. For each record it clones the template back before a
 * cursor node and lets a FieldUpdater2 update the clones, which calls back into this class through
 * the FieldSink and FieldResolver3 methods. Merge field values come from resolveValue, which walks
 * the table steps of a field name through child and ancestor readers and caches each step per
 * record. Nested regions found during an update are merged recursively, with this region's reader
 * placed first in their ancestor chain. Pieces cut off the edge paragraphs are reattached to the
 * first and last clones after the final record.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;
import gti.cn.tika.words.ref.Ref;

/**
 * The FieldUpdater2 built in runMerge calls back into this instance through the FieldSink and
 * FieldResolver3 methods for each field in the cloned nodes.
 */
class MailMergeRegion
   implements FieldSink, FieldResolver3
{
   /**
    * Stays empty for the whole-document region; for a nested region, mergeNestedRegions uses it as
    * the name of the child reader to request.
    */
   private String regionName = "";
   /**
    * The boundaries can be sections, a single table row, paragraphs, or the inline siblings
    * between the two fields, depending on the case linkBoundaries picks.
    */
   private Node regionStart;
   private Node regionEnd;
   private Field startField;
   private Field endField;
   /**
    * Template nodes detached by prepareRegion; insertClonedNodes clones every one of them for each
    * record.
    */
   private java.util.ArrayList<Node> removedNodes = new java.util.ArrayList<Node>();
   /**
    * When set, the children of the start paragraph from its first child up to and including this
    * node are moved out before the paragraph becomes part of the template.
    */
   private Node startLeftover;
   /**
    * When set, this child and every later sibling in the end paragraph are moved out before the
    * paragraph becomes part of the template.
    */
   private Node endLeftover;
   private MailMerge mailMerge;
   private TableReader3 dataSource;
   /**
    * Readers of the enclosing regions, nearest first; resolveValue hands them out in order for
    * "Parent" steps.
    */
   private TableReader3[] ancestorSources;
   private boolean allowNested;
   /**
    * Starts at -1, so the merged record count is recordIndex + 1.
    */
   private int recordIndex;
   /**
    * Set by advanceRecord when the reader runs out; evaluateField, getFieldContext and
    * mergeNestedRegions then do nothing.
    */
   private boolean finished;
   private MailMergeRegionBuilder regionBuilder;
   /**
    * Nested regions whose start field walkFieldTree met; mergeNestedRegions removes these instead
    * of merging them.
    */
   private UniqueSet<MailMergeRegion> removedNested;
   /**
    * Per-record cache keyed by the table path of a field name; null entries are stored too, so a
    * missing table is looked up only once per record.
    */
   private ExtensionList<RegionStep> valueCache;
   /**
    * Reader, column and found flag left by the last resolveValue call; the event arguments and
    * getImageIndex read them afterwards.
    */
   private TableReader3 currentSource;
   private String currentColumn;
   private boolean hasValue;
   private MergeIndexResolver imageCache;
   private java.util.ArrayList<Row> removedRows = new java.util.ArrayList<Row>();
   /**
    * Parent of the region nodes at the time they were detached; used as the insertion container
    * when cursorNode is null.
    */
   private CompositeNode containerNode;
   /**
    * Clones are inserted before this node; when it is null, they are appended to the container.
    */
   private Node cursorNode;
   /**
    * True only when prepareRegion appended a helper paragraph to act as the cursor;
    * removeTrailingPara removes it again.
    */
   private boolean addedEmptyPara;
   private MailMergeRegion parentRegion;
   /**
    * Children cut off the end and start paragraphs; insertCollectedNodes reattaches them after the
    * last record.
    */
   private java.util.ArrayList<Node> endNodes = new java.util.ArrayList<Node>();
   private java.util.ArrayList<Node> startNodes = new java.util.ArrayList<Node>();
   /**
    * The first clone made across all records and the latest clone; these receive startNodes and
    * endNodes.
    */
   private Node lastInserted;
   private Node firstInserted;
   /**
    * Set when a field of type 43 evaluates to true; mergeNodes then removes this record's clones.
    */
   private boolean skipRequested;
   /**
    * Snapshot taken before each record's clones are inserted; the clones lie strictly between
    * prevSibling and currentNode.
    */
   private Node prevSibling;
   private Node currentNode;
   /**
    * Joins the parent region's listener with a NodeReplaceListener, so a node replacement is
    * reported to this region and to every region above it.
    */
   private NodeListener nodeListener;
   private NodeListener cloneFilter;

   /**
    * Whole-document region running from the first to the last section, with no boundary fields to
    * remove.
    */
   MailMergeRegion(final Document document)
   {
      regionStart = document.getFirstSection();
      regionEnd = document.getLastSection();
      mailMerge = document.getMailMerge();
      startField = null;
      endField = null;
   }

   /**
    * regionName is assigned before linkBoundaries because its error message quotes the name.
    * linkBoundaries reads only its arguments, so the fields can be stored after it runs.
    */
   MailMergeRegion(final String tableName, final Field startField, final Field endField)
   {
      regionName = tableName;
      mailMerge = startField.getStart().getMainDocument().getMailMerge();
      linkBoundaries(startField, endField);
      this.startField = startField;
      this.endField = endField;
   }

   /**
    * Two regions can be combined only when they share a boundary node and, unless whole paragraphs
    * serve as regions, both of them start and end on rows.
    */
   static boolean canMergeRegions(final MailMergeRegion a, final MailMergeRegion b)
   {
      return isMergeAllowed(a, b) && sharesBoundary(a, b);
   }

   private static boolean isMergeAllowed(final MailMergeRegion a, final MailMergeRegion b)
   {
      if (!a.mailMerge.getUseWholeParagraphAsRegion())
      {
         if (!(isRowBounded(a) && isRowBounded(b)))
         {
            return false;
         }
      }
      return true;
   }

   private static boolean isRowBounded(final MailMergeRegion r)
   {
      return (r.regionStart instanceof Row) && (r.regionEnd instanceof Row);
   }

   private static boolean sharesBoundary(final MailMergeRegion a, final MailMergeRegion b)
   {
      // Compares boundaries by identity, so the regions must point at the very same node.
      return (a.regionStart == b.regionStart) || (a.regionStart == b.regionEnd) || (a.regionEnd == b.regionStart) || (a.regionEnd == b.regionEnd);
   }

   /**
    * Returns the number of records merged: three successful moveNext calls leave recordIndex at 2
    * and return 3, while an empty reader returns 0.
    */
   final int executeMerge(final TableReader3 source, final TableReader3[] ancestorSources, final boolean allowNested) throws Exception
   {
      dataSource = source;
      this.ancestorSources = ancestorSources;
      this.allowNested = allowNested;
      recordIndex = -1;
      finished = false;
      // A nested region reuses the listener of its parent, which mergeNestedRegions sets before
      // this call, so replacements bubble up to the outer regions.
      final NodeListener listener = parentRegion != null ? parentRegion.nodeListener : null;
      nodeListener = CompositeFilter.of(listener, new NodeReplaceListener(this));
      cloneFilter = CompositeFilter.of(listener, mailMerge.getTagRestorer());
      runMerge();
      // Cleared after the run, so cached readers and the last looked-up source are not kept.
      valueCache = null;
      currentSource = null;
      return recordIndex + 1;
   }

   final String getName()
   {
      return regionName;
   }

   final Field getStartField()
   {
      return startField;
   }

   final Field getEndField()
   {
      return endField;
   }

   /**
    * A boundary stays null when both fields lie outside the document, and it can be null when
    * trimming steps past the first or last sibling.
    */
   final boolean hasBounds()
   {
      return regionStart != null && regionEnd != null;
   }

   /**
    * Does nothing when either field is outside the document, which leaves the boundaries as they
    * were.
    */
   private void linkBoundaries(final Field startField, final Field endField)
   {
      if (!startField.isOutsideDocument() && !endField.isOutsideDocument())
      {
         // Both fields must sit in a node of type 8 at the outermost level, which is then cast to
         // Paragraph. The start paragraph is taken from the start field's end character and the
         // end paragraph from the end field's start character.
         if (startField.getStart().getOutermostParentNode().getNodeType() != 8 || endField.getStart().getOutermostParentNode().getNodeType() != 8) throw new IllegalStateException("Mail merge region start and end should be inside paragraphs.");
         final Paragraph parentParaStart = (Paragraph) startField.getEnd().getOutermostParentNode();
         final Paragraph parentParaEnd = (Paragraph) endField.getStart().getOutermostParentNode();
         // When the two paragraphs have different outer containers, the only accepted case is two
         // type-7 containers under the same outer node. The row of the start paragraph's cell then
         // becomes both the start and the end of the region.
         if (parentParaStart.getOutermostParentNode() != parentParaEnd.getOutermostParentNode())
         {
            if (parentParaStart.getOutermostParentNode().getNodeType() == 7 && parentParaEnd.getOutermostParentNode().getNodeType() == 7 && parentParaStart.getOutermostParentNode().getOutermostParentNode() == parentParaEnd.getOutermostParentNode().getOutermostParentNode())
            {
               final Row parentRow = parentParaStart.getParentCell().getParentRow();
               regionStart = parentRow;
               regionEnd = parentRow;
            }
            else throw new IllegalStateException(MessageFormatter.format("Mail merge region '{0}' is badly formed. TableStart and TableEnd should be in the same section, same table row or same table cell.", regionName));
            return;
         }
         // Checks whether a region marker follows the start field within its container, and
         // whether one precedes the end field.
         boolean leftMarker = containsRegionMarker(startField.getEnd());
         boolean rightMarker = containsRegionMarker(endField.getStart());
         if (!leftMarker && !rightMarker)
         {
            // When the node holding the start field's end is directly followed by the node holding
            // the end field's start, both sides count as marked, so neither paragraph is trimmed
            // away.
            if (startField.getEnd().getParentNode().getNextSibling() == endField.getStart().getParentNode())
            {
               leftMarker = true;
               rightMarker = true;
            }
         }
         // With trimming on, an unmarked boundary paragraph is left out of the region. For
         // example, P1 holding the start field, then P2, then P3 holding the end field gives the
         // region P2..P2.
         final boolean trim = mailMerge.hasCleanupFlag1() || !mailMerge.getUseWholeParagraphAsRegion();
         regionStart = trim && !leftMarker ? parentParaStart.getNextSibling() : parentParaStart;
         regionEnd = trim && !rightMarker ? parentParaEnd.getPreviousSibling() : parentParaEnd;
         startLeftover = null;
         endLeftover = null;
         // Outside whole-paragraph mode, a boundary paragraph that stays in the region records the
         // content before the start field and after the end field as leftovers, which
         // prepareRegion moves out so it is not repeated.
         if (!mailMerge.getUseWholeParagraphAsRegion())
         {
            if (parentParaStart == regionStart) startLeftover = startField.getStart().getPreviousSibling();
            if (parentParaEnd == regionEnd) endLeftover = endField.getEnd().getNextSibling();
            // When both fields share one paragraph, the region is only the inline siblings
            // strictly between the two fields, and there are no leftovers.
            if (parentParaStart == parentParaEnd)
            {
               regionStart = startField.getEnd().getNextSibling();
               regionEnd = endField.getStart().getPreviousSibling();
               startLeftover = null;
               endLeftover = null;
            }
         }
         return;
      }
   }

   /**
    * Walks the siblings in one direction until they run out and stops at the first region marker.
    */
   private static boolean containsRegionMarker(final FieldChar fc)
   {
      // a field end is scanned forward, anything else backward
      final boolean forward = fc.getNodeType() == 24;
      Node node = fc.getSiblingByDirection(forward);
      while (node != null)
      {
         if (NodeUtils.isRegionMarker(node)) return true;
         node = node.getSiblingByDirection(forward);
      }
      return false;
   }

   /**
    * Boundaries are computed again because the document may have changed since construction. The
    * boundary fields are removed, and the nodes from regionStart to regionEnd are detached into
    * removedNodes, leaving cursorNode on the node that followed the region.
    */
   private void prepareRegion() throws Exception
   {
      if (startField != null)
      {
         linkBoundaries(startField, endField);
      }
      // fails early when a boundary is missing
      regionStart.getParentNode();
      regionEnd.getParentNode();
      // The fields are removed before the template is taken, so they never end up in the clones.
      removeBoundaryFields(true);
      containerNode = regionStart.getParentNode();
      // A region that is no longer attached has nothing to detach.
      if (containerNode == null) return;
      cursorNode = regionStart;
      Node current;
      while (true)
      {
         current = cursorNode;
         // Reached when regionEnd is not among the following siblings of regionStart.
         if (current == null) throw new IllegalStateException("Unexpected end of children nodes reached.");
         cursorNode = current.getNextSibling();
         // Leftover cuts apply only to the two boundary nodes themselves.
         final Node startCut = current == regionStart ? startLeftover : null;
         final Node endCut = current == regionEnd ? endLeftover : null;
         if (startCut != null)
         {
            // Collects the children from the first child through startCut inclusive; they leave
            // the template and wait in startNodes.
            Node child = ((CompositeNode) current).getFirstChild();
            while (child != null)
            {
               CollectionUtil.addItem(startNodes, child);
               if (child == startCut) break;
               child = child.getNextSibling();
            }
            for (final Node childNode : startNodes)
            {
               childNode.remove();
            }
         }
         if (endCut != null)
         {
            // Collects endCut and every sibling after it for endNodes.
            Node child = endCut;
            while (child != null)
            {
               CollectionUtil.addItem(endNodes, child);
               child = child.getNextSibling();
            }
            for (final Node childNode : endNodes)
            {
               childNode.remove();
            }
         }
         // The node, now trimmed, is detached and becomes part of the template.
         current.remove();
         CollectionUtil.addItem(removedNodes, current);
         if (current == regionEnd) break;
      }
      // When the container is of type 3 and nothing followed the region, an empty paragraph is
      // appended as the insertion point; removeTrailingPara later treats this container as a Body.
      addedEmptyPara = (containerNode.getNodeType() == 3 && cursorNode == null);
      if (addedEmptyPara)
      {
         cursorNode = new Paragraph(containerNode.getMainDocument());
         containerNode.insertAfter(cursorNode, containerNode.getLastChild());
      }
      return;
   }

   /**
    * Only prepareRegion fills these lists, so nothing happens when no record was read. The leading
    * pieces are chained with insertAfter so they keep their original order.
    */
   private void insertCollectedNodes() throws Exception
   {
      if (startNodes.size() > 0)
      {
         final CompositeNode startContainer = (CompositeNode) firstInserted;
         Node current = null;
         for (final Node node : startNodes)
         {
            current = startContainer.insertAfter(node, current);
         }
      }
      if (endNodes.size() > 0)
      {
         final CompositeNode endContainer = (CompositeNode) lastInserted;
         for (final Node node : endNodes)
         {
            endContainer.appendChild(node);
         }
      }
   }

   /**
    * The start field is removed through its start character and the end field through its end
    * character.
    */
   private void removeBoundaryFields(final boolean cleanup) throws Exception
   {
      if (startField != null)
      {
         removeBoundary(startField, startField.getStart(), cleanup);
         removeBoundary(endField, endField.getEnd(), cleanup);
      }
   }

   private void removeBoundary(final Field field, final FieldChar node, final boolean cleanup) throws Exception
   {
      // Skipped when the character's parent is already detached from the tree.
      if (node.getParentNode().getParentNode() == null) return;
      // The paragraph is looked up only when hasCleanupFlag1 is set, or when cleanup is false
      // outside whole-paragraph mode. So prepareRegion (true) keeps empty paragraphs without that
      // flag, while remove (false) may drop them. The lookup happens before field.remove detaches
      // the character.
      final Paragraph nodeParentParagraph = !mailMerge.hasCleanupFlag1() && (cleanup || mailMerge.getUseWholeParagraphAsRegion()) ? null : CollectionUtil.findAncestor(node.getParentNode(), Paragraph.class);
      field.remove();
      if (nodeParentParagraph != null && shouldRemoveParagraph(nodeParentParagraph))
      {
         nodeParentParagraph.remove();
      }
   }

   /**
    * An empty paragraph is kept when it is the parent's first or last clone and the parent's
    * cut-off pieces hold a region marker, because insertCollectedNodes still puts those pieces
    * into it.
    */
   private boolean shouldRemoveParagraph(final Paragraph paragraph)
   {
      if (paragraph.hasContent()) return false;
      if (mailMerge.getUseWholeParagraphAsRegion()) return true;
      if (parentRegion == null) return true;
      if (parentRegion.firstInserted == paragraph && anyRegionMarker(parentRegion.startNodes))
      {
         return false;
      }
      if (parentRegion.lastInserted == paragraph && anyRegionMarker(parentRegion.endNodes))
      {
         return false;
      }
      return true;
   }

   private static boolean anyRegionMarker(final Iterable<Node> nodes)
   {
      for (final Node node : nodes)
      {
         if (NodeUtils.isRegionMarker(node)) return true;
      }
      return false;
   }

   /**
    * Deletes the region's content and its boundary fields; runMerge and mergeNestedRegions call it
    * for regions without data.
    */
   final void remove() throws Exception
   {
      // fails early when a boundary is missing
      regionStart.getParentNode();
      regionEnd.getParentNode();
      if (regionStart.isOutsideDocument()) return;
      if (mailMerge.getUseWholeParagraphAsRegion())
      {
         // After a paragraph is removed, a cell left with no children gets a new paragraph with
         // copied paragraph and run properties, so the cell is never left empty.
         final Cell parentCell = CollectionUtil.findAncestor(regionEnd.getParentNode(), Cell.class);
         Node node = regionStart;
         for (;;)
         {
            final Node next = node.getNextSibling();
            node.remove();
            if (parentCell != null && parentCell.getChildNodes().getCount() == 0 && node.getNodeType() == 8)
            {
               final Paragraph paragraph = (Paragraph) node;
               parentCell.appendChild(new Paragraph(parentCell.getDocument(), (ParagraphProperties2) paragraph.getParagraphProperties().copy(), (RunProperties2) paragraph.getRunProperties().copy()));
            }
            if (node == regionEnd) break;
            node = next;
            // Reached when regionEnd is not among the siblings that follow regionStart.
            if (node == null) throw new IllegalStateException("Unexpected end of children nodes reached.");
         }
      }
      else
      {
         // Outside whole-paragraph mode, only the range between the two fields is removed; the
         // fields themselves go in the next step.
         RangeRemover.removeRangeInMode(startField.getEnd(), false, endField.getStart(), false, 0);
      }
      // cleanup is false here, so an empty paragraph that held a field may be removed as well.
      removeBoundaryFields(false);
      return;
   }

   /**
    * The template is prepared on the first record only, so a region without records is left in
    * place unless shouldRemoveEmptyRegion removes it.
    */
   private void runMerge() throws Exception
   {
      boolean prepared = false;
      // A single updater serves all records; the handlers stay registered only while records are
      // being merged.
      final FieldUpdater2 updater = new FieldUpdater2(mailMerge.getDocument(), mailMerge.getTagState(), new ParagraphExclusionFilter(this));
      updater.getPendingFields().addHandler(this);
      updater.getFieldTree().addHandler(this);
      while (dataSource.moveNext())
      {
         if (!prepared)
         {
            prepareRegion();
            prepared = true;
         }
         recordIndex++;
         resetCaches();
         final java.util.ArrayList<Node> clonedNodes = insertClonedNodes();
         mergeNodes(clonedNodes, updater);
      }
      // Runs after the last record so the cut-off pieces land in the first and last clones made
      // overall.
      insertCollectedNodes();
      updater.getPendingFields().removeHandler(this);
      updater.getFieldTree().removeHandler(this);
      updater.finishFields();
      removeEmptyRows();
      if (prepared)
      {
         removeTrailingPara();
      }
      else if (mailMerge.shouldRemoveEmptyRegion())
      {
         remove();
      }
      // The page layout is cleared because the document content changed.
      mailMerge.getDocument().clearPageLayout();
      return;
   }

   boolean canSkip()
   {
      return false;
   }

   /**
    * Each record gets a fresh region builder and a fresh set of removed nested regions.
    * updateNodes drives the callbacks below for this record's clones.
    */
   private void mergeNodes(final java.util.ArrayList<Node> nodeList, final FieldUpdater2 updater) throws Exception
   {
      regionBuilder = new MailMergeRegionBuilder();
      removedNested = new UniqueSet<MailMergeRegion>();
      skipRequested = false;
      updater.updateNodes(nodeList);
      // When a skip field fired, the fields in the clones are still updated, and then every clone
      // of this record is removed.
      if (skipRequested)
      {
         updater.updateFieldsIn(nodeList);
         removeBetweenMarkers();
         return;
      }
      collectRowNodes(nodeList);
   }

   /**
    * With cleanup flag 32 on a row region, the first clone of each record is kept for
    * removeEmptyRows.
    */
   private void collectRowNodes(final java.util.ArrayList<Node> nodeList)
   {
      if (mailMerge.hasCleanupFlag32())
      {
         if (regionStart instanceof Row)
         {
            if (nodeList.size() == 1)
            {
               final Row row = (Row) nodeList.get(0);
            }
            CollectionUtil.addItem(removedRows, (Row) nodeList.get(0));
         }
      }
   }

   /**
    * Removes each recorded row in which every cell holds only paragraphs without content.
    */
   private void removeEmptyRows()
   {
      if (mailMerge.hasCleanupFlag32())
      {
         if (regionStart instanceof Row)
         {
            for (final Row row : removedRows)
            {
               if (allCellsEmpty(row))
               {
                  row.remove();
               }
            }
         }
      }
   }

   /**
    * A row with no cells counts as empty.
    */
   private static boolean allCellsEmpty(final Row row)
   {
      for (final Cell cell : row.getCells())
      {
         if (!isCellEmpty(cell)) return false;
      }
      return true;
   }

   private static boolean isCellEmpty(final Cell cell)
   {
      for (final Paragraph paragraph : cell.getParagraphs())
      {
         if (paragraph.hasContent()) return false;
      }
      return true;
   }

   /**
    * Bounds this record's clones by the prevSibling and currentNode snapshots. For example, with
    * container children A, c1, c2, C, prevSibling A and currentNode C, the nodes c1 through c2 are
    * removed.
    */
   private void removeBetweenMarkers()
   {
      final Node start = currentNode != null ? prevSibling != null ? prevSibling.getNextSibling() : currentNode.getParentNode().getFirstChild() : prevSibling != null ? prevSibling.getNextSibling() : getParentContainer().getFirstChild();
      final Node end = currentNode != null ? currentNode.getPreviousSibling() : getParentContainer().getLastChild();
      // start equals currentNode when nothing was inserted for this record.
      if (start == currentNode) return;
      Node child = start;
      while (child != null)
      {
         // The next node is read before removal; it becomes null once end is removed, which stops
         // the loop.
         final Node next = child != end ? child.getNextSibling() : null;
         child.remove();
         child = next;
      }
   }

   /**
    * Called for each new record, so image indexes and table steps are never reused across records.
    */
   private void resetCaches()
   {
      if (imageCache != null)
      {
         imageCache.resetCache();
      }
      if (valueCache != null)
      {
         valueCache.clear();
      }
   }

   /**
    * Runs at update step 1. The reader chain puts this region's reader first, so ancestors [P]
    * become [this reader, P] for the nested regions.
    */
   private void mergeNestedRegions() throws Exception
   {
      if (finished) return;
      if (!allowNested) return;
      regionBuilder.finish();
      final TableReader3[] innerSources = new TableReader3[1 + ancestorSources.length];
      System.arraycopy(ancestorSources, 0, innerSources, 1, ancestorSources.length);
      innerSources[0] = dataSource;
      for (final MailMergeRegion region : regionBuilder.getRegions())
      {
         region.parentRegion = this;
         // Regions marked by walkFieldTree are never merged; they are removed only when that
         // option is set.
         if (removedNested.contains(region))
         {
            if (mailMerge.shouldRemoveEmptyRegion())
            {
               region.remove();
            }
            continue;
         }
         // The child reader is requested by the nested region's name; when there is none, the
         // region is removed only when that option is set.
         final TableReader3 source = dataSource.getChildReader(region.regionName, false);
         if (source != null)
         {
            region.executeMerge(source, innerSources, true);
            continue;
         }
         if (mailMerge.shouldRemoveEmptyRegion())
         {
            region.remove();
         }
      }
      return;
   }

   /**
    * Returns null for locked fields and for fields without merge info. When the info requires a
    * value, it also returns null if resolveValue yields null, which covers unmapped names, or if
    * the reader reports no value.
    */
   private Field resolveMergeField(final Field field) throws Exception
   {
      regionBuilder.hasOpenRegion();
      if (field.isLocked()) return null;
      final ConditionField info = FieldMergeField.findInfo(field);
      if (info == null) return null;
      final FieldMergeField mergeField = FieldMergeField.createFromInfo(info);
      if (info.isMergeValueRequired() && resolveValue(mergeField) == null) return null;
      if (info.isMergeValueRequired() && !hasValue) return null;
      return mergeField;
   }

   /**
    * Resolves the value, raises the merging event with the table name and record index of the
    * reader it came from, and returns whether that reader had a value.
    */
   final boolean fireFieldMerging(final FieldMergeField field, final Ref<FieldMergingArgs> args) throws Exception
   {
      final Object value = resolveValue(field);
      args.set(new FieldMergingArgs(mailMerge.getDocument(), currentSource.getTableName(), getRecordIndex(), field, currentColumn, field.getFieldNameNoPrefix(), value));
      mailMerge.invokeFieldMerging(args.get());
      return hasValue;
   }

   final boolean fireImageFieldMerging(final FieldMergeField field, final Ref<ImageFieldMergingArgs> args) throws Exception
   {
      final Object value = resolveValue(field);
      args.set(new ImageFieldMergingArgs(mailMerge.getDocument(), currentSource.getTableName(), getRecordIndex(), field, currentColumn, field.getFieldNameNoPrefix(), value, field.getImageWidth(), field.getImageHeight()));
      mailMerge.invokeImageFieldMerging(args.get());
      return hasValue;
   }

   /**
    * Each pass takes the segment after tableIndex as the column. When another separator follows,
    * the rest of the name is treated as a table step that moves the lookup to another reader.
    * "Parent" steps take ancestor readers in order, but only before any child-table step, so two
    * Parent steps read from ancestorSources[1]. Child steps open a child reader and move it to its
    * first row.
    */
   private Object resolveValue(final FieldMergeField field) throws Exception
   {
      TableReader3 columnSource = dataSource;
      currentSource = columnSource;
      String fieldName = mailMerge.getMappedFieldName(field.getFieldNameNoPrefix());
      if (fieldName == null) return null;
      int tableIndex = -1;
      boolean eof = false;
      boolean canCacheRow = true;
      int parentsUsed = 0;
      for (;;)
      {
         currentSource = columnSource;
         currentColumn = NodeUtils.getSegment(fieldName, tableIndex);
         if (eof) break;
         final int separator = NodeUtils.findSeparator(fieldName, tableIndex);
         if (separator == -1) break;
         final String rowDescr = NodeUtils.getRest(fieldName, separator);
         RegionStep rowSource = null;
         if (valueCache != null && valueCache.containsKey(rowDescr))
         {
            rowSource = valueCache.get(rowDescr);
            if (rowSource != null)
            {
               // A cached Parent step still counts toward parentsUsed, so later Parent steps pick
               // the same ancestors as on a cache miss.
               if (rowSource.isUsesParent())
               {
                  parentsUsed++;
               }
               else
               {
                  canCacheRow = false;
               }
            }
         }
         else
         {
            final String tableName = NodeUtils.getSegment(rowDescr, tableIndex);
            if (canCacheRow && StringUtil.matches(tableName, "Parent"))
            {
               // Parent steps beyond the number of ancestors give a null step, and the lookup
               // stays on the reader reached so far.
               if (parentsUsed < ancestorSources.length)
               {
                  final TableReader3 parentSource = ancestorSources[parentsUsed++];
                  rowSource = new RegionStep(parentSource, false, true);
               }
            }
            else
            {
               canCacheRow = false;
               final TableReader3 source = columnSource.getChildReader(tableName, true);
               if (source != null)
               {
                  // An empty child table is cached as an empty step, which later sets eof and
                  // leaves hasValue false.
                  final boolean empty = !source.moveNext();
                  rowSource = new RegionStep(source, empty, false);
               }
            }
            if (valueCache == null)
            {
               valueCache = new ExtensionList<RegionStep>(false);
            }
            valueCache.set(rowDescr, rowSource);
         }
         if (rowSource == null) break;
         columnSource = rowSource.getSource();
         eof = rowSource.isEmpty();
         tableIndex = separator;
      }
      final Ref<Object> value = new Ref<Object>(null);
      // hasValue is false when an empty child table was reached or when the reader reports no
      // value for the column.
      hasValue = !eof && currentSource.getValue(currentColumn, value);
      return value.get();
   }

   /**
    * Returns -1 for a reader that is not indexable. The resolver is created once, reset for each
    * record by resetCaches, and uses the source and column left by the last resolveValue.
    */
   final int getImageIndex() throws Exception
   {
      if (!dataSource.isIndexable()) return -1;
      if (imageCache == null)
      {
         imageCache = new MergeIndexResolver(mailMerge, dataSource);
      }
      return imageCache.resolveIndex(currentSource, currentColumn, hasValue);
   }

   /**
    * Called from field evaluation within one copy of the template, so several records can be
    * merged into the same clones; when the reader is exhausted, finished is set instead.
    */
   private void advanceRecord() throws Exception
   {
      if (dataSource.moveNext())
      {
         recordIndex++;
         resetCaches();
      }
      else
      {
         finished = true;
      }
   }

   /**
    * Records cursorNode and its previous sibling before inserting, so this record's clones end up
    * exactly between the two snapshots. Each template node is deep-cloned through cloneFilter.
    * firstInserted is set only once across all records.
    */
   private java.util.ArrayList<Node> insertClonedNodes() throws Exception
   {
      currentNode = cursorNode;
      if (cursorNode != null)
      {
         prevSibling = cursorNode.getPreviousSibling();
      }
      else if (getParentContainer() != null)
      {
         prevSibling = getParentContainer().getLastChild();
      }
      else
      {
         prevSibling = null;
      }
      final java.util.ArrayList<Node> clonedNodes = new java.util.ArrayList<Node>();
      for (final Node node : removedNodes)
      {
         final Node clone = node.cloneInternal(true, cloneFilter);
         if (cursorNode != null)
         {
            getParentContainer().insertBefore(clone, cursorNode);
         }
         else
         {
            getParentContainer().insertAfter(clone, getParentContainer().getLastChild());
         }
         clonedNodes.add(clone);
         if (firstInserted == null)
         {
            firstInserted = clone;
         }
         lastInserted = clone;
      }
      return clonedNodes;
   }

   /**
    * Removes the helper paragraph added in prepareRegion, then ensureMinimum is called on the
    * body.
    */
   private void removeTrailingPara() throws Exception
   {
      if (addedEmptyPara)
      {
         final Body body = (Body) getParentContainer();
         cursorNode.remove();
         body.ensureMinimum();
      }
   }

   /**
    * Fields outside the document, every field while the builder has an open nested region, and
    * region start or end merge fields are all sent to kind 2.
    */
   private boolean needsCleanup(final Field field)
   {
      if (field.isOutsideDocument()) return true;
      if (regionBuilder.hasOpenRegion()) return true;
      if (field.getType() == 59)
      {
         final FieldMergeField mergeField = (FieldMergeField) field;
         if (mergeField.isRegionStart() || mergeField.isRegionEnd()) return true;
      }
      return false;
   }

   /**
    * Only step 1 does any work; it merges the nested regions collected for the current record.
    */
   @Override
   public final void onUpdateStep(final int step) throws Exception
   {
      switch (step)
      {
         case 1:
            mergeNestedRegions();
            break;
         default:
            break;
      }
   }

   /**
    * processField runs on every call, because it is evaluated first. Kind 1 is returned only on
    * the second pass; otherwise kind 2 marks cleanup, and kind 0 carries the resolved merge field
    * when one is found.
    */
   @Override
   public final FieldMatch matchField(final Field field, final boolean secondPass) throws Exception
   {
      if (regionBuilder.processField(field) && secondPass) return createMergeResult(field, 1);
      if (needsCleanup(field)) return createMergeResult(field, 2);
      final Field resolved = resolveMergeField(field);
      return resolved != null ? createMergeResult(resolved, 0) : createMergeResult(field, 0);
   }

   /**
    * Only step 3 does any work, and only when nested merging is allowed.
    */
   @Override
   public final void onFieldTreeStep(final FieldHost fieldHost, final int step)
   {
      if (!allowNested) return;
      switch (step)
      {
         case 3:
            walkFieldTree(fieldHost);
            break;
         default:
            break;
      }
   }

   /**
    * Depth-first walk that stops early once every collected nested region has been marked.
    */
   private void walkFieldTree(final FieldHost fieldHost)
   {
      if (regionBuilder.getRegions().getCount() - removedNested.getCount() == 0) return;
      markNestedRegion(fieldHost);
      for (final FieldHost child : fieldHost)
      {
         walkFieldTree(child);
      }
   }

   /**
    * Matches a region start merge field by identity against each collected region's start field
    * and marks the first match.
    */
   private void markNestedRegion(final FieldHost host)
   {
      final Field field = host.getField();
      if (field.getType() != 59) return;
      final FieldMergeField mergeField = (FieldMergeField) field;
      if (!mergeField.isRegionStart()) return;
      for (final MailMergeRegion region : regionBuilder.getRegions())
      {
         if (region.startField == field)
         {
            removedNested.add(region);
            return;
         }
      }
   }

   /**
    * Cleanup is encoded as 1 or 0; a kind-2 result is never marked as required.
    */
   private FieldMatch createMergeResult(final Field field, final int kind) throws Exception
   {
      final int cleanup = shouldCleanup(field) ? 1 : 0;
      final boolean required = kind != 2 && isUnconditional(field);
      return new FieldMatch(field, kind, required, cleanup);
   }

   /**
    * Returns false unless bit 16 of the cleanup options is set. The listed types are never
    * cleaned; any other type is cleaned when its category is nonzero and FieldTypes does not
    * exclude it.
    */
   private boolean shouldCleanup(final Field field)
   {
      if ((mailMerge.getCleanupOptions() & 16) == 0) return false;
      switch (field.getType())
      {

         case 65:
         case 23:
         case 36:
         case 31:
         case 32:
         case 34:
         case 63:
         case 68:
         case 72:
         case 88:
         case 56:
         case 6301:
         case 6302:
            return false;
      }
      if (FieldTypes.getCategory(field.getType()) != 0 && !FieldTypes.isExcluded(field.getType())) return true;
      return false;
   }

   /**
    * Needs the unconditional option; the listed types always qualify, and any other field
    * qualifies only when it resolves to a merge field.
    */
   private boolean isUnconditional(final Field field) throws Exception
   {
      if (!mailMerge.getUnconditionalMergeFieldsAndRegions()) return false;
      switch (field.getType())
      {
         case 41:
         case 42:
         case 43:
         case 44:
         case 59:
         case 75:
         case 68:
         case 94:
         case 93:
            return true;
         default:
            return resolveMergeField(field) != null;
      }
   }

   /**
    * Returns null once the reader is exhausted. Type 41 moves to the next record unconditionally,
    * type 42 moves only when its condition evaluates to true without error, type 43 requests a
    * skip, and types 44 and 75 return the 1-based record number, so recordIndex 0 gives 1.
    */
   @Override
   public final ResultValue evaluateField(final Field field) throws Exception
   {
      if (finished) return null;
      switch (field.getType())
      {
         case 41:
            advanceRecord();
            return ZeroTag.INSTANCE;
         case 42:
            final FieldNextIf nextIf = (FieldNextIf) field;
            final ResultValue skipResult = nextIf.evaluateCondition();
            if (!skipResult.isError() && skipResult.asBoolean())
            {
               advanceRecord();
            }
            return skipResult;
         case 43:
            final FieldSkipIf skipIf = (FieldSkipIf) field;
            final ResultValue skipIfResult = skipIf.buildSkipCondition();
            if (!skipIfResult.isError() && skipIfResult.asBoolean())
            {
               skipRequested = true;
            }
            return skipIfResult;
         case 44:
         case 75:
            return new IntLiteral(recordIndex + 1);
         default:
            return null;
      }
   }

   /**
    * Merge fields get this region as context, and types 93 and 94 get the region's reader.
    */
   @Override
   public final Object getFieldContext(final Field field)
   {
      if (finished) return null;
      if (field.getType() == 59) return this;
      switch (field.getType())
      {
         case 94:
         case 93:
            return dataSource;
         default:
            return null;
      }
   }

   @Override
   public final void onFieldUpdated(final Field field)
   {
   }

   /**
    * Gives the real record index only when the value came from this region's own reader; values
    * from child or ancestor readers report 1.
    */
   private int getRecordIndex()
   {
      if (currentSource == dataSource)
         return recordIndex;
      else
         return 1;
   }

   /**
    * Follows the cursor's current parent, so insertion goes wherever the cursor now sits; falls
    * back to containerNode when there is no cursor.
    */
   private CompositeNode getParentContainer()
   {
      return cursorNode != null ? cursorNode.getParentNode() : containerNode;
   }

   /**
    * One resolved table step: the reader reached, whether it had no first row, and whether it was
    * an ancestor reader taken for a Parent step.
    */
   static final class RegionStep
   {
      private TableReader3 source;
      private boolean empty;
      private boolean usesParent;

      RegionStep(final TableReader3 source, final boolean empty, final boolean usesParent)
      {
         this.source = source;
         this.empty = empty;
         this.usesParent = usesParent;
      }

      final TableReader3 getSource()
      {
         return source;
      }

      final boolean isEmpty()
      {
         return empty;
      }

      final boolean isUsesParent()
      {
         return usesParent;
      }
   }

   /**
    * Counts the paragraph that currently receives the clones as having a marked child, on top of
    * the base rule.
    */
   static final class ParagraphExclusionFilter
      extends ParagraphRemover
   {
      private MailMergeRegion region;

      ParagraphExclusionFilter(final MailMergeRegion region)
      {
         this.region = region;
      }

      @Override
      protected final boolean hasMarkedChild(final Paragraph paragraph)
      {
         return region.getParentContainer() == paragraph || super.hasMarkedChild(paragraph);
      }
   }

   /**
    * Keeps firstInserted, lastInserted and every matching entry in startNodes and endNodes
    * pointing at the replacement node, so insertCollectedNodes and shouldRemoveParagraph work on
    * nodes that are still in the document.
    */
   static final class NodeReplaceListener
      implements NodeListener
   {
      private MailMergeRegion region;

      public NodeReplaceListener(final MailMergeRegion region)
      {
         this.region = region;
      }

      @Override
      public final void onNodeReplaced(final Node source, final Node target)
      {
         if (region.firstInserted == source)
         {
            region.firstInserted = target;
         }
         if (region.lastInserted == source)
         {
            region.lastInserted = target;
         }
         for (int i = 0; i < region.startNodes.size(); i++)
         {
            if (region.startNodes.get(i) == source)
            {
               region.startNodes.set(i, target);
            }
         }
         for (int i = 0; i < region.endNodes.size(); i++)
         {
            if (region.endNodes.get(i) == source)
            {
               region.endNodes.set(i, target);
            }
         }
      }
   }
}
