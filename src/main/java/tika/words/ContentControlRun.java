/*
 * Adapts a content control node into a form-control run, reading its lock state, text, list
 * entries, id and size from the control's structured document tag. Type 0 controls expose text,
 * type 2 controls expose list items, and type 1 controls are sized from the context size of the
 * span after their start span. getSize2 measures the control from its start and end spans, and
 * getBounds puts that size in as the width while keeping the base bounds' position and height.
 */
package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect;
import java.util.ArrayList;

final class ContentControlRun extends AbstractFormRun {
   ContentControlRun(DocumentNode part) throws Exception {
      super(part);
      if(part instanceof ContentControl) {
         ((ContentControl)part).isKnownKind();
      }
   }

   private StructuredDocumentTag getTag() {
      return ((ContentControl)this.element).getTag();
   }

   @Override
   final int getControlType() throws Exception {
      return ((ContentControl)this.element).getControlType();
   }

   @Override
   final boolean isEditable() {
      return !this.getTag().getLockContents();
   }

   @Override
   final String getContentText() throws Exception {
      // Only control type 0 yields the tag text; every other type gives an empty string.
      return this.getControlType() == 0?this.getTag().getText():"";
   }

   @Override
   final String getPlaceholder() {
      return "";
   }

   @Override
   final int getMaxLength() {
      return 0;
   }

   @Override
   final int getListItemCount() throws Exception {
      // The count is non-zero only for type 2 controls; any other type reports 0.
      return this.getControlType() == 2?this.getTag().getListItems().getListItemCount():0;
   }

   @Override
   final ArrayList<String> getListItems2() throws Exception {
      // Non-list controls return null rather than an empty list, so callers must check for null.
      if(this.getControlType() != 2) {
         return null;
      } else {
         ArrayList res = new ArrayList();

         // Each entry's display text is appended in index order, from 0 up to the list's count.
         for(int i = 0; i < this.getTag().getListItems().getCount(); ++i) {
            CollectionUtil.addItem(res, this.getTag().getListItems().get(i).getDisplayText());
         }

         return res;
      }
   }

   @Override
   final String getName() {
      return Integer.toString(this.getTag().getId());
   }

   @Override
   final long getSize2() throws Exception {
      switch(this.getControlType()) {
      case 0:
      case 2:
         SpanEntity block1 = this.getProps();
         BorderBox mainSpan1 = (BorderBox)block1.getContainer();
         // The start span is the kind 2 span: this run's props if they are kind 2, otherwise their
         // linked span.
         SpanEntity optSpan1 = this.getProps().getKind() == 2?this.getProps():this.getProps().getLinkedSpan();
         // The end span is picked the same way, but for kind 3.
         SpanEntity block2 = this.getProps().getKind() == 3?this.getProps():this.getProps().getLinkedSpan();
         // If the start and end spans sit in different containers, the gap runs from the start's
         // left edge to its container's width; otherwise it runs from the start's left to the
         // end's right, so left 10 and right 70 give 60.
         int gap = (BorderBox)block2.getContainer() != (BorderBox)optSpan1.getContainer()?((BorderBox)optSpan1.getContainer()).getWidth() - optSpan1.getLeft():block2.getRight() - optSpan1.getLeft();
         int diam = CharUtils.combineSize(gap, mainSpan1.getHeightValue());
         return CollectionUtil.toPackedSize(diam);
      case 1:
         // Type 1 controls use the context size of the span after the start span as both
         // dimensions, so the result comes out square.
         SpanEntity span1 = this.getProps().getKind() == 2?this.getProps():this.getProps().getLinkedSpan();
         SpanEntity endSpan = (SpanEntity)span1.getNextPart();
         span1.getLinkedSpan();
         int deg = endSpan.getContext().getSize();
         int diamDecipoints = CharUtils.combineSize(deg, deg);
         return CollectionUtil.toPackedSize(diamDecipoints);
      default:
         throw new IllegalStateException("Unknown control type.");
      }
   }

   @Override
   final Rect getBounds() throws Exception {
      // The low 32 bits of the packed size are read as float bits and used as the width.
      return new Rect(super.getBounds().getX(), super.getBounds().getY(), Float.intBitsToFloat((int)this.getSize2()), super.getBounds().getHeight());
   }
}
