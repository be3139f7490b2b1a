/*
 * Checked exception with no members of its own; only the default no-argument constructor is
 * available.
 */
package tika.words;

public class DocumentReaderPluginLoadException
        extends Exception
{}
