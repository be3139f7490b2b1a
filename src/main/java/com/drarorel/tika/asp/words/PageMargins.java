/*
 * Mutable holder for four per-side values, each 0 until set; the page layout reader fills it with
 * padding values through the padding parser.
 */
package com.drarorel.tika.asp.words;

final class PageMargins {
  final double getTopMargin() {
    return this.topMargin;
  }

  final void setTopMargin(double margin) {
    this.topMargin = margin;
  }

  final double getBottomMargin() {
    return this.bottomMargin;
  }

  final void setBottomMargin(double margin) {
    this.bottomMargin = margin;
  }

  final double getLeftMargin() {
    return this.leftMargin;
  }

  final void setLeftMargin(double margin) {
    this.leftMargin = margin;
  }

  final double getRightMargin() {
    return this.rightMargin;
  }

  final void setRightMargin(double margin) {
    this.rightMargin = margin;
  }

  private double topMargin;
  private double bottomMargin;
  private double leftMargin;
  private double rightMargin;
}
