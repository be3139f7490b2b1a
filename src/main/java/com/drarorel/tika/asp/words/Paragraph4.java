package com.drarorel.tika.asp.words;

/**
 * Layout section: the story of one section of the document, whose properties are a
 * SectionProperties3.
 */
final class Paragraph4 extends StoryBase
{
}
