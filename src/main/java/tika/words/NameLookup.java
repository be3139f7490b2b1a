/*
 * Contract for looking up a property source by name.
 */
package tika.words;

interface NameLookup
{
    PropertySource findByName(final String p0) throws Exception;
}
