/*
 * Routes visited layout content into a node tree under one container, choosing a writer for each
 * paragraph from its numbering, list or outline level. Content callbacks first walk down the chain
 * of NestedContext child visitors while nesting is active, so text reaches the innermost visitor's
 * active handler. Row, run and shape events go to NestedContext, which builds the nested nodes and
 * creates child visitors for structural cells. Each visitor caches its handlers by paragraph node
 * hash.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompositeNode;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.OutlineLevelNode;

final class CompositeVisitor implements ElementVisitor {
   /**
    * Until a paragraph starts, content goes to plainHandler, which writes straight into the
    * container.
    */
   public CompositeVisitor(DocumentState context, CompositeNode container) {
      this.context = context;
      this.container = container;
      this.listTracker = new OutlineLevelTracker(this.container);
      this.nestedContext = new NestedContext(this.context, this.container);
      this.numbering = new NumberingState(this.container);
      this.plainHandler = new FixedBodyWriter(this.context, this.container);
      this.activeHandler = this.plainHandler;
   }

   @Override
   public final void startStory() {
   }

   @Override
   public final void endStory() {
   }

   @Override
   public final void onParagraphStart(ParagraphLayoutEntity paragraph) throws Exception {
      CompositeVisitor visitor;
      // Descends while the current visitor reports nesting; a repeated start with the same node
      // hash reuses the cached handler, so numbering and list state are not updated again and no
      // new nodes are appended.
      for(visitor = this; visitor.nestedContext.isNested(); visitor = visitor.nestedContext.getChildContext()) {
      }

      ContentSink handler = visitor.handlersByKey.get(paragraph.getNodeHash());
      if (handler == null) {
         handler = visitor.createHandler(paragraph);
         visitor.handlersByKey.put(paragraph.getNodeHash(), handler);
      }

      visitor.activeHandler = handler;
   }

   private ContentSink createHandler(ParagraphLayoutEntity paragraph) throws Exception {
      // Numbering must be updated before hasNumbering is read; numbered paragraphs win over lists
      // and reset the list tracker, and a paragraph with neither gets a new outline-level node
      // appended to the container.
      this.numbering.updateNumbering(paragraph);
      if (this.numbering.hasNumbering()) {
         this.listTracker.reset();
         return new FixedBodyWriter(this.context, this.numbering.getLevelInfo());
      } else {
         this.listTracker.update(paragraph);
         if (this.listTracker.hasList()) {
            return new FixedBodyWriter(this.context, this.listTracker.getListBody());
         } else {
            OutlineLevelNode outlineNode = new OutlineLevelNode(paragraph.getOutlineLevel());
            this.container.appendChild(outlineNode);
            return new FixedBodyWriter(this.context, outlineNode);
         }
      }
   }

   @Override
   public final void onParagraphEnd(ParagraphLayoutEntity paragraph) {
      CompositeVisitor visitor;
      for(visitor = this; visitor.nestedContext.isNested(); visitor = visitor.nestedContext.getChildContext()) {
      }

      // Content arriving outside a paragraph falls back to the plain writer of the innermost
      // visitor.
      visitor.activeHandler = visitor.plainHandler;
   }

   @Override
   public final void onNodeStart(RowNode node) {
      // Reset on this visitor even when NestedContext then forwards the node to a child, so
      // numbering and list grouping never continue across a row node.
      this.listTracker.reset();
      this.numbering.reset();
      this.nestedContext.enterNode(node);
   }

   @Override
   public final void onNodeEnd(RowNode node) {
      this.nestedContext.exitNode(node);
   }

   @Override
   public final void onRunStart(TableRowLayout run) {
      this.nestedContext.enterRun(run);
   }

   @Override
   public final void onRunEnd(TableRowLayout run) {
      this.nestedContext.exitRun(run);
   }

   @Override
   public final void onShapeStart(TableCellLayout shape) {
      this.nestedContext.enterShape(shape);
   }

   @Override
   public final void onShapeEnd(TableCellLayout shape) {
      this.nestedContext.exitShape(shape);
   }

   @Override
   public final void onText(ImageUtil text) {
      CompositeVisitor visitor;
      for(visitor = this; visitor.nestedContext.isNested(); visitor = visitor.nestedContext.getChildContext()) {
      }

      // The item goes to visitImage of the innermost active handler.
      visitor.activeHandler.visitImage(text);
   }

   @Override
   public final void onFinish() {
      CompositeVisitor visitor;
      for(visitor = this; visitor.nestedContext.isNested(); visitor = visitor.nestedContext.getChildContext()) {
      }

      // Only the innermost visitor's active handler is flushed.
      visitor.activeHandler.flush();
   }

   @Override
   public final CollectionHolder createSink(LayoutTextRun textRun) throws Exception {
      CompositeVisitor visitor;
      for(visitor = this; visitor.nestedContext.isNested(); visitor = visitor.nestedContext.getChildContext()) {
      }

      return visitor.activeHandler.visitTextRun(textRun);
   }

   @Override
   public final CollectionHolder createSink(ShapeRunConverter converter) throws Exception {
      CompositeVisitor visitor;
      for(visitor = this; visitor.nestedContext.isNested(); visitor = visitor.nestedContext.getChildContext()) {
      }

      return visitor.activeHandler.visitShapeRun(converter);
   }

   @Override
   public final CollectionHolder createDefaultSink() {
      CompositeVisitor visitor;
      for(visitor = this; visitor.nestedContext.isNested(); visitor = visitor.nestedContext.getChildContext()) {
      }

      return visitor.activeHandler.getResult();
   }

   private DocumentState context;
   private CompositeNode container;
   private OutlineLevelTracker listTracker;
   private NestedContext nestedContext;
   private NumberingState numbering;
   private ContentSink activeHandler;
   private ContentSink plainHandler;
   /**
    * Keyed by paragraph node hash; each child visitor has its own map, which is dropped with that
    * visitor when its structural shape ends.
    */
   private IdMap2<ContentSink> handlersByKey = new IdMap2<>();
}
