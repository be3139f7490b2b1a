/*
 * Mutable holder for a name string and a value string. Both start as null and have plain getters
 * and setters.
 */
package tika.words;

final class NameValuePair2 {
    private String name;
    private String value;

    final String getName() {
        return name;
    }

    final void setName(String value) {
        name = value;
    }

    final String getValue() {
        return value;
    }

    final void setValue(String value) {
        this.value = value;
    }
}
