/*
 * Holds what was read from one page-layout element: the name through the base class, a section
 * format that stays null until the properties reader finds something, header and footer styles,
 * and a shadow flag. The border-set, border-style and margin containers are created up front, so
 * readers fill them in place through the getters rather than replacing them.
 */
package com.drarorel.tika.asp.words;

class PageLayoutStyle extends OdfNamedStyle {
  PageLayoutStyle() {
    this.margins = new PageMargins();
    this.shadow = false;
  }

  final SectionFormat getSectionProperties() {
    return this.sectionProperties;
  }

  final void setSectionProperties(SectionFormat sectionProperties) {
    this.sectionProperties = sectionProperties;
  }

  final StyleContext getBorderSet() {
    return this.borderSet;
  }

  final CellBorderSet getBorderStyles() {
    return this.borderStyles;
  }

  final PageMargins getMargins() {
    return this.margins;
  }

  final HeaderFooterStyle getHeader() {
    return this.header;
  }

  final void setHeader(HeaderFooterStyle header) {
    this.header = header;
  }

  final HeaderFooterStyle getFooter() {
    return this.footer;
  }

  final void setFooter(HeaderFooterStyle footer) {
    this.footer = footer;
  }

  final boolean getShadow() {
    return this.shadow;
  }

  final void setShadow(boolean shadow) {
    this.shadow = shadow;
  }

  private SectionFormat sectionProperties;
  /**
   * Per-side page margins as read: top and bottom in the auto styles, left and right in the
   * styles.
   */
  private StyleContext borderSet = new StyleContext();
  private PageMargins margins;
  /**
   * Per-side border definitions, filled by the border-attribute parser and turned into Border
   * values by applyBorders.
   */
  private CellBorderSet borderStyles = new CellBorderSet();
  private HeaderFooterStyle header;
  private HeaderFooterStyle footer;
  private boolean shadow;
}
