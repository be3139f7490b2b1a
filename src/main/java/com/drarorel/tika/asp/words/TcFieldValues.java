/*
 * Takes a snapshot of a FieldTC. The getters only return fields copied when the object was built,
 * so later changes to the field are not seen through an existing instance.
 */
package com.drarorel.tika.asp.words;

/**
 * The values of a TC field that the RTF writer puts into its \tc group, read once in the constructor.
 */
final class TcFieldValues
{
    TcFieldValues(FieldTC tc) throws Exception
    {
        range = tc.getTextRange();
        typeIdentifier = tc.getTypeIdentifier();
        level = tc.getLevel();
        omitPageNumber = tc.getOmitPageNumber();

        // Arguments after the first (the entry text) are joined, each with a leading space: "a", "b",
        // "c" gives " b c". With at most one argument the result is null.
        FieldCodeInfo info = tc.getFieldCodeInfo();
        // With no argument or only the entry text, arguments stays null rather than empty, so
        // callers must check for null.
        if (info.getArguments().size() > 1)
        {
            StringBuilder extra = new StringBuilder();
            for (int i = 1; i < info.getArguments().size(); i++)
            {
                extra.append(' ');
                // The text of each argument is appended as it is, without quotes, so an argument
                // that contains a space reads the same as two separate arguments.
                extra.append(info.getArgumentAt(i).getText());
            }
            arguments = extra.toString();
        }
        else
            arguments = null;
    }

    final CursorRange getRange()
    {
        return range;
    }

    final String getTypeIdentifier()
    {
        return typeIdentifier;
    }

    final int getLevel()
    {
        return level;
    }

    final boolean getOmitPageNumber()
    {
        return omitPageNumber;
    }

    final String getArguments()
    {
        return arguments;
    }

    /**
     * Every field is final and set once in the constructor. Only arguments is set to null by this
     * code.
     */
    private final CursorRange range;
    private final String typeIdentifier;
    private final int level;
    private final boolean omitPageNumber;
    private final String arguments;
}
