/*
 * Base type for list-label recognizers. Each subclass tests a line, pulls out its label and
 * formats numbers. This class keeps the settings fixed at construction (numbered, multi-level,
 * number style) plus one mutable whitespace-detection switch.
 */
package com.drarorel.tika.asp.words;

abstract class ListPattern {
    private int numberStyle; private boolean numbered; private boolean multiLevel;private boolean detectWhitespace;
    protected ListPattern(boolean numbered, boolean multilevel, int numberstyle){
        // Whitespace-tolerant detection starts enabled until a caller turns it off.
        detectWhitespace=true; this.numbered = numbered; this.multiLevel = multilevel;this.numberStyle = numberstyle;
    }
    abstract boolean matches(String text);
    abstract String extractText(String text);
    abstract ListMatch matchLabel(String text);
    abstract String formatNumber(int number);
    final boolean isNumbered(){return this.numbered;}
    final boolean isUnnumbered(){return !this.numbered;}
    final boolean isMultiLevel(){return this.multiLevel;}
    final int getNumberStyle(){return this.numberStyle;}
    final boolean getDetectNumberingWithWhitespaces(){return this.detectWhitespace;}
    final void setDetectNumberingWithWhitespaces(boolean value){this.detectWhitespace = value;}
}
