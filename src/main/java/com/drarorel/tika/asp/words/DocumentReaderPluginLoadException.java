package com.drarorel.tika.asp.words;

/**
 * Represents exceptions thrown during loading a plugin for reading a text
 * document.
 */
public class DocumentReaderPluginLoadException extends Exception
{
}
