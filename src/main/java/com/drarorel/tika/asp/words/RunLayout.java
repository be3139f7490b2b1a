/*
 * Works out the visual order of the span nodes on one line and threads them into a linked chain.
 * buildRuns sorts the nodes from a start node up to an end node into list-label nodes, flagged
 * nodes and the rest. splitRuns cuts the rest into runs of one direction, and buildRun splits each
 * run into segments using BidiReorderer through classifyRun. orderNodes then emits the runs,
 * holding back segments that go against their run's direction. linkNodes writes the result into
 * next and previous links on the nodes and on the owning LineNode, and joins it to the chain of
 * the LineNode before it. unlink clears those links again.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.BidiReorderer;
import com.drarorel.tika.asp.words.internal.BidiSegment;
import com.drarorel.tika.asp.words.internal.CharClasses;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.BidiRun;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

final class RunLayout {
   /**
    * First and last node of the ordered chain, or the end node alone when no nodes were gathered.
    */
   private SpanEntity firstNode;
   private SpanEntity lastNode;
   private boolean rightToLeft;
   /**
    * Read once per layout; when false, trimComma leaves commas as they are.
    */
   private boolean trimCommas = TextFlags.isCommaTrimEnabled();
   /**
    * Copied from the container's style sheet; adjustSpacing calls normalizePeriod only when it is
    * 1.
    */
   private int numeralFormat;

   public RunLayout() {
   }

   /**
    * Lays out the nodes from first up to, but not including, afterLast; afterLast is then added by
    * buildRuns.
    */
   static RunLayout create(SpanEntity first, SpanEntity afterLast) throws Exception {
      var layout = new RunLayout();
      layout.buildRuns(first, afterLast);
      return layout;
   }

   static void unlink(LineNode composite) {
      // Follows the getNextNode chain built by linkNodes, starting at the composite's first child,
      // rather than plain sibling links.
      for (var node = (SpanEntity)composite.getFirstChild(); node != null; node = (SpanEntity)node.getNextNode()) {
         node.clearExtensionLinks();
      }

      composite.setFirstNode((SpanEntity)null);
      composite.setLastNode((SpanEntity)null);
   }

   final SpanEntity getFirstNode() {
      return this.firstNode;
   }

   final SpanEntity getLastNode() {
      return this.lastNode;
   }

   private void buildRuns(SpanEntity first, SpanEntity afterLast) throws Exception {
      var colRunner = (LineNode)first.getContainer();
      this.numeralFormat = colRunner.getStyleSheetRef().getNumeralFormat();
      this.rightToLeft = colRunner.isRightToLeft();
      var bulletNodes = new ArrayList();
      var numberNodes = new ArrayList();
      var nilIndent = new ArrayList();
      // The label stays null until the first ListLabelNode in the range is reached; once found it
      // is kept for the rest of the loop.
      var currentListLabel = NodeUtils.asType(first, ListLabelNode.class);

      for (var current = first; current != afterLast; current = (SpanEntity)current.getNextSibling()) {
         if (currentListLabel == null) {
            currentListLabel = NodeUtils.asType(current, ListLabelNode.class);
         }

         if (currentListLabel != null && currentListLabel.containsNode(current)) {
            NodeUtils.addItem(numberNodes, current);
         } else if (current.isFlagTwo()) {
            NodeUtils.addItem(nilIndent, current);
         } else {
            NodeUtils.addItem(bulletNodes, current);
         }
      }

      // A tab end node is kept out of reordering and is appended after the ordered nodes, so it
      // stays last on the line.
      if (!NodeKinds.isTabKind(afterLast.getNodeKind())) {
         NodeUtils.addItem(bulletNodes, afterLast);
      }

      // Whenever afterLast is not a tab it is already in bulletNodes, so this only fails for a tab
      // end node that has nothing before it.
      var anyNodes = bulletNodes.size() > 0 || numberNodes.size() > 0 || nilIndent.size() > 0;
      if (anyNodes) {
         var orderedNodes = this.orderNodes(bulletNodes, numberNodes, nilIndent);
         if (NodeKinds.isTabKind(afterLast.getNodeKind())) {
            NodeUtils.addItem(orderedNodes, afterLast);
         }

         linkNodes(orderedNodes, colRunner, afterLast);
         this.firstNode = (SpanEntity)orderedNodes.get(0);
         this.lastNode = (SpanEntity)orderedNodes.get(orderedNodes.size() - 1);
      } else if (!NodeKinds.isTabKind(afterLast.getNodeKind())) {
         this.firstNode = afterLast;
         this.lastNode = afterLast;
      } else {
         this.firstNode = afterLast;
         this.lastNode = afterLast;
      }

   }

   /**
    * Requires a non-empty list. Every node gets a forward link to the next node and a backward
    * link through setEnd; the ends get null.
    */
   private static void linkNodes(ArrayList<SpanEntity> nodes, LineNode aware, SpanEntity afterGroup) {
      aware.setFirstNode(nodes.get(0));
      aware.setLastNode(nodes.get(nodes.size() - 1));
      for(int i = 0; i < nodes.size(); ++i) {
         SpanEntity current = nodes.get(i);
         SpanEntity next = i < nodes.size() - 1 ? nodes.get(i + 1) : null;
         SpanEntity previous = i > 0 ? nodes.get(i - 1) : null;
         current.setNextNode(next);
         current.setEnd(previous);
      }

      // Continues the chain past the group into the node that follows afterGroup among its
      // siblings.
      if (afterGroup != null && afterGroup.getNextSibling() != null) {
         aware.getLastNode().setNextNode((SpanEntity)afterGroup.getNextSibling());
      }

      // join this group's chain onto the chain of the preceding composite
      if (aware.getPrevSibling() != null) {
         // The previous sibling is cast to LineNode and must already have its last node set, that
         // is, it must have been linked earlier.
         var previous = (LineNode)aware.getPrevSibling();
         previous.getLastNode().setNextNode(aware.getFirstNode());
         aware.getFirstNode().setEnd(previous.getLastNode());
      }

   }

   private ArrayList<SpanEntity> orderNodes(ArrayList<SpanEntity> bulletNodes, ArrayList<SpanEntity> numberNodes, ArrayList<SpanEntity> nilNodes) throws Exception {
      var orderedNodes = new ArrayList(bulletNodes.size() + numberNodes.size() + nilNodes.size());
      // Left to right: flagged nodes, then list-label nodes, come before the text runs. Right to
      // left, collectNodes appends them later and the final reverse moves them to the front.
      if (!this.rightToLeft) {
         NodeUtils.addAll(orderedNodes, nilNodes);
         NodeUtils.addAll(orderedNodes, numberNodes);
      }

      label74:
      for (var run : this.splitRuns(bulletNodes)) {
         // segments against the run's direction are held back and emitted in reverse order
         var pending = new ArrayList();
         // currentOrder changes only on segments that are not reversed, so a reversed segment
         // keeps the direction of the one before it.
         var currentOrder = run.isReverseOrder();
         var segments = run.iterator();

         while(true) {
            while(true) {
               while(true) {
                  if (!segments.hasNext()) {
                     for(int j = pending.size() - 1; j >= 0; --j) {
                        NodeUtils.addAll(orderedNodes, NodeUtils.toList((Iterable)pending.get(j)));
                     }
                     continue label74;
                  }

                  ReversibleList nodes = segments.next();
                  if (!nodes.isReversed()) {
                     currentOrder = nodes.isReverseOrder();
                  }

                  // A segment that matches the run's direction first flushes the held-back
                  // segments, last held first, then appends itself. With a run in one order and
                  // segments A (opposite), B (opposite), C (matching), the output is B, A, C.
                  if (currentOrder == run.isReverseOrder()) {
                     for(int j = pending.size() - 1; j >= 0; --j) {
                        NodeUtils.addAll(orderedNodes, NodeUtils.toList((Iterable)pending.get(j)));
                     }

                     pending.clear();
                     NodeUtils.addAll(orderedNodes, NodeUtils.toList(nodes));
                  } else {
                     NodeUtils.addItem(pending, (Object)nodes);
                  }
               }
            }
         }
      }

      if (this.rightToLeft) {
         collectNodes(orderedNodes, numberNodes, nilNodes);
      }

      if (this.rightToLeft) {
         Collections.reverse(orderedNodes);
      }

      return orderedNodes;
   }

   private void collectNodes(Collection<SpanEntity> orderedNodes, ArrayList<SpanEntity> numberNodes, ArrayList<SpanEntity> nilNodes) throws Exception {
      int k;
      // Example: [a, b, ":", c] appends c, ":", a, b. After the final reverse in orderNodes this
      // reads b, a, ":", c. With no ":" the loop stops at index 0, so all nodes are appended
      // backwards.
      if (nilNodes.size() > 0) {
         // nodes after the last ":" go first (backwards), then the ":" itself, then the leading nodes
         for(k = nilNodes.size() - 1; !":".equals(nilNodes.get(k).getText()) && k > 0; --k) {
            orderedNodes.add(nilNodes.get(k));
         }

         orderedNodes.add(nilNodes.get(k));

         for(int j = 0; j < k; ++j) {
            orderedNodes.add(nilNodes.get(j));
         }
      }

      if (numberNodes.size() > 0) {
         // The recursive call runs in right-to-left mode and returns an already reversed list.
         // Appending it backwards means the outer reverse restores that order at the front of the
         // line.
         ArrayList<SpanEntity> ordered = this.orderNodes(numberNodes, new ArrayList(), new ArrayList());

         for(k = ordered.size() - 1; k >= 0; --k) {
            orderedNodes.add(ordered.get(k));
         }
      }

   }

   private ListIterable<ListIterable<ReversibleList>> splitRuns(ArrayList<SpanEntity> nodes) throws Exception {
      var orderedSplit = new ListIterable<ListIterable<ReversibleList>>(this.rightToLeft);
      if (nodes.size() == 0) {
         return orderedSplit;
      } else {
         var defaultReverse = false;
         var groupFirst = 0;
         var inGroup = false;

         for(int i = 0; i < nodes.size(); ++i) {
            var node = nodes.get(i);
            // Kind 25604 nodes are inline objects; they open a run only when no run has started
            // yet.
            var isObject = node.getNodeKind() == 25604;
            // a new run starts wherever the direction changes
            if ((isWordNode(node) || isObject) && (!isObject || !inGroup)) {
               // Nodes with kind mask 5121 and objects take the paragraph's direction; other word
               // nodes take their own complex-script flag.
               var rightToLeft = node.getKindMask() != 5121 && !isObject ? node.isComplexScript() : this.rightToLeft;
               // Non-word nodes never end a run: they join the run that is open. Any nodes before
               // the first word node belong to the first run.
               if (inGroup && rightToLeft != defaultReverse) {
                  orderedSplit.add(this.buildRun(nodes, groupFirst, i - 1, defaultReverse));
                  groupFirst = i;
                  defaultReverse = rightToLeft;
               }

               if (!inGroup) {
                  inGroup = true;
                  defaultReverse = rightToLeft;
               }
            }
         }

         // Closes the last run at the end of the list. If no word node was seen, the whole list
         // forms one left-to-right run.
         orderedSplit.add(this.buildRun(nodes, groupFirst, nodes.size() - 1, defaultReverse));
         return orderedSplit;
      }
   }

   private ListIterable<ReversibleList> buildRun(ArrayList<SpanEntity> nodes, int groupFirst, int groupLast, boolean rightToLeft) throws Exception {
      var segmentMap = classifyRun(nodes, groupFirst, groupLast, rightToLeft);
      // An empty map means the run has no word nodes, so it becomes a single list in the run's
      // direction.
      if (segmentMap.size() == 0) {
         var directionalList = new ReversibleList(rightToLeft);

         for(int i = groupFirst; i <= groupLast; ++i) {
            directionalList.add(nodes.get(i));
         }

         return new ListIterable<ReversibleList>(directionalList);
      } else {
         var segmentList = new ListIterable<ReversibleList>(rightToLeft);
         var firstNonNull = -1;
         var reversedGroup = false;
         var prevKind = false;
         SpanEntity prevNode = null;

         for(int i = groupFirst; i <= groupLast; ++i) {
            var node = nodes.get(i);
            if (segmentMap.containsKey(node)) {
               var runReversed = segmentMap.get(node).isRightToLeft();
               var kind = segmentMap.get(node).getKind();
               var text = NodeUtils.asType(node, TextEntity.class);
               // Comma and spacing fixes apply only to text entities holding exactly one
               // character.
               if (text != null && node.getText().length() == 1) {
                  this.trimComma(text, kind);
                  if (prevNode != null) {
                     int prevKind1 = segmentMap.get(prevNode).getKind();
                     this.adjustSpacing(text, kind, prevNode, prevKind1);
                  }
               }

               prevNode = node;
               if (firstNonNull == -1) {
                  // The first segment starts at groupFirst rather than at i, so unmatched nodes in
                  // front of the first matched node go into it.
                  firstNonNull = groupFirst;
                  reversedGroup = runReversed;
                  prevKind = isSpecialKind(kind);
               } else if (needsBreak(kind, runReversed, reversedGroup, prevKind)) {
                  segmentList.add(new ReversibleList(nodes, firstNonNull, i - firstNonNull, reversedGroup, prevKind));
                  firstNonNull = i;
                  reversedGroup = runReversed;
                  prevKind = isSpecialKind(kind);
               }

               // Only matched nodes are flagged; unmatched nodes keep their flag and fall in
               // whichever segment surrounds them.
               node.setFlagOne(runReversed);
            }
         }

         // The final segment always runs to groupLast, so trailing unmatched nodes join it.
         segmentList.add(new ReversibleList(nodes, firstNonNull, groupLast - firstNonNull + 1, reversedGroup, prevKind));
         return segmentList;
      }
   }

   private void trimComma(TextEntity text, int kind) throws Exception {
      var cp = text.getText().charAt(0);
      // Kind 0 and the special kinds 3 and 6 leave the comma untouched.
      if (this.trimCommas && cp == ',' && !isSpecialKind(kind) && kind != 0) {
         text.normalizeComma();
      }

   }

   private void adjustSpacing(TextEntity text, int segKind, SpanEntity prevNode, int prevKind) throws Exception {
      var cp = text.getText().charAt(0);
      var segCat = CharClasses.getBidiCategory(cp);
      // Only between two special-kind segments; the node then takes the previous node's format
      // through fixFont.
      if (prevNode != null && isSpecialKind(prevKind) && isSpecialKind(segKind) && isOtherKind(segCat)) {
         fixFont(text, prevNode.getContext());
         if (this.numeralFormat == 1) {
            text.normalizePeriod();
         }
      }

   }

   private static HashMap<SpanEntity, BidiSegment> classifyRun(ArrayList<SpanEntity> nodes, int groupFirst, int groupLast, boolean rightToLeft) throws Exception {
      // Maps each BidiRun index back to its node index, because non-word nodes are skipped and
      // produce no BidiRun.
      var nodeIndices = new int[groupLast - groupFirst + 1];
      var runs = new BidiRun[nodeIndices.length];
      int matched = 0;

      for(int i = groupFirst; i <= groupLast; ++i) {
         var node = nodes.get(i);
         if (isWordNode(node)) {
            boolean rightToLeft4 = TextFlags.isRightToLeft(node.getLevelValue());
            boolean isLtr = TextFlags.isLeftToRight(node.getLevelValue());
            // Tab nodes are given the text "\t" so the reorderer sees a tab.
            String text = node.getNodeKind() == 12803 ? "\t" : node.getText();
            runs[matched] = new BidiRun(text, rightToLeft4, isLtr);
            nodeIndices[matched] = i;
            ++matched;
         }
      }

      var result = new HashMap<SpanEntity, BidiSegment>();
      if (matched > 0) {
         Ref ref = new Ref(runs);
         // Shrinks the array to the matched count so no null entries reach the reorderer.
         ArrayUtil.resize(ref, matched);
         BidiSegment[] segments = BidiReorderer.reorder((BidiRun[])ref.get(), rightToLeft, false, false);
         int count = segments.length;

         for(int j = 0; j < count; ++j) {
            BidiSegment segment = segments[j];
            int nodeIndex = nodeIndices[segment.getRunIndex()];
            // A node split into several segments keeps only the first of them.
            if (!result.containsKey(nodes.get(nodeIndex))) {
               NodeUtils.putValue(result, nodes.get(nodeIndex), segment);
            }
         }
      }

      return result;
   }

   private static boolean needsBreak(int segKind, boolean reversed, boolean prevReversed, boolean prevKind) {
      // After a special-kind segment, the segment breaks as soon as a non-special kind appears.
      // For example, a special kind following a non-reversed segment joins it, and otherwise a
      // change of direction starts a new segment.
      if (prevKind) {
         return !isSpecialKind(segKind);
      } else if (isSpecialKind(segKind) && !prevReversed) {
         return false;
      } else {
         return reversed != prevReversed;
      }
   }

   private static boolean isWordNode(SpanEntity node) throws Exception {
      // isTextKind excludes kinds 10754 and 12803, so they are added back here; empty text never
      // counts.
      boolean isText = NodeKinds.isTextKind(node.getNodeKind()) || node.getNodeKind() == 10754 || node.getNodeKind() == 12803;
      return isText && StringUtil2.isNotEmpty(node.getText());
   }

   private static void fixFont(SpanEntity node, LayoutRunFormat joined) throws Exception {
      if (node.getNodeKind() == 9217) {
         StringUtil2.isNotEmpty(node.getText());
      }

      char cp = node.getText().charAt(0);
      boolean digit = NodeUtils.isDigit(cp);
      // Applies only when the sizes match. A non-digit takes the joined format when the font names
      // differ. A digit takes it, renamed to Times New Roman, unless its font is already Times New
      // Roman.
      if (joined.getEffectiveSize() == node.getContext().getEffectiveSize() && (!digit && !MessageFormatter.areEqual(joined.getName(), node.getContext().getName()) || digit && !"Times New Roman".equals(node.getContext().getName()))) {
         var copy = LayoutRunFormat.copy(joined);
         if (digit) {
            copy.setName("Times New Roman");
         }

         node.setContext(LayoutRunFormat.canonicalize(copy));
         // The format changed, so the cached width is replaced with Integer.MIN_VALUE.
         node.setCachedWidth(Integer.MIN_VALUE);
      }

   }

   private static boolean isSpecialKind(int segKind) {
      return segKind == 3 || segKind == 6;
   }

   private static boolean isOtherKind(int segCat) {
      return segCat == 7 || segCat == 4;
   }
}
