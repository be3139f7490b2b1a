/*
 * A DelimiterMarker constructed with the hyphen-minus character.
 */
package tika.words;

final class DashCharacterClass extends DelimiterMarker {
    DashCharacterClass() {
        super('-');
    }
}
