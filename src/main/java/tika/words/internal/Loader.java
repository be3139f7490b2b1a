/*
 * Declares loading content into a ContentWriter, given a list of destinations.
 */
package tika.words.internal;

interface Loader {
    void load(ContentWriter writer, ExtensionList<Destination> context) throws Exception;
}
