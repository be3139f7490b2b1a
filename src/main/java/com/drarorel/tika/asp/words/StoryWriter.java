/*
 * Handles only story boundaries: startStory pushes a container chosen by story type onto the
 * section, endStory pops it, and every element callback does nothing. Each sink request returns a
 * new DefaultListProvider.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.AttributedRun;
import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.LayoutBounds;

final class StoryWriter implements ElementVisitor {
   private DocumentState context;
   private LayoutEntity storyInfo;

   public StoryWriter(DocumentState context, LayoutEntity storyInfo) {
      this.context = context;
      this.storyInfo = storyInfo;
   }

   @Override
   public final void startStory() throws Exception {
      this.context.getSection().pushContainer(this.createStoryHandler());
   }

   private CompositeNode2 createStoryHandler() throws Exception {
      // Types 6, 7 and 10 map to AttributedRun(0, bounds, 1), types 8, 9 and 11 to
      // AttributedRun(0, bounds, 2), and types 12, 13, 15 and 16 to AttributedRun(1, bounds, 0);
      // any other type, including 14, gets a DrawCanvas.
      switch(this.storyInfo.getStoryType()) {
      case 6:
      case 7:
      case 10:
         // The bounds combine the story's rectangle with the document state's counter.
         return new AttributedRun(0, new LayoutBounds(this.storyInfo.getRect(), this.context.getCounter()), 1);
      case 8:
      case 9:
      case 11:
         return new AttributedRun(0, new LayoutBounds(this.storyInfo.getRect(), this.context.getCounter()), 2);
      case 12:
      case 13:
      case 15:
      case 16:
         return new AttributedRun(1, new LayoutBounds(this.storyInfo.getRect(), this.context.getCounter()), 0);
      default:
         return new DrawCanvas();
      }
   }

   @Override
   public final void endStory() {
      // Pops whatever startStory pushed, so the two calls must be paired.
      this.context.getSection().pop();
   }

   @Override
   public final void onParagraphStart(ParagraphLayoutEntity paragraph) {
   }

   @Override
   public final void onParagraphEnd(ParagraphLayoutEntity paragraph) {
   }

   @Override
   public final void onNodeStart(RowNode node) {
   }

   @Override
   public final void onNodeEnd(RowNode node) {
   }

   @Override
   public final void onRunStart(TableRowLayout run) {
   }

   @Override
   public final void onRunEnd(TableRowLayout run) {
   }

   @Override
   public final void onShapeStart(TableCellLayout shape) {
   }

   @Override
   public final void onShapeEnd(TableCellLayout shape) {
   }

   @Override
   public final void onText(ImageUtil text) {
   }

   @Override
   public final void onFinish() {
   }

   @Override
   public final CollectionHolder createSink(LayoutTextRun textRun) {
      // A new provider per call; this class keeps no reference to it.
      return new DefaultListProvider();
   }

   @Override
   public final CollectionHolder createSink(ShapeRunConverter converter) {
      return new DefaultListProvider();
   }

   @Override
   public final CollectionHolder createDefaultSink() {
      return new DefaultListProvider();
   }
}
