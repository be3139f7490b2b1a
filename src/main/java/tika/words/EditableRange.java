/*
 * Wraps an editable range around its start node, reading and writing the id, single user and
 * editor group on that node. The end node is found on first use through RangeIdFinder by the
 * shared id, then kept.
 */
package tika.words;

public class EditableRange
{
    EditableRange(EditableRangeStart start)
    {
        this.start = start;
    }
    
    /**
     * Removes the start node and then the end node.
     */
    public void remove()
            throws Exception
    {
        getEditableRangeStart().remove();
        getEditableRangeEnd().remove();
    }
    
    public int getId()
    {
        return start.getId();
    }
    
    public String getSingleUser()
    {
        return getEditableRangeStart().getSingleUser();
    }
    
    /**
     * Setting a single user resets the editor group to 0, so this class never leaves both set
     * together.
     */
    public void setSingleUser(String value)
    {
        getEditableRangeStart().setSingleUser(value);
        getEditableRangeStart().setEditorGroup(0);
    }
    
    public int getEditorGroup()
    {
        return getEditableRangeStart().getEditorGroup();
    }
    
    /**
     * Likewise, choosing an editor group clears the single user to an empty string.
     */
    public void setEditorGroup(int value)
    {
        getEditableRangeStart().setEditorGroup(value);
        getEditableRangeStart().setSingleUser("");
    }
    
    public EditableRangeStart getEditableRangeStart()
    {
        return start;
    }
    
    public EditableRangeEnd getEditableRangeEnd()
            throws Exception
    {
        // The end node is looked up lazily by id and cached.
        if (end == null) {
            end = RangeIdFinder.findEnd(start.getDocument(), getId());
        }
        return end;
    }
    
    private EditableRangeStart start;
    private EditableRangeEnd end;
}
