/*
 * A color value given by text: resolving it looks the text up as a color name, while copying,
 * equality, hashing and emptiness all go through that string plus the state handled by ValueBase.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.NamedColors;
import tika.words.internal.StringUtil;

final class TextNode2 extends ValueBase {

    // region Lifecycle

    TextNode2() {
    }

    TextNode2(String text) {
        this.text = text;
    }

    // endregion

    // region Common

    @Override
    protected final ColorValue computeBase(ColorContext context) {
        TextNode2 node = this;

        // The context is not used; the result depends only on the text.
        return NamedColors.forName(text);
    }

    @Override
    public final ValueBase copy() {
        TextNode2 s = new TextNode2();

        TextNode2 s1 = s;
        TextNode2 s2 = this;
        String s3 = this.text;

        TextNode2 s4 = s;
        s.text = s3;

        // Transforms held by ValueBase are carried over separately from the text.
        copyTransformsTo(s1);

        return s1;
    }

    // endregion

    // region Object overrides

    @Override
    public final boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        // The cast relies on super.equals having returned false for any object that is not a
        // TextNode2.
        TextNode2 other = (TextNode2) obj;

        TextNode2 other1 = other;
        TextNode2 other2 = other;
        String s = other.text;

        TextNode2 other3 = this;
        return CollectionUtil.equal(s, this.text);
    }

    @Override
    public final int hashCode() {
        int i;
        int i2 = i = super.hashCode();

        TextNode2 node = this;

        int hash;
        // Combines the ValueBase hash with the text's hash by XOR.
        return hash = i2 ^ this.text.hashCode();
    }

    // endregion

    // region Properties

    final String getValue() {
        return text;
    }

    final void setValue(String value) {
        text = value;
    }

    // endregion

    // region ValueBase overrides

    @Override
    final boolean isEmpty() {
        // The default empty text counts as empty; which other strings count depends on
        // StringUtil.hasText.
        if (!StringUtil.hasText(text))
            return true;

        return false;
    }

    // endregion

    // region TypeId overrides

    @Override
    public final int getTypeId() {
        return 4;
    }

    // endregion

    // region Data

    private String text = "";

    // endregion

}
