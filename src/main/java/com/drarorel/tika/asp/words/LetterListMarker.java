package com.drarorel.tika.asp.words;

class LetterListMarker extends ListPattern
{
    private char[] letters; //! list of letters
    private char suffix;

    //! Initializes a new instance of LetterListMarker.
    LetterListMarker(char[] letterSet, char suffix, int listLevelPos)
    {
        super(false, false, listLevelPos);
        if (letterSet == null)
            throw new java.lang.NullPointerException("letterSet");
        this.letters = letterSet;
        this.suffix = suffix;
    }

    //! Returns true when rawText starts with the first letter of the set.
    @Override
    final boolean matches(String rawText)
    {
        // Only text starting with the first letter of the set counts as a list start.
        return (rawText.length() != 0 && rawText.charAt(0) == this.letters[0]);
    }

    //! Returns the letter following the given one, or an empty string.
    @Override
    final String extractText(String label)
    {
        int index = indexOfLetter(label);
        // Unknown labels and the last letter yield an empty string.
        if ((index == -1) || (index == this.letters.length - 1))
            return "";
        return Character.toString(this.letters[index + 1]);
    }

    //! Identify matching list label and return its content.
    @Override
    final ListMatch matchLabel(String rawText)
    {
        // Needs a letter followed by the suffix. With letters a, b, c and suffix ')', "b) x"
        // yields ("b", "b)").
        if ((rawText.length() < 2) || (rawText.charAt(1) != this.suffix))
            return null;

        for (int index = 0; index < this.letters.length; index++)
        {
            if (rawText.charAt(0) == this.letters[index])
                return new ListMatch(Character.toString(this.letters[index]), rawText.substring(0, 2));
        }
        return null;
    }

    //! Renders list label according to the number passed.
    @Override
    final String formatNumber(int labelNumber)
    {
        // The number is ignored; the result is a NUL character followed by the suffix.
        return "\0" + this.suffix;
    }

    //! Find letter in letter set.
    private int indexOfLetter(String letter)
    {
        if (letter.length() != 1)
            return -1;

        for (int i = 0; i < this.letters.length; i++)
        {
            if (this.letters[i] == letter.charAt(0))
                return i;
        }
        return -1;
    }
}
