/*
 * Field subclass declaring nothing beyond a public no-argument constructor.
 */
package tika.words;

public class FieldOcx extends Field {
    public FieldOcx() {
    }
}
