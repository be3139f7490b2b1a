/*
 * Base class for list indent calculations built from a paragraph and fixed offsets given at
 * construction. resolveValue either returns the first-line indent unchanged (direct mode) or sums
 * the offsets with the paragraph indent and resolves the total. applyStart adds the left offset.
 * Subclasses implement resolveIndent using a list level.
 */
package com.drarorel.tika.asp.words;

abstract class ListIndentCalc
{
  private Paragraph paragraph;
  private Defaults trailingOffset;
  private boolean firstLevel;
  private Defaults leftOffset;
  private Defaults rightOffset;
  private Defaults baseOffset;
  private boolean useDirect;

  protected ListIndentCalc(Paragraph paragraph, Defaults leftOffset, Defaults trailingOffset, Defaults rightOffset, Defaults baseOffset, boolean useDirect, boolean firstLevel)
  {
    this.paragraph = paragraph;
    this.leftOffset = leftOffset;
    this.trailingOffset = trailingOffset;
    this.rightOffset = rightOffset;
    this.baseOffset = baseOffset;
    this.useDirect = useDirect;
    this.firstLevel = firstLevel;
  }

  final Defaults resolveValue(Defaults paragraphIndent, Defaults firstLineIndent)
  {
    // In direct mode, paragraphIndent is ignored entirely.
    return useDirect ? firstLineIndent : compute(paragraphIndent);
  }

  /**
   * Subclasses may override this. The base result adds the left offset to direct and depends on
   * nothing else.
   */
  Defaults applyStart(Defaults direct, Defaults current) {
    return Defaults.add(direct, leftOffset);
  }

  private Defaults compute(Defaults input) {
    // Adds (base + right) to (input + trailing), then passes the sum through Defaults.resolve.
    return Defaults.resolve(Defaults.add(Defaults.add(baseOffset, rightOffset), Defaults.add(input, trailingOffset)));
  }

  final Paragraph getParagraph() {
    return paragraph;
  }

  final boolean isFirstLevel() {
    return firstLevel;
  }

  protected final Defaults getLeftOffset() {
    return leftOffset;
  }

  protected final Defaults getRightOffset()
  {
    return rightOffset;
  }

  protected final Defaults getBaseOffset()
  {
    return baseOffset;
  }

  protected final boolean isDirect() {
    return useDirect;
  }

  abstract Defaults resolveIndent(Defaults indent, Defaults firstLineIndent, ListLevel level);
}
