package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;
import java.util.Map;

/**
 Represents the collection of document variables.
*/
public class VariableCollection implements Iterable<Map.Entry<String, String>>
{
    VariableCollection()
    {
    }
    /** 
	 Gets the number of document variables in the collection.
	 
	 @return An <c>int</c> integer that represents the number of document variables in the collection.
	*/
	public int getCount()
	{
		return this.entries.getCount();
	}

	/** 
	 Gets the value of a variable in the collection by the specified name.
	 
	 @param name A {@link String} object that represents the name of a document variable.
	 @return Returns a {@link String} object. If <c>name</c> does not match the name of any document variable in the collection, then the return value is an empty string.
	*/
public String get(String name)
	{
        // A missing name returns "" rather than null, so an absent variable and an empty-valued
        // one look alike.
        NodeUtils.checkNotEmpty(name, "name");

        return this.entries.getOrDefault(name, "");
	}

	/** 
	 Sets the value of a variable in the collection by the specified name.
	 
	 @param name The name of the variable.
	 @param value The new value of the variable.
	*/
	public void set(String name, String value)
	{
        NodeUtils.checkNotEmpty(name, "name");

        // Values without content per StringUtil2.isNotEmpty are stored as "", so reads never yield
        // null.
        this.entries.set(name, StringUtil2.isNotEmpty(value) ? value : "");
	}

    /** 
	 Gets the value of a variable by index in the collection.
	 
	 @param index A zero-based index of the variable.
	 @return A {@link String} object that represents the value of a document variable.
	*/
	public String get(int index)
	{
        // Reads the value at this position in the entries' value sequence. set(int) resolves the
        // name through the key sequence at the same position.
        return this.entries.getValues().get(index);
	}

	/** 
	 Sets the value of a variable by index in the collection.
	 
	 @param index A zero-based index of the variable to change.
	 @param value The new value of the variable.
	*/
	public void set(int index, String value)
	{
        // Overwrites the value of the existing name at this index; it cannot add a new variable.
        String name = this.entries.getKeys().get(index);
        this.entries.set(name, StringUtil2.isNotEmpty(value) ? value : "");
	}

	/** 
	 (Infrastructure.) Returns an enumerator that iterates through the {@link VariableCollection} object.
	 
	 @return java.util.Iterator Object used to iterate through the document variable collection.
	*/
	@Override
	public Iterator<Map.Entry<String, String>> iterator()
	{
        return this.entries.iterator();
	}

    public void add(String name, String value)
	{
        // Same store call as set(String, String), but without the empty-name check.
        this.entries.set(name, StringUtil2.isNotEmpty(value) ? value : "");
	}

    public boolean contains(String name)
	{
        return this.entries.containsKey(name);
	}

    public int indexOfKey(String name)
	{
        return this.entries.indexOfKey(name);
	}

    public void remove(String name)
	{
        this.entries.remove(name);
	}

    public void removeAt(int index)
	{
        this.entries.removeAt(index);
	}

    public void clear()
	{
        this.entries.clear();
	}

    private OrderedMap<String> entries = new OrderedMap<String>(false);

	final VariableCollection copy()
	{
        // Builds a separate collection entry by entry, so later changes to either side do not
        // affect the other. The values are shared Strings, which are immutable.
        VariableCollection vars = new VariableCollection();
        for (Map.Entry<String, String> pair : this)
            vars.add(pair.getKey(), pair.getValue());
        return vars;
	}
}
