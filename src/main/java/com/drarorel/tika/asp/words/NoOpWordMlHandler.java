package com.drarorel.tika.asp.words;

/**
 * Adds nothing, so all behaviour comes from MailMergeReaderBase.
 */
final class NoOpWordMlHandler extends MailMergeReaderBase
{
}
