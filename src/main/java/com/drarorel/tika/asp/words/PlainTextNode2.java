package com.drarorel.tika.asp.words;

final class PlainTextNode2 extends Node2
{
    private String text;
    private boolean preserveSpace;

    PlainTextNode2(String text, boolean preserveSpace)
    {
        this.text = text;
        this.preserveSpace = preserveSpace;
    }

    @Override
    final void write(HtmlDocumentWriter writer)
    {
        writer.writeText(text, preserveSpace);
    }

    final String getText()
    {
        return text;
    }
}
