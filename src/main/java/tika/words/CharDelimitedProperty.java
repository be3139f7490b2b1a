/*
 * A DelimiterMarker fixed to the character 'o', with its flag set to true.
 */
package tika.words;

final class CharDelimitedProperty extends DelimiterMarker
{
    CharDelimitedProperty()
    {
        super('o', true);
    }
}
