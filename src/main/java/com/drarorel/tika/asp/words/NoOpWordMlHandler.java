package com.drarorel.tika.asp.words;

/**
 * Adds nothing, so all behaviour comes from MailMergeReader2.
 */
final class NoOpWordMlHandler extends MailMergeReader2
{
}
