/*
 * Keeps the per-paragraph state that ParagraphStyleReader fills: flags, outline and indent levels,
 * line and page numbers, and three sub-objects for margins, spacing and borders. No member
 * replaces the sub-objects after construction, so the getters hand out the live instances that
 * readers and copyFrom update in place. copyFrom pulls only border, margin and spacing values from
 * another style; flags, levels and numbers are left as they were.
 */
package tika.words;

class ParagraphStyle2 extends ParagraphProperties3 {
   private String pageNumber;
   private int lineNumber;
   private int outlineLevel;
   private int indentLevel;
   private boolean dropCap;
   private boolean suppressLineNumbers;
   private boolean keepTogether;
   private boolean keepWithNext;
   private boolean pageBreakBefore;
   private boolean autoTextIndent;
   private StyleContext3 margins;
   private PageMargins2 spacing;
   private BorderSet2 borders2 = new BorderSet2();

   ParagraphStyle2() {
      this.margins = new StyleContext3();
      this.spacing = new PageMargins2();
      // Outline level -1 and indent level 1 differ from the int defaults, so a style that never
      // sets them still reports these values.
      this.outlineLevel = -1;
      this.indentLevel = 1;
      this.dropCap = false;
      this.autoTextIndent = false;
   }

   /**
    * Copies values into this style's own sub-objects instead of taking the source's instances, so
    * references already handed out by getMargins, getSpacing and getBorders2 stay valid; source
    * must be non-null.
    */
   final void copyFrom(ParagraphStyle2 source) {
      this.copyBorders(source.getBorders2());
      this.copyMargins(source.getMargins());
      this.copySpacing(source.getSpacing());
   }

   private void copyBorders(BorderSet2 source) {
      this.borders2.setTop(source.getTop());
      this.borders2.setLeft(source.getLeft());
      this.borders2.setBottom(source.getBottom());
      this.borders2.setRight(source.getRight());
   }

   private void copyMargins(StyleContext3 source) {
      // Only four values travel: text and right indent from the paragraph styles, top and left
      // margin from the text styles; the auto flags that ParagraphStyleReader.applyBorders reads
      // are not copied.
      this.margins.getParagraphStyles().setTextIndent(source.getParagraphStyles().getTextIndent());
      this.margins.getParagraphStyles().setRightIndent(source.getParagraphStyles().getRightIndent());
      this.margins.getTextStyles().setTopMargin(source.getTextStyles().getTopMargin());
      this.margins.getTextStyles().setLeftMargin(source.getTextStyles().getLeftMargin());
   }

   private void copySpacing(PageMargins2 source) {
      // All four distances are copied one to one, unlike copyMargins, which takes a subset.
      this.spacing.setLeftDistance(source.getLeftDistance());
      this.spacing.setRightDistance(source.getRightDistance());
      this.spacing.setTopDistance(source.getTopDistance());
      this.spacing.setBottomDistance(source.getBottomDistance());
   }

   final int getIndentLevel() {
      return this.indentLevel;
   }

   final void setIndentLevel(int indentLevel) {
      this.indentLevel = indentLevel;
   }

   final boolean isDropCap() {
      return this.dropCap;
   }

   final void setDropCap(boolean value) {
      this.dropCap = value;
   }

   final int getOutlineLevel() {
      return this.outlineLevel;
   }

   final void setOutlineLevel(int outlineLevel) {
      this.outlineLevel = outlineLevel;
   }

   final boolean isSuppressLineNumbers() {
      return this.suppressLineNumbers;
   }

   final void setSuppressLineNumbers(boolean suppressLineNumbers) {
      this.suppressLineNumbers = suppressLineNumbers;
   }

   final boolean isKeepTogether() {
      return this.keepTogether;
   }

   final void setKeepTogether(boolean keepTogether) {
      this.keepTogether = keepTogether;
   }

   final boolean isKeepWithNext() {
      return this.keepWithNext;
   }

   final void setKeepWithNext(boolean keepWithNext) {
      this.keepWithNext = keepWithNext;
   }

   final boolean isPageBreakBefore() {
      return this.pageBreakBefore;
   }

   final void setPageBreakBefore(boolean pageBreakBefore) {
      this.pageBreakBefore = pageBreakBefore;
   }

   final boolean isAutoTextIndent() {
      return this.autoTextIndent;
   }

   final void setAutoTextIndent(boolean autoTextIndent) {
      this.autoTextIndent = autoTextIndent;
   }

   final StyleContext3 getMargins() {
      return this.margins;
   }

   final BorderSet2 getBorders2() {
      return this.borders2;
   }

   final PageMargins2 getSpacing() {
      return this.spacing;
   }

   final int getLineNumber() {
      return this.lineNumber;
   }

   final void setLineNumber(int lineNumber) {
      this.lineNumber = lineNumber;
   }

   final String getPageNumber() {
      return this.pageNumber;
   }

   final void setPageNumber(String value) {
      this.pageNumber = value;
   }
}
