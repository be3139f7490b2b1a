package tika.words;

import java.util.ArrayList;

/// <summary>
/// contains sub-controls in a <see cref="Forms2OleControl"/>.
/// </summary>
public class Forms2OleControlCollection
{

    /// <summary>
    /// Adds a <see cref="Forms2OleControl"/> to this collection.
    /// </summary>
    final Forms2OleControl addControl(final Forms2OleControl control)
    {
        // Returns the same control it was given, so the caller can keep using it.
        tika.words.internal.CommonUtil.addItem(controls, control);
        return control;
    }

    public Forms2OleControl get( int index)
    {
        return (Forms2OleControl) controls.get(index); 
    }

    public int getCount()
    {
        return controls.size(); 
    }

    /**
     * Filled by the initializer below, so every collection starts empty and non-null.
     */
    private ArrayList<Forms2OleControl> controls;

    {
        controls = new ArrayList<>(); 
    }

}
