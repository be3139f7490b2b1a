/*
 * Name/value pair of a DOM element with value equality. The shown code never changes it after
 * construction. equals runs null, identity and exact-class checks and then delegates to sameAs.
 * hashCode mixes both strings, so attributes that sameAs finds equal also hash alike.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/// <htmlonly>Represents one attribute in DOM element.</htmlonly>
class DomAttribute 
{
	/// <htmlonly>Initializes new instance of this class.</htmlonly>
	/// <param name="name">name of the attribute.</param>
	/// <param name="value">value</param>
	DomAttribute(String name, String value)
	{
		StringUtil2.isNotEmpty(name);
		this.name = name;
		this.value = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(NodeUtils.referenceEquals(obj, null))
			return false;
		if(NodeUtils.referenceEquals(obj, this))
			return true;
		// Only exact DomAttribute instances compare equal. Subclasses do not.
		if(obj.getClass() != DomAttribute.class)
			return false;
		// The class check above guarantees this cast succeeds.
		return sameAs((DomAttribute)obj);
	}
	
	/**
	 * For example, a name hash of 1 and a value hash of 2 give 1 * 397 = 397, then 397 ^ 2 = 399.
	 */
	@Override public int hashCode()
    {
        // Combines the name and value hashes with multiply-by-397 and XOR, matching sameAs, which
        // compares both.
        return name.hashCode() * 397 ^ value.hashCode();
    }
	
	/// <htmlonly>Compares two attributes</htmlonly>
	/// <param name="CurrentAttr">Attribute to be compared to current instance</param>
	/// <returns>True if attributes are equivalent.</returns>
	final boolean sameAs(DomAttribute CurrentAttr)
	{
		// Equal when both name and value match via equalStrings. A null argument gives false.
		if(NodeUtils.referenceEquals(CurrentAttr, null))
			return false;
		// The identity check returns early, before the two string comparisons.
		if(NodeUtils.referenceEquals(CurrentAttr, this))
			return true;
		//Logical AND operator to compare name and value	
		if((MessageFormatter.areEqual(CurrentAttr.name, this.name))
				&& (MessageFormatter.areEqual(CurrentAttr.value, this.value)))
				return true;
		return false;
	}
	
	final String getName()
	{
		return name;
	}
	
	final String getValue()
	{
		return value;
	}
	
	private String name;
	private String value;
}
