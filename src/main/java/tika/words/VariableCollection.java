package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;

/**
 * Represents a collection of variables in the document.
 */
public class VariableCollection implements Iterable<java.util.Map.Entry<String, String>>
{
    VariableCollection()
    {
        variables = new AttrMap<String>(false);
    }

    /**
     * Gets the number of the variables in the collection.
     */
    public int getCount()
    {
        return variables.getCount();
    }

    /**
     * Gets the value of the variable with the specified name.
     */
    public String get(String name)
    {
        CollectionUtil.checkNotNull(name, "name");
        // A missing name yields "" rather than null, so use contains to tell a missing variable
        // from an empty one.
        return variables.getOrDefault(name, "");
    }

    /**
     * Sets the value of the variable with the specified name.
     */
    public void set(String name, String value)
    {
        CollectionUtil.checkNotNull(name, "name");
        // Null and empty values are both stored as "".
        variables.set(name, tika.words.internal.StringUtil.isNotNullOrEmpty(value) ? value : "");
    }

    /**
     * Gets the value of the variable at the specified index.
     */
    public String get(int index)
    {
        return variables.getValues().get(index);
    }

    /**
     * Sets the value of the variable at the specified index.
     */
    public void set(int index, String value)
    {
        // Looks up the name stored at this index and then sets by that name, so the variable keeps
        // its name and only its value changes.
        variables.set(variables.getKeys().get(index), tika.words.internal.StringUtil.isNotNullOrEmpty(value) ? value : "");
    }

    /**
     * Gets an iterator over the name/value pairs of the collection.
     */
    @Override
    public java.util.Iterator<java.util.Map.Entry<String, String>> iterator()
    {
        return variables.iterator();
    }

    /**
     * Adds a new name/value pair to the collection.
     */
    public void add(String name, String value)
    {
        variables.set(name, tika.words.internal.StringUtil.isNotNullOrEmpty(value) ? value : "");
    }

    /**
     * Determines whether the collection contains a given name.
     */
    public boolean contains(String name)
    {
        return variables.containsKey(name);
    }

    /**
     * Returns the zero-based index of the specified name.
     */
    public int indexOfKey(String name)
    {
        return variables.indexOfKey(name);
    }

    /**
     * Removes the name/value pair with the specified name.
     */
    public void remove(String name)
    {
        variables.remove(name);
    }

    /**
     * Removes the name/value pair at the specified index.
     */
    public void removeAt(int index)
    {
        variables.removeAt(index);
    }

    /**
     * Removes all name/value pairs of the collection.
     */
    public void clear()
    {
        variables.clear();
    }

    /**
     * Rebuilds through add in iteration order, so the copy has its own map with the same
     * name/value pairs. The values are strings, so nothing mutable is shared.
     */
    final VariableCollection copy()
    {
        VariableCollection dst = new VariableCollection();
        for (java.util.Map.Entry<String, String> item : this)
        {
            dst.add(item.getKey(), item.getValue());
        }
        return dst;
    }

    private AttrMap<String> variables;
}
