/*
 * Field subclass declaring nothing beyond a public no-argument constructor.
 */
package tika.words;

public class FieldPrivate extends Field {
    public FieldPrivate() {
    }
}
