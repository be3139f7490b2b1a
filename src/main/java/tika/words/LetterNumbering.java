/*
 * Recognizes and advances list labels built from one letter of a given letter set followed by a
 * separator character. The letter array's order defines the sequence: a label is a valid first
 * item only when it begins with the array's first letter, and normalizeLabel yields the letter
 * after the given one.
 */
package tika.words;

//Provides support for item numbering in a list with alphabetic numbering format.

class LetterNumbering extends ListNumberingFormat {

    //Creates alphabetic numbering with the given letters and separator.

    LetterNumbering(char[] letters, char separator, int numberOfLevels) {
        super(false, false, numberOfLevels);

        // A null letter set fails at once rather than at the first label check.
        if (letters == null)
            throw new NullPointerException("letterSet");

        this.letters = letters;
        this.separator = separator;
    }

    @Override
    final boolean isValidLabel(String label) {
        // For letters {a,b,c}, "a." is valid and "b." is not; an empty label is rejected before
        // charAt is reached.
        return !(label.length() == 0) && label.charAt(0) == letters[0];
    }

    @Override
    final String normalizeLabel(String label) {
        // Maps a one-letter label to the next letter: with {a,b,c}, "a" gives "b", while "c", an
        // unknown letter or a longer label give an empty string.
        final int value = indexOfLetter(label);

        if (value == -1)
            return "";

        else if (value != letters.length - 1)
            return Character.toString(letters[value + 1]);
        else
            return "";

    }

    @Override
    final NumberingMatch matchLabel(String label) {
        // With separator '.', "b." yields the letter "b" and the matched text "b."; "b" alone or
        // "b)" yields null.
        if (label.length() < 2 || label.charAt(1) != separator)
            return null;

        for (int i = 0; i < letters.length; i++)
            if (label.charAt(0) == letters[i])
                return new NumberingMatch(Character.toString(letters[i]), label.substring(0, 2));

        return null;
    }

    @Override
    final String formatNumber(int number) {
        // The result is the null character followed by the separator, for every number passed in.
        final StringBuilder sb = new StringBuilder();

        sb.append('\0');
        sb.append(separator);

        return sb.toString();
    }

    private int indexOfLetter(String label) {
        if (label.length() != 1)
            return -1;

        for (int i = 0; i < letters.length; i++)
            if (letters[i] == label.charAt(0))
                return i;

        return -1;
    }

    private char[] letters;

    private char separator;
}
