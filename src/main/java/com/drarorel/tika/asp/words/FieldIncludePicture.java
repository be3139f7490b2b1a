package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Supports reading and modifying the properties of an INCLUDEPICTURE field.
 *
 * <b>Syntax</b>
 * <pre>INCLUDEPICTURE &quot;PathAndFileName&quot; [switches]</pre>
 *
 * <b>Switches</b>
 * <ul>
 * <li><b>\c "MS Word Graphics Filter"</b><br/>
 * specifies the filter to use to convert the specified external file to a picture.
 * The filter name must be enclosed in quotation marks.
 * To find the name of the document type that corresponds to the filter you want to use,
 * check the list entries under document types listed in the Convert Files Dialog Box.</li>
 *
 * <li><b>\d</b><br/>
 * establishes a link between the document that the INCLUDEPICTURE field is in and the file that it links to.
 * If you omit the \d switch, the INCLUDEPICTURE field creates a one-time picture that is not updated when the external file changes.</li>
 *
 * <li><b>\x</b><br/>
 * specifies that the picture's width should not exceed the right margin.</li>
 *
 * <li><b>\y</b><br/>
 * specifies that the picture's height should not exceed the bottom margin.</li>
 * </ul>
 */
public class FieldIncludePicture extends Field implements IncludeTextFieldData, SwitchedField
{
    /**
     * The whole result is produced by IncludePictureUpdater from this field.
     */
    @Override
    final FieldCommand createResult() throws Exception { return IncludePictureUpdater.buildPicture(this); }

    /**
     * Before an update, the source name of every shape in the result area is set to an empty
     * string. Nodes that are not shapes are skipped.
     */
    @Override
    final void prepareUpdate() throws Exception
    {
        for (final Node node : getAreaRange(1))
        {
            final Shape shape;
            if ((shape = NodeUtils.safeCast(node, Shape.class)) != null)
                shape.getImageData().setSourceFullName("");
        }
    }

    /**
     * Returns a value indicating how the switch is written in the field code of this field.
     *
     * @param switchName The name of the switch to check.
     * @return A value indicating how the switch is written in the field code of this field.
     */
    @Override
    @Deprecated
    @ReservedForInternalUse
    public int getSwitchType(String switchName)
    {
        // The case numbers are indexes into SWITCHES. Index 0 is \c, the only switch here read
        // with getText. Indexes 1 to 3 are \d, \x and \y, which are read as flags with isKnown.
        // Names not in the table give 0.
        return switch (SWITCHES.indexOf(switchName))
        {
            case 0 -> 2;

            case 1, 2, 3 -> 1;

            default -> 0;
        };
    }

    /**
     * Returns file reference which should be used as a source for field.
     *
     * @return File reference which should be used as a source for field.
     */
    @Override
    public String getSourceFullName() throws Exception { return getFieldCodeInfo().resolveName(0); }

    /**
     * Sets the path and name of the file to insert in the document.
     *
     * @param value The path and name of the file to insert in the document.
     */
    public void setSourceFullName(String value) throws Exception { getFieldCodeInfo().setArgumentAt(0, value); }

    /**
     * Returns the filter to use to convert the specified external file to a picture.
     * <pre>
     * Specifies the filter to use to convert the specified external file to a picture.
     * The filter name must be enclosed in quotation marks.
     *
     * To find the name of the document type that corresponds to the filter you want to use,
     * check the list of document types listed in the Convert File dialog box.
     * </pre>
     *
     * @return The filter to use to convert the specified external file to a picture.
     */
    public String getGraphicFilter() throws Exception { return getFieldCodeInfo().getText("\\c", false); }

    /**
     * Sets the filter to use to convert the specified external file to a picture.
     * <pre>
     * Specifies the filter to use to convert the specified external file to a picture.
     * The filter name must be enclosed in quotation marks.
     *
     * To find the name of the document type that corresponds to the filter you want to use,
     * check the list of document types listed in the Convert File dialog box.
     * </pre>
     *
     * @param value The filter to use to convert the specified external file to a picture.
     */
    public void setGraphicFilter(String value) throws Exception { getFieldCodeInfo().setText("\\c", value); }

    /**
     * Returns true if a link will be established between the document that the field is in and the file that it links to.
     * <pre>
     * Establishes a link between the document that the INCLUDEPICTURE field is in and the file that it links to
     * If you omit the \d switch, the INCLUDEPICTURE field creates a one-time picture that is not updated when the external file changes.
     * </pre>
     *
     * @return True if a link will be established between the document that the field is in and the file that it links to.
     */
    @Override
    public boolean isLinked() throws Exception { return getFieldCodeInfo().isKnown("\\d"); }

    /**
     * Sets whether a link will be established between the document that the field is in and the file that it links to.
     * <pre>
     * Establishes a link between the document that the INCLUDEPICTURE field is in and the file that it links to
     * If you omit the \d switch, the INCLUDEPICTURE field creates a one-time picture that is not updated when the external file changes.
     * </pre>
     *
     * @param value True if a link will be established between the document that the field is in and the file that it links to.
     */
    public void isLinked(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue("\\d", value); }

    /**
     * Returns true if the picture's width should not exceed the right margin.
     * <pre>
     * Specifies that the picture's width should not exceed the right margin.
     * </pre>
     *
     * @return True if the picture's width should not exceed the right margin.
     */
    public boolean getResizeHorizontally() throws Exception { return getFieldCodeInfo().isKnown("\\x"); }

    /**
     * Sets whether the picture's width should not exceed the right margin.
     * <pre>
     * Specifies that the picture's width should not exceed the right margin.
     * </pre>
     *
     * @param value True if the picture's width should not exceed the right margin.
     */
    public void setResizeHorizontally(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue("\\x", value); }

    /**
     * Returns true if the picture's height should not exceed the bottom margin.
     * <pre>
     * Specifies that the picture's height should not exceed the bottom margin.
     * </pre>
     *
     * @return true if the picture's height should not exceed the bottom margin.
     */
    public boolean getResizeVertically() throws Exception { return getFieldCodeInfo().isKnown("\\y"); }

    /**
     * Sets that the picture's height should not exceed the bottom margin.
     * <pre>
     * Specifies that the picture's height should not exceed the bottom margin.
     * </pre>
     *
     * @param value Is true then the picture's height should not exceed the bottom margin.
     */
    public void setResizeVertically(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue("\\y", value); }


    /**
     * The order is significant because getSwitchType maps the indexes of this table; a new switch
     * needs a matching case there.
     */
    private static final KeywordTable SWITCHES = new KeywordTable(
            "\\c",
            "\\d",
            "\\x",
            "\\y");
}
