package com.drarorel.tika.asp.words;

/**
 * Defines permissions on a range of document content.
 */
public class EditableRange
{
    /**
     * Wraps only the start node. The end node is looked up lazily and cached per wrapper instance.
     */
    EditableRange(EditableRangeStart editableRangeStart)
    {
        this.editableRangeStart = editableRangeStart;
    }

    /**
     * Removes the editable range from the document.
     */
    public void remove() throws Exception
    {
        // If the end is not cached yet, it is searched for after the start is removed, using the
        // start's document and id.
        getEditableRangeStart().remove();
        getEditableRangeEnd().remove();
    }

    /**
     * Gets the unique identifier of the EditableRange object.
     */
    public int getId()
    {
        // The id always comes from the start node, and the end is matched through it.
        return editableRangeStart.getId();
    }

    /**
     * Specifies the user name of the user that is allowed to edit the document protected range.
     */
    public String getSingleUser()
    {
        return getEditableRangeStart().getSingleUser();
    }

    /**
     * Specifies the user name of the user that is allowed to edit the document protected range.
     */
    public void setSingleUser(String value)
    {
        // Setting a single user resets the editor group to 0, so the two settings replace each
        // other.
        getEditableRangeStart().setSingleUser(value);
        getEditableRangeStart().setEditorGroup(0);
    }

    /**
     * Specifies the user group that is allowed to edit the document protected range.
     */
    public int getEditorGroup()
    {
        return getEditableRangeStart().getEditorGroup();
    }

    /**
     * Specifies the user group that is allowed to edit the document protected range.
     */
    public void setEditorGroup(int value)
    {
        getEditableRangeStart().setEditorGroup(value);
        // Setting a group clears the single user to an empty string, the reverse of setSingleUser.
        getEditableRangeStart().setSingleUser("");
    }

    /**
     * Defines where the range begins.
     */
    public EditableRangeStart getEditableRangeStart()
    {
        return editableRangeStart;
    }

    /**
     * Defines where the range ends.
     */
    public EditableRangeEnd getEditableRangeEnd() throws Exception
    {
        // A null result is not cached, so the search repeats on the next call. A cached end is not
        // refreshed if the start's id later changes.
        if (editableRangeEnd == null)
            editableRangeEnd = EditableRangeFinder.findEndNode(editableRangeStart.getDocument(), getId());
        return editableRangeEnd;
    }

    private EditableRangeStart editableRangeStart;
    private EditableRangeEnd editableRangeEnd;
}
