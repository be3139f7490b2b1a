package com.drarorel.tika.asp.words;

/**
 * A plain holder with package-visible fields and no accessors. Every field starts as null, false
 * or zero, so readers must expect unset values.
 */
final class StyleRecord {
    int index;

    String text0;

    String text1;

    String text3;

    String text4;

    String text5;

    String text6;

    boolean flag;

    String text7;

    String text8;

    String text9;

    String text10;

    String text11;

    String text12;

    String text13;

    String text14;

    String text15;

    String text16;

    String text17;

    String text18;

    String text19;

    String text20;

    String text21;

    String text22;

    String text23;

    String text24;

    String text25;

    String text26;

    String text27;

    String text28;

    String text29;

    String text30;

    String text31;

    String text32;

    String text33;

    String text34;

    String text35;

    String text36;

    String text37;

    String text38;

    String text39;

    String text40;

    String text41;

    String text42;

    String text43;

    String text44;

    String text45;

    String text46;

    RevisionAttribute revision;
}
