package com.drarorel.tika.asp.words;

/**
 * The numbering and placement options shared by footnotes and endnotes.
 */
public interface NoteOptions
{
    /** Gets the number style of the note reference marks. */
    int getNumberStyle();

    /** Sets the number style of the note reference marks. */
    void setNumberStyle(int value);

    /** Gets the starting number of the note numbering. */
    int getStartNumber();

    /** Sets the starting number of the note numbering. */
    void setStartNumber(int value);

    /** Gets when the note numbering restarts. */
    int getRestartRule();

    /** Sets when the note numbering restarts. */
    void setRestartRule(int value);

    /**
     * Do not use. This method is for internal use only: the position of the notes.
     */
    int getLocation();

    /**
     * Do not use. This method is for internal use only: sets the position of the notes.
     */
    void setLocation(int value);
}
